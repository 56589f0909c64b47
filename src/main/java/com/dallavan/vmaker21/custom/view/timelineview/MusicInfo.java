/*
 * Holds the settings of one audio clip: source metadata, trim, crop, loop, fade, volume, waveform
 * and display state, as public fields with plain getters and setters. Instances travel in two
 * ways. As a Parcel, writeToParcel and the Parcel constructor must walk the fields in the same
 * order, after BaseInfo's own part. Through Java serialization, writeObject leaves the thumbnail
 * out. clone and copyFrom both go through copyFields, which copies value by value through the
 * setters.
 */
package com.dallavan.vmaker21.custom.view.timelineview;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Declares its own duration, inPoint, offset and title fields. These hide the same-named fields
 * that the sticker classes reach through BaseInfo, so the overridden accessors below read and
 * write only the MusicInfo copies.
 */
public class MusicInfo extends BaseInfo implements Serializable {
    /**
     * The Parcelable machinery looks up this static field by name to rebuild instances.
     * createFromParcel hands the whole stream to the Parcel constructor, and newArray returns an
     * array whose slots are all null.
     */
    public static final Parcelable.Creator<MusicInfo> CREATOR = new Parcelable.Creator<MusicInfo>() {
        @Override
        public MusicInfo createFromParcel(Parcel parcel) {
            return new MusicInfo(parcel);
        }

        @Override
        public MusicInfo[] newArray(int size) {
            return new MusicInfo[size];
        }
    };
    /**
     * artist, tag and enabled have no initializer, so a new instance starts with null, null and
     * false until a setter or the Parcel constructor fills them.
     */
    public String artist;
    /**
     * Defaults to 1.0. It is kept apart from the float speed field: each is parcelled and copied
     * on its own.
     */
    public double playbackRate = 1.0d;
    public String category = null;
    public String filePath = null;
    public String author = null;
    public String copyright = null;
    public int mixMode = 2;
    /**
     * Travels inside a Parcel, but is left out of Java serialization by writeObject.
     */
    public Bitmap thumbnail = null;
    public long duration = 0;
    public long inPoint = 0;
    public long offset = 0;
    public long trimIn = 0;
    public long trimOut = 0;
    public String title = null;
    public long fadeIn = 0;
    public long fadeOut = 0;
    public long volume = 0;
    public long panning = 0;
    public int layer = 0;
    public boolean muted = false;
    public boolean looping = false;
    public boolean reversed = false;
    public boolean ducking = false;
    public float speed = 1.0f;
    public int transitionType = 0;
    public long cropStart = 0;
    public long cropEnd = 0;
    public long loopStart = 0;
    public long loopEnd = 0;
    /**
     * Starts as an empty string rather than null, unlike most other String fields here.
     */
    public String label = "";
    public long lastModified = 0;
    public String colorHex = "#2da2b4";

    public long waveformStart = 0;
    public long waveformEnd = 0;

    public long beatOffset = 0;
    public long sampleOffset = 0;

    public int sortIndex = 0;

    public boolean selected = false;
    public boolean locked = false;

    public String effectName = "None";
    public String tag;
    public boolean enabled;

    /**
     * Sets only these four values. Everything else, duration included, keeps its initializer
     * default, so duration is 0 until setDuration is called.
     */
    public MusicInfo(String title, long trimIn, long trimOut, long inPoint) {
        this.title = title;
        this.trimIn = trimIn;
        this.trimOut = trimOut;
        this.inPoint = inPoint;
    }

    /**
     * clone uses this constructor and then fills the new object through copyFields.
     */
    public MusicInfo() {
    }

