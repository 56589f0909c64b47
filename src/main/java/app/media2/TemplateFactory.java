/*
 * Builds a fixed catalogue of video templates and six solid background colors. Each scene builder
 * returns a new list of SceneLayouts entries chosen by type code. createTemplates puts one
 * builder's list into each TemplateModel, together with a video asset name, a folder prefix, a
 * music title and path, and further numeric and boolean settings. Background models are made by
 * splitting each hex color into four channel values between 0 and 1.
 */
package app.media2;

import android.content.Context;
import android.graphics.Color;

import com.dallavan.vmaker21.model.BackgroundModel;
import com.dallavan.vmaker21.model.SceneMode;
import com.dallavan.vmaker21.model.TemplateModel;
import com.bstech.slideshow.videomaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static builders and caches nothing, so every call builds new lists.
 */
public class TemplateFactory {

    /**
     * Six-digit strings carry no alpha, so Color.parseColor makes each of these colors fully
     * opaque.
     */
    public static final String[] BACKGROUND_COLORS = {
            "#ffffff", "#FFC107", "#4CAF50", "#03A9F4", "#673AB7", "#F44336"
    };

    /**
     * Returns models in array order; a string that fails to parse is logged and skipped, so the
     * list can be shorter than the array.
     */
    public static List<BackgroundModel> buildBackgroundModels() {
        List<BackgroundModel> backgrounds = new ArrayList<>();
        for (String hex : BACKGROUND_COLORS) {
            try {
                int color = Color.parseColor(hex);
                // Channels are pulled from the packed ARGB int and passed as red, green, blue,
                // then alpha: #FFC107 parses to 0xFFFFC107, giving 1.0, 193/255 ≈ 0.757, 7/255 ≈
                // 0.027 and alpha 1.0.
                backgrounds.add(new BackgroundModel(
                        BackgroundModel.BackgroundType.BG_COLOR.value,
                        ((color >> 16) & 0xFF) / 255f,
                        ((color >> 8) & 0xFF) / 255f,
                        (color & 0xFF) / 255f,
                        ((color >> 24) & 0xFF) / 255f,
                        hex
                ));
            } catch (Exception e) {
                // Only the failing entry is dropped; later colors are still parsed.
                e.printStackTrace();
            }
        }
        return backgrounds;
    }

    /**
     * Rebuilds the whole list on each call and clamps only from above: any index of 6 or more,
     * e.g. 9, returns the first model, the white one.
     */
    public static BackgroundModel getBackground(int index) {
        List<BackgroundModel> bgs = buildBackgroundModels();
        if (index >= bgs.size()) index = 0;
        return bgs.get(index);
    }

    /**
     * Seven scenes, used only by the Christmas Eve template; type codes go unchanged to
     * SceneLayouts.getSceneByType.
     */
    public static List<SceneMode> createBirthdayScenesChristmasEve() {
        List<SceneMode> scenes = new ArrayList<>();
        scenes.add(SceneLayouts.getSceneByType(1));
        scenes.add(SceneLayouts.getSceneByType(6));
        scenes.add(SceneLayouts.getSceneByType(3));
        scenes.add(SceneLayouts.getSceneByType(6));
        scenes.add(SceneLayouts.getSceneByType(2));
        scenes.add(SceneLayouts.getSceneByType(2));
        scenes.add(SceneLayouts.getSceneByType(1));
        return scenes;
    }

    /**
     * Eight scenes for Old movies; types 4 and 5 appear only here, in createVintageMoviesScenes
     * and in createWeddingDayScenes.
     */
    public static List<SceneMode> createOldMoviesScenes() {
        List<SceneMode> scenes = new ArrayList<>();
        scenes.add(SceneLayouts.getSceneByType(1));
        scenes.add(SceneLayouts.getSceneByType(2));
        scenes.add(SceneLayouts.getSceneByType(6));
        scenes.add(SceneLayouts.getSceneByType(4));
        scenes.add(SceneLayouts.getSceneByType(6));
        scenes.add(SceneLayouts.getSceneByType(1));
        scenes.add(SceneLayouts.getSceneByType(5));
        scenes.add(SceneLayouts.getSceneByType(1));
        return scenes;
    }

