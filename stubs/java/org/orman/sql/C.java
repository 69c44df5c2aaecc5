// Stand-in for the ORM's SQL criteria: a WHERE fragment with its values as bind arguments.
package org.orman.sql;

public class C {
    public final String sql;
    public final String[] args;

    private C(String sql, String... args) {
        this.sql = sql;
        this.args = args;
    }

    private static C compare(String column, String op, int value) {
        return new C(column + " " + op + " ?", String.valueOf(value));
    }

    public static C eq(String column, int value) {
        return compare(column, "=", value);
    }

    public static C gt(String column, int value) {
        return compare(column, ">", value);
    }

    public static C geq(String column, int value) {
        return compare(column, ">=", value);
    }

    public static C lt(String column, int value) {
        return compare(column, "<", value);
    }

    public static C and(C left, C right) {
        String[] args = new String[left.args.length + right.args.length];
        System.arraycopy(left.args, 0, args, 0, left.args.length);
        System.arraycopy(right.args, 0, args, left.args.length, right.args.length);
        return new C("(" + left.sql + ") AND (" + right.sql + ")", args);
    }
}
