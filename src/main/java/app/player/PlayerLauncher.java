package app.player;

import android.content.Context;
import android.content.Intent;

import java.io.File;

import app.media2.MediaShareUtil;

/**
 * Opens a saved video in the device's video player: set the path (and a title), then launch.
 */
public class PlayerLauncher {
    public final Context context;
    public String videoPath;
    public String title;

    public PlayerLauncher(Context context) {
        this.context = context;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * The file goes out through the app's FileProvider, with read access granted to the player.
     */
    public void launch() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(MediaShareUtil.getFileUri(new File(videoPath), context), "video/*");
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
