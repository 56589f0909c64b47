/*
 * Room database with one entity table, handed out as a single process-wide instance that is built
 * lazily under a lock on the class. The instance is built on the application context, stored under
 * the name video_database, and allows queries on the main thread. A shared fixed thread pool is
 * exposed so callers can run database work off the main thread.
 */
package com.dallavan.vmaker21.db;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import app.videodb.VideoDao;
import app.videodb.VideoEntity;

@Database(
        entities = {VideoEntity.class},
        version = 1,
        exportSchema = false
)
public abstract class VideoRoomDatabase extends RoomDatabase
{
    public abstract VideoDao videoDao();

    // Read without the lock in getInstance; volatile makes a fully built instance visible to other
    // threads.
    public static volatile VideoRoomDatabase instance;
    // Fixed size of the shared pool, so at most four database tasks run at once and the rest wait
    // in its queue.
    public static final int NUMBER_OF_THREADS  = 4;
    public static final ExecutorService databaseExecutor = Executors.newFixedThreadPool(NUMBER_OF_THREADS);

    public static VideoRoomDatabase getInstance(final Context context)
    {
        if (instance == null)
        {
            synchronized (VideoRoomDatabase.class)
            {
                if (instance == null)
                {
                    // Using the application context keeps the singleton from holding on to the
                    // Activity or Service that first asked for it.
                    instance = (VideoRoomDatabase) Room.databaseBuilder(context.getApplicationContext(),
                                    VideoRoomDatabase.class, "video_database")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }
}
