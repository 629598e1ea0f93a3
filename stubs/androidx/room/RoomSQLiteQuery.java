/*
 * Working replacement for Room's RoomSQLiteQuery: a query with its bound arguments, taken from
 * and given back to a small pool (acquire / release), run through RoomDatabase.query.
 */
package androidx.room;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public final class RoomSQLiteQuery implements SupportSQLiteQuery, SupportSQLiteProgram {
    private static final int POOL_LIMIT = 15;
    /** Released queries by the number of arguments they can hold. */
    private static final TreeMap<Integer, RoomSQLiteQuery> pool = new TreeMap<>();

    private final int capacity;
    /** Argument i is at index i (1-based); a Long, a String or null. */
    private final Object[] args;
    private String sql;
    private int argCount;

    private RoomSQLiteQuery(int capacity) {
        this.capacity = capacity;
        this.args = new Object[capacity + 1];
    }

    /** A query for sql with argCount arguments, all bound to NULL until bound. */
    public static RoomSQLiteQuery acquire(String sql, int argCount) {
        RoomSQLiteQuery query;
        synchronized (pool) {
            Map.Entry<Integer, RoomSQLiteQuery> pooled = pool.ceilingEntry(argCount);
            query = pooled == null ? new RoomSQLiteQuery(argCount) : pool.remove(pooled.getKey());
        }
        query.sql = sql;
        query.argCount = argCount;
        Arrays.fill(query.args, null);
        return query;
    }

    /** Gives the query back to the pool; it must not be used afterwards. */
    public void release() {
        synchronized (pool) {
            if (pool.size() < POOL_LIMIT) {
                pool.put(capacity, this);
            }
        }
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bindTo(SupportSQLiteProgram program) {
        for (int i = 1; i <= argCount; i++) {
            if (args[i] == null) {
                program.bindNull(i);
            } else if (args[i] instanceof Long) {
                program.bindLong(i, (Long) args[i]);
            } else {
                program.bindString(i, (String) args[i]);
            }
        }
    }

    @Override
    public void bindNull(int index) {
        args[index] = null;
    }

    @Override
    public void bindLong(int index, long value) {
        args[index] = value;
    }

    @Override
    public void bindString(int index, String value) {
        args[index] = value;
    }
}
