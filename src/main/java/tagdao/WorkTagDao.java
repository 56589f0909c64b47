/*
 * Stores and queries WorkTag rows, each linking a tag to a work_spec_id, through the database
 * object given to the constructor. insert uses an adapter built once in the constructor. getTags
 * and getWorkSpecIds each bind one parameter, read a Cursor and collect its first column.
 */
package tagdao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import o3.t2_2;
import o3.v0_2;
import o3.w2_2;

public final class WorkTagDao implements WorkTagRepository {
    public final t2_2 __db;
    public final v0_2<WorkTag> __insertAdapterOfWorkTag;

    public WorkTagDao(t2_2 database) {
        this.__db = database;
        // INSERT OR IGNORE makes SQLite skip, without error, a row that would break a uniqueness
        // constraint.
        this.__insertAdapterOfWorkTag = new v0_2<WorkTag>(database) {
            @Override
            public String d() {
                return "INSERT OR IGNORE INTO `WorkTag` (`tag`,`work_spec_id`) VALUES (?,?)";
            }

            @Override
            public void g(t3.j_2 statement, WorkTag workTag) {
                String tag = workTag.tag;
                if (tag == null) {
                    statement.A1(1);
                } else {
                    statement.P(1, tag);
                }
                String workSpecId = workTag.workSpecId;
                if (workSpecId == null) {
                    statement.A1(2);
                } else {
                    statement.P(2, workSpecId);
                }
            }
        };
    }

    @Override
    public void insert(WorkTag workTag) {
        this.__db.d();
        this.__db.e();
        // K runs only when i returns normally; k in finally runs either way.
        try {
            this.__insertAdapterOfWorkTag.i(workTag);
            this.__db.K();
        } finally {
            this.__db.k();
        }
    }

    @Override
    public List<String> getTags(String workSpecId) {
        // DISTINCT lists each tag once; a null id never matches, since SQL = is never true against
        // NULL.
        w2_2 query = w2_2.g("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1);
        if (workSpecId == null) {
            query.A1(1);
        } else {
            query.P(1, workSpecId);
        }
        this.__db.d();
        Cursor cursor = r3.c_2.f(this.__db, query, false, null);
        try {
            ArrayList<String> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
            return arrayList;
        } finally {
            // Both are released in finally, even when reading a row throws.
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<String> getWorkSpecIds(String tag) {
        w2_2 query = w2_2.g("SELECT work_spec_id FROM worktag WHERE tag=?", 1);
        if (tag == null) {
            query.A1(1);
        } else {
            query.P(1, tag);
        }
        this.__db.d();
        Cursor cursor = r3.c_2.f(this.__db, query, false, null);
        try {
            ArrayList<String> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * No converters are needed, so the list is empty.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
