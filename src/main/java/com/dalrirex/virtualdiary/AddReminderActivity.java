/*
 * Screen for creating a reminder or editing a stored one, chosen by the integer extra "id_alarm",
 * whose default of -1 means a new reminder. onCreate inflates the layout into the parent's
 * container and closes at once when no user is logged in. Otherwise it shows ads only to
 * non-premium users and, when the id matches a stored ObjectAlarms, fills the time picker and text
 * fields from it. The save button runs saveAlarm, which reads the picked time and requires both
 * text fields. It then writes the alarm to Realm inside a transaction, schedules it through
 * AlarmReceiver and finishes with RESULT_OK.
 */
package com.dalrirex.virtualdiary;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;

import com.dalrirex.adswappsstudio.AdViewWapps;
import com.dalrirex.virtualdiary.alarm.AlarmReceiver;
import com.dalrirex.virtualdiary.objects.ObjectAlarms;
import com.dalrirex.virtualdiary.objects.ObjectUser;

import java.util.Date;

import org.joda.time.DateTime;

public class AddReminderActivity extends ParentActivity implements View.OnClickListener {

    private static final String TAG = "AddReminderActivity";

    private TimePicker timePicker;
    private ViewGroup contentPage;
    private EditText editTextTitle;
    private EditText editTextContent;
    private Button btnSaveAlarm;
    private AdViewWapps adViewWapps;
    private ObjectUser userLogged;

