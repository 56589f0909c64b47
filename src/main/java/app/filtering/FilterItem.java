package app.filtering;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

import java.util.Arrays;

/**
 * One look of the filter list: its id (0 is the original image) and a name. createFilter builds a
 * new GPUImage filter each time, since a filter belongs to one renderer at a time.
 */
public class FilterItem {
    public final int id;
    public final String name;

    public FilterItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /** Null for the original image. */
    public GPUImageFilter createFilter() {
        switch (id) {
            case 1:
                return new GPUImageSepiaToneFilter(1f);
            case 2:
                return new GPUImageContrastFilter(1.4f);
            case 3:
                return new GPUImageRGBFilter(1.1f, 1f, 1.05f);
            case 4:
                return new GPUImageFilterGroup(Arrays.asList(new GPUImageSaturationFilter(1.4f), new GPUImageVignetteFilter()));
            case 5:
                return new GPUImageSaturationFilter(0.6f);
            case 6:
                return new GPUImageHighlightShadowFilter(0.5f, 1f);
            case 7:
                return new GPUImageGrayscaleFilter();
            case 8:
                return new GPUImageFilterGroup(Arrays.asList(new GPUImageSepiaToneFilter(0.5f), new GPUImageVignetteFilter()));
            case 9:
                return new GPUImageRGBFilter(1f, 1.05f, 1.15f);
            default:
                return null;
        }
    }
}
