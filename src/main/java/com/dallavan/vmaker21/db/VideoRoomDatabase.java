package com.dallavan.vmaker21.db;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import o3.l0_2;
import o3.q2_2;
import o3.t2_2;
import app.videodb.VideoDao;
import app.videodb.VideoEntity;

@l0_2(
        entities = {VideoEntity.class},
        version = 1,
        exportSchema = false
)
public abstract class VideoRoomDatabase extends t2_2
{
    public abstract VideoDao videoDao();

    // Read without the lock in getDatabase; volatile makes a fully built instance visible to other
    // threads.
    public static volatile VideoRoomDatabase instance;
    public static final int NUMBER_OF_THREADS  = 4;
    public static final ExecutorService databaseWriteExecutor = Executors.newFixedThreadPool(NUMBER_OF_THREADS);

    // Builds the database once per process under the class lock. The application context keeps the
    // singleton from holding an Activity.
    public static VideoRoomDatabase getDatabase(final Context context)
    {
        if (instance == null)
        {
            synchronized (VideoRoomDatabase.class)
            {
                if (instance == null)
                {
                    instance = (VideoRoomDatabase) q2_2.a(context.getApplicationContext(),
                                    VideoRoomDatabase.class, "video_database")
                            .e()
                            .f();
                }
            }
        }
        return instance;
    }
}
