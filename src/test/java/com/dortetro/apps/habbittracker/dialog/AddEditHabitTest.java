/*
 * Drives the add/edit habit dialog through MainActivity. Helpers open it, type into fields and
 * answer the time and date pickers by calling their listeners directly. Every click is followed by
 * a 600 ms idle, so Utils' click gate reopens before the next click. The dialog field holds the
 * habit dialog and every v(id) lookup goes through it, so openAdd or an explicit getLatestDialog
 * must come first. Results are read back from the database, and premium mode is switched through
 * BillingStandIn and reset after every test.
 */
package com.dortetro.apps.habbittracker.dialog;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dortetro.apps.habbittracker.billing.BillingStandIn;
import com.dortetro.apps.habbittracker.main.MainActivity;
import com.dortetro.apps.habbittracker.pojos.HabitItem;
import com.dortetro.apps.habbittracker.utils.Constants;
import com.dortetro.apps.habbittracker.utils.StoreUserData;
import com.dortetro.apps.habbittracker.ClickGate;
import com.dortetro.apps.habbittracker.views.DayView;
import com.dortetro.apps.habbittracker.views.tagview1.TagView;
import com.habit.listdaily.R;
import com.reactiveandroid.query.Select;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import java.time.Duration;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddEditHabitTest {
    private final StoreUserData store = new StoreUserData(RuntimeEnvironment.getApplication());
    private MainActivity main;
    private Dialog dialog;

    @Before
    public void setUp() throws Exception {
        // Marks the guide and every tooltip as done so no overlay takes the clicks.
        // ClickGate.reset clears the static last-click time left over from earlier tests.
        for (String k : new String[]{Constants.KEY_IS_GUIDE_DONE, "TOOLTIP_ADD_HABIT_FREE", "TOOLTIP_ADD_HABIT_FREE_PREMIUM", "TOOLTIP_TODAY_SCREEN", "TOOLTIP_HABIT_LIST"})
            store.setBoolean(k, true);
        ClickGate.reset();
    }

    @After
    public void tearDown() { BillingStandIn.setPremiumForTest(false); }

    private void start() { main = Robolectric.buildActivity(MainActivity.class).setup().get(); idle(); }

    /**
     * 600 ms is longer than the half-second window in which Utils ignores a repeated click.
     */
    private void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); }

    private Dialog openAdd() {
        click(main.findViewById(R.id.cardView_add_habit));
        // When the free limit refuses the add, no dialog is shown and this stays null, which the
        // limit test asserts.
        return dialog = ShadowDialog.getLatestDialog();
    }

    private <T extends View> T v(int id) { return dialog.findViewById(id); }

    private void click(View view) { view.performClick(); idle(); }

    private void type(int id, String text) { ((EditText) v(id)).setText(text); }

    private void pickTime(int h, int m) {
        click(v(R.id.textViewReminderTime));
        // The picker is found by its fragment tag. Calling its listener sets the time without
        // driving the picker's own views, and dismissing it means the next pick finds a fresh
        // picker.
        TimePickerDialog p = (TimePickerDialog) main.getSupportFragmentManager().findFragmentByTag("Timepickerdialog");
        p.getOnTimeSetListener().onTimeSet(p, h, m, 0);
        p.dismiss();
    }

    private int badgeCount() {
        click(v(R.id.badge));
        // The badge picker is its own dialog, so it is looked up as the latest dialog. The dialog
        // field still points at the habit dialog.
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewBadge);
        return rv.getAdapter().getItemCount();
    }

    private List<HabitItem> habits() { return Select.from(HabitItem.class).fetch(); }

    private HabitItem habit(String title, String days, String tags, String times) {
        HabitItem h = new HabitItem();
        h.setTitle(title); h.setSchedule(days); h.setTags(tags); h.setDailyTime(times);
        h.setTarget(5); h.setStoreDailyTarget(1); h.setDailyTarget(1); h.setIcon(2); h.setCardColor("#f76047");
        h.save();
        return h;
    }

    private static boolean shows(View view, String text) {
        // Depth-first search of the view tree for any TextView whose text matches exactly.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void addSavesNewHabitShownOnTodayAndInList() {
        start();
        openAdd();
        type(R.id.habit_title, "Read");
        // Each click toggles one day on. The ids are used as the layout names them, including
        // thirsday.
        for (int id : new int[]{R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thirsday, R.id.friday, R.id.saturday, R.id.sunday})
            click(v(id));
        type(R.id.habit_target_number, "10");
        pickTime(8, 5);
        click(v(R.id.badge));
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewBadge);
        // The badge at adapter position 2 is saved as icon 3.
        click(rv.findViewHolderForAdapterPosition(2).itemView);
        click(v(R.id.save_btn));

        HabitItem h = habits().get(0);
        assertEquals("Read", h.getTitle());
        assertEquals("[Monday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday]", h.getSchedule());
        assertEquals("08:05", h.getDailyTime());
        assertEquals(3, h.getIcon());
        assertEquals(10, h.getTarget());
        // No daily-target field is filled in here, so the saved daily target is 1 and the card
        // colour is #FFFFFF.
        assertEquals(1, h.getStoreDailyTarget());
        assertEquals("#FFFFFF", h.getCardColor());
        // Picking a reminder time turns the reminder on.
        assertEquals(1, h.isReminder());
        assertFalse(dialog.isShowing());
        assertTrue(shows(main.findViewById(R.id.frag_container), "Read"));
        // progress_ac_btn switches to the habit list, and the new habit must appear there too.
        click(main.findViewById(R.id.progress_ac_btn));
        assertTrue(shows(main.findViewById(R.id.frag_container), "Read"));
    }

    @Test
    public void emptyTitleOrTargetShowsErrorAndSavesNothing() {
        start();
        openAdd();
        // The title is checked before the target. While either is missing, nothing is saved and
        // the dialog stays open.
        click(v(R.id.save_btn));
        assertNotNull(((EditText) v(R.id.habit_title)).getError());
        type(R.id.habit_title, "Read");
        click(v(R.id.save_btn));
        assertNotNull(((EditText) v(R.id.habit_target_number)).getError());
        assertTrue(habits().isEmpty());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void editShowsValuesAndUpdatesSameHabit() {
        HabitItem h = habit("Run", "[Monday, Friday]", "", "07:30");
        start();
        // Passing an existing habit opens the dialog already filled in. The reminder radio is off
        // because this habit never set isReminder.
        main.addEditHabit(h);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Run", ((EditText) v(R.id.habit_title)).getText().toString());
        assertTrue(((DayView) v(R.id.friday)).isTagSelected());
        assertFalse(((DayView) v(R.id.tuesday)).isTagSelected());
        assertEquals("07:30", ((TagView) v(R.id.tagsForTime)).getTags().get(0).getText());
        assertFalse(((RadioButton) v(R.id.radio_on)).isChecked());
        type(R.id.habit_title, "Run far");
        click(v(R.id.tuesday));
        click(v(R.id.save_btn));
        HabitItem saved = habits().get(0);
        assertEquals(1, habits().size());
        assertEquals(h.getId(), saved.getId());
        assertEquals("Run far", saved.getTitle());
        // Adding Tuesday rewrites the schedule in week order. Colour and icon, which were not
        // touched, are kept.
        assertEquals("[Monday, Tuesday, Friday]", saved.getSchedule());
        assertEquals("#f76047", saved.getCardColor());
        assertEquals(2, saved.getIcon());
    }

    @Test
    public void freeLimitRefusesSixthHabitAndHidesPremiumFields() {
        // Five saved habits reach the free limit: the add shows the free_limit_over toast and no
        // dialog. After one is deleted the dialog opens with the premium sections hidden and four
        // badges on offer.
        for (int i = 0; i < 5; i++) habit("H" + i, "[Monday]", "", "");
        start();
        openAdd();
        assertNull(dialog);
        assertEquals(main.getString(R.string.free_limit_over), ShadowToast.getTextOfLatestToast());
        habits().get(0).delete();
        openAdd();
        for (int id : new int[]{R.id.ll_color_menu, R.id.ll_notes, R.id.ll_specific_date, R.id.habit_daily_target_number})
            assertEquals(View.GONE, v(id).getVisibility());
        assertEquals(4, badgeCount());
    }

    @Test
    public void premiumShowsFieldsAndKeepsDateTag() {
        for (int i = 0; i < 5; i++) habit("H" + i, "[Monday]", "", "");
        BillingStandIn.setPremiumForTest(true);
        start();
        openAdd();
        assertEquals(View.VISIBLE, v(R.id.ll_specific_date).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.habit_daily_target_number).getVisibility());
        type(R.id.habit_title, "Swim");
        type(R.id.habit_target_number, "3");
        type(R.id.habit_daily_target_number, "2");
        click(v(R.id.tv_add_date));
        DatePickerDialog p = (DatePickerDialog) main.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // Months are zero-based here, so 2026, 2, 5 becomes the date tag "5 Mar".
        p.getOnDateSetListener().onDateSet(p, 2026, 2, 5);
        p.dismiss();
        click(v(R.id.color2));
        assertEquals(40, badgeCount());
        // Closes the badge picker without choosing, so the habit keeps its default badge and the
        // save click reaches the habit dialog.
        ShadowDialog.getLatestDialog().cancel();
        click(v(R.id.save_btn));
        HabitItem h = Select.from(HabitItem.class).where("title=?", "Swim").fetchSingle();
        assertEquals("5 Mar", h.getTags());
        assertEquals("#ffc001", h.getCardColor());
        assertEquals(2, h.getStoreDailyTarget());
        // The new habit's order position equals the number of habits already saved, five, which
        // places it last.
        assertEquals(5, h.getOrderPosition());
    }

    @Test
    public void deletingTagsRemovesThemBeforeSaving() {
        HabitItem h = habit("Run", "", "5 Mar,9 Apr", "08:00,20:00");
        start();
        main.addEditHabit(h);
        dialog = ShadowDialog.getLatestDialog();
        // Child 1 of each tag view is its remove control. Dropping the first date tag and the
        // second time tag leaves "9 Apr" and "08:00".
        click(((ViewGroup) ((TagView) v(R.id.tag_cont)).getChildAt(0)).getChildAt(1));
        click(((ViewGroup) ((TagView) v(R.id.tagsForTime)).getChildAt(1)).getChildAt(1));
        click(v(R.id.save_btn));
        assertEquals("9 Apr", habits().get(0).getTags());
        assertEquals("08:00", habits().get(0).getDailyTime());
    }

    @Test
    public void scheduleIsInWeekOrderAndDaysToggleOff() {
        start();
        openAdd();
        type(R.id.habit_title, "Read");
        type(R.id.habit_target_number, "4");
        // Tuesday is clicked twice and toggles back off. The click order does not matter, because
        // the schedule is saved in week order.
        for (int id : new int[]{R.id.sunday, R.id.tuesday, R.id.friday, R.id.monday, R.id.tuesday})
            click(v(id));
        click(v(R.id.save_btn));
        assertEquals("[Monday, Friday, Sunday]", habits().get(0).getSchedule());
    }

    @Test
    public void timeTagFollowsTwelveHourSetting() {
        // With KEY_IS_12 set, time tags use the 12-hour form with AM/PM, so 20:05 shows as "08:05
        // PM".
        store.setBoolean(Constants.KEY_IS_12, true);
        start();
        openAdd();
        pickTime(20, 5);
        assertEquals("08:05 PM", ((TagView) v(R.id.tagsForTime)).getTags().get(0).getText());
    }
}
