/*
 * Captures a CollageView as 150 by 150 JPEG thumbnails and applies scene frames and media to that
 * view. The static helpers handle one scene: applySceneLayout parses a frame from assets on an IO
 * thread, sets it on the view on the main thread, then loads media, and generatePreview saves a
 * single thumbnail. An instance built by create walks a scene list in a loop: applyCurrentScene
 * lays out the scene at sceneIndex, the view's load callback reaches onLoaded, and
 * generatePreviews saves the snapshot, records its path, advances sceneIndex and applies the next
 * scene. sceneIndex, outputPath and previewPaths carry state between these steps.
 */
package app.media2;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.view.View;

import com.dallavan.vmaker21.activity.EditSceneActivity;
import com.dallavan.vmaker21.custom.view.collage.view.CollageView;
import com.dallavan.vmaker21.custom.view.collage.view.svg.SVGItem;
import com.dallavan.vmaker21.model.MediaModel;
import com.dallavan.vmaker21.model.SceneMode;

import collage.SelectionCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.xmlpull.v1.XmlPullParserException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;

import svg.PathUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Acts as its own SelectionCallback: applyMediaToCollage registers this instance, so each finished
 * media load triggers the next capture through onLoaded.
 */
public class ScenePreviewGenerator implements SelectionCallback {

    /**
     * Every call to this listener comes from an observer that observes on
     * AndroidSchedulers.mainThread(), so implementations run on the main thread.
     */
    public interface PreviewListener {
        /**
         * generatePreview always passes index 0; the scene loop passes the position of the scene
         * just captured, and only for scenes from the seventh onward whose file was written.
         */
        void onPreviewSaved(String path, int index);
        /**
         * Receives the previewPaths list itself, not a copy, so paths added for later scenes also
         * appear in the list the listener holds.
         */
        void onPreviewsComplete(List<String> paths);
    }

    /**
     * Number of captured scenes at which onPreviewsComplete fires; capture goes on past it when
     * the scene list is longer.
     */
    public static final int MAX_PREVIEW_COUNT = 6;

    public CollageView collageView;
    public List<SceneMode> sceneModes;
    public Context context;
    public PreviewListener listener;

    /**
     * Position of the scene being laid out and captured; only generatePreviews advances it, after
     * the snapshot's path is recorded.
     */
    public int sceneIndex = 0;
    /**
     * Target file of the latest snapshot; saveBitmap reads this field on the IO thread, so it must
     * be assigned before each save is subscribed.
     */
    public String outputPath = "";
    /**
     * One entry per captured scene in scene order: the written file, or the scene's existing
     * thumbnail when saving failed.
     */
    public List<String> previewPaths;

    /**
     * previewPaths is only initialised here, so instances must come from this method before
     * generatePreviews adds to it; sceneIndex starts at 0.
     */
    public static ScenePreviewGenerator create(CollageView collageView, Context context, List<SceneMode> sceneModes, PreviewListener listener) {
        ScenePreviewGenerator generator = new ScenePreviewGenerator();
        generator.collageView = collageView;
        generator.sceneModes = sceneModes;
        generator.context = context;
        generator.listener = listener;
        generator.previewPaths = new ArrayList<>();
        return generator;
    }

