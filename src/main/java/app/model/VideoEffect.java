/*
 * Describes a video effect by code and name. Start, end, duration and an id are filled in later
 * through setters. The constructor derives gifUrl from the code, so a later setEffectCode leaves
 * gifUrl tied to the original code.
 */
package app.model;

import app.imageedit.StringUtils;

public class VideoEffect {
    public static final int TYPE_SECONDARY = 2;
    public static final int TYPE_PRIMARY = 1;
    public int effectCode;
    public String effectName;
    public String gifUrl;
    public long startPos;
    public long endPos;
    public long duration;
    public int effectId;

    public VideoEffect(int group, String name) {
        this.effectCode = group;
        this.effectName = name;
        // Built from a fixed prefix, the group code and a .gif suffix passed to
        // StringUtils.concat.
        gifUrl = StringUtils.concat("https://cdn.example/data/effects/effect",group,".gif");
    }

    /**
     * Only code and name carry over, and gifUrl is rebuilt from them; start, end, duration and
     * effectId are 0 in the copy.
     */
    public VideoEffect copy() {
        return new VideoEffect(this.effectCode, this.effectName);
    }


    public long getDuration() {
        return duration;
    }

    public int getEffectCode() {
        return effectCode;
    }

    public String getEffectName() {
        return effectName;
    }

    public long getEndPos() {
        return endPos;
    }

    public int getEffectId() {
        return effectId;
    }

    public long getStartPos() {
        return startPos;
    }

    public String getGifUrl() {
        return gifUrl;
    }



    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEffectCode(int effectCode) {
        this.effectCode = effectCode;
    }

    public void setEffectName(String effectName) {
        this.effectName = effectName;
    }


    public void setEndPos(long endPos) {
        this.endPos = endPos;
    }

    public void setEffectId(int effectId) {
        this.effectId = effectId;
    }


    public void setStartPos(long startPos) {
        this.startPos = startPos;
    }
}
