/*
 * Part of the ReActiveAndroid stand-in (see com.reactiveandroid.ReActiveAndroid): the table, the
 * WHERE clause with its arguments and the order of a query.
 */
package com.reactiveandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.reactiveandroid.Model;
import com.reactiveandroid.ReActiveAndroid;
import com.reactiveandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a table, a WHERE clause with its arguments turned to strings, and an order; fetch maps
 * matching rows via TableInfo, fetchSingle gives the first or null, execute deletes them.
 */
public final class From<T extends Model> {
    private final Class<T> table;
    private String where;
    private String[] args;
    private String orderBy;

    From(Class<T> table) {
        this.table = table;
    }

    public From<T> where(String where, Object... args) {
        this.where = where;
        this.args = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            this.args[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public From<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public List<T> fetch() {
        SQLiteDatabase db = ReActiveAndroid.getDatabase(table);
        ArrayList<T> rows = new ArrayList<>();
        TableInfo info = TableInfo.of(table);
        try (Cursor cursor = db.query(info.name, null, where, args, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                rows.add(info.fromCursor(table, cursor));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    public T fetchSingle() {
        List<T> rows = fetch();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Deletes the rows that the query selects (Delete.from(...)...execute()). */
    public int execute() {
        return ReActiveAndroid.getDatabase(table).delete(TableInfo.of(table).name, where, args);
    }
}
