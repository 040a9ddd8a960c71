package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for xUtils 2's WhereBuilder, written from this app's calls: b(column, op, value) and
 * and(...) (or(...) for Selector.or). Values become bind args ("?"), never SQL text; a null value
 * with "=" / "!=" becomes IS NULL / IS NOT NULL.
 */
public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    final List<String> args = new ArrayList<>();

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().expr(null, columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return expr("AND", columnName, op, value);
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        return expr("OR", columnName, op, value);
    }

    /** Joins another builder as one bracketed term. */
    WhereBuilder append(String link, WhereBuilder other) {
        sql.append(sql.length() == 0 ? "" : " " + link + " ").append("(").append(other.sql).append(")");
        args.addAll(other.args);
        return this;
    }

    private WhereBuilder expr(String link, String columnName, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(" ").append(link).append(" ");
        }
        sql.append('"').append(columnName).append('"');
        if (value == null) {
            sql.append("!=".equals(op) ? " IS NOT NULL" : " IS NULL");
        } else {
            sql.append(" ").append(op).append(" ?");
            // xUtils's WhereBuilder expands a collection or array value for the IN and BETWEEN
            // operators; here any value, arrays included, is bound as one string.
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        return this;
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
