// Replacement for xUtils: one result row of a raw query, read by column name.
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import java.util.HashMap;

public class DbModel {

    private final HashMap<String, String> values = new HashMap<>();

    /** Copies the cursor's current row. */
    public DbModel(Cursor cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            values.put(cursor.getColumnName(i), cursor.getString(i));
        }
    }

    public String getString(String column) {
        return values.get(column);
    }

    public long getLong(String column) {
        return Long.parseLong(values.get(column));
    }
}
