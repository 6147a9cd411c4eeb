/*
 * Records one edit's input path, its output path once known, and flags for the kind of edit. It
 * crosses components as a Parcelable, with booleans stored as bytes.
 */
package com.pribelio.videotomp3.videotrimmer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * The outcome of one edit: its input, its output and what kind of edit made it.
 */
public class EditResult implements Parcelable {

    private final String inputPath;
    /**
     * Stays null until setPath, and isSuccess is false while it is null.
     */
    private String path;
    private boolean audio;
    private boolean trimmed;
    private boolean compressed;

    public EditResult(String inputPath) {
        this.inputPath = inputPath;
    }

    protected EditResult(Parcel in) {
        inputPath = in.readString();
        path = in.readString();
        // Each flag is a byte, 1 for true, in the same order writeToParcel writes them.
        audio = in.readByte() != 0;
        trimmed = in.readByte() != 0;
        compressed = in.readByte() != 0;
    }

    public static final Creator<EditResult> CREATOR = new Creator<EditResult>() {
        @Override
        public EditResult createFromParcel(Parcel in) {
            return new EditResult(in);
        }

        @Override
        public EditResult[] newArray(int size) {
            return new EditResult[size];
        }
    };

    public String getInputPath() {
        return inputPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Returns the same field as getPath.
     */
    public String getOutputPath() {
        return path;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }

    /**
     * True for any result not marked as audio, trimmed and compressed ones included.
     */
    public boolean isVideo() {
        return !audio;
    }

    public void setTrimmed(boolean trimmed) {
        this.trimmed = trimmed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public boolean isConvertToAudio() {
        return audio;
    }

    public boolean isTrim() {
        return trimmed;
    }

    /**
     * True only when no flag is set; e.g. a trimmed video gives false.
     */
    public boolean isConvertVideo() {
        return !audio && !trimmed && !compressed;
    }

    /**
     * The output exists and is not empty.
     */
    public boolean isSuccess() {
        // Checks the disk on every call. A missing path, a directory or a zero-byte file all count
        // as failure.
        return path != null && new File(path).isFile() && new File(path).length() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(inputPath);
        dest.writeString(path);
        // Booleans are written as single bytes, which the Parcel constructor turns back with != 0.
        dest.writeByte((byte) (audio ? 1 : 0));
        dest.writeByte((byte) (trimmed ? 1 : 0));
        dest.writeByte((byte) (compressed ? 1 : 0));
    }
}
