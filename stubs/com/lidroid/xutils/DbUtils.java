// Replacement for xUtils DbUtils: stores entities in SQLite (android.database.sqlite) by reflection.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 数据库工具. An entity's table (see {@link TableUtils}) has the auto-increment column "id" (the
 * entity's int field id) and one column per other field; it is created when the entity is first
 * used.
 */
public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase database;
    private final Set<Class<?>> checkedTables = new HashSet<>();
    private boolean allowTransaction;
    private boolean debug;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens or creates the database. A new database only takes the version; an existing one
     * with another version goes through the listener first.
     */
    public static DbUtils create(Context context, String dbName, int version, DbUpgradeListener listener) {
        // Every call opens a new DbUtils in this stub, and an existing database of another version
        // with no listener keeps its tables. xUtils instead returns the cached instance for that
        // database name and drops all tables when no listener is given.
        DbUtils db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
        int oldVersion = db.database.getVersion();
        if (oldVersion != version) {
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(db, oldVersion, version);
            }
            db.database.setVersion(version);
        }
        return db;
    }

    /** saveAll runs in one transaction when allowed. */
    public void configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
    }

    /** Logs each statement when on. */
    public void configDebug(boolean debug) {
        this.debug = debug;
    }

    /** Inserts the entity and sets its id. */
    public void save(Object entity) throws DbException {
        insert(entity, false);
    }

    public void saveAll(List<?> entities) throws DbException {
        if (allowTransaction) {
            database.beginTransaction();
        }
        try {
            for (Object entity : entities) {
                insert(entity, false);
            }
            if (allowTransaction) {
                database.setTransactionSuccessful();
            }
        } finally {
            if (allowTransaction) {
                database.endTransaction();
            }
        }
    }

    /** Inserts an entity whose id is 0, else writes the row with its id. */
    public void saveOrUpdate(Object entity) throws DbException {
        insert(entity, getId(entity) != 0);
    }

    public void delete(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        ensureTable(type);
        execute(new SqlInfo("DELETE FROM " + TableUtils.getTableName(type) + " WHERE " + TableUtils.ID + " = ?",
                getId(entity)));
    }

    public void delete(Class<?> type, WhereBuilder where) throws DbException {
        ensureTable(type);
        execute(new SqlInfo("DELETE FROM " + TableUtils.getTableName(type) + " WHERE " + where, where.getArgs()));
    }

    public void deleteAll(Class<?> type) throws DbException {
        ensureTable(type);
        execute(new SqlInfo("DELETE FROM " + TableUtils.getTableName(type)));
    }

    /** The first entity selected, or null. */
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = find(selector, true);
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return find(selector, false);
    }

    /** The first row of a raw query, or null. */
    public DbModel findDbModelFirst(SqlInfo sqlInfo) throws DbException {
        Cursor cursor = query(sqlInfo);
        try {
            return cursor.moveToNext() ? new DbModel(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public List<DbModel> findDbModelAll(SqlInfo sqlInfo) throws DbException {
        List<DbModel> result = new ArrayList<>();
        Cursor cursor = query(sqlInfo);
        try {
            while (cursor.moveToNext()) {
                result.add(new DbModel(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public void execNonQuery(String sql) throws DbException {
        execute(new SqlInfo(sql));
    }

    private void insert(Object entity, boolean withId) throws DbException {
        Class<?> type = entity.getClass();
        ensureTable(type);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<>();
        try {
            for (Field field : TableUtils.getColumns(type)) {
                if (withId || !TableUtils.ID.equals(field.getName())) {
                    names.append(args.isEmpty() ? "" : ",").append(field.getName());
                    marks.append(args.isEmpty() ? "?" : ",?");
                    args.add(field.get(entity));
                }
            }
            // REPLACE overwrites the row that has the same id, or inserts it.
            execute(new SqlInfo((withId ? "REPLACE" : "INSERT") + " INTO " + TableUtils.getTableName(type)
                    + " (" + names + ") VALUES (" + marks + ")", args.toArray()));
            if (!withId) {
                long rowId = DatabaseUtils.longForQuery(database, "SELECT last_insert_rowid()", null);
                idField(type).setInt(entity, (int) rowId);
            }
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    private static Field idField(Class<?> type) throws NoSuchFieldException {
        Field field = type.getDeclaredField(TableUtils.ID);
        field.setAccessible(true);
        return field;
    }

    private long getId(Object entity) throws DbException {
        try {
            return ((Number) idField(entity.getClass()).get(entity)).longValue();
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> find(Selector selector, boolean firstOnly) throws DbException {
        Class<?> type = selector.getEntityType();
        ensureTable(type);
        List<T> result = new ArrayList<>();
        Cursor cursor = query(selector.toSqlInfo());
        try {
            while (cursor.moveToNext()) {
                Object entity = type.newInstance();
                for (Field field : TableUtils.getColumns(type)) {
                    int index = cursor.getColumnIndex(field.getName());
                    Class<?> fieldType = field.getType();
                    if (fieldType == String.class) {
                        field.set(entity, cursor.getString(index));
                    } else if (fieldType == long.class || fieldType == Long.class) {
                        field.set(entity, cursor.getLong(index));
                    } else {
                        field.set(entity, cursor.getInt(index));
                    }
                }
                result.add((T) entity);
                if (firstOnly) {
                    break;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    /** Creates the entity's table once when it is missing. */
    private void ensureTable(Class<?> type) throws DbException {
        if (checkedTables.contains(type)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(TableUtils.getTableName(type))
                .append(" (").append(TableUtils.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : TableUtils.getColumns(type)) {
            if (!TableUtils.ID.equals(field.getName())) {
                sql.append(", ").append(field.getName()).append(field.getType() == String.class ? " TEXT" : " INTEGER");
            }
        }
        execute(new SqlInfo(sql.append(")").toString()));
        checkedTables.add(type);
    }

    private void execute(SqlInfo sqlInfo) throws DbException {
        if (debug) {
            LogUtils.d(sqlInfo.getSql());
        }
        try {
            database.execSQL(sqlInfo.getSql(), sqlInfo.getBindArgs());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Arguments are bound as text; SQLite compares them with INTEGER columns as numbers. */
    private Cursor query(SqlInfo sqlInfo) throws DbException {
        if (debug) {
            LogUtils.d(sqlInfo.getSql());
        }
        Object[] bindArgs = sqlInfo.getBindArgs();
        String[] args = new String[bindArgs.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(bindArgs[i]);
        }
        try {
            return database.rawQuery(sqlInfo.getSql(), args);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }
}
