/*
 * Part of the ReActiveAndroid stand-in (see com.reactiveandroid.ReActiveAndroid): SELECT queries.
 */
package com.reactiveandroid.query;

import com.reactiveandroid.Model;

public final class Select {
    private Select() {
    }

    public static <T extends Model> From<T> from(Class<T> table) {
        return new From<>(table);
    }
}
