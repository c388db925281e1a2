/*
 * Part of the ReActiveAndroid stand-in (see ReActiveAndroid): maps a Model class to its table.
 */
package com.reactiveandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.reactiveandroid.annotation.Column;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {
    private static final Map<Class<?>, TableInfo> cache = new HashMap<>();

    public final String name;
    final List<Field> fields = new ArrayList<>();
    final List<String> columns = new ArrayList<>();

    private TableInfo(Class<?> type) {
        name = type.getSimpleName();
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                Column column = field.getAnnotation(Column.class);
                fields.add(field);
                columns.add(column != null ? column.name() : field.getName());
            }
        }
    }

    public static synchronized TableInfo of(Class<?> type) {
        TableInfo info = cache.get(type);
        if (info == null) {
            info = new TableInfo(type);
            cache.put(type, info);
        }
        return info;
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) sql.append(", ");
            sql.append(columns.get(i));
            if (columns.get(i).equals("id")) {
                sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            } else {
                Class<?> t = fields.get(i).getType();
                sql.append(t == String.class ? " TEXT" : t == double.class || t == float.class
                        || t == Double.class || t == Float.class ? " REAL" : " INTEGER");
            }
        }
        return sql.append(")").toString();
    }

    ContentValues toValues(Object model) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (int i = 0; i < fields.size(); i++) {
            String column = columns.get(i);
            Object value = fields.get(i).get(model);
            if (column.equals("id")) continue;
            if (value == null) values.putNull(column);
            else if (value instanceof String) values.put(column, (String) value);
            else if (value instanceof Date) values.put(column, ((Date) value).getTime());
            else if (value instanceof Boolean) values.put(column, (Boolean) value ? 1 : 0);
            else if (value instanceof Double || value instanceof Float) values.put(column, ((Number) value).doubleValue());
            else values.put(column, ((Number) value).longValue());
        }
        return values;
    }

    public <T> T fromCursor(Class<T> type, Cursor cursor) throws ReflectiveOperationException {
        T model = type.getDeclaredConstructor().newInstance();
        for (int i = 0; i < fields.size(); i++) {
            int index = cursor.getColumnIndex(columns.get(i));
            if (index < 0) continue;
            Field field = fields.get(i);
            Class<?> t = field.getType();
            if (cursor.isNull(index)) {
                if (!t.isPrimitive()) field.set(model, null);
            } else if (t == String.class) field.set(model, cursor.getString(index));
            else if (t == int.class || t == Integer.class) field.set(model, cursor.getInt(index));
            else if (t == long.class || t == Long.class) field.set(model, cursor.getLong(index));
            else if (t == boolean.class || t == Boolean.class) field.set(model, cursor.getInt(index) != 0);
            else if (t == double.class || t == Double.class) field.set(model, cursor.getDouble(index));
            else if (t == float.class || t == Float.class) field.set(model, cursor.getFloat(index));
            else if (t == Date.class) field.set(model, new Date(cursor.getLong(index)));
        }
        return model;
    }
}
