package com.dallavan.vmaker21.model;

import android.os.Parcelable;

/**
 * Parent of the downloadable content models (theme, frame, grid, background set, music, template,
 * video), so one dialog or callback can carry any of them in a Bundle or a Message.
 */
public abstract class BaseModel implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
