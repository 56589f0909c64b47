/*
 * Builds slideshow scenes, each a grid layout that holds 1 to 4 media items, and fills them with
 * the selected gallery items. defaultScenes and simpleScenes return fresh template lists.
 * buildScenes draws templates at random until the selection is used up; buildScenesByType repeats
 * one template and wraps around the selection. Each built scene lasts gridX times gridY plus 2,
 * split evenly among its items, and each item gets a path, a transition index and its scene's grid
 * and index.
 */
package app.media2;

import com.dallavan.vmaker21.model.GalleryModel;
import com.dallavan.vmaker21.model.MediaModel;
import com.dallavan.vmaker21.model.SceneMode;
import com.bstech.slideshow.videomaker.R;

import dw.nativemedia.DWNativeMediaMuxer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SceneLayouts {

    /**
     * TYPE_1X1 to TYPE_2X2 match the cases of buildScenesByType and getSceneByType; TYPE_AUTO and
     * TYPE_SIMPLE select the template list and transition source in buildScenes.
     */
    public static final int TYPE_AUTO = 0;
    public static final int TYPE_SIMPLE = 7;
    public static final int TYPE_1X1 = 1;
    public static final int TYPE_1X2 = 2;
    public static final int TYPE_2X1 = 3;
    public static final int TYPE_1X3 = 4;
    public static final int TYPE_3X1 = 5;
    public static final int TYPE_2X2 = 6;

    public static final String TAG = "o0";
    /**
     * Transition indexes drawn from at random for TYPE_SIMPLE in buildScenes.
     */
    public static int[] TRANSITION_INDEXES = new int[]{
                    0x02, 0x05, 0x06, 0x08,
                    0x0A, 0x0B, 0x10, 0x14,
                    0x19, 0x1A, 0x1B, 0x1C,
                    0x1D, 0x25};

    /**
     * Six templates with 1, 2, 2, 3, 3 and 4 slots. Each call makes new MediaModel objects.
     */
    public static List<SceneMode> defaultScenes() {
        Random r = new Random();
        List<SceneMode> scenes = new ArrayList<>();

        List<MediaModel> medias1x1 = new ArrayList<>();
        medias1x1.add(new MediaModel("", 1, 1));
        scenes.add(new SceneMode(1, 1, "1 x 1", 1, "scene/scene_1.xml", medias1x1, "", R.drawable.ic_style_11));

        List<MediaModel> medias1x2 = new ArrayList<>();
        medias1x2.add(new MediaModel("", 1, 2));
        medias1x2.add(new MediaModel("", 1, 2));
        scenes.add(new SceneMode(2, 1, "1 x 2", 2, "scene/scene_2.xml", medias1x2, "", R.drawable.ic_style_12));

        List<MediaModel> medias2x1 = new ArrayList<>();
        medias2x1.add(new MediaModel("", 2, 1));
        medias2x1.add(new MediaModel("", 2, 1));
        scenes.add(new SceneMode(1, 2, "2 x 1", 2, "scene/scene_4.xml", medias2x1, "", R.drawable.ic_style_21));

        List<MediaModel> medias1x3 = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            medias1x3.add(new MediaModel("", 1, 3));
        }
        scenes.add(new SceneMode(3, 1, "1 x 3", 3, "scene/scene_3.xml", medias1x3, "", R.drawable.ic_style_13));

        List<MediaModel> medias3x1 = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            medias3x1.add(new MediaModel("", 3, 1));
        }
        scenes.add(new SceneMode(1, 3, "3 x 1", 3, "scene/scene_6.xml", medias3x1, "", R.drawable.ic_style_31));

        List<MediaModel> medias2x2 = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            medias2x2.add(new MediaModel("", 2, 2));
        }
        scenes.add(new SceneMode(2, 2, "2 x 2", 4, "scene/scene_5.xml", medias2x2, "", R.drawable.ic_style_22));

        return scenes;
    }

    /**
     * The same templates without the two three-slot layouts.
     */
    public static List<SceneMode> simpleScenes() {
        Random r = new Random();
        List<SceneMode> scenes = new ArrayList<>();

        List<MediaModel> medias1x1 = new ArrayList<>();
        medias1x1.add(new MediaModel("", 1, 1));
        scenes.add(new SceneMode(1, 1, "1 x 1", 1, "scene/scene_1.xml", medias1x1, "", R.drawable.ic_style_11));

        List<MediaModel> medias1x2 = new ArrayList<>();
        medias1x2.add(new MediaModel("", 1, 2));
        medias1x2.add(new MediaModel("", 1, 2));
        scenes.add(new SceneMode(2, 1, "1 x 2", 2, "scene/scene_2.xml", medias1x2, "", R.drawable.ic_style_12));

        List<MediaModel> medias2x1 = new ArrayList<>();
        medias2x1.add(new MediaModel("", 2, 1));
        medias2x1.add(new MediaModel("", 2, 1));
        scenes.add(new SceneMode(1, 2, "2 x 1", 2, "scene/scene_4.xml", medias2x1, "", R.drawable.ic_style_21));

        List<MediaModel> medias2x2 = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            medias2x2.add(new MediaModel("", 2, 2));
        }
        scenes.add(new SceneMode(2, 2, "2 x 2", 4, "scene/scene_5.xml", medias2x2, "", R.drawable.ic_style_22));

        return scenes;
    }

    // Picks random layouts until they hold all selected items, then assigns items and transitions.
    public static List<SceneMode> buildScenes(List<GalleryModel> mediaSelected, int styleType) {
        int size = mediaSelected.size();
        List<SceneMode> scenes = defaultScenes();

        // Any style other than TYPE_SIMPLE uses the full default list.
        switch (styleType) {
            case TYPE_SIMPLE:
                scenes = simpleScenes();
        }

        int totalFrame = 0;
        List<SceneMode> newScenes = new ArrayList<>();
        int countIndex = 0;
        // Picks a template only if it still fits. For 5 items: 2 x 2 gives 4, a two-slot layout is
        // rejected because 6 exceeds 5, then 1 x 1 reaches 5. Both lists contain the one-slot
        // layout, so any count can be filled. An empty selection gives an empty list.
        while (totalFrame < size) {
            int index = new Random().nextInt(scenes.size());

            SceneMode scene = scenes.get(index);

            // The media list comes from a newly built template list at the same index, since both
            // lists are built in the same order. This way a template picked twice does not share
            // MediaModel objects, and later paths do not overwrite earlier ones.
            SceneMode backup = new SceneMode(scene.getGridY(), scene.getGridX(), scene.getName(), scene.getCountPhotos(),
                    scene.getPathFrame(), (styleType == TYPE_SIMPLE ? simpleScenes() : defaultScenes()).get(index).getMediaModels(),
                    scene.getPathThumbnail(), scene.getResIcon());

            if (backup.getCountPhotos() + totalFrame <= size) {
                totalFrame += backup.getCountPhotos();

                int gl_width = backup.getGridX();

                // Duration is cells plus 2: 3 for 1 x 1, 4 for 1 x 2, 5 for 1 x 3, 6 for 2 x 2.
                backup.setDuration((gl_width * backup.getGridY() * 1) + 2);

                backup.setSceneIndex(countIndex);
                newScenes.add(backup);
                countIndex++;
            }
        }
        int frameIndex = 0;

        for (SceneMode sceneMode : newScenes) {

            // frameIndex runs across all scenes, so items are consumed in selection order and each
            // item is used once.
            for (int j = 0; j < sceneMode.getMediaModels().size(); j++) {
                MediaModel mediaModel = sceneMode.getMediaModels().get(j);

                mediaModel.setPath(mediaSelected.get(frameIndex).getPath());
                int transIndex = 0;
                // Styles other than TYPE_AUTO and TYPE_SIMPLE keep transition index 0.
                switch (styleType) {
                    case TYPE_AUTO:
                        transIndex = DWNativeMediaMuxer.randomTransIndex(mediaModel.getGridX(), mediaModel.getGridY());
                        break;
                    case TYPE_SIMPLE:
                        int randomIndex = new Random().nextInt(TRANSITION_INDEXES.length);
                        transIndex = TRANSITION_INDEXES[randomIndex];
                        break;
                }
                mediaModel.setTransitionIndx(transIndex);
                mediaModel.setSceneIndex(sceneMode.getSceneIndex());
                // Each item takes its scene's grid dimensions, overwriting the values from the
                // template.
                mediaModel.setGridY(sceneMode.getGridY());
                mediaModel.setGridX(sceneMode.getGridX());

                // The scene's duration is split evenly: a 2 x 2 scene of 6 gives each item 1.5, so
                // item durations sum to the scene's duration.
                mediaModel.setDuration(1F * sceneMode.getDuration() / sceneMode.getMediaModels().size());

                mediaModel.setImgIndx(frameIndex);
                frameIndex++;
            }
        }
        return newScenes;
    }

    public static List<SceneMode> buildScenesByType(List<GalleryModel> mediaSelected, int type) {
        SceneMode sceneType;
        // Types outside 1 to 6 fall back to the 1 x 1 layout.
        switch (type) {
            case 1:
                sceneType = new SceneMode(1, 1, "1 x 1", 1, "scene/scene_1.xml", "", R.drawable.ic_style_11);
                break;
            case 2:
                sceneType = new SceneMode(1, 2, "1 x 2", 2, "scene/scene_2.xml", "", R.drawable.ic_style_12);
                break;
            case 3:
                sceneType = new SceneMode(2, 1, "2 x 1", 2, "scene/scene_4.xml", "", R.drawable.ic_style_21);
                break;
            case 4:
                sceneType = new SceneMode(1, 3, "1 x 3", 3, "scene/scene_3.xml", "", R.drawable.ic_style_13);
                break;
            case 5:
                sceneType = new SceneMode(3, 1, "3 x 1", 3, "scene/scene_6.xml", "", R.drawable.ic_style_31);
                break;
            case 6:
                sceneType = new SceneMode(2, 2, "2 x 2", 4, "scene/scene_5.xml", "", R.drawable.ic_style_22);
                break;
            default:
                sceneType = new SceneMode(1, 1, "1 x 1", 1, "scene/scene_1.xml", "", R.drawable.ic_style_11);
        }

        List<SceneMode> newScenes = new ArrayList<>();
        int countIndex = 0;
        int frameIndex = 0;
        // Round up to a whole number of scenes; missing slots repeat items from the start.
        int totalFrame = mediaSelected.size() % sceneType.getCountPhotos() == 0 ?
                mediaSelected.size()
                : mediaSelected.size() + (sceneType.getCountPhotos() - (mediaSelected.size() % sceneType.getCountPhotos()));

        // Each scene is a copy of the chosen template with a new media list. frameIndex modulo the
        // selection size wraps around: 5 items in a 2 x 2 type round up to 8 slots, and slots 5 to
        // 7 reuse items 0 to 2. An empty selection gives 0 slots and no scenes.
        while (frameIndex < totalFrame) {
            SceneMode backup = sceneType.copy();

            int gl_width = backup.getGridX();
            backup.setDuration((gl_width * backup.getGridY() * 1) + 2);
            List<MediaModel> medias = new ArrayList<>();
            for (int j = 0; j < backup.getCountPhotos(); j++) {
                MediaModel mediaModel = new MediaModel();
                mediaModel.setPath(mediaSelected.get(frameIndex % mediaSelected.size()).getPath());

                // Here the transition always comes from the native muxer's random pick for the
                // scene's grid, whatever the style.
                mediaModel.setTransitionIndx(DWNativeMediaMuxer.randomTransIndex(backup.getGridX(), backup.getGridY()));

                mediaModel.setSceneIndex(countIndex);
                mediaModel.setGridY(backup.getGridY());
                mediaModel.setGridX(backup.getGridX());

                mediaModel.setDuration(1F * backup.getDuration() / backup.getCountPhotos());

                mediaModel.setImgIndx(frameIndex);
                medias.add(mediaModel);
                frameIndex++;
            }
            backup.setMediaModels(medias);
            backup.setSceneIndex(countIndex);
            newScenes.add(backup);
            countIndex++;
        }
        return newScenes;
    }

    public static SceneMode getSceneByType(int type) {
        // Returns one template with its own new media list; the case numbers match the TYPE_
        // constants, and any other value gives 1 x 1.
        switch (type) {
            case 1:
                List<MediaModel> medias1x1 = new ArrayList<>();
                medias1x1.add(new MediaModel("", 1, 1));
                return new SceneMode(1, 1, "1 x 1", 1, "scene/scene_1.xml", medias1x1, "", R.drawable.ic_style_11);
            case 2:
                List<MediaModel> medias1x2 = new ArrayList<>();
                medias1x2.add(new MediaModel("", 1, 2));
                medias1x2.add(new MediaModel("", 1, 2));
                return new SceneMode(2, 1, "1 x 2", 2, "scene/scene_2.xml", medias1x2, "", R.drawable.ic_style_12);
            case 3:
                List<MediaModel> medias2x1 = new ArrayList<>();
                medias2x1.add(new MediaModel("", 2, 1));
                medias2x1.add(new MediaModel("", 2, 1));
                return new SceneMode(1, 2, "2 x 1", 2, "scene/scene_4.xml", medias2x1, "", R.drawable.ic_style_21);
            case 4:
                List<MediaModel> medias1x3 = new ArrayList<>();
                for (int i = 0; i < 3; i++) {
                    medias1x3.add(new MediaModel("", 1, 3));
                }
                return new SceneMode(3, 1, "1 x 3", 3, "scene/scene_3.xml", medias1x3, "", R.drawable.ic_style_13);
            case 5:
                List<MediaModel> medias3x1 = new ArrayList<>();
                for (int i = 0; i < 3; i++) {
                    medias3x1.add(new MediaModel("", 3, 1));
                }
                return new SceneMode(1, 3, "3 x 1", 3, "scene/scene_6.xml", medias3x1, "", R.drawable.ic_style_31);
            case 6:
                List<MediaModel> medias2x2 = new ArrayList<>();
                for (int i = 0; i < 4; i++) {
                    medias2x2.add(new MediaModel("", 2, 2));
                }
                return new SceneMode(2, 2, "2 x 2", 4, "scene/scene_5.xml", medias2x2, "", R.drawable.ic_style_22);
            default:
                List<MediaModel> medias = new ArrayList<>();
                medias.add(new MediaModel("", 1, 1));
                return new SceneMode(1, 1, "1 x 1", 1, "scene/scene_1.xml", medias, "", R.drawable.ic_style_11);
        }
    }
}
