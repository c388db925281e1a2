// Stands in for an app-store billing service, which can't be had here: it always answers unpaid.
// Only a test's own setPremiumForTest(true) makes the app premium.
package com.dortetro.apps.habbittracker.billing;

import android.app.Activity;

public final class BillingStandIn {
    public interface Listener {
        void onResult(boolean purchased);
    }

    private static boolean premium;

    private BillingStandIn() {
    }

    public static boolean isPremium() {
        return premium;
    }

    public static void setPremiumForTest(boolean value) {
        premium = value;
    }

    public static void purchase(Activity activity, Listener listener) {
        listener.onResult(false);
    }
}
