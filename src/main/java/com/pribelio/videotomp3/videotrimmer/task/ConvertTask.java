/*
 * Carries one conversion job as a mutable set of values: only the input path is fixed at
 * construction, and every other field is set afterwards through setters and read back through
 * getters. The job travels as a Parcelable. The Parcel constructor and writeToParcel must
 * therefore handle the same fields in the same order with the same types, and adding a field means
 * changing both together. Several getters expose a stored value under a different name from its
 * setter.
 */
package com.pribelio.videotomp3.videotrimmer.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.pribelio.videotomp3.videotrimmer.model.AudioFormat;
import com.pribelio.videotomp3.videotrimmer.model.AudioTag;

/**
 * One edit for BackgroundService: the screens fill it, the service reads it. Where the two sides
 * use different names for one value, both names reach the same field.
 */
public class ConvertTask implements Parcelable {

    private final String inputPath;
    private long startTime;
    private long endTime;
    private boolean audioOnly;
    private String title;
    private AudioTag audioTag;
    private AudioFormat audioFormat;
    private int resolution;
    private boolean singleFile;
    private boolean trim;
    private boolean compress;
    private int videoBitrate;

    public ConvertTask(String inputPath) {
        this.inputPath = inputPath;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Each boolean travels as one
     * byte, where non-zero means true. The tag and the format are rebuilt with their own classes'
     * loaders, so either comes back null if null was written.
     */
    protected ConvertTask(Parcel in) {
        inputPath = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        audioOnly = in.readByte() != 0;
        title = in.readString();
        audioTag = in.readParcelable(AudioTag.class.getClassLoader());
        audioFormat = in.readParcelable(AudioFormat.class.getClassLoader());
        resolution = in.readInt();
        singleFile = in.readByte() != 0;
        trim = in.readByte() != 0;
        compress = in.readByte() != 0;
        videoBitrate = in.readInt();
    }

    /**
     * Lets Android rebuild a task from a Parcel; newArray only allocates, and its slots stay null.
     */
    public static final Creator<ConvertTask> CREATOR = new Creator<ConvertTask>() {
        @Override
        public ConvertTask createFromParcel(Parcel in) {
            return new ConvertTask(in);
        }

        @Override
        public ConvertTask[] newArray(int size) {
            return new ConvertTask[size];
        }
    };

    public String getInputPath() {
        return inputPath;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Length of the selected range, in the same unit as the two times; for example, a start of
     * 2000 and an end of 7500 give 5500. An end before the start gives a negative result.
     */
    public long getDuration() {
        return endTime - startTime;
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    /**
     * Reads the flag stored by setAudioOnly.
     */
    public boolean isExtractAudio() {
        return audioOnly;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the value stored by setTitle.
     */
    public String getOutputName() {
        return title;
    }

    public void setAudioTag(AudioTag audioTag) {
        this.audioTag = audioTag;
    }

    public AudioTag getAudioTag() {
        return audioTag;
    }

    public void setAudioFormat(AudioFormat audioFormat) {
        this.audioFormat = audioFormat;
    }

    /**
     * This getter and getAudioEffect both return the one object passed to setAudioFormat, so a
     * change made through either is seen through both.
     */
    public AudioFormat getAudioConfig() {
        return audioFormat;
    }

    public AudioFormat getAudioEffect() {
        return audioFormat;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public void setSingleFile(boolean singleFile) {
        this.singleFile = singleFile;
    }

    public boolean isTrim() {
        return trim;
    }

    public void setTrim(boolean trim) {
        this.trim = trim;
    }

    public boolean isCompress() {
        return compress;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    /**
     * Lists only the path, the range and the mode flags; the title, tag, format, bitrate and
     * singleFile are left out.
     */
    @Override
    public String toString() {
        return "ConvertTask{" + inputPath + ", " + startTime + "-" + endTime + ", audio=" + audioOnly
                + ", trim=" + trim + ", compress=" + compress + ", resolution=" + resolution + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire layout that the Parcel constructor reads back. The flags argument
     * is passed unchanged to the nested parcelables.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(inputPath);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeByte((byte) (audioOnly ? 1 : 0));
        dest.writeString(title);
        dest.writeParcelable(audioTag, flags);
        dest.writeParcelable(audioFormat, flags);
        dest.writeInt(resolution);
        dest.writeByte((byte) (singleFile ? 1 : 0));
        dest.writeByte((byte) (trim ? 1 : 0));
        dest.writeByte((byte) (compress ? 1 : 0));
        dest.writeInt(videoBitrate);
    }
}
