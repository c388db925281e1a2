/*
 * Tests the all-habits list and the check-in flow behind it. habit() saves items scheduled for
 * today's weekday. openList opens the list, and rows are read straight from the layout manager.
 * Check-ins go through the row dialog's Done button. Results are read from three places: the
 * per-day counter in StoreUserData keyed id_dd_MM_yyyy, the habit's progress and streaks, and
 * MonthItem rows that mark completed days by Utils' date and month signs.
 */
package com.dortetro.apps.habbittracker.list;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.*;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.dortetro.apps.alarm.configuration.AlarmApplicationKt;
import com.dortetro.apps.alarm.interfaces.IAlarmsManager;
import com.dortetro.apps.habbittracker.main.MainActivity;
import com.dortetro.apps.habbittracker.pojos.*;
import com.dortetro.apps.habbittracker.utils.*;
import com.dortetro.apps.habbittracker.views.arcprogress.ArcProgress;
import com.habit.listdaily.R;
import com.reactiveandroid.query.Select;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HabitListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StoreUserData store = new StoreUserData(app);
    /**
     * Today's English weekday name in brackets, so every habit made by habit() is due today.
     */
    private final String day = "[" + new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date()) + "]";
    private MainActivity main;

    private HabitItem habit(String title, int order, int progress, int target, int daily) {
        HabitItem h = new HabitItem();
        h.setTitle(title); h.setOrderPosition(order); h.setProgress(progress); h.setTarget(target);
        h.setStoreDailyTarget(daily); h.setDailyTarget(daily); h.setSchedule(day); h.setCardColor("#F76047");
        h.save();
        return h;
    }

    private RecyclerView openList() {
        store.setBoolean(Constants.KEY_IS_GUIDE_DONE, true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Up to two tries, because a click within half a second of an earlier one is ignored.
        // Idling before and after lets the gate reopen and the list screen replace the today
        // screen.
        for (int i = 0; i < 2 && main.findViewById(R.id.recyclerViewAllHabit) == null; i++) {
            idle(600); // Utils' click gate is static
            main.findViewById(R.id.progress_ac_btn).performClick();
            idle(600);
        }
        return main.findViewById(R.id.recyclerViewAllHabit);
    }

    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /**
     * Returns null for a position that has not been laid out.
     */
    private static View row(RecyclerView rv, int i) { return rv.getLayoutManager().findViewByPosition(i); }

    private static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    private String key(HabitItem h) { return h.getId() + "_" + new SimpleDateFormat("dd_MM_yyyy", Locale.ENGLISH).format(new Date()); }

    private static View dlg() { return ShadowDialog.getLatestDialog().getWindow().getDecorView(); }

    private static void month(HabitItem h, int daysAgo) {
        // Goes back in whole 24-hour steps and stores that day as completed, using the same date
        // and month signs the app writes.
        Date day = new Date(System.currentTimeMillis() - daysAgo * 86400000L);
        MonthItem m = new MonthItem(); m.setHabitItemId(h.getId()); m.setDate(Utils.INSTANCE.getDateSign(day)); m.setMonthName(Utils.INSTANCE.getMonthSign(day)); m.save();
    }

    private void tapDone(RecyclerView rv) {
        row(rv, 0).performClick();
        dlg().findViewById(R.id.btnDone).performClick();
        idle(300);
    }

    @Test
    public void job1_listInOrderWithArcAndTimes() {
        HabitItem b = habit("Run", 1, 2, 5, 1);
        b.isReminder = 1; b.setDailyTime("08:00,20:00"); b.save();
        habit("Read", 0, 0, 5, 1);
        RecyclerView rv = openList();
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Read", text(row(rv, 0), R.id.pro_title));
        // Without reminder times the schedule line is hidden. Run's two times are shown as stored.
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.pro_schedule).getVisibility());
        assertEquals("Run", text(row(rv, 1), R.id.pro_title));
        assertEquals("08:00,20:00", text(row(rv, 1), R.id.pro_schedule));
        // Progress 2 of target 5 gives 40 percent on the arc.
        assertEquals(40, ((ArcProgress) row(rv, 1).findViewById(R.id.arc_progress)).getProgress());
    }

    @Test
    public void job2_editIconOpensEditDialog() {
        habit("Read", 0, 0, 5, 1);
        row(openList(), 0).findViewById(R.id.img_edit).performClick();
        assertEquals("Read", text(dlg(), R.id.habit_title));
    }

    @Test
    public void job3_deleteAsksThenRemovesAll() {
        HabitItem h = habit("Read", 0, 0, 5, 1);
        IAlarmsManager alarms = AlarmApplicationKt.globalInject(IAlarmsManager.class).getValue();
        int alarmId = alarms.createNewAlarm().getId();
        new AlarmItem(h.getId(), alarmId).save();
        month(h, 1);
        RecyclerView rv = openList();
        row(rv, 0).findViewById(R.id.img_dlt).performClick();
        // The habit is still there until the confirmation dialog's positive button is pressed.
        assertNotNull(Select.from(HabitItem.class).fetchSingle());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(300);
        assertNull(Select.from(HabitItem.class).fetchSingle());
        // Deleting also removes the linked alarm, its AlarmItem link and the habit's MonthItems.
        // The today list is then empty as well.
        assertNull(alarms.getAlarm(alarmId));
        assertTrue(Select.from(AlarmItem.class).fetch().isEmpty());
        assertTrue(Select.from(MonthItem.class).fetch().isEmpty());
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_habits).getVisibility());
        main.findViewById(R.id.main_ac_btn).performClick();
        idle(600);
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recyclerViewToday)).getAdapter().getItemCount());
    }

    @Test
    public void job4_dialogDoneCountsCheckInEditOpensEditor() {
        // With a daily target of 2, the first Done leaves 1 check-in for today and writes no
        // MonthItem. The second Done brings the counter to 0, writes today's MonthItem and raises
        // progress from 0 to 1.
        HabitItem h = habit("Read", 0, 0, 5, 2);
        RecyclerView rv = openList();
        row(rv, 0).performClick();
        assertEquals("Read", text(dlg(), R.id.habit_title_label));
        dlg().findViewById(R.id.btnDone).performClick();
        idle(300);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, store.getInt(key(h)));
        assertTrue(Select.from(MonthItem.class).fetch().isEmpty());
        tapDone(rv);
        assertEquals(0, store.getInt(key(h)));
        assertEquals(Utils.INSTANCE.getDateSign(new Date()), Select.from(MonthItem.class).fetchSingle().getDate());
        assertEquals(1, Select.from(HabitItem.class).fetchSingle().getProgress());
        row(rv, 0).performClick();
        dlg().findViewById(R.id.tvEditHabit).performClick();
        assertEquals("Read", text(dlg(), R.id.habit_title));
    }

    @Test
    public void doneReachingTargetWritesMonthItemAndGrowsStreak() {
        // Starting at progress 4 of 5 with a daily target of 3, a single Done brings progress to 5
        // while the counter only drops from 3 to 2. A MonthItem for yesterday already exists, so
        // the streak and the best streak grow from 2 to 3 and today's MonthItem makes two.
        HabitItem h = habit("Read", 0, 4, 5, 3);
        h.setSchedule("[Monday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday]");
        h.setStreaks(2); h.setBestStreaks(2); h.save();
        month(h, 1);
        RecyclerView rv = openList();
        tapDone(rv);
        HabitItem saved = Select.from(HabitItem.class).fetchSingle();
        assertEquals(5, saved.getProgress());
        assertEquals(3, saved.getStreaks());
        assertEquals(3, saved.getBestStreaks());
        assertEquals(2, store.getInt(key(h)));
        assertEquals(2, Select.from(MonthItem.class).fetch().size());
        assertEquals(100, ((ArcProgress) row(rv, 0).findViewById(R.id.arc_progress)).getProgress());
    }

    @Test
    public void doneAfterMissedDayRestartsStreak() {
        HabitItem h = habit("Read", 0, 1, 5, 1);
        h.setSchedule("[Monday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday]");
        h.setStreaks(2); h.save();
        // The last completed day is two days back, so yesterday was missed and the streak starts
        // again at 1.
        month(h, 2);
        tapDone(openList());
        assertEquals(1, Select.from(HabitItem.class).fetchSingle().getStreaks());
    }

    @Test
    public void doneWithNothingLeftTodayCountsNothing() {
        HabitItem h = habit("Read", 0, 1, 5, 1);
        // A stored 0 means no check-ins are left today, so Done changes neither progress nor
        // MonthItems.
        store.setInt(key(h), 0);
        tapDone(openList());
        assertEquals(1, Select.from(HabitItem.class).fetchSingle().getProgress());
        assertTrue(Select.from(MonthItem.class).fetch().isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void arcDrawsProgressPartInCardColour() {
        ArcProgress arc = new ArcProgress(app);
        arc.setFinishedStrokeColor(Color.RED);
        arc.setProgress(40);
        arc.layout(0, 0, 100, 100);
        Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        arc.draw(new Canvas(bmp));
        // On the 100×100 arc, the lower-left point lies on the 40 percent progress part, which is
        // drawn in the finished colour. The lower-right point is drawn in a different colour that
        // is not transparent.
        int start = bmp.getPixel(16, 84), end = bmp.getPixel(84, 84);
        assertEquals(Color.RED, start);
        assertNotEquals(Color.RED, end);
        assertNotEquals(0, Color.alpha(end));
    }
}
