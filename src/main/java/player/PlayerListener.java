package player;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

/**
 * A Player.Listener made for one player; screens override the events they need.
 */
public abstract class PlayerListener implements Player.Listener {
    public final ExoPlayer player;

    public PlayerListener(ExoPlayer player) {
        this.player = player;
    }
}
