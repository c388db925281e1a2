/*
 * Sets Utils' static lastClickTime through reflection so the next checkClickTime call passes;
 * tests call reset before their first click.
 */
package com.dortetro.apps.habbittracker;

import com.dortetro.apps.habbittracker.utils.Utils;

import java.lang.reflect.Field;

/** Utils' click gate keeps its last click across tests, while Robolectric's clock restarts. */
public final class ClickGate {
    private ClickGate() {
    }

    public static void reset() throws ReflectiveOperationException {
        Field field = Utils.class.getDeclaredField("lastClickTime");
        field.setAccessible(true);
        // A null target works here because the field is static.
        field.setLong(null, Long.MIN_VALUE);
    }
}
