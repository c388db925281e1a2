/*
 * Checks the first-launch flow under Robolectric. On a fresh install, MainActivity starts
 * ViewPagerActivity instead of settling on its own content. Pressing check_btn finishes that
 * guide. A second MainActivity then starts nothing further and shows the today title and a
 * TodayFragment. The second launch depends on state the guide click leaves behind, so the three
 * steps must run in this order.
 */
package com.dortetro.apps.habbittracker;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dortetro.apps.habbittracker.fragments.TodayFragment;
import com.dortetro.apps.habbittracker.main.MainActivity;
import com.dortetro.apps.habbittracker.main.ViewPagerActivity;
import com.habit.listdaily.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void freshInstallOpensGuideThenToday() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent guide = shadowOf(first).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), guide.getComponent().getClassName());

        // The guide is built from the intent MainActivity actually sent, so it gets the same
        // component and extras a real launch would.
        ViewPagerActivity pager = Robolectric.buildActivity(ViewPagerActivity.class, guide).setup().get();
        pager.findViewById(R.id.check_btn).performClick();
        assertTrue(pager.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains work posted to the main looper so the fragment transaction and toolbar title are
        // in place before the assertions read them.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.label_today),
                ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frag_container) instanceof TodayFragment);
    }
}
