package app.videodb;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import o3.a3_2;
import o3.t2_2;
import o3.u0_2;
import o3.v0_2;
import o3.w2_2;
import r3.b_2;
import r3.c_2;
import t3.j_2;

/**
 * Every write method keeps one order: d(), then the statement, then e(); the statement runs inside
 * try, K() only after it succeeds, and k() in finally so it runs even when the statement throws.
 */
public final class VideoDaoImpl implements VideoDao {
    public final t2_2 database;

    public final v0_2<VideoEntity> insertionAdapter;

    public final u0_2<VideoEntity> deletionAdapter;

    public final u0_2<VideoRename> updateAdapter;

    public final a3_2 deleteAllStatement;

    public final a3_2 deleteByPathStatement;

    public VideoDaoImpl(final t2_2 __db) {
        this.database = __db;
        this.insertionAdapter = new v0_2<VideoEntity>(__db) {
            @Override
            public String d() {
                // Placeholders follow this column list, not the field order: date_modified is 4
                // and thumbnail is 5. Binding indices in g() must match it.
                return "INSERT OR ABORT INTO `video_table` (`id`,`video_name`,`video_path`,`date_modified`,`thumbnail`,`duration`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void g(final j_2 statement,
                    final VideoEntity entity) {
                // A null id binds NULL; entities built with the four-argument constructor always
                // take this branch.
                if (entity.getId() == null) {
                    statement.A1(1);
                } else {
                    statement.D0(1, entity.getId());
                }
                if (entity.getName() == null) {
                    statement.A1(2);
                } else {
                    statement.P(2, entity.getName());
                }
                if (entity.getPath() == null) {
                    statement.A1(3);
                } else {
                    statement.P(3, entity.getPath());
                }
                if (entity.getDateModified() == null) {
                    statement.A1(4);
                } else {
                    statement.D0(4, entity.getDateModified());
                }
                if (entity.getThumbnail() == null) {
                    statement.A1(5);
                } else {
                    statement.P(5, entity.getThumbnail());
                }
                if (entity.getDuration() == null) {
                    statement.A1(6);
                } else {
                    statement.D0(6, entity.getDuration());
                }
            }
        };
        this.deletionAdapter = new u0_2<VideoEntity>(__db) {
            @Override
            public String d() {
                // A null id binds NULL, and "id = NULL" is never true in SQL, so such an entity
                // deletes nothing.
                return "DELETE FROM `video_table` WHERE `id` = ?";
            }

            @Override
            public void g(final j_2 statement,
                    final VideoEntity entity) {
                if (entity.getId() == null) {
                    statement.A1(1);
                } else {
                    statement.D0(1, entity.getId());
                }
            }
        };
        this.updateAdapter = new u0_2<VideoRename>(__db) {
            @Override
            public String d() {
                // The same id goes to the SET clause and the WHERE clause, so the row keeps its id
                // and only name and path change.
                return "UPDATE OR ABORT `video_table` SET `id` = ?,`video_name` = ?,`video_path` = ? WHERE `id` = ?";
            }

            @Override
            public void g(final j_2 statement,
                    final VideoRename entity) {
                if (entity.id == null) {
                    statement.A1(1);
                } else {
                    statement.D0(1, entity.id);
                }
                if (entity.newName == null) {
                    statement.A1(2);
                } else {
                    statement.P(2, entity.newName);
                }
                if (entity.newPath == null) {
                    statement.A1(3);
                } else {
                    statement.P(3, entity.newPath);
                }
                // Index 4 is the WHERE id and repeats index 1.
                if (entity.id == null) {
                    statement.A1(4);
                } else {
                    statement.D0(4, entity.id);
                }
            }
        };
        this.deleteAllStatement = new a3_2(__db) {
            @Override
            public String d() {
                // Must stay identical to the query declared on VideoDao.deleteAll.
                final String _query = "DELETE FROM video_table";
                return _query;
            }
        };
        this.deleteByPathStatement = new a3_2(__db) {
            @Override
            public String d() {
                final String _query = "DELETE FROM video_table WHERE video_path = ?";
                return _query;
            }
        };
    }

