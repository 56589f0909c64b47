/*
 * Holds one animation choice: its numeric code, a display name and an art URL. The name is looked
 * up from the code once, in the constructor. A later setAnimationCode does not change the name, so
 * setAnimationName must also be called to keep the two in step.
 */
package app.model;

import app.ui.helper.UiHelper;

public class AnimationItem {
    public int animationCode;
    public String animationName;
    public String artUrl;


    public AnimationItem(String artUrl,int animationCode) {
        this.animationCode = animationCode;
        animationName = UiHelper.getAnimationName(animationCode);
        this.artUrl = artUrl;
    }

    public int getAnimationCode() {
        return animationCode;
    }

    public String getAnimationName() {
        return animationName;
    }

    public String getArtUrl() {
        return artUrl;
    }

    public void setAnimationCode(int animationCode) {
        this.animationCode = animationCode;
    }

    public void setAnimationName(String animationName) {
        this.animationName = animationName;
    }

    public void setArtUrl(String artUrl) {
        this.artUrl = artUrl;
    }
}
