// Stand-in for ActiveAndroid's From: runs a Select or Delete over a whole Model table.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.DatabaseHelper;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no where or orderBy clauses here, unlike ActiveAndroid's From; after a delete this stub
 * returns an empty list, where ActiveAndroid's execute returns null.
 */
public final class From<T extends Model> {
    private final Class<T> mType;
    private final boolean mDelete;

    From(Class<T> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    /**
     * Select: every row, in table order. Delete: removes every row and returns an empty list.
     */
    public List<T> execute() {
        return run(null);
    }

    /**
     * Select: the first row, or null when the table is empty.
     */
    public T executeSingle() {
        List<T> rows = run("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<T> run(String limit) {
        SQLiteDatabase db = DatabaseHelper.forTable(mType);
        String table = '"' + DatabaseHelper.tableName(mType) + '"';
        List<T> rows = new ArrayList<>();
        if (mDelete) {
            db.delete(table, null, null);
            return rows;
        }
        Cursor cursor = db.query(table, null, null, null, null, null, "Id", limit);
        try {
            while (cursor.moveToNext()) {
                T row = mType.getDeclaredConstructor().newInstance();
                row.loadFromCursor(cursor);
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }
}
