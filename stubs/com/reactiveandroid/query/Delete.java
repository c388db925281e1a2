/*
 * Part of the ReActiveAndroid stand-in (see com.reactiveandroid.ReActiveAndroid): DELETE queries.
 */
package com.reactiveandroid.query;

import com.reactiveandroid.Model;

public final class Delete {
    private Delete() {
    }

    public static <T extends Model> From<T> from(Class<T> table) {
        return new From<>(table);
    }
}
