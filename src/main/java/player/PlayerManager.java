package player;

import android.content.Context;
import android.net.Uri;

import com.dallavan.vmaker21.exoplayer.ExoPlayerView;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the app's ExoPlayers by the id each screen gives its player, so a screen can reach its
 * player again to set the speed, stop or release it.
 */
public class PlayerManager {
    private static PlayerManager instance;
    private final Map<Integer, ExoPlayer> players = new HashMap<>();

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    /**
     * A source for a video file, an asset (file:///android_asset/...) or an http(s) URL.
     */
    public static MediaSource buildMediaSource(Context context, Uri uri) {
        return new ProgressiveMediaSource.Factory(new DefaultDataSource.Factory(context))
                .createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * Releases any player already kept under id, then makes one that shows in view, prepared with
     * source from the given window and position.
     */
    public ExoPlayer createPlayer(int id, Context context, ExoPlayerView view, int startWindow,
                                  boolean playWhenReady, long startPosition, MediaSource source) {
        release(id);
        ExoPlayer player = new ExoPlayer.Builder(context).build();
        if (view != null) {
            view.setPlayer(player);
        }
        player.setMediaSource(source);
        player.seekTo(startWindow, startPosition);
        player.setPlayWhenReady(playWhenReady);
        player.prepare();
        players.put(id, player);
        return player;
    }

    public ExoPlayer getPlayer(int id) {
        return players.get(id);
    }

    public void setPlaybackParams(int id, float speed, float pitch) {
        ExoPlayer player = players.get(id);
        if (player != null) {
            player.setPlaybackParameters(new PlaybackParameters(speed, pitch));
        }
    }

    public void stop(int id) {
        ExoPlayer player = players.get(id);
        if (player != null) {
            player.stop();
        }
    }

    public void release(int id) {
        ExoPlayer player = players.remove(id);
        if (player != null) {
            player.release();
        }
    }

    public void clearAll() {
        for (ExoPlayer player : players.values()) {
            player.release();
        }
        players.clear();
    }
}
