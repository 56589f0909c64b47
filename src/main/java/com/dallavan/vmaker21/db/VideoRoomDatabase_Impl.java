package com.dallavan.vmaker21.db;

import android.content.Context;

import androidx.room.InvalidationTracker;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import o3.m0;
import o3.v2_2;

import r3.h_2;

import app.videodb.VideoDao;
import app.videodb.VideoDaoImpl;

public final class VideoRoomDatabase_Impl extends VideoRoomDatabase
{
    public volatile VideoDao _videoDao;

    @Override
    public t3.f_2 j(m0 configuration) {
        final v2_2 _openHelper = new v2_2(configuration, new v2_2.a_2(1) {
            @Override
            public void a(t3.e_2 _db) {
                // The hash stored in row 42 is the same string passed as the first hash to v2_2
                // below, so change them together.
                _db.O("CREATE TABLE IF NOT EXISTS `video_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `video_name` TEXT, `video_path` TEXT, `date_modified` INTEGER, `thumbnail` TEXT, `duration` INTEGER)");
                _db.O("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.O("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b0d1b9b17bbfd01bf2bc85602034fbe0')");
            }

            @Override
            public void b(t3.e_2 _db) {
                _db.O("DROP TABLE IF EXISTS `video_table`");
                // h may be null, and then no entries are called.
                if(VideoRoomDatabase_Impl.this.h != null) {
                    int _size = VideoRoomDatabase_Impl.this.h.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        VideoRoomDatabase_Impl.this.h.get(_i).b(_db);
                    }
                }

            }

            @Override
            public void c(t3.e_2 _db) {
                if(VideoRoomDatabase_Impl.this.h != null) {
                    int _size = VideoRoomDatabase_Impl.this.h.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        VideoRoomDatabase_Impl.this.h.get(_i).a(_db);
                    }
                }

            }

            @Override
            public void d(t3.e_2 _db) {
                // a is assigned before A and the h entries run, so they run with it already set.
                VideoRoomDatabase_Impl.this.a = _db;
                VideoRoomDatabase_Impl.this.A(_db);
                if(VideoRoomDatabase_Impl.this.h != null) {
                    int _size = VideoRoomDatabase_Impl.this.h.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        VideoRoomDatabase_Impl.this.h.get(_i).c(_db);
                    }
                }

            }

            @Override
            public void e(t3.e_2 _db) {
            }

            @Override
            public void f(t3.e_2 _db) {
                r3.c_2.b(_db);
            }

            @Override
            public v2_2.b_2 g(t3.e_2 _db) {
                // Expected layout of video_table. Any difference from what h_2.a reads from _db
                // fails the check and reports both layouts.
                HashMap _columnsVideoTable = new HashMap(6);
                _columnsVideoTable.put("id", new h_2.a_2("id", "INTEGER", false, 1, null, 1));
                _columnsVideoTable.put("video_name", new h_2.a_2("video_name", "TEXT", false, 0, null, 1));
                _columnsVideoTable.put("video_path", new h_2.a_2("video_path", "TEXT", false, 0, null, 1));
                _columnsVideoTable.put("date_modified", new h_2.a_2("date_modified", "INTEGER", false, 0, null, 1));
                _columnsVideoTable.put("thumbnail", new h_2.a_2("thumbnail", "TEXT", false, 0, null, 1));
                _columnsVideoTable.put("duration", new h_2.a_2("duration", "INTEGER", false, 0, null, 1));
                HashSet _foreignKeysVideoTable = new HashSet(0);
                HashSet _indicesVideoTable = new HashSet(0);
                h_2 _infoVideoTable = new h_2("video_table", _columnsVideoTable, _foreignKeysVideoTable, _indicesVideoTable);
                h_2 _existingVideoTable = h_2.a(_db, "video_table");
                if(!_infoVideoTable.equals(_existingVideoTable)) {
                    return new v2_2.b_2(false, "video_table(com.dallavan.vmaker21.db.Video).\n Expected:\n" + _infoVideoTable + "\n" + " Found:\n" + _existingVideoTable);
                } else {
                    return new v2_2.b_2(true, null);
                }
            }
        }, "b0d1b9b17bbfd01bf2bc85602034fbe0", "f609ac5e80e4f1d4dccf62786c463e92");
        Context context = configuration.b;
        t3.f_2.b_2.a_2 configuration_Builder = new t3.f_2.b_2.a_2(context);
        configuration_Builder.b = configuration.c;
        configuration_Builder.c = _openHelper;
        t3.f_2.b_2 _sqliteConfig = configuration_Builder.a();
        t3.f_2 _helper = configuration.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker i() {
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // Only video_table is tracked, with no shadow tables or views.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, new String[]{"video_table"});
    }

    @Override
    public void f() {
        // Deletes every row of video_table. K is reached only if the DELETE succeeds, while k and
        // the checkpoint run either way.
        this.c();
        t3.e_2 _db = this.d.getWritableDatabase();

        try {
            this.e();
            _db.O("DELETE FROM `video_table`");
            this.K();
        } finally {
            this.k();
            // The cursor is closed at once because only the statement's effect is needed.
            _db.X0("PRAGMA wal_checkpoint(FULL)").close();
            if(!_db.J1()) {
                _db.O("VACUUM");
            }

        }

    }

    @Override
    public Map<Class<?>, List<Class<?>>> s() {
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // VideoDao needs no type converters.
        _typeConvertersMap.put(VideoDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public VideoDao videoDao() {
        // Lazy, double-checked creation locked on this. The volatile field lets the unlocked read
        // see a complete VideoDaoImpl.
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
