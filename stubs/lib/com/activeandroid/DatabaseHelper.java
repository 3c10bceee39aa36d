// Stand-in for ActiveAndroid's DatabaseHelper: the app database; a Model class's table is created the first time the class is used.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "app.db";
    private static DatabaseHelper sInstance;
    private static Context sContext;
    private static final Set<Class<?>> sCreated = new HashSet<>();

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    /** Opened once per application: a process started anew (as each test does) gets its own database. */
    public static synchronized void open(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sContext != app) {
            sInstance = new DatabaseHelper(app);
            sContext = app;
            sCreated.clear();
        }
    }

    /**
     * The database, with the table of the given Model class created if it does not exist yet.
     */
    public static synchronized SQLiteDatabase forTable(Class<? extends Model> type) {
        SQLiteDatabase db = sInstance.getWritableDatabase();
        if (sCreated.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                    .append(tableName(type)).append("\" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                sql.append(", \"").append(field.getAnnotation(Column.class).name()).append("\" ")
                        .append(sqlType(field.getType()));
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    public static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    /**
     * The @Column fields of the class and its superclasses below Model, made accessible.
     */
    public static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created on first use of each Model class (forTable).
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
