package app.videodb;

import androidx.lifecycle.LiveData;

import java.util.List;

import o3.d1_2;
import o3.g3_2;
import o3.k0_2;
import o3.n1_2;
import o3.p0_2;

@k0_2
public interface VideoDao {
    @p0_2
    void delete(VideoEntity video);

    @n1_2("DELETE FROM video_table")
    void deleteAll();

    @n1_2("SELECT * FROM video_table ORDER BY date_modified DESC")
    LiveData<List<VideoEntity>> getAll();

    /**
     * Writes only VideoRename's id, name and path, matched by id; other columns stay unchanged.
     */
    @g3_2(entity = VideoEntity.class)
    void update(VideoRename... renames);

    @n1_2("DELETE FROM video_table WHERE video_path = :videoPath")
    void deleteByPath(String videoPath);

    /**
     * Returns int, so a path with no row gives 0 rather than null.
     */
    @n1_2("SELECT id FROM video_table WHERE video_path = :videoPath")
    int getIdByPath(String videoPath);

    @d1_2
    void insert(VideoEntity... videos);
}