    /**
     * Reads BaseInfo's part first through super, then each field with the same type and in the
     * same position as writeToParcel. If one field is added, moved or typed differently on only
     * one side, every later read is shifted, for example a long read where an int was written.
     */
    public MusicInfo(Parcel parcel) {
        super(parcel);
        // Booleans arrive as one byte each, and any nonzero byte counts as true.
        this.enabled = parcel.readByte() != 0;
        this.tag = parcel.readString();
        this.mixMode = parcel.readInt();
        this.title = parcel.readString();
        this.artist = parcel.readString();
        this.filePath = parcel.readString();
        this.category = parcel.readString();
        this.author = parcel.readString();
        this.copyright = parcel.readString();
        // Bitmap's class loader is passed so the parcelled bitmap can be instantiated.
        this.thumbnail = (Bitmap) parcel.readParcelable(Bitmap.class.getClassLoader());
        this.duration = parcel.readLong();
        this.inPoint = parcel.readLong();
        this.offset = parcel.readLong();
        this.trimIn = parcel.readLong();
        this.trimOut = parcel.readLong();
        this.fadeIn = parcel.readLong();
        this.fadeOut = parcel.readLong();
        this.volume = parcel.readLong();
        this.panning = parcel.readLong();
        this.layer = parcel.readInt();
        this.muted = parcel.readByte() != 0;
        this.looping = parcel.readByte() != 0;
        this.reversed = parcel.readByte() != 0;
        this.ducking = parcel.readByte() != 0;
        this.speed = parcel.readFloat();
        this.playbackRate = parcel.readDouble();
        this.transitionType = parcel.readInt();
        this.cropStart = parcel.readLong();
        this.cropEnd = parcel.readLong();
        this.loopStart = parcel.readLong();
        this.loopEnd = parcel.readLong();
        this.label = parcel.readString();
        this.lastModified = parcel.readLong();
        this.colorHex = parcel.readString();
        this.waveformStart = parcel.readLong();
        this.waveformEnd = parcel.readLong();
        this.beatOffset = parcel.readLong();
        this.sampleOffset = parcel.readLong();
        this.sortIndex = parcel.readInt();
        this.selected = parcel.readByte() != 0;
        this.locked = parcel.readByte() != 0;
        this.effectName = parcel.readString();
    }

    public long getSampleOffset() {
        return this.sampleOffset;
    }

    public long getWaveformStart() {
        return this.waveformStart;
    }

    public long getWaveformEnd() {
        return this.waveformEnd;
    }

    public long getCropStart() {
        return this.cropStart;
    }

    public long getCropEnd() {
        return this.cropEnd;
    }

    public long getLoopStart() {
        return this.loopStart;
    }

    public long getLoopEnd() {
        return this.loopEnd;
    }

    public long getLastModified() {
        return this.lastModified;
    }

    public int getLayer() {
        return this.layer;
    }

    public long getFadeIn() {
        return this.fadeIn;
    }

    public long getFadeOut() {
        return this.fadeOut;
    }

    public long getVolume() {
        return this.volume;
    }

    public long getPanning() {
        return this.panning;
    }

    public int getSortIndex() {
        return this.sortIndex;
    }

    public long getBeatOffset() {
        return this.beatOffset;
    }