    @Override
    public void deleteAll() {
        this.database.d();
        final j_2 _stmt = this.deleteAllStatement.a();
        this.database.e();
        try {
            _stmt.W();
            this.database.K();
        } finally {
            this.database.k();
            // Hands the statement back in finally so it can be reused on the next call, even when
            // execution throws.
            this.deleteAllStatement.f(_stmt);
        }
    }

    @Override
    public LiveData<List<VideoEntity>> getAll() {
        // Must match the query on VideoDao.getAll; rows with a null date_modified sort last under
        // DESC.
        final String _sql = "SELECT * FROM video_table ORDER BY date_modified DESC";
        final w2_2 _statement = w2_2.g(_sql, 0);
        // The array names the only table this query reads.
        return this.database.o().f(new String[]{
                "video_table"
        }, false, new Callable<List<VideoEntity>>() {
            @Override
            public List<VideoEntity> call() throws Exception {
                // Runs on every evaluation of the callable, so it yields a fresh list each time.
                final Cursor _cursor = c_2.f(VideoDaoImpl.this.database, _statement, false, null);
                try {
                    // Columns are found by name, so the mapping does not depend on the column
                    // order SELECT * returns.
                    final int _cursorIndexOfId = b_2.e(_cursor, "id");
                    final int _cursorIndexOfName = b_2.e(_cursor, "video_name");
                    final int _cursorIndexOfPath = b_2.e(_cursor, "video_path");
                    final int _cursorIndexOfDateModified = b_2.e(_cursor, "date_modified");
                    final int _cursorIndexOfThumbnail = b_2.e(_cursor, "thumbnail");
                    final int _cursorIndexOfDuration = b_2.e(_cursor, "duration");
                    // Sized to the row count; an empty table gives an empty list, never null.
                    final List<VideoEntity> _result = new ArrayList<VideoEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final VideoEntity _item;
                        _item = new VideoEntity();
                        final Integer _tmpId;
                        // isNull is checked first so a NULL column stays null instead of becoming
                        // 0.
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
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                // _statement is shared by every run of call(), so it is released here rather than
                // after each query.
                _statement.release();
            }
        });
    }

    @Override
    public int getIdByPath(final String videoPath) {
        final String _sql = "SELECT id FROM video_table WHERE video_path = ?";
        final w2_2 _statement = w2_2.g(_sql, 1);
        if (videoPath == null) {
            _statement.A1(1);
        } else {
            _statement.P(1, videoPath);
        }
        this.database.d();
        final Cursor _cursor = c_2.f(this.database, _statement, false, null);
        try {
            final int _result;
            // Only the first row is read; if several rows share a path, which id comes back is
            // unspecified without ORDER BY. No row gives 0.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            // This statement is built per call, so it is released here, unlike the one in getAll.
            _statement.release();
        }
    }

    @Override
    public void delete(final VideoEntity video) {
        this.database.d();
        this.database.e();
        try {
            this.deletionAdapter.h(video);
            this.database.K();
        } finally {
            this.database.k();
        }
    }

    @Override
    public void update(final VideoRename... renames) {
        this.database.d();
        this.database.e();
        try {
            this.updateAdapter.j(renames);
            this.database.K();
        } finally {
            this.database.k();
        }
    }

    @Override
    public void deleteByPath(final String videoPath) {
        this.database.d();
        final j_2 _stmt = this.deleteByPathStatement.a();
        // A null path binds NULL and matches no row.
        if (videoPath == null) {
            _stmt.A1(1);
        } else {
            _stmt.P(1, videoPath);
        }
        this.database.e();
        try {
            _stmt.W();
            this.database.K();
        } finally {
            this.database.k();
            this.deleteByPathStatement.f(_stmt);
        }
    }

    @Override
    public void insert(final VideoEntity... videos) {
        this.database.d();
        this.database.e();
        try {
            this.insertionAdapter.j(videos);
            this.database.K();
        } finally {
            this.database.k();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        // Every column maps directly to Integer, Long or String.
        return Collections.emptyList();
    }
}
