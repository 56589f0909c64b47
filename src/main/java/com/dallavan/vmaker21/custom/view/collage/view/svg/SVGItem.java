/*
 * A Parcelable holder for an SVG shape: the path strings, the viewport size and a type code. Only
 * the strings, type and viewport cross a Parcel. The parsed Path list exists only in objects built
 * by the no-argument constructor.
 */
package com.dallavan.vmaker21.custom.view.collage.view.svg;

import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SVGItem implements Parcelable {
    public int type = 0;
    public ArrayList<String> pathData;
    /**
     * This list is not written to the Parcel, so the Parcel and three-argument constructors leave
     * it null.
     */
    public ArrayList<Path> paths;
    public float viewportWidth, viewportHeight;
    public SVGItem() {
        pathData = new ArrayList<String>();
        paths = new ArrayList<Path>();
    }

    /**
     * Sets both lists to null, not just empty, so later use of this object needs new lists first.
     */
    public void reset() {
        if (paths != null) {
            paths.clear();
            paths = null;
        }

        if (pathData != null) {
            pathData.clear();
            pathData = null;
        }

        type = 0;
        viewportHeight = 0;
        viewportWidth = 0;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: int, string list, width,
     * height. Changing one side without the other mixes up the values.
     */
    public SVGItem(Parcel in) {
        type = in.readInt();
        pathData = in.createStringArrayList();
        viewportWidth = in.readFloat();
        viewportHeight = in.readFloat();
    }

    public static final Creator<SVGItem> CREATOR = new Creator<SVGItem>() {
        @Override
        public SVGItem createFromParcel(Parcel in) {
            return new SVGItem(in);
        }

        @Override
        public SVGItem[] newArray(int size) {
            return new SVGItem[size];
        }
    };

    /**
     * Keeps the caller's list reference, so later changes to that list show up here; paths stays
     * null.
     */
    public SVGItem(ArrayList<String> pathData, float viewportWidth, float viewportHeight) {
        this.pathData = pathData;
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        // A null pathData is written as a null list and read back as null by
        // createStringArrayList.
        dest.writeStringList(pathData);
        dest.writeFloat(viewportWidth);
        dest.writeFloat(viewportHeight);
    }
}
