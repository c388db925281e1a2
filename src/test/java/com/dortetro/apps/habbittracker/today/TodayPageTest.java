/*
 * Robolectric tests of MainActivity's Today list: which saved habits show for a day, swipe
 * check-ins and skips with undo and delayed commit, drag reordering that survives a restart,
 * picking a day on the calendar, the periodic review card, streak rules, and HabitDiffCallback.
 * Each test saves habits straight to the database with habit(); start() then builds a fresh
 * MainActivity (tearing down any earlier one) and returns its Today RecyclerView. The
 * ItemTouchHelper callback is pulled by reflection from the helper stored as a tag on the
 * RecyclerView, and the tests call onSwiped and onMove directly instead of simulating gestures.
 * idle(ms) advances the main looper's clock so that delayed tasks, such as snackbar timeouts and
 * commits, fire.
 */
package com.dortetro.apps.habbittracker.today;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.graphics.*;
import android.os.*;
import android.view.*;
import android.widget.TextView;
import androidx.recyclerview.widget.*;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import com.dortetro.apps.habbittracker.adapters.TodayAdapter;
import com.dortetro.apps.habbittracker.gesturerecycler.HabitDiffCallback;
import com.dortetro.apps.habbittracker.main.MainActivity;
import com.dortetro.apps.habbittracker.pojos.*;
import com.dortetro.apps.habbittracker.utils.*;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.habit.listdaily.R;
import com.reactiveandroid.query.Select;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TodayPageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StoreUserData store = new StoreUserData(app);
    /**
     * Weekday schedules are stored as bracketed English day names, so today's entry looks like
     * "[Monday]" on a Monday.
     */
    private final String today = "[" + fmt("EEEE", new Date()) + "]";
    private ActivityController<MainActivity> controller;

    @Before public void guideDone() {
        store.setBoolean(Constants.KEY_IS_GUIDE_DONE, true);
    }

    private static String fmt(String pattern, Date d) {
        // The locale is fixed to English, so day and month names match the app's stored strings
        // whatever the device locale is.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(d);
    }

    private static HabitItem habit(String title, int daily, String schedule, String tags, int order) {
        HabitItem h = new HabitItem();
        h.setTitle(title);
        // Target 10 matters in swipeReachingTargetWaitsForSnackbarAndUndoKeepsStreak. There,
        // progress 9 plus one check-in reaches it.
        h.setTarget(10);
        h.setDailyTarget(daily);
        h.setStoreDailyTarget(daily);
        h.setSchedule(schedule);
        h.setTags(tags);
        h.setOrderPosition(order);
        h.save();
        return h;
    }

    private RecyclerView start() {
        // Destroying the previous activity lets a test restart the screen and see only what was
        // persisted.
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Advancing 200 ms lets work the activity posted during setup run before the list is read.
        idle(200);
        return controller.get().findViewById(R.id.recyclerViewToday);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static List<HabitItem> items(RecyclerView rv) {
        return ((TodayAdapter) rv.getAdapter()).getItems();
    }

    private static List<String> titles(RecyclerView rv) {
        List<String> t = new ArrayList<>();
        for (HabitItem h : items(rv)) t.add(h.getTitle());
        return t;
    }

    private static ItemTouchHelper.Callback touch(RecyclerView rv) throws Exception {
        // mCallback is a private field of ItemTouchHelper. The helper instance itself is kept on
        // the RecyclerView under the R.id.today_touch_helper tag.
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        return (ItemTouchHelper.Callback) f.get(rv.getTag(R.id.today_touch_helper));
    }

    private static ViewHolder vh(RecyclerView rv, int pos) {
        // Idling first lets pending layout after adapter changes bind holders.
        // findViewHolderForAdapterPosition gives null for a position that is not laid out.
        idle(50);
        return rv.findViewHolderForAdapterPosition(pos);
    }

    private View view(int id) {
        return controller.get().findViewById(id);
    }

    @Test
    public void listsHabitsDueOnShownDay() {
        // 86400000 ms is one day, so this is the same time tomorrow.
        Date tomorrow = new Date(System.currentTimeMillis() + 86400000L);
        habit("weekly", 1, today, "", 0);
        habit("otherDay", 1, "[" + fmt("EEEE", tomorrow) + "]", "", 1);
        // Date-based habits list their days as "d MMM" strings joined by ", ". This one includes
        // today among the listed days, so it must show; otherDate lists only tomorrow, so it must
        // not.
        habit("dated", 1, "", fmt("d MMM", tomorrow) + ", " + fmt("d MMM", new Date()), 2);
        habit("otherDate", 1, "", fmt("d MMM", tomorrow), 3);
        RecyclerView rv = start();
        // Only the habits due today show, in orderPosition order (0 then 2).
        assertEquals(Arrays.asList("weekly", "dated"), titles(rv));
        assertEquals(View.GONE, view(R.id.ll_no_data).getVisibility());
    }

    @Test
    public void swipeChecksInUndoRestoresTimeoutCommits() throws Exception {
        HabitItem h = habit("run", 2, today, "", 0);
        // The per-day check-in counter is keyed by the habit id and today's date joined with
        // underscores.
        String key = h.getId() + "_" + fmt("dd_MM_yyyy", new Date());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        RecyclerView rv = start();
        // The notification is posted under the habit's id, so the final check can show that
        // committing the habit cancels it.
        nm.notify(h.getId().intValue(), new NotificationHelper(app).builder("run", "now").build());
        ItemTouchHelper.Callback cb = touch(rv);
        cb.onSwiped(vh(rv, 0), ItemTouchHelper.RIGHT);
        idle(300);
        // With a daily target of 2, one right swipe records one check-in and leaves 2 − 1 = 1 on
        // the card.
        assertEquals(1, store.getInt(key));
        assertEquals(1, items(rv).get(0).getDailyTarget());
        cb.onSwiped(vh(rv, 0), ItemTouchHelper.RIGHT);
        idle(300);
        // The second right swipe brings the daily target to 0, so the card leaves the list until
        // the snackbar's undo puts it back.
        assertTrue(items(rv).isEmpty());
        view(com.google.android.material.R.id.snackbar_action).performClick();
        idle(300);
        assertEquals(Collections.singletonList("run"), titles(rv));
        cb.onSwiped(vh(rv, 0), ItemTouchHelper.LEFT);
        // A left swipe commits only after a delay; 2500 ms lets it run. After that, progress and
        // streak are 1, the day counter is cleared, one MonthItem records the day, the
        // notification is gone and a restarted list no longer shows the habit.
        idle(2500);
        HabitItem saved = Select.from(HabitItem.class).fetchSingle();
        assertEquals(1, saved.getProgress());
        assertEquals(1, saved.getStreaks());
        assertEquals(0, store.getInt(key));
        assertEquals(1, Select.from(MonthItem.class).fetch().size());
        assertEquals(0, shadowOf(nm).size());
        assertTrue(items(start()).isEmpty());
    }

    @Test
    public void dragReordersAndOrderHoldsAfterRestart() throws Exception {
        String other = "[" + fmt("EEEE", new Date(System.currentTimeMillis() + 86400000L)) + "]";
        habit("a", 1, today, "", 0);
        // x and y are scheduled for tomorrow, so only a, b and c (order 0, 2, 4) are visible.
        habit("x", 1, other, "", 1);
        habit("b", 1, today, "", 2);
        habit("y", 1, other, "", 3);
        habit("c", 1, today, "", 4);
        RecyclerView rv = start();
        ItemTouchHelper.Callback cb = touch(rv);
        assertTrue(cb.isLongPressDragEnabled());
        ViewHolder a = vh(rv, 0);
        assertTrue(cb.onMove(rv, a, vh(rv, 1)));
        assertTrue(cb.onMove(rv, a, vh(rv, 2)));
        // The same holder for "a" moves from position 0 to 1 (b,a,c), then to 2 (b,c,a), then back
        // to 1 (b,a,c).
        assertTrue(cb.onMove(rv, a, vh(rv, 1)));
        assertEquals(Arrays.asList("b", "a", "c"), titles(rv));
        assertEquals(Arrays.asList("b", "a", "c"), titles(start()));
        List<String> all = new ArrayList<>();
        for (HabitItem h : Select.from(HabitItem.class).orderBy("orderPosition ASC").fetch()) all.add(h.getTitle());
        // The visible habits take over the stored slots 0, 2 and 4 in their new order, while the
        // hidden x and y keep slots 1 and 3.
        assertEquals(Arrays.asList("b", "x", "a", "y", "c"), all);
    }

    @Test
    public void titleTapTogglesCalendarAndDayTapListsThatDay() {
        Calendar day = Calendar.getInstance();
        // Day 15, or 16 when today is the 15th, keeps the dated habit off today's list, and any
        // month has both days.
        day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 15 ? 16 : 15);
        habit("dated", 1, "", fmt("d MMM", day.getTime()), 0);
        RecyclerView rv = start();
        assertEquals(View.VISIBLE, view(R.id.ll_no_data).getVisibility());
        view(R.id.ll_toolbar_title).performClick();
        // 1000 ms lets the title tap's show animation finish before visibility is checked.
        idle(1000);
        CompactCalendarView cal = (CompactCalendarView) view(R.id.compact_calendar_view);
        TextView month = (TextView) view(R.id.textViewCalendarMonthYear);
        assertEquals(View.VISIBLE, cal.getVisibility());
        assertEquals(View.VISIBLE, month.getVisibility());

        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Grid index of the day with Monday in column 0. (DAY_OF_WEEK + 5) % 7 maps Monday (2) to
        // 0 and Sunday (1) to 6. For example, a month starting on Wednesday gives offset 2, so day
        // 15 has index 14 + 2 = 16: column 2, row 2.
        int idx = day.get(Calendar.DAY_OF_MONTH) - 1 + (first.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        cal.draw(new Canvas(Bitmap.createBitmap(cal.getWidth(), cal.getHeight(), Bitmap.Config.ARGB_8888)));
        float w = cal.getWidth() / 7f, h = cal.getHeightPerDay();
        // Taps go to the centre of the day's cell. The +1 row skips the weekday header row drawn
        // above the days.
        float x = (idx % 7) * w + w / 2, y = (idx / 7 + 1) * h + h / 2;
        long t = SystemClock.uptimeMillis();
        cal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        cal.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
        assertEquals(Collections.singletonList("dated"), titles(rv));
        assertEquals(View.GONE, view(R.id.ll_no_data).getVisibility());

        cal.scrollRight();
        // scrollRight shows the next month, so the label must show the next month's name and year.
        day.add(Calendar.MONTH, 1);
        assertEquals(fmt("MMMM yyyy", day.getTime()), month.getText().toString());
        view(R.id.ll_toolbar_title).performClick();
        idle(1000);
        assertEquals(View.GONE, cal.getVisibility());
    }

    @Test
    public void reviewCardEveryTwentiethStartUntilRate() throws Exception {
        habit("run", 1, today, "", 0);
        // Saving 19 before start makes this start the one on which the review card appears, placed
        // after the single habit.
        store.setInt(Constants.APP_OPEN_COUNT, 19);
        RecyclerView rv = start();
        assertEquals(Constants.TYPE_AD, items(rv).get(1).getType());
        // Movement flags of 0 mean the review card can be neither swiped nor dragged.
        assertEquals(0, touch(rv).getMovementFlags(rv, vh(rv, 1)));
        vh(rv, 1).itemView.findViewById(R.id.btnReviewLater).performClick();
        assertTrue(store.getBoolean(Constants.TEMP_REVIEW_SELECTED));
        assertEquals(Collections.singletonList("run"), titles(rv));

        store.setInt(Constants.APP_OPEN_COUNT, 19);
        rv = start();
        vh(rv, 1).itemView.findViewById(R.id.btnReviewRate).performClick();
        // Rate sets the permanent flag and opens the store page for this app's own package.
        assertTrue(store.getBoolean(Constants.REVIEW_SELECTED));
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(controller.get()).getNextStartedActivity().getDataString());
        store.setInt(Constants.APP_OPEN_COUNT, 19);
        // Once rate was chosen, the same open count no longer brings the card back, leaving only
        // the habit.
        assertEquals(1, items(start()).size());
    }

    @Test
    public void swipeReachingTargetWaitsForSnackbarAndUndoKeepsStreak() throws Exception {
        HabitItem h = habit("run", 2, today, "", 0);
        h.setProgress(9);
        h.setStreaks(4);
        h.save();
        RecyclerView rv = start();
        // Progress 9 plus this check-in reaches the target of 10. The card leaves the list, but
        // the database keeps daily target 2 while the snackbar is showing.
        touch(rv).onSwiped(vh(rv, 0), ItemTouchHelper.RIGHT);
        idle(300);
        assertTrue(items(rv).isEmpty());
        assertEquals(2, Select.from(HabitItem.class).fetchSingle().getDailyTarget());
        view(com.google.android.material.R.id.snackbar_action).performClick();
        idle(300);
        assertEquals(Collections.singletonList("run"), titles(rv));
        // Undo before the snackbar ends leaves the stored streak at its earlier 4.
        assertEquals(4, Select.from(HabitItem.class).fetchSingle().getStreaks());
    }

    @Test
    public void streakGrowsOnlyAfterCheckInOnPreviousScheduledDayAndKeepsBest() throws Exception {
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < 2; i++) {
            // The first pass puts "kept"'s check-in one week back, its previous scheduled weekday.
            // The second pass puts "missed"'s check-in two weeks back, so the previous weekday has
            // none.
            day.add(Calendar.DATE, -7);
            HabitItem h = habit(i == 0 ? "kept" : "missed", 1, today, "", i);
            h.setStreaks(2);
            h.setBestStreaks(5);
            h.save();
            MonthItem m = new MonthItem();
            m.setHabitItemId(h.getId());
            m.setDate(Utils.INSTANCE.getDateSign(day.getTime()));
            m.setMonthName(Utils.INSTANCE.getMonthSign(day.getTime()));
            m.save();
        }
        RecyclerView rv = start();
        for (int i = 0; i < 2; i++) {
            // Position 0 each time: after the first commit, "kept" leaves the list and "missed"
            // moves up to 0.
            touch(rv).onSwiped(vh(rv, 0), ItemTouchHelper.LEFT);
            idle(2500);
        }
        List<HabitItem> saved = Select.from(HabitItem.class).fetch();
        assertEquals(3, saved.get(0).getStreaks());
        // The missed habit's streak restarts at 1, while its best streak stays at 5.
        assertEquals(1, saved.get(1).getStreaks());
        assertEquals(5, saved.get(1).getBestStreaks());
    }

    @Test
    public void diffMatchesByIdAndTypeAndComparesShownFields() {
        HabitItem a = habit("a", 1, today, "", 0);
        HabitItem b = habit("b", 1, today, "", 1);
        List<HabitItem> fresh = Select.from(HabitItem.class).orderBy("orderPosition ASC").fetch();
        fresh.get(1).setProgress(3);
        HabitItem card = new HabitItem();
        card.setType(Constants.TYPE_AD);
        // The old list holds the saved objects, and the new one holds separately fetched copies,
        // so matching relies on ids and type rather than object identity.
        HabitDiffCallback cb = new HabitDiffCallback(Arrays.asList(a, b, card), fresh);
        assertTrue(cb.areItemsTheSame(0, 0) && cb.areContentsTheSame(0, 0));
        assertTrue(cb.areItemsTheSame(1, 1));
        assertFalse(cb.areContentsTheSame(1, 1));
        // A review card and a habit are never the same item, whatever their ids.
        assertFalse(cb.areItemsTheSame(2, 0));
    }
}
