/*
 * Holds a folder's name and its videos, and counts how many of them are selected.
 */
package com.pribelio.videotomp3.videotrimmer.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The videos of one folder, newest first.
 */
public class Album {

    private final String name;
    private final List<MediaItem> items = new ArrayList<>();
    /**
     * Shown by ChooseAlbumAdapter; the album itself never updates it.
     */
    public int selectedCount;

    public Album(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list, which callers fill and read directly.
     */
    public List<MediaItem> getItems() {
        return items;
    }
}