    /**
     * Nine scenes for Love heart; its first eight types match createFlutteringHeartScenes and only
     * the last entry differs.
     */
    public static List<SceneMode> createLoveHeartScenes() {
        List<SceneMode> scenes = new ArrayList<>();
        scenes.add(SceneLayouts.getSceneByType(1));
        scenes.add(SceneLayouts.getSceneByType(6));
        scenes.add(SceneLayouts.getSceneByType(3));
        scenes.add(SceneLayouts.getSceneByType(3));
        scenes.add(SceneLayouts.getSceneByType(6));
        scenes.add(SceneLayouts.getSceneByType(1));
        scenes.add(SceneLayouts.getSceneByType(2));
        scenes.add(SceneLayouts.getSceneByType(2));
        scenes.add(SceneLayouts.getSceneByType(1));
        return scenes;
    }

    /**
     * Nine scenes for Heart beat, starting and ending with type 1.
     */
    public static List<SceneMode> createHeartBeatScenes() {
        List<SceneMode> scenes = new ArrayList<>();
        scenes.add(SceneLayouts.getSceneByType(1));
        scenes.add(SceneLayouts.getSceneByType(3));
        scenes.add(SceneLayouts.getSceneByType(3));
        scenes.add(SceneLayouts.getSceneByType(1));
        scenes.add(SceneLayouts.getSceneByType(1));
        scenes.add(SceneLayouts.getSceneByType(6));
        scenes.add(SceneLayouts.getSceneByType(2));
        scenes.add(SceneLayouts.getSceneByType(2));
        scenes.add(SceneLayouts.getSceneByType(1));
        return scenes;
    }

    /**
     * Ten scenes, all of type 1; both Golden Heart and Blue Dandelion call it, and each call
     * builds its own list.
     */
    public static List<SceneMode> createGoldenHeartScenes() {
        List<SceneMode> scenes = new ArrayList<>();
        for (int i =0; i<10;i++){
            scenes.add(SceneLayouts.getSceneByType(1));
        }
        return scenes;
    }

    /**
     * Eight scenes for Merry Christmas.
     */
    public static List<SceneMode> createMerryChristmasScenes() {
        List<SceneMode> scenes = new ArrayList<>();
        scenes.add(SceneLayouts.getSceneByType(1));
        scenes.add(SceneLayouts.getSceneByType(2));
        scenes.add(SceneLayouts.getSceneByType(6));
        scenes.add(SceneLayouts.getSceneByType(1));
        scenes.add(SceneLayouts.getSceneByType(1));
        scenes.add(SceneLayouts.getSceneByType(3));
        scenes.add(SceneLayouts.getSceneByType(2));
        scenes.add(SceneLayouts.getSceneByType(1));
        return scenes;
    }

    /**
     * Seven scenes for Birthday Balloons; they match createBirthdayScenesChristmasEve except that
     * the fourth and sixth entries swap types 6 and 2.
     */
    public static List<SceneMode> createBirthdayBalloonsScenes() {
        List<SceneMode> scenes = new ArrayList<>();
        scenes.add(SceneLayouts.getSceneByType(1));
        scenes.add(SceneLayouts.getSceneByType(6));
        scenes.add(SceneLayouts.getSceneByType(3));
        scenes.add(SceneLayouts.getSceneByType(2));
        scenes.add(SceneLayouts.getSceneByType(2));
        scenes.add(SceneLayouts.getSceneByType(6));
        scenes.add(SceneLayouts.getSceneByType(1));
        return scenes;
    }

    /**
     * Eight scenes for Funny Birthday.
     */
    public static List<SceneMode> createFunnyBirthdayScenes() {
        List<SceneMode> scenes = new ArrayList<>();
        scenes.add(SceneLayouts.getSceneByType(1));
        scenes.add(SceneLayouts.getSceneByType(3));
        scenes.add(SceneLayouts.getSceneByType(6));
        scenes.add(SceneLayouts.getSceneByType(1));
        scenes.add(SceneLayouts.getSceneByType(6));
        scenes.add(SceneLayouts.getSceneByType(2));
        scenes.add(SceneLayouts.getSceneByType(3));
        scenes.add(SceneLayouts.getSceneByType(1));
        return scenes;
    }

