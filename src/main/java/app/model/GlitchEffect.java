/*
 * Records one glitch effect on the timeline: its index, its effect code, and the start and end of
 * the span it covers, in seconds.
 */
package app.model;

public class GlitchEffect {
    public static int DEFAULT_CODE = 22;
    public final String TAG = GlitchEffect.class.getSimpleName();
    public int  glitchIndex;
    public int glitchCode;
    public float startPosInSecs;
    public float endPosInSecs;

    public GlitchEffect(int glitchIndex,int glitchCode, float startPosInSecs , float endPosInSecs) {
        this.glitchIndex = glitchIndex;
        this.glitchCode = glitchCode;
        this.startPosInSecs = startPosInSecs;
        this.endPosInSecs = endPosInSecs;

    }
}