    /**
     * Realm alarm being edited; it stays null when creating, and saveAlarm uses it to choose
     * between updating and inserting.
     */
    private ObjectAlarms alarmReceived = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_add_reminder, null, false);
        contentAllPages.addView(contentView, 0);
        //Load toolbar
        getSupportActionBar().setTitle(getString(R.string.add_reminder));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        userLogged = getUserLogged();

        // With no logged user the rest of setup is skipped, so the view fields stay null;
        // saveAlarm and the lifecycle overrides check for this.
        if (userLogged == null) {
            finish();
        } else {
            final int idAlarmReceived = getIntent().getIntExtra("id_alarm", -1);

            //Load elements
            timePicker = (TimePicker) findViewById(R.id.timePicker);
            contentPage = (ViewGroup) findViewById(R.id.activity_add_reminder);
            editTextTitle = (EditText) findViewById(R.id.editTextTitle);
            editTextContent = (EditText) findViewById(R.id.editTextContent);
            btnSaveAlarm = (Button) findViewById(R.id.btnSaveAlarm);
            btnSaveAlarm.setOnClickListener(this);

            adViewWapps = (AdViewWapps) findViewById(R.id.adViewWapps);
            //Load ads
            if (!userLogged.isPremium()) {
                adViewWapps.configActivity(this);
                adViewWapps.configGoogleAd(getString(R.string.banner_ad_unit_id_reminder));
                adViewWapps.loadAds();
            } else {
                adViewWapps.setVisibility(View.GONE);
            }

            // Matches the picker to the device's 12- or 24-hour setting.
            timePicker.setIs24HourView(DateFormat.is24HourFormat(this));

            if (idAlarmReceived != -1) {
                // Looked up by idAlarm; a missing record leaves alarmReceived null, so the screen
                // behaves as a new reminder.
                alarmReceived = realm.where(ObjectAlarms.class).equalTo("idAlarm", idAlarmReceived).findFirst();
                if (alarmReceived != null) {
                    // setHour and setMinute exist from API 23 on; older releases fall back to the
                    // deprecated setters.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        timePicker.setHour(alarmReceived.getHour());
                        timePicker.setMinute(alarmReceived.getMinute());
                    } else {
                        //noinspection deprecation
                        timePicker.setCurrentHour(alarmReceived.getHour());
                        //noinspection deprecation
                        timePicker.setCurrentMinute(alarmReceived.getMinute());
                    }

                    if (!isStringNullOrEmpty(alarmReceived.getReminderTitle()))
                        editTextTitle.setText(alarmReceived.getReminderTitle());
                    if (!isStringNullOrEmpty(alarmReceived.getReminderText()))
                        editTextContent.setText(alarmReceived.getReminderText());
                }
            }

            // Keep the keyboard hidden on start
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        }
    }


    private void saveAlarm() {
        hideKeyboard();

        // timePicker is only bound when a user was logged in, so without it there is nothing to
        // read.
        if (timePicker == null)
            return;

        int hour;
        int minutes;

        //Read the time selected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hour = timePicker.getHour();
            minutes = timePicker.getMinute();
        } else {
            //noinspection deprecation
            hour = timePicker.getCurrentHour();
            //noinspection deprecation
            minutes = timePicker.getCurrentMinute();
        }

        Date date = new Date();
        // Keeps today's date and replaces only the time, with seconds zeroed; picking 14:05 at
        // 09:30 gives today at 14:05:00, and a time already past still uses today.
        DateTime dateSelected = new DateTime(date).withHourOfDay(hour).withMinuteOfHour(minutes).withSecondOfMinute(0);

        String title = editTextTitle.getText().toString();
        // Validation runs after the time is read; an empty field gets an error on it and the
        // method returns without saving.
        if (isStringNullOrEmpty(title)) {
            editTextTitle.setError(getString(R.string.error_required_field));
            return;
        }
        String content = editTextContent.getText().toString();
        if (isStringNullOrEmpty(content)) {
            editTextContent.setError(getString(R.string.error_required_field));
            return;
        }

        ObjectAlarms alarm = new ObjectAlarms();
        AlarmReceiver alarmReceiver;

        //Edit the selected alarm
        if (alarmReceived != null) {
            // alarmReceived is a managed Realm object, so its setters have to run inside the
            // transaction.
            realm.beginTransaction();
            alarm = alarmReceived;
            alarm.setReminderTitle(title);
            alarm.setReminderText(content);
            // Zero-padded display text; hour 7 and minute 5 give "07:05".
            alarm.setHourAlarmString(String.format("%02d:%02d", hour, minutes));
            alarm.setHour(dateSelected.getHourOfDay());
            alarm.setMinute(dateSelected.getMinuteOfHour());
            alarm.setDay(dateSelected.getDayOfMonth());
            alarm.setMonth(dateSelected.getMonthOfYear());
            realm.insertOrUpdate(alarm);
            realm.commitTransaction();

            //Cancel the previous one
            alarmReceiver = new AlarmReceiver(this, alarm);
            // Clears the schedule under the stored id, which stays the same, before the shared
            // code below schedules it again with the new time.
            alarmReceiver.cancelAlarm(this, alarmReceived.getIdAlarm(), false);
        } else {
            //Create new alarm
            alarm.setIdAlarm(randomInt(0, 999999999)); //Create a new id;
            alarm.setActive(true); //This is important to make active the alarm automatic
            alarm.setReminderTitle(title);
            alarm.setReminderText(content);
            alarm.setHourAlarmString(String.format("%02d:%02d", hour, minutes));
            alarm.setHour(dateSelected.getHourOfDay());
            alarm.setMinute(dateSelected.getMinuteOfHour());
            alarm.setDay(dateSelected.getDayOfMonth());
            alarm.setMonth(dateSelected.getMonthOfYear());

            //We add the new alarm to Realm DB and to the AlarmManager
            realm.beginTransaction();
            realm.insertOrUpdate(alarm);
            realm.commitTransaction();
        }

        // Both branches reach this point, so every save schedules the alarm through AlarmReceiver.
        alarmReceiver = new AlarmReceiver(this, alarm);
        alarmReceiver.setAlarm(true);

        // RESULT_OK tells the caller that a reminder was stored.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSaveAlarm:
                saveAlarm();
                break;
        }
    }

    @Override
    public void onPause() {
        // Ad lifecycle calls go before the superclass; the null check covers the early finish in
        // onCreate.
        if (adViewWapps != null)
            adViewWapps.OnPause();

        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adViewWapps != null)
            adViewWapps.OnResume();

        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (adViewWapps != null)
            adViewWapps.OnDestroy();

        super.onDestroy();
    }
}
