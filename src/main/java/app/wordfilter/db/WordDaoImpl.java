/*
 * Implements WordDao on Room's helpers: inserts and single-row deletes go through adapters that
 * bind a WordEntity's word and type, the delete by type goes through a shared statement, and reads
 * go through a pooled query. Each write opens a transaction on the given database and ends it in
 * finally, so a failure part way through a list rolls back the whole list.
 */
package app.wordfilter.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.wellevex.wordfilter.database.WordDatabase_Impl;
import com.wellevex.wordfilter.database.WordEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * WordDao over the words table; each write runs in one transaction.
 */
public final class WordDaoImpl implements WordDao {
    private final WordDatabase_Impl database;
    private final EntityInsertionAdapter<WordEntity> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<WordEntity> deletionAdapter;
    private final SharedSQLiteStatement deleteByTypeStatement;

    /**
     * All three helpers are built once here and bound to the same database, so each call reuses
     * them instead of building its SQL again.
     */
    public WordDaoImpl(WordDatabase_Impl database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<WordEntity>(database) {
            @Override
            public String createQuery() {
                // A word already stored with the same type is replaced, not duplicated.
                return "INSERT OR REPLACE INTO `words` (`word`,`type`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, WordEntity entity) {
                // Parameter indexes are 1-based and follow the column order in createQuery; the
                // delete adapter binds the same two values, so a row matches only when both word
                // and type agree.
                statement.bindString(1, entity.getWord());
                statement.bindLong(2, entity.getType());
            }
        };
        deletionAdapter = new EntityDeletionOrUpdateAdapter<WordEntity>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `words` WHERE `word` = ? AND `type` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, WordEntity entity) {
                statement.bindString(1, entity.getWord());
                statement.bindLong(2, entity.getType());
            }
        };
        deleteByTypeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `words` WHERE `type` = ?";
            }
        };
    }

    @Override
    public ArrayList<String> getWordsByType(int type) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `word` FROM `words` WHERE `type` = ?", 1);
        query.bindLong(1, type);
        // The false and null arguments ask Room for no cursor copy and no cancellation signal.
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // The row count sizes the list up front; a query with no rows returns an empty list,
            // not null.
            ArrayList<String> words = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                words.add(cursor.getString(0));
            }
            return words;
        } finally {
            // The cursor is closed and the query handed back to Room's pool even when reading
            // throws.
            cursor.close();
            query.release();
        }
    }

    @Override
    public void insertWords(List<WordEntity> words) {
        database.beginTransaction();
        try {
            // The returned row ids are discarded; an empty list commits a transaction that writes
            // nothing.
            insertionAdapter.insertAndReturnIdsList(words);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteWords(List<WordEntity> words) {
        database.beginTransaction();
        try {
            for (WordEntity word : words) {
                // Each entity runs its own DELETE; an entity with no matching row deletes nothing
                // and raises no error.
                deletionAdapter.handle(word);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteWordsByType(int type) {
        // The statement is acquired and bound before the transaction and released in finally after
        // it ends, so the shared statement goes back for reuse even when the delete throws.
        SupportSQLiteStatement statement = deleteByTypeStatement.acquire();
        statement.bindLong(1, type);
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByTypeStatement.release(statement);
        }
    }
}
