/*
 * Checks data rules the screens depend on. Habits stored through ReActiveAndroid survive a
 * database re-init. A per-day counter in StoreUserData decides whether a habit appears on today's
 * list. Utils provides date and month signs, progress percentages and the click gate. Every test
 * starts with the guide marked done, so MainActivity opens straight to the today list.
 */
package com.dortetro.apps.habbittracker;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.dortetro.apps.habbittracker.main.MainActivity;
import com.dortetro.apps.habbittracker.pojos.HabitItem;
import com.dortetro.apps.habbittracker.utils.Constants;
import com.dortetro.apps.habbittracker.utils.StoreUserData;
import com.dortetro.apps.habbittracker.utils.Utils;
import com.habit.listdaily.R;
import com.reactiveandroid.ReActiveAndroid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    private StoreUserData store;

    @Before
    public void setUp() {
        store = new StoreUserData(RuntimeEnvironment.getApplication());
        // Without this flag, MainActivity starts the guide first, as AppStartTest shows, and the
        // today list would not be the screen read.
        store.setBoolean(Constants.KEY_IS_GUIDE_DONE, true);
    }

    private HabitItem saveDailyHabit() {
        HabitItem habit = new HabitItem();
        habit.setTitle("Read");
        // The schedule format is English day names, comma-and-space separated, in brackets. All
        // seven days are listed so the habit is due whichever weekday the test runs on.
        habit.setSchedule("[Monday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday]");
        habit.setTarget(10);
        habit.setStoreDailyTarget(2);
        habit.setDailyTarget(2);
        habit.save();
        return habit;
    }

    private int todayRows() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.recyclerViewToday);
        // A list with no adapter counts as zero rows, so an empty day reads the same as an empty
        // adapter.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void savedHabitIsListedAgainAfterRestart() {
        saveDailyHabit();
        assertEquals(1, todayRows());
        // Re-initialising the database and still finding one row shows the habit is read back from
        // the habits.db file, not from memory.
        ReActiveAndroid.init(RuntimeEnvironment.getApplication());
        assertEquals(1, todayRows());
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("habits.db").exists());
    }

    @Test
    public void dayKeyRestoresTheDaysRemainingCheckIns() {
        HabitItem habit = saveDailyHabit();
        // The key is the habit id plus today's date, e.g. id 1 on 5 March 2026 gives
        // "1_05_03_2026".
        String key = habit.getId() + "_" + new SimpleDateFormat("dd_MM_yyyy", Locale.ENGLISH).format(new Date());
        // -1 means nothing has been stored under today's key yet.
        assertEquals(-1, store.getInt(key));
        // A stored 0 (no check-ins left) hides the habit from today's list. Setting it back to 1
        // shows it again.
        store.setInt(key, 0);
        assertEquals(0, todayRows());
        store.setInt(key, 1);
        assertEquals(1, todayRows());
    }

    @Test
    public void monthAndDateSignsTogetherNameOneDay() {
        // GregorianCalendar months are zero-based, so 2 is March and 3 is April.
        Date march5 = new GregorianCalendar(2026, 2, 5).getTime();
        Date april5 = new GregorianCalendar(2026, 3, 5).getTime();
        Date march6 = new GregorianCalendar(2026, 2, 6).getTime();
        // The date sign follows only the day of the month, and the month sign follows month and
        // year. Only the pair of signs picks out a single day.
        assertEquals(Utils.INSTANCE.getDateSign(march5), Utils.INSTANCE.getDateSign(april5));
        assertNotEquals(Utils.INSTANCE.getMonthSign(march5), Utils.INSTANCE.getMonthSign(april5));
        assertEquals(Utils.INSTANCE.getMonthSign(march5), Utils.INSTANCE.getMonthSign(march6));
        assertNotEquals(Utils.INSTANCE.getDateSign(march5), Utils.INSTANCE.getDateSign(march6));
        assertNotEquals(Utils.INSTANCE.getMonthSign(new GregorianCalendar(2025, 2, 5).getTime()),
                Utils.INSTANCE.getMonthSign(march5));
    }

    @Test
    public void progressIsAPercentOfTheTarget() {
        HabitItem habit = new HabitItem();
        habit.setProgress(3);
        habit.setTarget(4);
        // Progress is progress over target as a percent: 3 of 4 gives 75. A target of 0 yields 0
        // instead of failing.
        assertEquals(75, Utils.INSTANCE.calculateProgress(habit));
        habit.setTarget(0);
        assertEquals(0, Utils.INSTANCE.calculateProgress(habit));
    }

    @Test
    public void aSecondClickWithinHalfASecondIsIgnored() throws ReflectiveOperationException {
        ClickGate.reset();
        assertTrue(Utils.INSTANCE.checkClickTime());
        assertFalse(Utils.INSTANCE.checkClickTime());
        // Advances Robolectric's clock by 600 ms, past the half-second window, so the third call
        // is accepted again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(Utils.INSTANCE.checkClickTime());
    }
}
