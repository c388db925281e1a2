/*
 * Exercises reminders end to end. MainActivity.setOrUpdateAlarm turns a habit's weekdays, date
 * tags and daily times into AlarmRecord rows, AlarmItem links and AlarmManager entries, which the
 * tests read back through ReActiveAndroid queries and Robolectric shadows. Other tests fire a
 * scheduled PendingIntent to check the notification, the sound and its dismissal. Others run the
 * legacy migration gated by MIGRATE_ALARM_V2, or call AlarmValue.nextTime directly. The controller
 * field is shared state: start stores it so a test can later pause, recreate or send a new intent
 * to the same activity.
 */
package com.dortetro.apps.habbittracker.alarm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import com.dortetro.apps.alarm.configuration.AlarmApplication;
import com.dortetro.apps.alarm.configuration.AlarmApplicationKt;
import com.dortetro.apps.alarm.interfaces.Alarm;
import com.dortetro.apps.alarm.interfaces.AlarmValue;
import com.dortetro.apps.alarm.interfaces.DaysOfWeek;
import com.dortetro.apps.alarm.interfaces.IAlarmsManager;
import com.dortetro.apps.alarm.model.AlarmRecord;
import com.dortetro.apps.habbittracker.main.MainActivity;
import com.dortetro.apps.habbittracker.pojos.AlarmItem;
import com.dortetro.apps.habbittracker.pojos.HabitItem;
import com.dortetro.apps.habbittracker.utils.Constants;
import com.dortetro.apps.habbittracker.utils.StoreUserData;
import com.reactiveandroid.query.Select;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    /**
     * The cast requires the application under test to be an AlarmApplication. That class supplies
     * getCurrentSound for the sound assertions.
     */
    private final AlarmApplication app = (AlarmApplication) RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    /**
     * Passing migrated=false leaves MIGRATE_ALARM_V2 unset, so startup runs the alarm migration.
     * The guide flag keeps the guide from opening.
     */
    private MainActivity start(boolean migrated) {
        StoreUserData data = new StoreUserData(app);
        data.setBoolean(Constants.KEY_IS_GUIDE_DONE, true);
        data.setBoolean(Constants.MIGRATE_ALARM_V2, migrated);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * Schedule is bracketed day names, tags are comma-separated "d MMM" dates, and times are
     * comma-separated HH:mm values. isReminder=1 turns reminders on before saving.
     */
    private HabitItem habit(String schedule, String tags, String times) {
        HabitItem h = new HabitItem();
        h.setTitle("Run");
        h.setTarget(10);
        h.setSchedule(schedule);
        h.setTags(tags);
        h.setDailyTime(times);
        h.isReminder = 1;
        h.save();
        return h;
    }

    private List<ScheduledAlarm> scheduled() {
        // Returns the alarms the AlarmManager shadow has recorded, each with its trigger time and
        // PendingIntent.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private List<AlarmRecord> records() {
        return Select.from(AlarmRecord.class).fetch();
    }

    private int links() {
        // Counts AlarmItem rows, each of which pairs a habit id with an alarm id.
        return Select.from(AlarmItem.class).fetch().size();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Fires the first alarm of a Monday/Friday habit at 08:00 and checks it is rescheduled. The
     * media info gives the default notification sound a 1000 ms length so ShadowMediaPlayer can
     * load it. A ring volume of 5 is set before anything fires. Callers use the returned habit to
     * look up its notification.
     */
    private HabitItem fireWeekly() throws Exception {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        HabitItem h = habit("[Monday, Friday]", "", "08:00");
        start(true).setOrUpdateAlarm(true, h);
        ScheduledAlarm first = scheduled().get(0);
        // Sending the operation acts as if AlarmManager had fired. The idle lets the receiver's
        // posted work run, including scheduling the next occurrence.
        first.operation.send();
        shadowOf(getMainLooper()).idle();
        long next = scheduled().get(0).triggerAtTime;
        assertTrue(next > first.triggerAtTime);
        // For Monday and Friday the gap is at most four days (Monday 08:00 to Friday 08:00), plus
        // an hour of slack.
        assertTrue(next - first.triggerAtTime <= 4 * 86400000L + 3600000L);
        return h;
    }

    @Test
    public void weeklyReminderGetsOneAlarmPerTime() {
        start(true).setOrUpdateAlarm(true, habit("[Monday, Friday]", "", "08:00,20:00"));
        // Two daily times give two scheduled alarms and two links for one habit.
        assertEquals(2, scheduled().size());
        assertEquals(2, links());
        long now = System.currentTimeMillis();
        // The days mask sets one bit per weekday: Monday is 0x01 and Friday is 0x10, so both give
        // 0x11. Sunday alone is 0x40, as asserted further down.
        for (AlarmRecord r : records()) assertEquals(0x11, r.getDays());
        for (ScheduledAlarm a : scheduled()) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(a.triggerAtTime);
            int day = c.get(Calendar.DAY_OF_WEEK);
            assertTrue(day == Calendar.MONDAY || day == Calendar.FRIDAY);
            // Every trigger is on a scheduled weekday, in the future, and within about a week.
            assertTrue(a.triggerAtTime > now && a.triggerAtTime < now + 8 * 86400000L);
        }
    }

    @Test
    public void datedReminderGetsOneAlarmPerDateAndTime() {
        // Two dates times two times give four records. Only the records still in the future are
        // scheduled, so the expected count is computed from the clock rather than fixed.
        start(true).setOrUpdateAlarm(true, habit("", "1 Jan,31 Dec", "08:00,20:00"));
        assertEquals(4, records().size());
        assertEquals(4, links());
        Calendar dec = Calendar.getInstance();
        // 31 Dec at 20:00 in the current year with zero milliseconds: date tags carry no year, and
        // the records are checked against this exact instant.
        dec.set(dec.get(Calendar.YEAR), Calendar.DECEMBER, 31, 20, 0, 0);
        dec.set(Calendar.MILLISECOND, 0);
        int future = 0;
        for (AlarmRecord r : records()) if (r.getDate() > System.currentTimeMillis()) future++;
        assertEquals(future, scheduled().size());
        assertTrue(records().stream().anyMatch(r -> r.getDate() == dec.getTimeInMillis()));
    }

    @Test
    public void editingReplacesAlarmsAndReminderOffRemovesThem() {
        MainActivity activity = start(true);
        HabitItem h = habit("[Monday, Friday]", "", "08:00,20:00");
        activity.setOrUpdateAlarm(true, h);
        h.setSchedule("[Sunday]");
        h.setDailyTime("09:30");
        // With false, the habit's existing alarms are replaced. Two alarms become one Sunday 09:30
        // alarm, not three.
        activity.setOrUpdateAlarm(false, h);
        assertEquals(1, scheduled().size());
        assertEquals(1, links());
        assertEquals(0x40, records().get(0).getDays());
        h.isReminder = 0;
        // With isReminder back at 0, the same update call deletes every record, link and scheduled
        // alarm for the habit.
        activity.setOrUpdateAlarm(false, h);
        assertEquals(0, scheduled().size());
        assertEquals(0, records().size() + links());
    }

    @Test
    public void firedAlarmNotifiesPlaysAndPauseStopsSound() throws Exception {
        HabitItem h = fireWeekly();
        // The notification is posted under the habit id, so the test finds it with h.getId().
        Notification n = notifications().getNotification(h.getId().intValue());
        assertEquals("Run", n.extras.getString(Notification.EXTRA_TITLE));
        Ringtone sound = app.getCurrentSound();
        assertTrue(sound.isPlaying());
        // Pausing the activity stops the ringtone and clears the application's current sound.
        controller.pause();
        assertFalse(sound.isPlaying());
        assertNull(app.getCurrentSound());
    }

    @Test
    public void tappingNotificationDismissesAlarm() throws Exception {
        HabitItem h = fireWeekly();
        Intent tap = shadowOf(notifications().getNotification(h.getId().intValue()).contentIntent).getSavedIntent();
        // The tap intent carries the AlarmRecord id under "intent.extra.apps". Delivering it to
        // the running activity through newIntent cancels the notification and the sound.
        assertEquals(records().get(0).getId().intValue(), tap.getIntExtra("intent.extra.apps", -1));
        controller.newIntent(tap);
        shadowOf(getMainLooper()).idle();
        assertNull(notifications().getNotification(h.getId().intValue()));
        assertNull(app.getCurrentSound());
    }

    @Test
    public void migrationRecreatesLinkedAlarmsAndRemovesUnlinked() {
        // The habit has no daily time, only a legacy reminderTime of 07:15. The migration copies
        // this into dailyTime as "07:15" and builds a 7 o'clock alarm from it.
        HabitItem h = habit("[Monday]", "", "");
        Calendar legacy = Calendar.getInstance();
        legacy.set(2020, Calendar.MAY, 4, 7, 15);
        h.setReminderTime(legacy.getTime());
        h.save();
        IAlarmsManager manager = AlarmApplicationKt.globalInject(IAlarmsManager.class).getValue();
        // This alarm has no AlarmItem link, so the migration must delete it, leaving only the
        // recreated linked alarm.
        Alarm orphan = manager.createNewAlarm();
        orphan.edit(v -> new AlarmValue(0, true, 6, 0, new DaysOfWeek(0x7f), 0, 99, "old"));
        start(false);
        assertEquals("07:15", Select.from(HabitItem.class).fetch().get(0).getDailyTime());
        // The migration's alarm work finishes on the main looper after startup. The record, link
        // and schedule checks therefore wait for ten seconds of idling.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, records().size());
        assertEquals(7, records().get(0).getHour());
        assertEquals(1, links());
        assertEquals(1, scheduled().size());
        // Once set, the flag keeps later launches from migrating again.
        assertTrue(new StoreUserData(app).getBoolean(Constants.MIGRATE_ALARM_V2));
    }

    @Test
    public void migrationRunsWhenActivityWasRecreatedBeforeIt() {
        IAlarmsManager manager = AlarmApplicationKt.globalInject(IAlarmsManager.class).getValue();
        manager.createNewAlarm().edit(v -> new AlarmValue(0, true, 6, 0, new DaysOfWeek(0x7f), 0, 99, "old"));
        start(false);
        // Recreating the activity before the looper runs must not lose the pending migration; the
        // orphan alarm is still removed.
        controller.recreate();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(records().isEmpty());
    }

    @Test
    public void weeklyNextTimeWrapsOverWeekEnd() {
        Calendar saturday = Calendar.getInstance();
        // 15 June 2024 is a Saturday at 23:00. A Monday-only 08:00 alarm next fires on 17 June at
        // 08:00, crossing the end of the week.
        saturday.set(2024, Calendar.JUNE, 15, 23, 0, 0);
        saturday.set(Calendar.MILLISECOND, 0);
        Calendar expected = (Calendar) saturday.clone();
        expected.set(2024, Calendar.JUNE, 17, 8, 0, 0);
        AlarmValue monday = new AlarmValue(1, true, 8, 0, new DaysOfWeek(0x01), 0, 1, "");
        assertEquals(expected.getTimeInMillis(), (long) monday.nextTime(saturday.getTimeInMillis()));
        Calendar sunday = (Calendar) expected.clone();
        sunday.set(2024, Calendar.JUNE, 16, 8, 0, 0);
        AlarmValue sundays = new AlarmValue(1, true, 8, 0, new DaysOfWeek(0x40), 0, 1, "");
        // When the current time is exactly Sunday 08:00, the next Sunday alarm is seven days
        // later, so an equal time counts as already passed.
        assertEquals(sunday.getTimeInMillis() + 7 * 86400000L, (long) sundays.nextTime(sunday.getTimeInMillis()));
    }

    @Test
    public void onceAlarmInThePastIsNotSet() {
        IAlarmsManager manager = AlarmApplicationKt.globalInject(IAlarmsManager.class).getValue();
        long past = System.currentTimeMillis() - 60000;
        // An empty days mask with a date one minute in the past makes a one-off alarm. The record
        // is saved but nothing is scheduled.
        manager.createNewAlarm().edit(v -> new AlarmValue(0, true, 8, 0, new DaysOfWeek(0), past, 1, ""));
        assertEquals(1, records().size());
        assertEquals(0, scheduled().size());
    }
}
