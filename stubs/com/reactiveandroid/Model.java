/*
 * Part of the ReActiveAndroid stand-in (see ReActiveAndroid): a stored row with an id.
 */
package com.reactiveandroid;

import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
    private Long id;

    public Long getId() {
        return id;
    }

    /** Inserts the row, or updates it once it has an id; returns the id. */
    public long save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = ReActiveAndroid.getDatabase(getClass());
        try {
            if (id == null) {
                id = db.insertOrThrow(info.name, null, info.toValues(this));
            } else {
                db.update(info.name, info.toValues(this), "id=?", new String[]{String.valueOf(id)});
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return id;
    }

    public void delete() {
        if (id != null) {
            ReActiveAndroid.getDatabase(getClass())
                    .delete(TableInfo.of(getClass()).name, "id=?", new String[]{String.valueOf(id)});
        }
    }
}