    /**
     * Twelve scenes of type 1, the same content that createHolidayGiftScenes builds.
     */
    public static List<SceneMode> createBrilliantFlowersScenes() {
        List<SceneMode> scenes = new ArrayList<>();
        for (int i =0; i<12;i++){
            scenes.add(SceneLayouts.getSceneByType(1));
        }
        return scenes;
    }

    public static List<SceneMode> createHolidayGiftScenes() {
        List<SceneMode> scenes = new ArrayList<>();
        for (int i =0; i<12;i++){
            scenes.add(SceneLayouts.getSceneByType(1));
        }
        return scenes;
    }

    /**
     * Nine scenes for Fluttering Heart, ending on type 6.
     */
    public static List<SceneMode> createFlutteringHeartScenes() {
        List<SceneMode> scenes = new ArrayList<>();
        scenes.add(SceneLayouts.getSceneByType(1));
        scenes.add(SceneLayouts.getSceneByType(6));
        scenes.add(SceneLayouts.getSceneByType(3));
        scenes.add(SceneLayouts.getSceneByType(3));
        scenes.add(SceneLayouts.getSceneByType(6));
        scenes.add(SceneLayouts.getSceneByType(1));
        scenes.add(SceneLayouts.getSceneByType(2));
        scenes.add(SceneLayouts.getSceneByType(2));
        scenes.add(SceneLayouts.getSceneByType(6));
        return scenes;
    }

    /**
     * Seven scenes for Vintage Movies.
     */
    public static List<SceneMode> createVintageMoviesScenes() {
        List<SceneMode> scenes = new ArrayList<>();
        scenes.add(SceneLayouts.getSceneByType(1));
        scenes.add(SceneLayouts.getSceneByType(2));
        scenes.add(SceneLayouts.getSceneByType(4));
        scenes.add(SceneLayouts.getSceneByType(5));
        scenes.add(SceneLayouts.getSceneByType(6));
        scenes.add(SceneLayouts.getSceneByType(2));
        scenes.add(SceneLayouts.getSceneByType(1));
        return scenes;
    }

    /**
     * Seven scenes for Happy wedding day, with type 6 used twice.
     */
    public static List<SceneMode> createWeddingDayScenes() {
        List<SceneMode> scenes = new ArrayList<>();
        scenes.add(SceneLayouts.getSceneByType(1));
        scenes.add(SceneLayouts.getSceneByType(6));
        scenes.add(SceneLayouts.getSceneByType(5));
        scenes.add(SceneLayouts.getSceneByType(6));
        scenes.add(SceneLayouts.getSceneByType(4));
        scenes.add(SceneLayouts.getSceneByType(2));
        scenes.add(SceneLayouts.getSceneByType(1));
        return scenes;
    }

