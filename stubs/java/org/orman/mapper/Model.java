// Stand-in for the ORM's entity base: writes one entity as a row of its table (by primary key)
// and loads rows back into entities, @ManyToOne references loaded at once by their key.
package org.orman.mapper;

import android.content.ContentValues;
import android.database.Cursor;

import org.orman.DebugUtils;
import org.orman.mapper.annotation.Column;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.ManyToOne;
import org.orman.mapper.annotation.PrimaryKey;
import org.orman.sql.C;
import org.orman.sql.Query;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class Model<E> {

    public void insert() {
        Field key = primaryKey(getClass());
        ContentValues values = values(key.getAnnotation(PrimaryKey.class).autoIncrement());
        long id = MappingSession.database().insertOrThrow(table(getClass()), null, values);
        try {
            key.setInt(this, (int) id);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void update() {
        MappingSession.database().update(table(getClass()), values(true), keyWhere(), keyArgs());
    }

    public void delete() {
        MappingSession.database().delete(table(getClass()), keyWhere(), keyArgs());
    }

    public static <T> List<T> fetchAll(Class<T> type) {
        return fetch(ModelQuery.select().from(type).orderBy(column(primaryKey(type))).getQuery(), type, Integer.MAX_VALUE);
    }

    public static <T> List<T> fetchQuery(Query query, Class<T> type) {
        return fetch(query, type, Integer.MAX_VALUE);
    }

    public static <T> T fetchSingle(Query query, Class<T> type) {
        List<T> rows = fetch(query, type, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static <T> List<T> fetch(Query query, Class<T> type, int max) {
        DebugUtils.logd("Model.fetch", query.sql);
        List<T> rows = new ArrayList<>();
        Cursor cursor = MappingSession.database().rawQuery(query.sql, query.args);
        try {
            while (rows.size() < max && cursor.moveToNext()) {
                rows.add(read(cursor, type));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    private static <T> T read(Cursor cursor, Class<T> type) {
        try {
            T entity = type.getDeclaredConstructor().newInstance();
            for (Field field : MappingSession.columns(type)) {
                int i = cursor.getColumnIndexOrThrow(column(field));
                Class<?> fieldType = field.getType();
                if (cursor.isNull(i)) {
                    continue;
                }
                if (field.isAnnotationPresent(ManyToOne.class)) {
                    field.set(entity, fetchSingle(ModelQuery.select().from(fieldType)
                            .where(C.eq(column(primaryKey(fieldType)), cursor.getInt(i))).getQuery(), fieldType));
                } else if (fieldType == Date.class) {
                    field.set(entity, new Date(cursor.getLong(i)));
                } else if (fieldType == boolean.class) {
                    field.setBoolean(entity, cursor.getInt(i) != 0);
                } else if (fieldType == int.class) {
                    field.setInt(entity, cursor.getInt(i));
                } else {
                    field.set(entity, cursor.getString(i));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private ContentValues values(boolean skipKey) {
        ContentValues values = new ContentValues();
        for (Field field : MappingSession.columns(getClass())) {
            if (skipKey && field.isAnnotationPresent(PrimaryKey.class)) {
                continue;
            }
            String name = column(field);
            Object value = get(field, this);
            if (value == null) {
                values.putNull(name);
            } else if (field.isAnnotationPresent(ManyToOne.class)) {
                values.put(name, (Integer) get(primaryKey(value.getClass()), value));
            } else if (value instanceof Date) {
                values.put(name, ((Date) value).getTime());
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value);
            } else if (value instanceof Integer) {
                values.put(name, (Integer) value);
            } else {
                values.put(name, (String) value);
            }
        }
        return values;
    }

    private String keyWhere() {
        return column(primaryKey(getClass())) + " = ?";
    }

    private String[] keyArgs() {
        return new String[]{String.valueOf(get(primaryKey(getClass()), this))};
    }

    private static Object get(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static String table(Class<?> type) {
        return type.getAnnotation(Entity.class).table();
    }

    private static String column(Field field) {
        return field.getAnnotation(Column.class).name();
    }

    private static Field primaryKey(Class<?> type) {
        for (Field field : MappingSession.columns(type)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }
}
