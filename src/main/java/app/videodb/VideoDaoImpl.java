/*
 * Implements VideoDao with Room's adapter and statement classes over one RoomDatabase. The
 * constructor builds adapters and shared statements that hold SQL and bind entity fields to
 * numbered parameters, and the write methods drive them under the transaction order the class
 * comment gives, so one call's rows commit or roll back together. Reads acquire a pooled
 * RoomSQLiteQuery, walk a Cursor and map each row into a new VideoEntity by column name. getAll
 * defers that mapping to a Callable registered with the invalidation tracker, so its LiveData
 * re-runs the query after video_table changes, while getAllNow and getIdByPath run once,
 * synchronously.
 */
package app.videodb;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Every write method keeps one order: assertNotSuspendingTransaction(), then the statement, then
 * beginTransaction(); the statement runs inside try, setTransactionSuccessful() only after it
 * succeeds, and endTransaction() in finally so it runs even when the statement throws.
 */
public final class VideoDaoImpl implements VideoDao {
    /**
     * All adapters and statements are built on this database, and every method brackets its work
     * with this database's transaction and query calls.
     */
    public final RoomDatabase database;

    /**
     * Holds the INSERT and its binding for VideoEntity; insert passes the whole varargs array
     * through it, binding one entity at a time.
     */
    public final EntityInsertionAdapter<VideoEntity> insertionAdapter;

    /**
     * Deletes by primary key alone; every other field of the passed entity is ignored.
     */
    public final EntityDeletionOrUpdateAdapter<VideoEntity> deletionAdapter;

    /**
     * Works on VideoRename rather than VideoEntity, so an update touches only id, video_name and
     * video_path and leaves thumbnail, date_modified and duration as stored.
     */
    public final EntityDeletionOrUpdateAdapter<VideoRename> updateAdapter;

    /**
     * Acquired for each call and released in that call's finally block; it has no parameters to
     * bind.
     */
    public final SharedSQLiteStatement deleteAllStatement;

    public final SharedSQLiteStatement deleteByPathStatement;

