package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for xUtils 2's Selector, written from this app's calls: from(Class), where(column, op,
 * value) or where(WhereBuilder), and(WhereBuilder), or(column, op, value), orderBy(column, desc).
 * DbUtils reads it through getEntityType(), toString() (SQL with "?") and getBindArgs().
 */
public class Selector {

    private final Class<?> entityType;
    private final String tableName;
    private WhereBuilder where;
    private final List<String> orderBy = new ArrayList<>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
        this.tableName = entityType.getName().replace(".", "_");
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector where(WhereBuilder whereBuilder) {
        where = whereBuilder;
        return this;
    }

    public Selector and(WhereBuilder whereBuilder) {
        where = where == null ? whereBuilder : where.append("AND", whereBuilder);
        return this;
    }

    public Selector or(String columnName, String op, Object value) {
        where = where == null ? WhereBuilder.b(columnName, op, value) : where.or(columnName, op, value);
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy.add('"' + columnName + '"' + (desc ? " DESC" : ""));
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String[] getBindArgs() {
        return where == null ? new String[0] : where.args.toArray(new String[0]);
    }

    @Override
    public String toString() {
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(tableName).append('"');
        if (where != null && where.toString().length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (!orderBy.isEmpty()) {
            sql.append(" ORDER BY ").append(String.join(", ", orderBy));
        }
        // No LIMIT or OFFSET is ever added: xUtils's Selector offers limit and offset, but this
        // stub does not, so a query yields every matching row.
        return sql.toString();
    }
}
