/*
 * Describes a media file or a date header row for the choose lists, and crosses components as a
 * Parcelable. SortComparator orders a mixed list of headers and items by day, so each header lands
 * just before the items of its day. isAudio tells audio files by extension, using AudioFormat's
 * list.
 */
package com.pribelio.videotomp3.videotrimmer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pribelio.videotomp3.videotrimmer.utils.FileUtils;

import java.util.Comparator;

/**
 * One video or audio file of a list, or a date header row (isHeader) standing before the items of
 * its day.
 */
public class MediaItem implements Parcelable {

    private String name;
    private String path;
    private String albumName;
    /**
     * Seconds since the epoch.
     */
    private long date;
    private long size;
    private long duration;
    private boolean selected;
    /**
     * A public field, set and read directly by the adapters and their filter.
     */
    public boolean isHeader;

    public MediaItem() {
    }

    /**
     * Fields are read in the order writeToParcel writes them, with the two booleans as bytes.
     */
    protected MediaItem(Parcel in) {
        name = in.readString();
        path = in.readString();
        albumName = in.readString();
        date = in.readLong();
        size = in.readLong();
        duration = in.readLong();
        selected = in.readByte() != 0;
        isHeader = in.readByte() != 0;
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * True when the extension is one of the audio formats the app writes.
     */
    public boolean isAudio() {
        // The extension is compared ignoring case, so "mp3" matches "MP3". A null extension
        // matches nothing, because equalsIgnoreCase(null) returns false.
        String ext = FileUtils.getExtension(path);
        for (String format : AudioFormat.FORMATS) {
            if (format.equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(albumName);
        dest.writeLong(date);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (isHeader ? 1 : 0));
    }

    /**
     * Orders by day (date / 86400), newest day first for sort order 0 and oldest day first
     * otherwise. Within a day the header comes first, then the items by date in the same
     * direction, so each header stays just before its own items.
     */
    public static class SortComparator implements Comparator<MediaItem> {
        private final int sortOrder;

        public SortComparator(int sortOrder) {
            this.sortOrder = sortOrder;
        }

        @Override
        public int compare(MediaItem o1, MediaItem o2) {
            // Integer division gives the day index counted from the epoch, e.g. 172799 is day 1
            // and 172800 is day 2. A header must carry a date in the same day as its items.
            int result = Long.compare(o1.getDate() / 86400, o2.getDate() / 86400);
            if (result == 0) {
                if (o1.isHeader != o2.isHeader) {
                    // This return comes before the flip at the end, so a header sorts before its
                    // day's items in both directions.
                    return o1.isHeader ? -1 : 1;
                }
                // Within a day, the full dates are compared.
                result = Long.compare(o1.getDate(), o2.getDate());
            }
            // Negating for order 0 puts larger dates, the newer days and items, first; any other
            // value keeps ascending order.
            return sortOrder == 0 ? -result : result;
        }
    }
}
