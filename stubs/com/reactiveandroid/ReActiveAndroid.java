/*
 * Stand-in for the ReActiveAndroid ORM, which no registry here serves: a small SQLite mapper
 * with only the calls this app makes. One table per Model class, one column per field.
 */
package com.reactiveandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public final class ReActiveAndroid {
    static final String DATABASE_NAME = "habits.db";

    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> created = new HashSet<>();

    private ReActiveAndroid() {
    }

    public static synchronized void init(Context context) {
        created.clear();
        if (helper != null) {
            helper.close();
        }
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The database, with the table of {@code type} created if it is not there yet. */
    public static synchronized SQLiteDatabase getDatabase(Class<?> type) {
        if (helper == null) {
            throw new IllegalStateException("ReActiveAndroid.init(context) was not called");
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (created.add(type)) {
            db.execSQL(TableInfo.of(type).createSql());
        }
        return db;
    }
}
