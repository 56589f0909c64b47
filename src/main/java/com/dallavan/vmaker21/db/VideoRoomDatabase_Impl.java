/*
 * Concrete Room database that builds the SQLite open helper, the invalidation tracker and the
 * video DAO. createOpenHelper wraps a RoomOpenHelper delegate that creates, drops and validates
 * video_table and forwards create, open and destructive-migration events to the registered
 * callbacks. The identity hash written on create is checked by RoomOpenHelper on later opens.
 * clearAllTables empties video_table in a transaction, then compacts the file. videoDao hands out
 * one lazily built DAO per database object.
 */
package com.dallavan.vmaker21.db;

import android.content.Context;

import androidx.room.InvalidationTracker;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;

import androidx.room.util.TableInfo;

import app.videodb.VideoDao;
import app.videodb.VideoDaoImpl;

public final class VideoRoomDatabase_Impl extends VideoRoomDatabase
{
    public volatile VideoDao _videoDao;

    @Override
    public androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 given to the delegate is the schema version and matches version = 1 in
        // VideoRoomDatabase's @Database annotation.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // The hash stored in row 42 is the same string passed as the first hash to RoomOpenHelper
                // below, so change them together.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `video_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `video_name` TEXT, `video_path` TEXT, `date_modified` INTEGER, `thumbnail` TEXT, `duration` INTEGER)");
                // room_master_table keeps the schema identity hash that Room compares on later
                // opens to notice a schema change.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b0d1b9b17bbfd01bf2bc85602034fbe0')");
            }

            @Override
            public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Only video_table is dropped here; room_master_table stays in place.
                _db.execSQL("DROP TABLE IF EXISTS `video_table`");
                // mCallbacks may be null, and then no entries are called.
                if(VideoRoomDatabase_Impl.this.mCallbacks != null) {
                    int _size = VideoRoomDatabase_Impl.this.mCallbacks.size();

                    // _size is read once before the loop, so a callback added while the loop runs
                    // is not called this time.
                    for(int _i = 0; _i < _size; ++_i) {
                        VideoRoomDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }

            }

            @Override
            public void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Passes creation on to each registered callback in list order; with no callbacks
                // this does nothing.
                if(VideoRoomDatabase_Impl.this.mCallbacks != null) {
                    int _size = VideoRoomDatabase_Impl.this.mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        VideoRoomDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }

            }

            @Override
            public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // mDatabase is assigned before internalInitInvalidationTracker and the mCallbacks entries run, so they run with it already set.
                VideoRoomDatabase_Impl.this.mDatabase = _db;
                // Sets up change tracking on the opened database, so observers of video_table are
                // told about writes made through it.
                VideoRoomDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if(VideoRoomDatabase_Impl.this.mCallbacks != null) {
                    int _size = VideoRoomDatabase_Impl.this.mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        VideoRoomDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }

            }

            @Override
            public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Removes FTS sync triggers that may be left on the database after a migration.
                androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Expected layout of video_table. Any difference from what TableInfo.read reads from _db
                // fails the check and reports both layouts.
                HashMap _columnsVideoTable = new HashMap(6);
                // id is the only column with primary key position 1; the other columns pass 0,
                // meaning they are not part of the key. Every column passes notNull false, so a
                // NOT NULL column or a changed type in the existing table makes the comparison
                // below fail.
                _columnsVideoTable.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                _columnsVideoTable.put("video_name", new TableInfo.Column("video_name", "TEXT", false, 0, null, 1));
                _columnsVideoTable.put("video_path", new TableInfo.Column("video_path", "TEXT", false, 0, null, 1));
                _columnsVideoTable.put("date_modified", new TableInfo.Column("date_modified", "INTEGER", false, 0, null, 1));
                _columnsVideoTable.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, 1));
                _columnsVideoTable.put("duration", new TableInfo.Column("duration", "INTEGER", false, 0, null, 1));
                HashSet _foreignKeysVideoTable = new HashSet(0);
                HashSet _indicesVideoTable = new HashSet(0);
                TableInfo _infoVideoTable = new TableInfo("video_table", _columnsVideoTable, _foreignKeysVideoTable, _indicesVideoTable);
                TableInfo _existingVideoTable = TableInfo.read(_db, "video_table");
                if(!_infoVideoTable.equals(_existingVideoTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "video_table(com.dallavan.vmaker21.db.Video).\n Expected:\n" + _infoVideoTable + "\n" + " Found:\n" + _existingVideoTable);
                } else {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
            }
        }, "b0d1b9b17bbfd01bf2bc85602034fbe0", "f609ac5e80e4f1d4dccf62786c463e92");
        // The Room configuration's file name and _openHelper as callback go into a SupportSQLite
        // configuration, and the configured factory builds the helper that actually opens the file
        // and calls the delegate above.
        Context context = configuration.context;
        androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder configuration_Builder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(context);
        configuration_Builder.name(configuration.name);
        configuration_Builder.callback(_openHelper);
        androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = configuration_Builder.build();
        androidx.sqlite.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because the schema has no FTS shadow tables and no views, so
        // video_table is the only table tracked.
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, new String[]{"video_table"});
    }

    @Override
    public void clearAllTables() {
        // Deletes every row of video_table. setTransactionSuccessful is reached only if the DELETE succeeds, while endTransaction and
        // the checkpoint run either way.
        this.assertNotMainThread();
        androidx.sqlite.db.SupportSQLiteDatabase _db = this.getOpenHelper().getWritableDatabase();

        try {
            this.beginTransaction();
            _db.execSQL("DELETE FROM `video_table`");
            this.setTransactionSuccessful();
        } finally {
            this.endTransaction();
            // A full WAL checkpoint moves the deletions into the main database file before VACUUM
            // rebuilds and shrinks it. VACUUM is skipped while an outer transaction is still open,
            // because SQLite refuses VACUUM inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if(!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }

        }

    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // VideoDao needs no type converters, so it maps to an empty list.
        _typeConvertersMap.put(VideoDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public VideoDao videoDao() {
        // The first call builds a VideoDaoImpl bound to this database, and later calls return that
        // same object. The volatile field plus the second null check under the lock on this make
        // concurrent first calls create only one DAO.
        if(this._videoDao != null) {
            return this._videoDao;
        } else {
            synchronized(this) {
                if(this._videoDao == null) {
                    this._videoDao = new VideoDaoImpl(this);
                }

                return this._videoDao;
            }
        }
    }
}
