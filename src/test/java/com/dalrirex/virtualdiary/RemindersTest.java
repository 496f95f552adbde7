/*
 * Exercises reminders through the real screens: the list in ReminderActivity, the add and edit
 * form it starts, the AlarmManager schedule and the notification raised when an alarm fires.
 * Robolectric neither launches started activities nor delivers their results, so the helpers build
 * each screen from the intent the previous screen recorded and hand the form's result back to the
 * list. Stored reminders are read from the default Realm and schedules from the shadow
 * AlarmManager. scheduledDaily links the two through the PendingIntent request code, which must
 * equal the reminder's id. The two hour fields are fixed when each test instance is created.
 */
package com.dalrirex.virtualdiary;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalrirex.virtualdiary.alarm.AlarmReceiver;
import com.dalrirex.virtualdiary.objects.ObjectAlarms;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RemindersTest extends AppTestCase {

    private Context app;
    private ReminderActivity reminders;
    // Two hours ahead and behind, so the next time is today for one and tomorrow for the other.
    private final int later = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
    private final int earlier = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 22) % 24;

    @Before
    public void logIn() throws Exception {
        // Every test logs the same account in before it starts.
        app = RuntimeEnvironment.getApplication();
        loginUser("ana@example.com", "secret1", false);
    }

    @Test
    public void reminderAddedFromTheDrawerIsScheduledAndFiresIntoTheRemindersScreen() throws Exception {
        MainActivity main = startFromSplash();
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_reminder));
        reminders = Robolectric.buildActivity(ReminderActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Going through the drawer matters here: the list was started from MainActivity, not built
        // directly.
        ObjectAlarms alarm = add(later, 5, "Pills", "Take two");
        assertEquals(String.format("%02d:05", later), rowText(0, R.id.textHourAlarm));
        assertEquals("Pills", rowText(0, R.id.textTitleAlarm));
        assertTrue(alarm.isActive());
        // The returned schedule is fired by hand below, as the system would at the set time.
        ScheduledAlarm scheduled = scheduledDaily(alarm, later, 5);

        // An open screen of the app when the alarm goes off
        reminders.onNavigationItemSelected(reminders.navigationView.getMenu().findItem(R.id.nav_home));
        // MainActivity is built from the intent that the list's home item started, so a live
        // screen of the app is open when the alarm fires.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(reminders).getNextStartedActivity()).setup().get();
        shadowOf(alarmManager()).fireAlarm(scheduled);
        idle();

        List<Notification> notifications = shadowOf(notificationManager()).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Pills", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Take two", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's tap target and the screen's own jump must both open ReminderActivity
        // for the same reminder. The -1 default makes a missing id_alarm_notification extra fail
        // the check.
        Intent fromNotification = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        Intent fromScreen = shadowOf(main).getNextStartedActivity();
        for (Intent intent : new Intent[]{fromNotification, fromScreen}) {
            assertEquals(ReminderActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(alarm.getIdAlarm(), intent.getIntExtra("id_alarm_notification", -1));
        }
    }

    @Test
    public void aScreenPausedAndResumedStillMovesToAFiredReminder() {
        // Paused under a dialog and back when the alarm's local broadcast comes
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().pause().resume().get();
        // The broadcast is sent under AlarmReceiver's constant, but the extra is read back below
        // under the literal "id_alarm_notification". This pins the key that the started
        // ReminderActivity receives.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(AlarmReceiver.ACTION_REMINDER_NOTIFICATION)
                .putExtra(AlarmReceiver.EXTRA_ID_ALARM_NOTIFICATION, 7));
        idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ReminderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("id_alarm_notification", -1));
    }

    @Test
    public void editingReplacesTheScheduleAndTheSwitchTurnsItOffAndOn() throws Exception {
        openReminders();
        ObjectAlarms alarm = add(later, 30, "Gym", "Bag");
        // Tapping a row opens the same form in edit mode; save() then reads the next started
        // intent as it does for a new reminder.
        row(0).performClick();
        alarm = save(earlier, 5, "Gym at six", "Bag");
        assertEquals("Gym at six", rowText(0, R.id.textTitleAlarm));
        assertEquals(String.format("%02d:05", earlier), rowText(0, R.id.textHourAlarm));
        scheduledDaily(alarm, earlier, 5);
        // Only one schedule is left in total, so the edit cancelled the 30-minute one instead of
        // adding a second.
        assertEquals(1, alarmManagerAlarms().size());

        View onOff = row(0).findViewById(R.id.switchAlarm);
        onOff.performClick();
        idle();
        assertFalse(stored().get(0).isActive());
        // Switching off must both mark the stored reminder inactive and remove its AlarmManager
        // entry.
        assertTrue(alarmManagerAlarms().isEmpty());
        assertEquals(app.getString(R.string.reminder_deactivated), ShadowToast.getTextOfLatestToast());
        onOff.performClick();
        idle();
        assertTrue(stored().get(0).isActive());
        // Switching on again must restore exactly one daily schedule at the edited time.
        scheduledDaily(alarm, earlier, 5);
        assertEquals(app.getString(R.string.reminder_activated, String.format("%02d:05", earlier)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectedRemindersAreDeletedWithTheirSchedule() throws Exception {
        openReminders();
        ObjectAlarms keep = add(later, 0, "Keep", "It");
        add(earlier, 0, "Drop", "It");
        assertEquals(2, list().getAdapter().getItemCount());
        // The second reminder added sits at position 1 even though its hour differs; this test
        // relies on that order.
        assertEquals("Drop", rowText(1, R.id.textTitleAlarm));

        // A long click selects the row, the toolbar delete action asks for confirmation, and the
        // dialog's ok button carries out the delete. Each step needs idle() so the posted UI work
        // runs.
        row(1).performLongClick();
        idle();
        reminders.findViewById(R.id.action_delete).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_dialog).performClick();
        idle();

        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Keep", rowText(0, R.id.textTitleAlarm));
        assertEquals(1, stored().size());
        assertEquals(1, alarmManagerAlarms().size());
        // The kept reminder's schedule must survive untouched after the other is deleted.
        scheduledDaily(keep, later, 0);
    }

    @Test
    public void emptyTitleOrTextIsRefused() throws Exception {
        openReminders();
        // Two cases: a title of a single space, which counts as empty once trimmed, and an empty
        // text.
        for (String[] fields : new String[][]{{" ", "Text"}, {"Title", ""}}) {
            // Each case needs a fresh form, because fill() reads the next intent the list started.
            reminders.findViewById(R.id.fab).performClick();
            AddReminderActivity form = fill(later, 0, fields[0], fields[1]);
            assertFalse(form.isFinishing());
            // Picks the field that should carry the error: the title when its trimmed value is
            // empty, otherwise the text.
            EditText empty = form.findViewById(fields[0].trim().isEmpty() ? R.id.editTextTitle : R.id.editTextContent);
            assertEquals(form.getString(R.string.error_required_field), empty.getError().toString());
        }
        assertTrue(stored().isEmpty());
        assertTrue(alarmManagerAlarms().isEmpty());
    }

    @Test
    public void alarmOfADeletedOrSwitchedOffReminderShowsNothing() throws Exception {
        openReminders();
        add(later, 0, "Off", "Switched off");
        add(later, 1, "Gone", "Deleted");
        List<Intent> fired = new ArrayList<>();
        // Captures each alarm's broadcast intent now, before the reminders change, so it can be
        // delivered later as a stale alarm.
        for (ScheduledAlarm scheduled : alarmManagerAlarms())
            fired.add(shadowOf(scheduled.operation).getSavedIntent());
        // Row 0 is the reminder titled "Off". Its switch removes its schedule.
        row(0).findViewById(R.id.switchAlarm).performClick();
        Realm realm = Realm.getDefaultInstance();
        // Deleting straight from Realm, inside the transaction Realm requires for writes, leaves
        // the "Gone" reminder's schedule in AlarmManager.
        realm.beginTransaction();
        realm.where(ObjectAlarms.class).equalTo("reminderTitle", "Gone").findFirst().deleteFromRealm();
        realm.commitTransaction();

        // A MainActivity is open so that a wrongly raised jump to the reminders screen would be
        // caught below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Intent intent : fired)
            app.sendBroadcast(intent);
        idle();

        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
        assertNull(shadowOf(main).getNextStartedActivity());
        // The deleted reminder's left-over schedule is removed when it fires.
        assertTrue(alarmManagerAlarms().isEmpty());
    }

    private void openReminders() {
        reminders = Robolectric.buildActivity(ReminderActivity.class).setup().get();
    }

    /** Taps the add button, saves the form and returns the stored reminder. */
    private ObjectAlarms add(int hour, int minute, String title, String text) {
        reminders.findViewById(R.id.fab).performClick();
        return save(hour, minute, title, text);
    }

    /** Saves the form that the list opened and hands its result back to the list. */
    private ObjectAlarms save(int hour, int minute, String title, String text) {
        // The form must finish for the save to count; refused input leaves it open, and this
        // assertion then fails.
        AddReminderActivity form = fill(hour, minute, title, text);
        assertTrue(form.isFinishing());
        // Passes the form's result code to the list's onActivityResult, which Robolectric does not
        // do by itself.
        shadowOf(reminders).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), null);
        idle();
        // Looks the reminder up by title. With duplicate titles, only the first match is returned.
        return Realm.getDefaultInstance().where(ObjectAlarms.class).equalTo("reminderTitle", title).findFirst();
    }

    private AddReminderActivity fill(int hour, int minute, String title, String text) {
        // Builds the form from the intent the list started last, from either the add button or a
        // tapped row.
        Intent request = shadowOf(reminders).getNextStartedActivity();
        AddReminderActivity form = Robolectric.buildActivity(AddReminderActivity.class, request).setup().get();
        TimePicker timePicker = form.findViewById(R.id.timePicker);
        timePicker.setHour(hour);
        timePicker.setMinute(minute);
        ((EditText) form.findViewById(R.id.editTextTitle)).setText(title);
        ((EditText) form.findViewById(R.id.editTextContent)).setText(text);
        // Returns the form whatever the outcome, so callers can check either a finished save or a
        // refusal.
        form.findViewById(R.id.btnSaveAlarm).performClick();
        return form;
    }

    /** Checks the reminder's one schedule: daily, next at hour:minute from now. */
    private ScheduledAlarm scheduledDaily(ObjectAlarms alarm, int hour, int minute) {
        ScheduledAlarm found = null;
        for (ScheduledAlarm scheduled : alarmManagerAlarms()) {
            if (shadowOf(scheduled.operation).getRequestCode() == alarm.getIdAlarm()) {
                assertNull("one schedule per reminder", found);
                found = scheduled;
            }
        }
        assertNotNull(found);
        assertEquals(AlarmManager.INTERVAL_DAY, found.interval);
        long now = System.currentTimeMillis();
        assertTrue(found.triggerAtTime > now && found.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(found.triggerAtTime);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        return found;
    }

    private List<ObjectAlarms> stored() {
        // Copies the live Realm results into a plain list.
        return new ArrayList<>(Realm.getDefaultInstance().where(ObjectAlarms.class).findAll());
    }

    private RecyclerView list() {
        return reminders.findViewById(R.id.recycler_view);
    }

    private View row(int position) {
        RecyclerView list = list();
        // A RecyclerView creates no view holders until it has been measured and laid out. The 480
        // by 1600 size gives room for the few rows these tests add.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        // Returns null, and this line throws, for a position that is not laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private List<ScheduledAlarm> alarmManagerAlarms() {
        return shadowOf(alarmManager()).getScheduledAlarms();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
