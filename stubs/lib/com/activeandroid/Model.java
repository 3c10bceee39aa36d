// Stand-in for ActiveAndroid's Model: a row of the class's @Table, its @Column fields saved and loaded through SQLite.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;

public abstract class Model {
    /** Row id; null until the object is saved or loaded. Transient so Gson leaves it out. */
    private transient Long mId;

    /**
     * Inserts a new object, or updates the row this object was loaded from or last saved to.
     */
    public final void save() {
        // Returns nothing here, while ActiveAndroid's save returns the row id; a Long or Boolean
        // field is also stored as its text here, not as a number.
        String table = DatabaseHelper.tableName(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : DatabaseHelper.columns(getClass())) {
                String column = field.getAnnotation(Column.class).name();
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Integer) {
                    values.put(column, (Integer) value);
                } else if (value instanceof Double) {
                    values.put(column, (Double) value);
                } else {
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (mId == null) {
            mId = DatabaseHelper.forTable(getClass()).insert('"' + table + '"', null, values);
        } else {
            DatabaseHelper.forTable(getClass()).update('"' + table + '"', values, "Id = ?",
                    new String[]{String.valueOf(mId)});
        }
    }

    /**
     * Fills this object from the cursor's current row.
     */
    public final void loadFromCursor(Cursor cursor) throws IllegalAccessException {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        for (Field field : DatabaseHelper.columns(getClass())) {
            int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
            if (index < 0) {
                continue;
            }
            Class<?> type = field.getType();
            if (cursor.isNull(index)) {
                if (!type.isPrimitive()) {
                    field.set(this, null);
                }
            } else if (type == int.class || type == Integer.class) {
                field.set(this, cursor.getInt(index));
            } else if (type == double.class || type == Double.class) {
                field.set(this, cursor.getDouble(index));
            } else {
                field.set(this, cursor.getString(index));
            }
        }
    }
}
