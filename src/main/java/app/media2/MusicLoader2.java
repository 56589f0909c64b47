/*
 * Loads the music catalogue as a Callable. call fetches the remote catalogue through MusicInfoTask
 * into a cache file and reads it, falling back to the bundled music_info.json asset when that read
 * throws. It then parses the JSON with Gson into MusicModel items that carry local download paths
 * and sequential ids.
 */
package app.media2;

import android.content.Context;
import android.text.TextUtils;

import com.dallavan.vmaker21.model.MusicModel;
import com.dallavan.vmaker21.model.MusicOnlineModel;
import com.dallavan.vmaker21.model.MusicOnlineModelRoot;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MusicLoader2 implements Callable<List<MusicModel>> {
    public final Context context;
    public final Gson gson = new Gson();

    public MusicLoader2(Context context) {
        this.context = context;
    }

    @Override
    public List<MusicModel> call() throws Exception {
        String result;
        try {
            result = fetchMusicJson(MusicInfoTask.DATA_URL);
        } catch (Exception e) {
            // fall back to the bundled music info
            result = getLocalMusicInfoPath();
        }
        // The list starts with whatever appendLocal adds, and the parsed tracks follow. Only an
        // exception switches to the asset, so a cache file read as empty gives an empty parse
        // result. A Gson syntax error from parseMusicJson propagates out of call.
        final List<MusicModel> musics = new ArrayList<>();
        appendLocal(musics);
        final List<MusicModel> res = parseMusicJson(result);
        musics.addAll(res);
        return musics;
    }
    public final void appendLocal(final List<MusicModel> musicList) {
    }
    public List<MusicModel> parseMusicJson(final String s) {
        final List<MusicModel> musics = new ArrayList<>();
        if (TextUtils.isEmpty(s)) {
            return musics;
        }
        final MusicOnlineModelRoot musicOnlineModelRoot = gson.fromJson(s, MusicOnlineModelRoot.class);
        // sortByPriority runs before the loop, so the ids given below follow the list order it
        // leaves.
        musicOnlineModelRoot.sortByPriority();
        for (MusicOnlineModel musicOnlineModel : musicOnlineModelRoot.list) {
            try {
                final MusicModel musicModel = new MusicModel(musicOnlineModel.name,
                        musicOnlineModel.localized,
                        musicOnlineModel.title,
                        musicOnlineModel.thumbnail,
                        musicOnlineModel.vip,
                        musicOnlineModel.duration);
                // Spaces are stripped from the track name to form the file name, and no separator
                // is inserted after the directory string. "Happy Day" gives the music dir followed
                // by HappyDay, with the partial download at the music dir followed by
                // temp_HappyDay. A null name throws here, and the catch drops that track without
                // using an id.
                String replace = musicOnlineModel.name.replace(" ", "");
                musicModel.pathFileTemp = StorageUtils.getMusicDownloadDir(context) + "temp_" + replace;
                musicModel.path = StorageUtils.getMusicDownloadDir(context) + replace;
                // Ids 1, 2, ... in list order: applyMusic takes a track with id 0 for no music.
                musicModel.setId(musics.size() + 1);
                musics.add(musicModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return musics;
    }
    public final String getLocalMusicInfoPath() {
        return StorageUtils.readAssetAsString(context, "music_info.json");
    }
    public String fetchMusicJson(String url) throws Exception {
        // MusicInfoTask downloads url into the cache file when the cache is missing or older than
        // three days; a failed download keeps the old file. Then the cache file named by
        // MusicInfoTask.CACHE_FILE_NAME is read.
        try {
            new MusicInfoTask(context).call();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return StorageUtils.readFileAsString(context, MusicInfoTask.CACHE_FILE_NAME);
    }
}
