package app.media2;

import android.content.Context;

import com.bstech.slideshow.videomaker.R;
import com.dallavan.vmaker21.MyApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.model.VideoEffect;

/**
 * The catalogue of the video editor's effects and stickers. Stickers are the images of the
 * asset folders sticker/1 to sticker/8, named 1.png, 2.png, ...; a group is shown by its first
 * image.
 */
public class EffectDataProvider {
    public static final int STICKER_GROUPS = 8;
    public static final int EFFECTS_PER_GROUP = 8;

    public static List<String> getStickerGroupNames() {
        List<String> names = new ArrayList<>();
        for (int group = 1; group <= STICKER_GROUPS; group++) {
            names.add(StorageUtils.STICKER_FOLDER + "/" + group + "/1.png");
        }
        return names;
    }

    /**
     * Asset paths of the stickers of a group, from 1 to STICKER_GROUPS, in number order.
     */
    public static List<String> getStickersForGroup(int group) {
        List<String> stickers = new ArrayList<>();
        String folder = StorageUtils.STICKER_FOLDER + "/" + group;
        try {
            String[] files = MyApplication.getInstance().getAssets().list(folder);
            for (int i = 1; files != null && i <= files.length; i++) {
                stickers.add(folder + "/" + i + ".png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stickers;
    }

    public static List<String> getGroupNames(Context context) {
        List<String> names = new ArrayList<>();
        names.add(context.getString(R.string.effect_group_glitch));
        names.add(context.getString(R.string.effect_group_color));
        return names;
    }

    /**
     * Group 1 holds effect codes 1 to 8, group 2 codes 9 to 16.
     */
    public static List<VideoEffect> getEffectsForGroup(int group) {
        List<VideoEffect> effects = new ArrayList<>();
        for (int i = 1; i <= EFFECTS_PER_GROUP; i++) {
            int code = (group - 1) * EFFECTS_PER_GROUP + i;
            effects.add(new VideoEffect(code, "Effect " + code));
        }
        return effects;
    }
}
