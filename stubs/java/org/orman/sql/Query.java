// Stand-in for the ORM's built query: SELECT text and its bind arguments.
package org.orman.sql;

public class Query {
    public final String sql;
    public final String[] args;

    public Query(String sql, String[] args) {
        this.sql = sql;
        this.args = args;
    }
}
