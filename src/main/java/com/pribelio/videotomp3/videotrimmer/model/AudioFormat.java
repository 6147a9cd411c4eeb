/*
 * Holds the output settings of an audio conversion, with defaults for a stereo MP3 at 128 and
 * 44100. It is passed between components as a Parcelable. The format string decides both the
 * ffmpeg encoder and the file extension.
 */
package com.pribelio.videotomp3.videotrimmer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Output settings of an audio conversion: format, encoding and effects.
 */
public class AudioFormat implements Parcelable {

    /**
     * MediaItem.isAudio also reads this list to tell audio files by extension.
     */
    public static final String[] FORMATS = {"MP3", "AAC", "M4A", "WAV", "FLAC", "OGG"};

    private String format = "MP3";
    private int bitrate = 128;
    private int sampleRate = 44100;
    private int channels = 2;
    private int fadeIn = 0;
    private int fadeOut = 0;
    private float speed = 1.0f;
    private int volume = 100;

    public AudioFormat() {
    }

    /**
     * Fields must be read in the same order writeToParcel writes them; changing one side alone
     * shifts every later value.
     */
    protected AudioFormat(Parcel in) {
        format = in.readString();
        bitrate = in.readInt();
        sampleRate = in.readInt();
        channels = in.readInt();
        fadeIn = in.readInt();
        fadeOut = in.readInt();
        speed = in.readFloat();
        volume = in.readInt();
    }

    public static final Creator<AudioFormat> CREATOR = new Creator<AudioFormat>() {
        @Override
        public AudioFormat createFromParcel(Parcel in) {
            return new AudioFormat(in);
        }

        @Override
        public AudioFormat[] newArray(int size) {
            return new AudioFormat[size];
        }
    };

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * The ffmpeg encoder that writes this format.
     */
    public String getCodec() {
        // AAC and M4A share one encoder, and any other value, listed or not, falls back to the MP3
        // encoder. A null format makes the switch throw NullPointerException.
        switch (format) {
            case "AAC":
            case "M4A":
                return "aac";
            case "WAV":
                return "pcm_s16le";
            case "FLAC":
                return "flac";
            case "OGG":
                return "libvorbis";
            default:
                return "libmp3lame";
        }
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public int getFadeIn() {
        return fadeIn;
    }

    public void setFadeIn(int fadeIn) {
        this.fadeIn = fadeIn;
    }

    public int getFadeOut() {
        return fadeOut;
    }

    public void setFadeOut(int fadeOut) {
        this.fadeOut = fadeOut;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * File extension of the format, lower case and without the dot, e.g. "mp3".
     */
    public String getExtension() {
        // Lower-cases in the default locale, e.g. "FLAC" gives "flac". A null format throws.
        return format.toLowerCase();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(format);
        dest.writeInt(bitrate);
        dest.writeInt(sampleRate);
        dest.writeInt(channels);
        dest.writeInt(fadeIn);
        dest.writeInt(fadeOut);
        dest.writeFloat(speed);
        dest.writeInt(volume);
    }
}
