// Replacement for xUtils: how an entity class maps to a table (table name and columns).
package com.lidroid.xutils.db.table;

import com.lidroid.xutils.db.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class TableUtils {

    /** The column holding the auto-increment id. */
    public static final String ID = "id";

    public static String getTableName(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        return table != null ? table.name() : entityType.getName().replace('.', '_');
    }

    /**
     * The columns: every non-static, non-transient declared field, named as the field.
     */
    public static List<Field> getColumns(Class<?> entityType) {
        List<Field> columns = new ArrayList<>();
        for (Field field : entityType.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                field.setAccessible(true);
                columns.add(field);
            }
        }
        return columns;
    }
}
