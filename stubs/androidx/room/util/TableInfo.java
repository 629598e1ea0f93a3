/*
 * Working replacement for Room's TableInfo: a table's columns, foreign keys and indices, as a
 * generated database expects them or as read from the file, compared to validate a schema.
 */
package androidx.room.util;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public final class TableInfo {
    public static final int CREATED_FROM_ENTITY = 1;
    public static final int CREATED_FROM_DATABASE = 2;

    public final String name;
    public final Map<String, Column> columns;
    public final Set<ForeignKey> foreignKeys;
    public final Set<Index> indices;

    public TableInfo(String name, Map<String, Column> columns, Set<ForeignKey> foreignKeys, Set<Index> indices) {
        this.name = name;
        this.columns = columns;
        this.foreignKeys = foreignKeys;
        this.indices = indices;
    }

    /** Reads the table as the database file holds it (no columns when there is no such table). */
    public static TableInfo read(SupportSQLiteDatabase db, String tableName) {
        Object[] table = {tableName};
        Map<String, Column> columns = new HashMap<>();
        try (Cursor c = db.query("SELECT name, type, `notnull`, pk, dflt_value FROM pragma_table_info(?)", table)) {
            while (c.moveToNext()) {
                columns.put(c.getString(0), new Column(c.getString(0), c.getString(1), c.getInt(2) != 0, c.getInt(3),
                        c.getString(4), CREATED_FROM_DATABASE));
            }
        }
        Map<Integer, ForeignKey> foreignKeys = new TreeMap<>();
        try (Cursor c = db.query("SELECT id, `table`, on_delete, on_update, `from`, `to` FROM pragma_foreign_key_list(?) ORDER BY id, seq", table)) {
            while (c.moveToNext()) {
                ForeignKey key = foreignKeys.get(c.getInt(0));
                if (key == null) {
                    key = new ForeignKey(c.getString(1), c.getString(2), c.getString(3), new ArrayList<>(), new ArrayList<>());
                    foreignKeys.put(c.getInt(0), key);
                }
                key.columnNames.add(c.getString(4));
                key.referenceColumnNames.add(c.getString(5));
            }
        }
        Set<Index> indices = new HashSet<>();
        // Indices made by CREATE INDEX (origin 'c'); those of PRIMARY KEY and UNIQUE constraints are in the columns.
        try (Cursor c = db.query("SELECT name, `unique` FROM pragma_index_list(?) WHERE origin = 'c'", table)) {
            while (c.moveToNext()) {
                List<String> indexColumns = new ArrayList<>();
                List<String> orders = new ArrayList<>();
                try (Cursor i = db.query("SELECT name, `desc` FROM pragma_index_xinfo(?) WHERE `key` = 1 ORDER BY seqno",
                        new Object[]{c.getString(0)})) {
                    while (i.moveToNext()) {
                        indexColumns.add(i.getString(0));
                        orders.add(i.getInt(1) != 0 ? "DESC" : "ASC");
                    }
                }
                indices.add(new Index(c.getString(0), c.getInt(1) != 0, indexColumns, orders));
            }
        }
        return new TableInfo(tableName, columns, new HashSet<>(foreignKeys.values()), indices);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TableInfo)) {
            return false;
        }
        TableInfo other = (TableInfo) o;
        // Room's TableInfo treats the indices as matching when either side has none read (null).
        // This stub compares the two sets directly, and read always gives a set.
        return name.equals(other.name) && columns.equals(other.columns) && foreignKeys.equals(other.foreignKeys)
                && indices.equals(other.indices);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, columns, foreignKeys);
    }

    @Override
    public String toString() {
        return "TableInfo{name='" + name + "', columns=" + columns + ", foreignKeys=" + foreignKeys + ", indices=" + indices + '}';
    }

    public static final class Column {
        public final String name;
        public final String type;
        public final boolean notNull;
        /** Position in the primary key, from 1; 0 when the column is not part of it. */
        public final int primaryKeyPosition;
        public final String defaultValue;
        public final int createdFrom;
        /** The type affinity that SQLite gives the declared type. */
        public final String affinity;

        public Column(String name, String type, boolean notNull, int primaryKeyPosition, String defaultValue, int createdFrom) {
            this.name = name;
            this.type = type;
            this.notNull = notNull;
            this.primaryKeyPosition = primaryKeyPosition;
            this.defaultValue = defaultValue;
            this.createdFrom = createdFrom;
            this.affinity = affinity(type);
        }

        // SQLite's rules for a column's affinity, in their order.
        private static String affinity(String type) {
            String t = type == null ? "" : type.toUpperCase(Locale.US);
            if (t.contains("INT")) {
                return "INTEGER";
            }
            if (t.contains("CHAR") || t.contains("CLOB") || t.contains("TEXT")) {
                return "TEXT";
            }
            if (t.isEmpty() || t.contains("BLOB")) {
                return "BLOB";
            }
            if (t.contains("REAL") || t.contains("FLOA") || t.contains("DOUB")) {
                return "REAL";
            }
            return "NUMERIC";
        }

        /**
         * Name, affinity, NOT NULL and key position must match. A default value counts where an
         * entity declares one: the column read from the file must have the same.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Column)) {
                return false;
            }
            Column other = (Column) o;
            Column declared = createdFrom == CREATED_FROM_ENTITY ? this : other;
            Column compared = declared == this ? other : this;
            // Room compares default values ignoring one pair of surrounding parentheses, and also
            // checks them between two columns of the same origin. Here the declared column's
            // default must equal the other's text exactly, and an entity column without a default
            // accepts any default.
            return name.equals(other.name) && affinity.equals(other.affinity) && notNull == other.notNull
                    && primaryKeyPosition == other.primaryKeyPosition
                    && (declared.defaultValue == null || declared.defaultValue.equals(compared.defaultValue));
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, affinity, notNull, primaryKeyPosition);
        }

        @Override
        public String toString() {
            return "Column{name='" + name + "', type='" + type + "', affinity='" + affinity + "', notNull=" + notNull
                    + ", primaryKeyPosition=" + primaryKeyPosition + ", defaultValue='" + defaultValue + "'}";
        }
    }

    public static final class ForeignKey {
        public final String referenceTable;
        public final String onDelete;
        public final String onUpdate;
        public final List<String> columnNames;
        public final List<String> referenceColumnNames;

        public ForeignKey(String referenceTable, String onDelete, String onUpdate, List<String> columnNames,
                List<String> referenceColumnNames) {
            this.referenceTable = referenceTable;
            this.onDelete = onDelete;
            this.onUpdate = onUpdate;
            this.columnNames = columnNames;
            this.referenceColumnNames = referenceColumnNames;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ForeignKey)) {
                return false;
            }
            ForeignKey other = (ForeignKey) o;
            return referenceTable.equals(other.referenceTable) && onDelete.equals(other.onDelete) && onUpdate.equals(other.onUpdate)
                    && columnNames.equals(other.columnNames) && referenceColumnNames.equals(other.referenceColumnNames);
        }

        @Override
        public int hashCode() {
            return Objects.hash(referenceTable, onDelete, onUpdate, columnNames, referenceColumnNames);
        }

        @Override
        public String toString() {
            return "ForeignKey{referenceTable='" + referenceTable + "', onDelete='" + onDelete + "', onUpdate='" + onUpdate
                    + "', columnNames=" + columnNames + ", referenceColumnNames=" + referenceColumnNames + '}';
        }
    }

    public static final class Index {
        public final String name;
        public final boolean unique;
        public final List<String> columns;
        /** "ASC" or "DESC" for each column. */
        public final List<String> orders;

        public Index(String name, boolean unique, List<String> columns, List<String> orders) {
            this.name = name;
            this.unique = unique;
            this.columns = columns;
            this.orders = orders;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Index)) {
                return false;
            }
            Index other = (Index) o;
            // Room treats two indices whose names both start with index_ as matching without
            // comparing the rest of the names. This stub requires the names to be equal.
            return name.equals(other.name) && unique == other.unique && columns.equals(other.columns) && orders.equals(other.orders);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, unique, columns, orders);
        }

        @Override
        public String toString() {
            return "Index{name='" + name + "', unique=" + unique + ", columns=" + columns + ", orders=" + orders + '}';
        }
    }
}
