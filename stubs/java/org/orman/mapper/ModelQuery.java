// Stand-in for the ORM's query builder: SELECT * FROM an entity's table, with an optional
// criterion, order ("Class.COLUMN", a leading '-' for descending) and limit.
package org.orman.mapper;

import org.orman.mapper.annotation.Entity;
import org.orman.sql.C;
import org.orman.sql.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModelQuery {
    private final StringBuilder mSql = new StringBuilder("SELECT * FROM ");
    private final List<String> mArgs = new ArrayList<>();

    public static ModelQuery select() {
        return new ModelQuery();
    }

    public ModelQuery from(Class<?> type) {
        mSql.append(type.getAnnotation(Entity.class).table());
        return this;
    }

    public ModelQuery where(C criterion) {
        mSql.append(" WHERE ").append(criterion.sql);
        mArgs.addAll(Arrays.asList(criterion.args));
        return this;
    }

    public ModelQuery orderBy(String column) {
        boolean desc = column.startsWith("-");
        String name = desc ? column.substring(1) : column;
        mSql.append(" ORDER BY ").append(name.substring(name.lastIndexOf('.') + 1));
        if (desc) {
            mSql.append(" DESC");
        }
        return this;
    }

    public ModelQuery limit(int count) {
        mSql.append(" LIMIT ?");
        mArgs.add(String.valueOf(count));
        return this;
    }

    public Query getQuery() {
        return new Query(mSql.toString(), mArgs.toArray(new String[0]));
    }
}