    public static void generatePreview(Context context, CollageView collageView, SceneMode sceneMode, PreviewListener listener) {
        final String outputPath;
        final List<String> savedPaths = new ArrayList<>();
        if (collageView != null) {
            // Turning the cache off discards any earlier snapshot, so the getDrawingCache call
            // below renders the view as it looks now.
            collageView.setDrawingCacheEnabled(false);
            collageView.setDrawingCacheEnabled(true);
            Bitmap bitmap = collageView.getDrawingCache();
            // The millisecond time gives each capture its own file name unless two captures fall
            // in the same millisecond.
            outputPath = StorageUtils.getPreviewSceneFile(System.currentTimeMillis() + ".jpg", context);
            if (bitmap != null) {
                // Scaling always yields 150 by 150, stretching a non-square view; a null cache is
                // passed on unchanged and makes the save fail, which ends in onError.
                bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
            }
            final Bitmap finalBitmap = bitmap;
            Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // Runs on an IO thread; turning a false result into an exception sends every
                    // failed save to onError instead of onComplete.
                    if (!saveBitmapToFile(finalBitmap, outputPath)) {
                        throw new IOException("Preview not saved");
                    }
                    return true;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
                @Override
                public void onComplete() {
                    // The callable throws when saveBitmapToFile fails, so this only sets the
                    // thumbnail path once the file was written.
                    sceneMode.setPathThumbnail(outputPath);
                    if (listener != null) {
                        savedPaths.add(outputPath);
                        // The index is always 0 because this path handles a single scene.
                        listener.onPreviewSaved(outputPath, 0);
                    }
                }

                @Override
                public void onError(Throwable th) {
                    // Not saved: the scene keeps its thumbnail, and the listener still hears so the step goes on.
                    if (listener != null) {
                        listener.onPreviewSaved(sceneMode.getPathThumbnail(), 0);
                    }
                }

                @Override
                public void onSubscribe(Disposable disposable) {

                }

                @Override
                public void onNext(Boolean value) {

                }
            });

        }
    }

    /**
     * Writes bmp as JPEG at quality 100, syncs it and returns true; any exception, including one
     * from a null bitmap, deletes the partial file and returns false. The bitmap is recycled in
     * every case, so callers must not draw it afterwards.
     */
    public static boolean saveBitmapToFile(final Bitmap bmp, String outputPath) {
        boolean result = false;

        try (FileOutputStream fos = new FileOutputStream(outputPath)) {

            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            // sync pushes the bytes to storage before success is reported, so a reader of the path
            // sees the whole file.
            fos.getFD().sync();

            fos.close();

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            new File(outputPath).delete();
        }

        if (bmp != null) {
            bmp.recycle();
        }

        return result;
    }

    /**
     * Deletes each entry of the preview directory, returning early when the path is not a
     * directory or cannot be listed.
     */
    public static void clearPreviewCache(Context context) {
        File dir = new File(StorageUtils.getPreviewSceneDir(context));
        if (!dir.isDirectory()) {
            return;
        }
        String[] children = dir.list();
        if (children == null) {
            return;
        }
        for (int i = 0; i < children.length; i++) {
            new File(dir, children[i]).delete();
        }
    }

    /**
     * Static one-scene variant of applyCurrentScene: frame parsing runs on an IO thread and the
     * view is touched only on the main thread, and doneCallback runs when the collage reports its
     * media loaded.
     */
    public static void applySceneLayout(final CollageView collageView, final SceneMode sceneMode, final Context context, final EditSceneActivity.Callback doneCallback) {
        Observable.fromCallable(new Callable<SVGItem>() {
            @Override
            public SVGItem call() throws Exception {
                SVGItem svgItem = null;
                try {
                    // A parse failure leaves svgItem null, and RxJava 3 treats a null from
                    // fromCallable as an error, so onNext and onComplete are skipped and
                    // doneCallback never runs.
                    InputStream inputStream = context.getAssets().open(sceneMode.getPathFrame());

                    svgItem = PathUtils.parseSvg(inputStream);

                    inputStream.close();
                } catch (IOException | XmlPullParserException e) {
                    e.printStackTrace();
                }
                return svgItem;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SVGItem>() {
            @Override
            public void onNext(SVGItem value) {
                // onNext runs before onComplete, so the frame is set on the view before any media
                // is loaded into it.
                collageView.setChangedLayout(value);
                // refreshLayout is called only while the view is shown; otherwise the layout is
                // only stored.
                if (collageView.isShown()) {
                    collageView.refreshLayout();
                }
            }

            @Override
            public void onComplete() {
                ArrayList<Integer> indexes = new ArrayList<>();
                ArrayList<String> paths = new ArrayList<>();
                // Null paths are skipped but indexes keep the original positions, e.g. paths [a,
                // null, c] give indexes [0, 2] and paths [a, c].
                int size = sceneMode.getMediaModels().size();
                for (int i = 0; i < size; i++) {
                    String path = ((MediaModel) sceneMode.getMediaModels().get(i)).getPath();
                    if (path != null) {
                        indexes.add(i);
                        paths.add(path);
                    }
                }
                // 150 is passed here and in applyMediaWithCallback; applyMediaToCollage passes
                // 180.
                collageView.loadMedia(indexes, paths, 150);
                collageView.setSelectionCallback(new SelectionCallback() {
                    @Override
                    public void onLoaded() {
                        if (doneCallback != null) {
                            doneCallback.onDone();
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable th) {

            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }
        });
    }

    /**
     * Lays out sceneModes.get(sceneIndex) and loads its media, and the load returns through
     * onLoaded to continue the loop. When sceneIndex is past the list, get throws inside the
     * callable, the error goes to the empty onError, and the loop stops.
     */
    public void applyCurrentScene() {
        Observable.fromCallable(new Callable<SVGItem>() {
            @Override
            public SVGItem call() throws Exception {
                SVGItem svgItem = null;
                try {
                    svgItem = loadSvgItem(context, sceneModes.get(sceneIndex).getPathFrame());
                } catch (IOException | XmlPullParserException e) {
                    e.printStackTrace();
                }
                return svgItem;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SVGItem>() {
            @Override
            public void onNext(SVGItem value) {
                collageView.setChangedLayout(value);
                if (collageView.isShown()) {
                    collageView.refreshLayout();
                }
            }

            @Override
            public void onComplete() {
                // Guards against an index already past the list before its media is read.
                if (sceneIndex >= sceneModes.size()) {
                    return;
                }
                List<MediaModel> mediaModels = sceneModes.get(sceneIndex).getMediaModels();
                // Registers this instance as the selection callback, which closes the loop back to
                // onLoaded.
                applyMediaToCollage(mediaModels, collageView);
            }

            @Override
            public void onError(Throwable th) {

            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }
        });
    }

    /**
     * Loads non-null media paths at their original positions and makes this instance the selection
     * callback, so the view's next onLoaded starts generatePreviews.
     */
    public void applyMediaToCollage(List<MediaModel> models, CollageView collageView) {
        ArrayList<Integer> indexes = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        int size = models.size();
        for (int i = 0; i < size; i++) {
            String path = models.get(i).getPath();
            if (path != null) {
                indexes.add(i);
                paths.add(path);
            }
        }
        collageView.loadMedia(indexes, paths, 180);
        collageView.setSelectionCallback(this);
    }

    /**
     * Same path selection as applyMediaToCollage but reports to doneCallback instead of continuing
     * the scene loop; with a null doneCallback the load ends without notice.
     */
    public void applyMediaWithCallback(List<MediaModel> models, CollageView collageView, final EditSceneActivity.Callback doneCallback) {
        ArrayList<Integer> indexes = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        int size = models.size();
        for (int i = 0; i < size; i++) {
            String path = models.get(i).getPath();
            if (path != null) {
                indexes.add(i);
                paths.add(path);
            }
        }
        collageView.loadMedia(indexes, paths, 150);
        collageView.setSelectionCallback(new SelectionCallback() {
            @Override
            public void onLoaded() {
                if (doneCallback != null) {
                    doneCallback.onDone();
                }
            }
        });
    }

    /**
     * Synchronous: applyCurrentScene calls it on an IO thread, and exceptions from open or parse
     * reach that caller.
     */
    public SVGItem loadSvgItem(Context context, String filePath) throws IOException, XmlPullParserException {
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = assetManager.open(filePath);
        SVGItem svgItem = PathUtils.parseSvg(inputStream);
        inputStream.close();
        return svgItem;
    }

    /**
     * Entry point of each capture step once applyMediaToCollage has registered this instance.
     */
    @Override
    public void onLoaded() {
        generatePreviews();
    }

    /**
     * Snapshots the view for the scene at sceneIndex and saves it on an IO thread; then, on the
     * main thread, it records the path and decides whether to notify the listener and move on to
     * the next scene.
     */
    public final void generatePreviews() {
        final View rootView = collageView;
        if (rootView != null) {
            collageView.setDrawingCacheEnabled(false);
            collageView.setDrawingCacheEnabled(true);
            Bitmap finalBitmap = rootView.getDrawingCache();
            // Assigned before subscribing because saveBitmap reads this field, not a captured
            // copy.
            outputPath = StorageUtils.getPreviewSceneFile(System.currentTimeMillis() + ".jpg", context);
            if (finalBitmap != null) {
                finalBitmap = Bitmap.createScaledBitmap(finalBitmap, 150, 150, true);
            }
            final Bitmap toSave = finalBitmap;
            Observable.fromCallable(() -> saveBitmap(toSave)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {

                // Each capture gets its own observer, so this starts false; fromCallable emits its
                // one value through onNext before onComplete, so it is set by the time onComplete
                // reads it.
                private boolean saved;

                @Override
                public void onComplete() {
                    if (sceneIndex >= sceneModes.size()) {
                        return;
                    }
                    // An unsaved preview keeps the scene's thumbnail, so the paths still match the scenes by index.
                    previewPaths.add(saved ? outputPath : sceneModes.get(sceneIndex).getPathThumbnail());
                    // Worked cases after this increment, with n scenes: n = 4 advances at 1 to 3
                    // and reports completion at 4. n = 8 advances at 1 to 5, reports completion
                    // with six paths at 6 and still applies scene 6, then at 7 and 8 reports each
                    // saved preview with indexes 6 and 7. At 8 the next applyCurrentScene fails on
                    // get and the loop ends.
                    sceneIndex++;
                    // Move on to the next scene; the listener hears once the preview limit is reached
                    if (sceneIndex >= sceneModes.size() && sceneModes.size() < MAX_PREVIEW_COUNT) {
                        // Reached only for lists shorter than six, where the last scene ends the
                        // loop without another applyCurrentScene.
                        if (listener != null) {
                            listener.onPreviewsComplete(previewPaths);
                        }
                    } else if (sceneIndex >= MAX_PREVIEW_COUNT) {
                        if (listener != null) {
                            if (sceneIndex == MAX_PREVIEW_COUNT) {
                                listener.onPreviewsComplete(previewPaths);
                            } else if (saved) {
                                // Scenes past the sixth are reported one at a time and only when
                                // their file was written; a failed save still adds the thumbnail
                                // to previewPaths but makes no listener call.
                                listener.onPreviewSaved(outputPath, sceneIndex - 1);
                            }
                        }
                        // Also called after the last scene; with sceneIndex equal to the list
                        // size, get fails in the callable and the loop stops in onError.
                        applyCurrentScene();
                    } else {
                        applyCurrentScene();
                    }
                }

                @Override
                public void onError(Throwable th) {

                }

                @Override
                public void onSubscribe(Disposable disposable) {

                }

                @Override
                public void onNext(Boolean value) {
                    saved = value;
                }
            });

        }
    }

    /**
     * Returns what saveBitmapToFile reports.
     */
    private Boolean saveBitmap(Bitmap bitmap) throws Exception {
        // Reads the outputPath field at the moment the IO thread runs.
        return saveBitmapToFile(bitmap, outputPath);
    }
}
