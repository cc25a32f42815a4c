// Replacement for xUtils: builds the SELECT for an entity class.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableUtils;

public class Selector {

    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;
    private int offset;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        where = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector and(String column, String op, Object value) {
        where.and(column, op, value);
        return this;
    }

    public Selector orderBy(String column) {
        return orderBy(column, false);
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy = desc ? column + " DESC" : column;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public SqlInfo toSqlInfo() {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(TableUtils.getTableName(entityType));
        Object[] args = {};
        if (where != null) {
            sql.append(" WHERE ").append(where);
            args = where.getArgs();
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        // xUtils writes OFFSET only together with a limit set through its limit method, while this
        // stub has no limit and applies any positive offset on its own.
        if (offset > 0) {
            // SQLite takes OFFSET only after a LIMIT; -1 means no limit.
            sql.append(" LIMIT -1 OFFSET ").append(offset);
        }
        return new SqlInfo(sql.toString(), args);
    }
}
