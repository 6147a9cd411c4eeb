/*
 * Holds the title, artist, album and genre for an audio output, each of which may be null. It
 * crosses components as a Parcelable, writing the four strings in a fixed order.
 */
package com.pribelio.videotomp3.videotrimmer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The tags written into an audio output.
 */
public class AudioTag implements Parcelable {

    private String title;
    private String artist;
    private String album;
    private String genre;

    /**
     * Leaves every tag null until a setter fills it.
     */
    public AudioTag() {
    }

    public AudioTag(String title, String artist, String album, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.genre = genre;
    }

    /**
     * The strings are read in the order writeToParcel writes them: title, artist, album, genre.
     */
    protected AudioTag(Parcel in) {
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        genre = in.readString();
    }

    public static final Creator<AudioTag> CREATOR = new Creator<AudioTag>() {
        @Override
        public AudioTag createFromParcel(Parcel in) {
            return new AudioTag(in);
        }

        @Override
        public AudioTag[] newArray(int size) {
            return new AudioTag[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel writes null strings and reads them back as null, so tags that were never set
        // survive the trip.
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(genre);
    }
}
