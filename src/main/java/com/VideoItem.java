package com;

import android.graphics.Bitmap;

/**
 * One video of a list: its title, content uri, file path, mm:ss duration and readable size.
 */
public class VideoItem {

    /**
     * Shown as given. Duration and size are text already formatted for display, not numbers.
     */
    public String title;
    public String uri;
    public String path;
    public String duration;
    public String size;

    /** thumbnail: no caller has one, and the rows show none. */
    public VideoItem(String title, String uri, String path, String duration, String size, Bitmap thumbnail) {
        this.title = title;
        this.uri = uri;
        this.path = path;
        this.duration = duration;
        this.size = size;
    }

    public String getTitle() {
        return title;
    }
}
