/*
 * Declares Room's access to video_table: insert, delete by entity, by path or all rows, rename
 * through VideoRename, id lookup by path, and every row newest date_modified first, as LiveData or
 * as a plain list.
 */
package app.videodb;

import androidx.lifecycle.LiveData;

import java.util.List;

import androidx.room.Insert;
import androidx.room.Update;
import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Delete;

@Dao
public interface VideoDao {
    @Delete
    void delete(VideoEntity video);

    @Query("DELETE FROM video_table")
    void deleteAll();

    @Query("SELECT * FROM video_table ORDER BY date_modified DESC")
    LiveData<List<VideoEntity>> getAll();

    /**
     * The same rows as getAll, read at once rather than through LiveData.
     */
    @Query("SELECT * FROM video_table ORDER BY date_modified DESC")
    List<VideoEntity> getAllNow();

    /**
     * Writes only the columns VideoRename holds, finding the row by its id.
     */
    @Update(entity = VideoEntity.class)
    void update(VideoRename... renames);

    @Query("DELETE FROM video_table WHERE video_path = :videoPath")
    void deleteByPath(String videoPath);

    @Query("SELECT id FROM video_table WHERE video_path = :videoPath")
    int getIdByPath(String videoPath);

    @Insert
    void insert(VideoEntity... videos);
}
