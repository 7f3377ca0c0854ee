/*
 * Holds one video: its name, file path, duration in milliseconds, formatted date and media store
 * ID, plus a thumbnail that is set later. toString gives the name, which the selection and search
 * lists show and search matches against.
 */
package com.rendator.majd.avplayer;

import android.graphics.Bitmap;

public class Video {

    private String name;
    private String data;
    private long duration;
    private String date;
    private int id;
    /**
     * Null until setThumbnail is called; VideoAdapter shows a placeholder in the meantime.
     */
    private Bitmap thumbnail;

    public Video(String name, String data, long duration, String date, String resolution, String format, int id, long size) {
        this.name = name;
        this.data = data;
        this.duration = duration;
        this.date = date;
        this.id = id;
    }

    public String getName() { return name; }

    public String getData() { return data; }

    public long getDuration() { return duration; }

    public String getDate() { return date; }

    public int getID() { return id; }

    public Bitmap getThumbnail() { return thumbnail; }

    public void setThumbnail(Bitmap thumbnail) { this.thumbnail = thumbnail; }

    @Override
    public String toString() { return name; }
}
