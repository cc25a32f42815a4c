// Replacement for xUtils: a WHERE clause of "column op ?" terms joined by AND, values bound.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder clause = new StringBuilder();
    private final List<Object> args = new ArrayList<>();

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().and(column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        if (clause.length() > 0) {
            clause.append(" AND ");
        }
        clause.append(column).append(' ').append(op).append(" ?");
        args.add(value);
        return this;
    }

    public Object[] getArgs() {
        return args.toArray();
    }

    /** The clause without the WHERE keyword. */
    @Override
    public String toString() {
        return clause.toString();
    }
}
