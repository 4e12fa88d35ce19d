/*
 * Stand-in for LitePal (org.litepal), which no registry here serves: only initialize(Context) and
 * getDatabase(), on Android's own SQLite.
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.annotation.Column;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the database that assets/litepal.xml names (dbname, version) with a table for each mapped
 * class: an id column, then a column for each field, with Column's unique and defaultValue.
 */
public class LitePal {
    private static Context context;
    private static SQLiteOpenHelper helper;

    public static void initialize(Context context) {
        LitePal.context = context.getApplicationContext();
        helper = null;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            String dbName = "litepal";
            int version = 1;
            final List<String> classes = new ArrayList<String>();
            try {
                InputStream in = context.getAssets().open("litepal.xml");
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if ("dbname".equals(parser.getName())) {
                        dbName = parser.getAttributeValue(null, "value");
                    } else if ("version".equals(parser.getName())) {
                        version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                    } else if ("mapping".equals(parser.getName())) {
                        classes.add(parser.getAttributeValue(null, "class"));
                    }
                }
                in.close();
            } catch (Exception e) {
                throw new IllegalStateException("litepal.xml can't be read", e);
            }
            // The file name always gets .db appended here, so a dbname of demo.db opens
            // demo.db.db, whereas LitePal adds the suffix only when dbname lacks it.
            helper = new SQLiteOpenHelper(context, dbName + ".db", null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (String name : classes) {
                        db.execSQL(createTable(name));
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // An upgrade in this stub drops and recreates every mapped table, so all
                    // stored rows are lost, unlike LitePal, which alters the existing tables to
                    // the new mapping and keeps their data.
                    for (String name : classes) {
                        db.execSQL("DROP TABLE IF EXISTS " + tableName(name));
                        db.execSQL(createTable(name));
                    }
                }
            };
        }
        return helper.getWritableDatabase();
    }

    private static String tableName(String className) {
        return className.substring(className.lastIndexOf('.') + 1).toLowerCase();
    }

    private static String createTable(String className) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + tableName(className)
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        try {
            for (Field field : Class.forName(className).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                Class<?> type = field.getType();
                String sqlType = type == String.class ? "TEXT"
                        : type == float.class || type == double.class ? "REAL" : "INTEGER";
                sql.append(", ").append(field.getName().toLowerCase()).append(' ').append(sqlType);
                Column column = field.getAnnotation(Column.class);
                if (column != null && column.unique()) {
                    sql.append(" UNIQUE");
                }
                if (column != null && !column.defaultValue().isEmpty()) {
                    sql.append(" DEFAULT '").append(column.defaultValue().replace("'", "''")).append('\'');
                }
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("litepal.xml maps a missing class: " + className, e);
        }
        return sql.append(')').toString();
    }
}