    // A zero rate is reported as 0.1
    public double getPlaybackRate() {
        // Only an exact 0.0 is replaced. A negative rate or a small one such as 0.05 is returned
        // unchanged.
        double rate = this.playbackRate;
        return rate == 0.0d ? 0.1d : rate;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTrimOut(long trimOut) {
        this.trimOut = trimOut;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTransitionType(int transitionType) {
        this.transitionType = transitionType;
    }

    public void setCropStart(long cropStart) {
        this.cropStart = cropStart;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setLoopStart(long loopStart) {
        this.loopStart = loopStart;
    }

    public void setCropEnd(long cropEnd) {
        this.cropEnd = cropEnd;
    }

    public void setLoopEnd(long loopEnd) {
        this.loopEnd = loopEnd;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setColorHex(String colorHex) {
        this.colorHex = colorHex;
    }

    public void setWaveformStart(long waveformStart) {
        this.waveformStart = waveformStart;
    }

    public void setWaveformEnd(long waveformEnd) {
        this.waveformEnd = waveformEnd;
    }

    public void setSampleOffset(long sampleOffset) {
        this.sampleOffset = sampleOffset;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setFadeIn(long fadeIn) {
        this.fadeIn = fadeIn;
    }

    public void setFadeOut(long fadeOut) {
        this.fadeOut = fadeOut;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }

    public void setPanning(long panning) {
        this.panning = panning;
    }

    public void setDucking(boolean ducking) {
        this.ducking = ducking;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setBeatOffset(long beatOffset) {
        this.beatOffset = beatOffset;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setTrimIn(long trimIn) {
        this.trimIn = trimIn;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setPlaybackRate(double playbackRate) {
        this.playbackRate = playbackRate;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public String getCategory() {
        return this.category;
    }

    public String getArtist() {
        return this.artist;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public Bitmap getThumbnail() {
        return this.thumbnail;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getLabel() {
        return this.label;
    }

    public String getCopyright() {
        return this.copyright;
    }

    public String getColorHex() {
        return this.colorHex;
    }

    public boolean isReversed() {
        return this.reversed;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public boolean isLooping() {
        return this.looping;
    }

    public boolean isDucking() {
        return this.ducking;
    }

    public boolean isMuted() {
        return this.muted;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public long getTrimIn() {
        return this.trimIn;
    }

    public long getTrimOut() {
        return this.trimOut;
    }

    public float getSpeed() {
        return this.speed;
    }

    public int getTransitionType() {
        return this.transitionType;
    }

    public String getTag() {
        return this.tag;
    }

    /**
     * Copies the argument into this object. A null argument leaves this object unchanged, because
     * copyFields returns early.
     */
    public void copyFrom(MusicInfo musicInfo) {
        copyFields(musicInfo, this);
    }

    public String getEffectName() {
        return this.effectName;
    }

    public void setEffectName(String effectName) {
        this.effectName = effectName;
    }

    @Override
    public MusicInfo clone() {
        // Builds the copy from a fresh instance instead of Object.clone. Any field that copyFields
        // does not set keeps the default from its initializer.
        MusicInfo musicInfo = new MusicInfo();
        copyFields(this, musicInfo);
        return musicInfo;
    }

    /**
     * Final, so subclasses cannot change how copies are made. Strings and the thumbnail are copied
     * as references, so source and target end up holding the same objects. Passing the same
     * instance as source and target rewrites each field with its own value.
     */
    public final void copyFields(MusicInfo source, MusicInfo target) {
        // A null on either side makes the whole copy a no-op, with no exception.
        if (source == null || target == null) {
            return;
        }
        target.setAuthor(source.getAuthor());
        target.setCategory(source.getCategory());
        target.setDuration(source.getDuration());
        target.setArtist(source.getArtist());
        // Source and target now share one Bitmap object, so a change to its pixels through one is
        // seen through the other.
        target.setThumbnail(source.getThumbnail());
        target.setFilePath(source.getFilePath());
        target.setTitle(source.getTitle());
        target.setTrimIn(source.getTrimIn());
        target.setTrimOut(source.getTrimOut());
        target.setLayer(source.getLayer());
        target.setReversed(source.isReversed());
        target.setMuted(source.isMuted());
        target.setDucking(source.isDucking());
        target.setLooping(source.isLooping());
        target.setCopyright(source.getCopyright());
        target.setInPoint(source.getInPoint());
        target.setOffset(source.getOffset());
        target.setSpeed(source.getSpeed());
        target.setFadeIn(source.getFadeIn());
        target.setFadeOut(source.getFadeOut());
        target.setVolume(source.getVolume());
        target.setPanning(source.getPanning());
        target.setTransitionType(source.getTransitionType());
        target.setCropStart(source.getCropStart());
        target.setLoopStart(source.getLoopStart());
        target.setLabel(source.getLabel());
        // This goes through getPlaybackRate, so a stored 0.0 reaches the target as 0.1. A source
        // holding 0.0 gives a clone holding 0.1.
        target.setPlaybackRate(source.getPlaybackRate());
        target.setLastModified(source.getLastModified());
        target.setColorHex(source.getColorHex());
        target.setWaveformStart(source.getWaveformStart());
        target.setWaveformEnd(source.getWaveformEnd());
        target.setBeatOffset(source.getBeatOffset());
        target.setSampleOffset(source.getSampleOffset());
        target.setSortIndex(source.getSortIndex());
        target.setSelected(source.isSelected());
        target.setLocked(source.isLocked());
        target.setCropEnd(source.getCropEnd());
        target.setLoopEnd(source.getLoopEnd());
        target.setEffectName(source.getEffectName());
        target.setEnabled(source.isEnabled());
    }

    /**
     * Returning 0 declares no special objects, such as file descriptors, in the parcelled content.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    // The thumbnail is not serializable, so it is written as null and the object keeps its own.
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The bitmap is held in a local variable while the field is nulled, so defaultWriteObject
        // writes null in its place. The finally block puts it back even when the write throws an
        // IOException. The serialized form therefore carries no thumbnail, and a copy read back
        // from it has a null thumbnail.
        Bitmap kept = this.thumbnail;
        this.thumbnail = null;
        try {
            out.defaultWriteObject();
        } finally {
            this.thumbnail = kept;
        }
    }

    /**
     * The following overrides touch only the fields declared in this class, not the hidden
     * BaseInfo fields of the same names.
     */
    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void setInPoint(long inPoint) {
        this.inPoint = inPoint;
    }

    @Override
    public void setOffset(long offset) {
        this.offset = offset;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public long getDuration() {
        return this.duration;
    }

    @Override
    public long getInPoint() {
        return this.inPoint;
    }

    @Override
    public long getOffset() {
        return this.offset;
    }

    /**
     * Writes BaseInfo's part first, then this class's fields in the exact order the Parcel
     * constructor reads them. That order is the format's only contract.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Each boolean is written as a single byte, 1 or 0, to match the byte reads in the Parcel
        // constructor.
        parcel.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        parcel.writeString(this.tag);
        parcel.writeInt(this.mixMode);
        parcel.writeString(this.title);
        parcel.writeString(this.artist);
        parcel.writeString(this.filePath);
        parcel.writeString(this.category);
        parcel.writeString(this.author);
        parcel.writeString(this.copyright);
        // Passes the caller's flags on to the bitmap's own parcelling.
        parcel.writeParcelable(this.thumbnail, flags);
        parcel.writeLong(this.duration);
        parcel.writeLong(this.inPoint);
        parcel.writeLong(this.offset);
        parcel.writeLong(this.trimIn);
        parcel.writeLong(this.trimOut);
        parcel.writeLong(this.fadeIn);
        parcel.writeLong(this.fadeOut);
        parcel.writeLong(this.volume);
        parcel.writeLong(this.panning);
        parcel.writeInt(this.layer);
        parcel.writeByte(this.muted ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.looping ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.reversed ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.ducking ? (byte) 1 : (byte) 0);
        parcel.writeFloat(this.speed);
        parcel.writeDouble(this.playbackRate);
        parcel.writeInt(this.transitionType);
        parcel.writeLong(this.cropStart);
        parcel.writeLong(this.cropEnd);
        parcel.writeLong(this.loopStart);
        parcel.writeLong(this.loopEnd);
        parcel.writeString(this.label);
        parcel.writeLong(this.lastModified);
        parcel.writeString(this.colorHex);
        parcel.writeLong(this.waveformStart);
        parcel.writeLong(this.waveformEnd);
        parcel.writeLong(this.beatOffset);
        parcel.writeLong(this.sampleOffset);
        parcel.writeInt(this.sortIndex);
        parcel.writeByte(this.selected ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.locked ? (byte) 1 : (byte) 0);
        // effectName is the last item on both sides. A new field is easiest to add here and at the
        // matching end of the Parcel constructor.
        parcel.writeString(this.effectName);
    }
}