    /**
     * Only builds objects holding SQL and binding code; nothing reaches the database until a DAO
     * method uses them.
     */
    public VideoDaoImpl(final RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new EntityInsertionAdapter<VideoEntity>(__db) {
            @Override
            public String createQuery() {
                // Placeholders follow this column list, not the field order: date_modified is 4
                // and thumbnail is 5. Binding indices in bind() must match it.
                return "INSERT OR ABORT INTO `video_table` (`id`,`video_name`,`video_path`,`date_modified`,`thumbnail`,`duration`) VALUES (?,?,?,?,?,?)";
            }

            // Each boxed field is null-checked first because passing a null Integer or Long to
            // bindLong would throw NullPointerException while unboxing.
            @Override
            public void bind(final SupportSQLiteStatement statement,
                    final VideoEntity entity) {
                // A NULL id lets SQLite assign a new key for this autoincrement primary key; an id
                // already in the table makes INSERT OR ABORT fail with a constraint error, which
                // leaves insert's transaction unmarked so it rolls back.
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getId());
                }
                if (entity.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getName());
                }
                if (entity.getPath() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getPath());
                }
                if (entity.getDateModified() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, entity.getDateModified());
                }
                if (entity.getThumbnail() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getThumbnail());
                }
                if (entity.getDuration() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, entity.getDuration());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<VideoEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `video_table` WHERE `id` = ?";
            }

            // Only the id is bound. A null id binds NULL, and `id` = NULL is never true in SQL, so
            // that call deletes no row.
            @Override
            public void bind(final SupportSQLiteStatement statement,
                    final VideoEntity entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getId());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<VideoRename>(__db) {
            @Override
            public String createQuery() {
                // Sets id to the same value it matches on, so the key stays as it was; the id is
                // bound twice, at 1 and at 4.
                return "UPDATE OR ABORT `video_table` SET `id` = ?,`video_name` = ?,`video_path` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                    final VideoRename entity) {
                // VideoRename's constructor takes an int, so id is null here only if the public
                // field was set to null afterwards; then both slots get NULL and no row matches.
                if (entity.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.id);
                }
                if (entity.newName == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.newName);
                }
                if (entity.newPath == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.newPath);
                }
                if (entity.id == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, entity.id);
                }
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM video_table";
                return _query;
            }
        };
        this.deleteByPathStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM video_table WHERE video_path = ?";
                return _query;
            }
        };
    }

    /**
     * Removes every row with one statement; the count of removed rows returned by
     * executeUpdateDelete is discarded.
     */
    @Override
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            // endTransaction comes before release, so the statement is handed back even when
            // executeUpdateDelete throws and the transaction rolls back.
            this.database.endTransaction();
            this.deleteAllStatement.release(_stmt);
        }
    }

    /**
     * Returns at once without querying; the Callable below runs later, whenever the LiveData is
     * active and video_table has been invalidated, so the one acquired _statement is reused by
     * every run.
     */
    @Override
    public LiveData<List<VideoEntity>> getAll() {
        final String _sql = "SELECT * FROM video_table ORDER BY date_modified DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The table array names what the tracker watches; false means the Callable is not wrapped
        // in a transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[]{
                "video_table"
        }, false, new Callable<List<VideoEntity>>() {
            @Override
            public List<VideoEntity> call() throws Exception {
                // false asks DBUtil not to copy the cursor into memory, and null gives no
                // cancellation signal.
                final Cursor _cursor = DBUtil.query(VideoDaoImpl.this.database, _statement, false, null);
                try {
                    // Columns are found by name, so the order SELECT * returns them in does not
                    // matter; a missing column throws IllegalArgumentException before any row is
                    // read.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "video_name");
                    final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "video_path");
                    final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
                    final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
                    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    // Presized to the row count; an empty table yields an empty list, not null.
                    final List<VideoEntity> _result = new ArrayList<VideoEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final VideoEntity _item;
                        _item = new VideoEntity();
                        final Integer _tmpId;
                        // getInt cannot yield null, so isNull is checked first to keep a NULL
                        // column as a null Integer instead of a number; the same pattern repeats
                        // for each column.
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getInt(_cursorIndexOfId);
                        }
                        _item.setId(_tmpId);
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        _item.setName(_tmpName);
                        final String _tmpPath;
                        if (_cursor.isNull(_cursorIndexOfPath)) {
                            _tmpPath = null;
                        } else {
                            _tmpPath = _cursor.getString(_cursorIndexOfPath);
                        }
                        _item.setPath(_tmpPath);
                        final Long _tmpDateModified;
                        if (_cursor.isNull(_cursorIndexOfDateModified)) {
                            _tmpDateModified = null;
                        } else {
                            _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                        }
                        _item.setDateModified(_tmpDateModified);
                        final String _tmpThumbnail;
                        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
                            _tmpThumbnail = null;
                        } else {
                            _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
                        }
                        _item.setThumbnail(_tmpThumbnail);
                        final Integer _tmpDuration;
                        if (_cursor.isNull(_cursorIndexOfDuration)) {
                            _tmpDuration = null;
                        } else {
                            _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
                        }
                        _item.setDuration(_tmpDuration);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closed in finally so a mapping failure still frees the cursor; the statement
                    // itself stays open for the next run.
                    _cursor.close();
                }
            }

            // The pooled query is released only when this Callable is garbage collected, since the
            // LiveData may run it any number of times before then.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Same query and mapping as getAll, but executed once on the calling thread, returning a plain
     * list that later table changes do not update.
     */
    @Override
    public List<VideoEntity> getAllNow() {
        final String _sql = "SELECT * FROM video_table ORDER BY date_modified DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Maps each column as getAll does, a NULL column staying null.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "video_name");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "video_path");
            final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
            final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final List<VideoEntity> _result = new ArrayList<VideoEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final VideoEntity _item = new VideoEntity();
                _item.setId(_cursor.isNull(_cursorIndexOfId) ? null : _cursor.getInt(_cursorIndexOfId));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setPath(_cursor.getString(_cursorIndexOfPath));
                _item.setDateModified(_cursor.isNull(_cursorIndexOfDateModified) ? null : _cursor.getLong(_cursorIndexOfDateModified));
                _item.setThumbnail(_cursor.getString(_cursorIndexOfThumbnail));
                _item.setDuration(_cursor.isNull(_cursorIndexOfDuration) ? null : _cursor.getInt(_cursorIndexOfDuration));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // Released right after the single read, unlike getAll, whose query lives as long as
            // its Callable.
            _statement.release();
        }
    }

    /**
     * Returns the id of a row with this path, or 0 when none matches. A null path binds NULL, and
     * `video_path` = NULL matches nothing, so it also gives 0.
     */
    @Override
    public int getIdByPath(final String videoPath) {
        final String _sql = "SELECT id FROM video_table WHERE video_path = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (videoPath == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, videoPath);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                // Column 0 is id, the only selected column; with several rows on one path, the
                // query has no ORDER BY, so which id comes first is up to SQLite.
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Deletes the row whose id equals video's id; the count of deleted rows from handle is
     * discarded, so a missing row raises no error.
     */
    @Override
    public void delete(final VideoEntity video) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.deletionAdapter.handle(video);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Applies every rename inside one transaction, so an exception from any of them rolls back
     * those already applied in the same call; an empty array changes nothing.
     */
    @Override
    public void update(final VideoRename... renames) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.updateAdapter.handleMultiple(renames);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteByPath(final String videoPath) {
        this.database.assertNotSuspendingTransaction();
        // The path is bound before the transaction begins; every row holding that path is removed,
        // not just the first.
        final SupportSQLiteStatement _stmt = this.deleteByPathStatement.acquire();
        if (videoPath == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, videoPath);
        }
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByPathStatement.release(_stmt);
        }
    }

    /**
     * All entities go in under one transaction, so if one hits a constraint, the ones inserted
     * before it in the same call are rolled back too.
     */
    @Override
    public void insert(final VideoEntity... videos) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(videos);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Lists the type converters this DAO relies on; every column maps straight to an SQLite
     * integer or text type, so none are needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
