package math;

/**
 * Maps the adjust seek bar's progress (0..100) to the parameters of the GPUImage filters.
 * The defaults (50 for brightness, contrast, hue and tone, 50 for the halved warmth, 0 for fade
 * and vignette) map to values that leave the image unchanged.
 */
public class FilterMath {

    /** GPUImageBrightnessFilter: -0.5..0.5, 0 at 50. */
    public static float toBrightness(int progress) {
        return (progress - 50) / 100f;
    }

    /** GPUImageContrastFilter: 0.5..1.5, 1 at 50. */
    public static float toContrast(int progress) {
        return 0.5f + progress / 100f;
    }

    /** GPUImageHueFilter: degrees -180..180, 0 at 50. */
    public static float toHue(int progress) {
        return (progress - 50) * 3.6f;
    }

    /** GPUImageSepiaToneFilter intensity: -1..1, 0 at 50. */
    public static float toTone(int progress) {
        return (progress - 50) / 50f;
    }

    /** GPUImageRGBFilter red: 0.5..1.5, 1 at 50. */
    public static float toWarmth(int progress) {
        return 0.5f + progress / 100f;
    }

    /** GPUImageHighlightShadowFilter shadows: 0..1, 0 at 0 (lifts the dark tones). */
    public static float toFade(int progress) {
        return progress / 100f;
    }

    /** GPUImageVignetteFilter start: 0.75 at 0 (no darkening) down to 0 at 100. */
    public static float toVignette(int progress) {
        return 0.75f * (1f - progress / 100f);
    }

    /** GPUImageSaturationFilter: 0..2, 1 at 50. */
    public static float toSaturation(int progress) {
        return progress / 50f;
    }
}
