package com.dalrirex.virtualdiary.alarm;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.dalrirex.virtualdiary.R;
import com.dalrirex.virtualdiary.ReminderActivity;
import com.dalrirex.virtualdiary.objects.ObjectAlarms;

import java.util.Calendar;

import io.realm.Realm;

/**
 * Schedules the daily reminders with AlarmManager and, when one fires, tells the user with a
 * notification and tells the open screen with the local broadcast "reminder_notification".
 * Every schedule is a PendingIntent to this receiver whose request code is the alarm's id, so the
 * same id always finds (and replaces or cancels) the same schedule.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private final String TAG = "AlarmReceiver";
    public static final String ACTION_REMINDER_NOTIFICATION = "reminder_notification";
    public static final String EXTRA_ID_ALARM_NOTIFICATION = "id_alarm_notification";
    // Extra of the scheduled intent that carries the alarm's id back to onReceive.
    private static final String EXTRA_ID_ALARM = "id_alarm";
    private static final String CHANNEL_ID = "reminders";

    private Context context;
    private ObjectAlarms alarm;

    /**
     * Used by the system to deliver a scheduled alarm to onReceive.
     */
    public AlarmReceiver() {
    }

    public AlarmReceiver(Context context, ObjectAlarms alarm) {
        this.context = context;
        this.alarm = alarm;
    }

    /**
     * Schedules the alarm every day at its hour and minute, starting with the next one from now
     * (today if that time has not passed yet, otherwise tomorrow). A schedule already kept under
     * the same id is replaced. A switched off alarm is not scheduled.
     * @param notify True to tell the user with a short message
     */
    public void setAlarm(boolean notify) {
        if (alarm == null || !alarm.isActive())
            return;

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, alarm.getHour());
        calendar.set(Calendar.MINUTE, alarm.getMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis())
            calendar.add(Calendar.DAY_OF_YEAR, 1);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarm.getIdAlarm(),
                getIntentAlarm(context, alarm.getIdAlarm()), PendingIntent.FLAG_UPDATE_CURRENT | flagImmutable());
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);

        if (notify)
            Toast.makeText(context, context.getString(R.string.reminder_activated,
                    String.format("%02d:%02d", alarm.getHour(), alarm.getMinute())), Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes the schedule kept under this id, if there is one.
     * @param notify True to tell the user with a short message
     */
    public void cancelAlarm(Context context, int idAlarm, boolean notify) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, idAlarm,
                getIntentAlarm(context, idAlarm), PendingIntent.FLAG_NO_CREATE | flagImmutable());
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }

        if (notify)
            Toast.makeText(context, context.getString(R.string.reminder_deactivated), Toast.LENGTH_SHORT).show();
    }

    /**
     * A scheduled alarm fired. It is shown only if the reminder is still stored and active;
     * otherwise its left-over schedule is removed.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        int idAlarm = intent.getIntExtra(EXTRA_ID_ALARM, -1);
        Log.d(TAG, "Alarm received " + idAlarm);

        // The process may have been started by the alarm itself; init can be called again.
        Realm.init(context);
        Realm realm = Realm.getDefaultInstance();
        ObjectAlarms alarmFired = realm.where(ObjectAlarms.class).equalTo("idAlarm", idAlarm).findFirst();
        String title = null;
        String text = null;
        boolean show = alarmFired != null && alarmFired.isActive();
        if (show) {
            title = alarmFired.getReminderTitle();
            text = alarmFired.getReminderText();
        }
        realm.close();

        if (!show) {
            cancelAlarm(context, idAlarm, false);
            return;
        }

        showNotification(context, idAlarm, title, text);

        // An open screen of the app moves to ReminderActivity (ParentActivity listens for it).
        Intent intentOpenScreen = new Intent(ACTION_REMINDER_NOTIFICATION);
        intentOpenScreen.putExtra(EXTRA_ID_ALARM_NOTIFICATION, idAlarm);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentOpenScreen);
    }

    private void showNotification(Context context, int idAlarm, String title, String text) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From API 26 a notification needs a channel; creating it again changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminders_channel_name), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intentReminders = new Intent(context, ReminderActivity.class);
        intentReminders.putExtra(EXTRA_ID_ALARM_NOTIFICATION, idAlarm);
        intentReminders.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, idAlarm, intentReminders,
                PendingIntent.FLAG_UPDATE_CURRENT | flagImmutable());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_reminder)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        // Keyed by the alarm's id, so each reminder keeps at most one notification.
        notificationManager.notify(idAlarm, builder.build());
    }

    private static Intent getIntentAlarm(Context context, int idAlarm) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(EXTRA_ID_ALARM, idAlarm);
        return intent;
    }

    /**
     * From API 31 every PendingIntent must say whether it is mutable; none of these need to be.
     */
    private static int flagImmutable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }
}
