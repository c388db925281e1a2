/*
 * Robolectric tests that drive MainActivity's toolbar menu into each secondary screen (settings,
 * premium, about, other apps, guide) and check what each screen does and what it hands back. The
 * @Before method saves the guide-done flag, resets ClickGate and turns premium off, so each test
 * starts MainActivity without the launch-time guide and with the premium menu item present. The
 * open helper clicks a menu item, takes the intent MainActivity just started, checks that it
 * targets the expected class and builds that screen from the same intent. The click helper drains
 * the main looper after clicking, so posted work has run before any assertion.
 */
package com.dortetro.apps.habbittracker.menus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.util.TypedValue;
import android.view.*;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.dortetro.apps.habbittracker.billing.BillingStandIn;
import com.dortetro.apps.habbittracker.ClickGate;
import com.dortetro.apps.habbittracker.main.*;
import com.dortetro.apps.habbittracker.pojos.HabitItem;
import com.dortetro.apps.habbittracker.utils.*;
import com.habit.listdaily.R;
import java.io.InputStream;
import java.util.Scanner;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private final StoreUserData store = new StoreUserData(app);

    @Before
    public void guideDone() throws Exception {
        // With this flag false, MainActivity starts the guide for result at launch
        // (guideOpensOnFirstStartAndFromMenu relies on that). That intent would then be the one
        // open() reads instead of the menu's.
        store.setBoolean(Constants.KEY_IS_GUIDE_DONE, true);
        ClickGate.reset();
        // Premium stays off unless a test turns it on, as premiumMenuHasNoPremiumItem does.
        // Otherwise the premium menu item would be missing from the menu.
        BillingStandIn.setPremiumForTest(false);
    }

    private ActivityController<MainActivity> main() {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // toolbar menu exist when the test reads them.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * A menuId of 0 skips the menu click; use it when a view click has already started the screen.
     * In both cases the most recently started intent is the one checked and built.
     */
    private <T extends Activity> T open(Activity from, int menuId, Class<T> screen) {
        if (menuId != 0) shadowOf(from).clickMenuItem(menuId);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Building from the recorded intent, rather than a fresh one, passes the caller's extras
        // on to the new screen.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private Menu menu(Activity a) {
        // Idling first lets any pending menu invalidation run, so findItem sees the menu as it
        // currently stands.
        ShadowLooper.idleMainLooper();
        return ((Toolbar) a.findViewById(R.id.toolbarMain)).getMenu();
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private int dot(Activity a, int id) {
        // The guide marks its current page by painting that page's dot white, so the tests read
        // the CardView's background colour to tell which page is showing.
        return ((CardView) a.findViewById(id)).getCardBackgroundColor().getDefaultColor();
    }

    @Test
    public void settingsSwitchDarkThemeAndTwelveHourTimes() {
        // One habit timed at 14:30, so the Today list has a card whose schedule text shows the
        // time format.
        HabitItem habit = new HabitItem();
        habit.setTitle("Run");
        habit.setCardColor("#FFC001");
        habit.setDailyTime("14:30");
        habit.setReminder(1);
        habit.save();
        ActivityController<MainActivity> controller = main();
        MainActivity activity = controller.get();
        SettingActivity settings = open(activity, R.id.menu_main_setting, SettingActivity.class);
        click(settings, R.id.switchDarkTheme);
        click(settings, R.id.switch12Hour);
        // Each switch click must leave RESULT_OK on SettingActivity, so MainActivity is told that
        // something changed.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // This feeds the result to MainActivity as if SettingActivity had finished. Robolectric
        // matches it to the earlier start by component and calls onActivityResult.
        shadowOf(activity).receiveResult(new Intent(activity, SettingActivity.class), Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        // The activity is read again from the controller, which picks up a new instance if the
        // result made MainActivity recreate itself for the dark theme.
        activity = controller.get();
        TypedValue tint = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.iconTintColor, tint, true);
        // In the dark theme, iconTintColor resolves to white.
        assertEquals(app.getColor(R.color.white), tint.data);

        click(activity, R.id.progress_ac_btn);
        // In twelve-hour mode, 14:30 becomes hour 14 − 12 = 2, padded and suffixed, giving "02:30
        // PM".
        assertEquals("02:30 PM", text(activity.getWindow().getDecorView(), R.id.pro_schedule));
    }

    @Test
    public void premiumListsFeaturesAndBuyingDeclines() {
        MainActivity activity = main().get();
        PremiumGuideActivity premium = open(activity, R.id.menu_main_premium, PremiumGuideActivity.class);
        RecyclerView list = premium.findViewById(R.id.recyclerViewPremium);
        // The count comes from the adapter, not the child views, so rows that were never laid out
        // are still counted.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.premium_colors), text(list.getChildAt(0), R.id.textViewGuideTitle));

        // BillingStandIn.purchase always calls back with false, so the screen must show the
        // declined toast and stay open. MainActivity must also keep offering the premium item.
        click(premium, R.id.btnBuyPremium);
        assertEquals(app.getString(R.string.premium_declined), ShadowToast.getTextOfLatestToast());
        assertFalse(premium.isFinishing());
        assertNotNull(menu(activity).findItem(R.id.menu_main_premium));
    }

    @Test
    public void premiumMenuHasNoPremiumItem() {
        // Premium is set before MainActivity is built, so the menu it inflates already reflects
        // it.
        BillingStandIn.setPremiumForTest(true);
        assertNull(menu(main().get()).findItem(R.id.menu_main_premium));
    }

    @Test
    public void aboutSendsFeedbackAndOpensPrivacyPage() throws Exception {
        String email = app.getString(R.string.email_address);
        AboutActivity about = open(main().get(), R.id.menu_main_about, AboutActivity.class);
        // A feedback click starts two intents: a SENDTO mail intent first, then a chooser wrapping
        // one.
        click(about, R.id.tv_feedback);
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // For a "mailto:" URI, the scheme-specific part is the bare address.
        assertEquals(email, mail.getData().getSchemeSpecificPart());
        // The newest start comes first, so the direct mail, started before the chooser, is next.
        Intent direct = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, direct.getAction());
        assertEquals(email, direct.getData().getSchemeSpecificPart());

        click(about, R.id.textView_privacy);
        // The privacy text click has already started WebViewActivity, so 0 skips the menu click.
        WebViewActivity page = open(about, 0, WebViewActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("file:///android_asset/privacy_policy.html", url);
        try (InputStream in = app.getAssets().open("privacy_policy.html")) {
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // asset as one token.
            assertTrue(new Scanner(in).useDelimiter("\\A").next().contains(email));
        }
    }

    @Test
    public void otherAppsOpenStorePages() {
        OtherAppsActivity other = open(main().get(), R.id.menu_main_other_apps, OtherAppsActivity.class);
        int[] cards = {R.id.cardView1, R.id.cardView2, R.id.cardView3, R.id.cardView4};
        String[] ids = {"com.habit.listdaily", "com.example.dev.tomatotimer", "com.focus.hub", "com.card.counter"};
        for (int i = 0; i < 4; i++) {
            click(other, cards[i]);
            assertEquals("market://details?id=" + ids[i], shadowOf(other).getNextStartedActivity().getDataString());
        }
        String web = "https://play.google.com/store/apps/details?id=com.focus.hub";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app).checkActivities(true);
        click(other, R.id.cardView3);
        assertEquals(web, shadowOf(other).getNextStartedActivity().getDataString());
    }

    @Test
    public void guideOpensOnFirstStartAndFromMenu() {
        store.setBoolean(Constants.KEY_IS_GUIDE_DONE, false);
        MainActivity activity = main().get();
        // At first launch, MainActivity starts the guide for result with request code 1000.
        // Clearing the recorded starts lets open() find the menu-started guide next.
        assertEquals(1000, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(activity).clearNextStartedActivities();
        ViewPagerActivity guide = open(activity, R.id.menu_main_view_pager, ViewPagerActivity.class);
        click(guide, R.id.forward_arrow_btn);
        click(guide, R.id.forward_arrow_btn);
        // Two forward clicks move from page 0 through 1 to 2, the last page. It shows the check
        // button and the third dot white.
        assertEquals(2, ((ViewPager) guide.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.check_btn).getVisibility());
        int white = app.getColor(R.color.white);
        assertEquals(white, dot(guide, R.id.dot_3));
        click(guide, R.id.back_arrow_btn);
        // Going back from the last page lands on page 1, turns the second dot white and brings the
        // forward arrow back.
        assertEquals(white, dot(guide, R.id.dot_2));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.forward_arrow_btn).getVisibility());

        // The flag is reset to false, so the assertion below proves that onBackPressed itself
        // saved it as done.
        store.setBoolean(Constants.KEY_IS_GUIDE_DONE, false);
        guide.onBackPressed();
        assertTrue(store.getBoolean(Constants.KEY_IS_GUIDE_DONE));
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        assertTrue(guide.isFinishing());
    }
}