    /**
     * Returns fourteen templates in the order they are added. Each template gets a scene list
     * built by its own builder call, so the list objects are never shared between templates.
     */
    public static List<TemplateModel> createTemplates(Context context) {
        List<TemplateModel> models = new ArrayList<>();

        // The three track paths are built from the internal files directory and are not checked
        // here; templates that use none of them take StorageUtils' default title and path.
        String musicTrip = StorageUtils.getInternalFilesDir(context) + File.separator + "happy_background_atmospheric_story.mp3";
        String musicHappy = StorageUtils.getInternalFilesDir(context) + File.separator + "this_happy_ukulele.mp3";
        String musicWildLove = StorageUtils.getInternalFilesDir(context) + File.separator + "wild_love.mp3";

        // Only the first three templates pass false as the last argument; all the rest pass true.
        models.add(new TemplateModel(context, 1, "Christmas Eve", context.getString(R.string.photo_slideshow), "0. Christmas Eve.mov", "", 16, createBirthdayScenesChristmasEve(), StorageUtils.getDefaultMusicTitle(context), StorageUtils.getDefaultAudioPath(context),2, false));
        // Each custom track is paired with its title resource: musicTrip with
        // Happybackgroundatmosphericstory, musicHappy with Thishappyukulele and musicWildLove with
        // Wildlove.
        models.add(new TemplateModel(context, 1, "Merry Christmas", context.getString(R.string.preserve_christmas), "0. Merry Christmas.mov", "", 14, createMerryChristmasScenes(), context.getString(R.string.Happybackgroundatmosphericstory), musicTrip, 3, false));
        models.add(new TemplateModel(context, 1, "Birthday Balloons", context.getString(R.string.celebrate_a_wonderfull), "1. Birthday Balloons.mov", "", 16, createBirthdayBalloonsScenes(), StorageUtils.getDefaultMusicTitle(context), StorageUtils.getDefaultAudioPath(context), 1, false));
        models.add(new TemplateModel(context, 1, "Funny Birthday", context.getString(R.string.the_most_memorable), "1. Funny Birthday.mov", "", 17, createFunnyBirthdayScenes(), context.getString(R.string.Thishappyukulele), musicHappy, 4, true));
        // Brilliant Flowers and Holiday Gift both get twelve scenes of type 1.
        models.add(new TemplateModel(context, 1, "Brilliant Flowers", context.getString(R.string.dedicated_to_beau), "3. Brilliant Flowers.mov", "", 12, createBrilliantFlowersScenes(), StorageUtils.getDefaultMusicTitle(context), StorageUtils.getDefaultAudioPath(context), 5, true));
        models.add(new TemplateModel(context, 1, "Holiday Gift", context.getString(R.string.great_gift), "4. Happy New Year.mov", "", 12, createHolidayGiftScenes(), context.getString(R.string.Happybackgroundatmosphericstory), musicTrip, 3, true));
        models.add(new TemplateModel(context, 1, "Fluttering Heart", context.getString(R.string.heart_love_will), "5. Fluttering Heart.mov", "", 22, createFlutteringHeartScenes(), context.getString(R.string.Wildlove), musicWildLove, 4, true));
        models.add(new TemplateModel(context, 1, "Vintage Movies", context.getString(R.string.classic_movie), "6. Vintage.mov", "", 16, createVintageMoviesScenes(), context.getString(R.string.Thishappyukulele), musicHappy, 0, true));
        // From here on the asset names follow the light pattern and the folder argument is light/
        // instead of an empty string.
        models.add(new TemplateModel(context, 1, "Happy wedding day", context.getString(R.string.save_the_moment), "light4.mov", "light/", 18, createWeddingDayScenes(), context.getString(R.string.Happybackgroundatmosphericstory), musicTrip, 1, true));
        models.add(new TemplateModel(context, 1, "Old movies", context.getString(R.string.show_photo), "light12.mov", "light/", 19, createOldMoviesScenes(), context.getString(R.string.Thishappyukulele), musicHappy, 2, true));
        models.add(new TemplateModel(context, 1, "Love heart", context.getString(R.string.funny_heart), "light17.mov", "light/", 19, createLoveHeartScenes(), context.getString(R.string.Wildlove), musicWildLove, 1, true));
        models.add(new TemplateModel(context, 1, "Heart beat", context.getString(R.string.love_flutter), "light18.mov", "light/", 20, createHeartBeatScenes(), context.getString(R.string.Wildlove), musicWildLove, 4, true));
        models.add(new TemplateModel(context, 1, "Golden Heart", context.getString(R.string.bringing_back), "light19.mov", "light/", 10, createGoldenHeartScenes(), StorageUtils.getDefaultMusicTitle(context), StorageUtils.getDefaultAudioPath(context), 5, true));
        // Blue Dandelion reuses the Golden Heart scene builder, calling it again to get a separate
        // ten-scene list.
        models.add(new TemplateModel(context, 1, "Blue Dandelion", context.getString(R.string.blue_dandelion), "light20.mov", "light/", 10, createGoldenHeartScenes(), StorageUtils.getDefaultMusicTitle(context), StorageUtils.getDefaultAudioPath(context), 4, true));

        return models;
    }

}
