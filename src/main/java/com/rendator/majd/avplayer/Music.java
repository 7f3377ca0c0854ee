/*
 * Holds one song from the media store: its title, artist, file path and media store ID, plus the
 * picker's selection flag. toString gives the title, which list adapters show and search matches
 * against.
 */
package com.rendator.majd.avplayer;

public class Music {

    private String name;
    private String auther;
    private String data;
    private int id;
    /**
     * Picked in the sleep timer's song picker.
     */
    public boolean isSelected = false;

    public Music(String name, String auther, String data, int id) {
        this.name = name;
        this.auther = auther;
        this.data = data;
        this.id = id;
    }

    public String getName() { return name; }

    public String getAuther() { return auther; }

    public String getData() { return data; }

    /**
     * The media store row ID, which the delete uses to build the song's content URI.
     */
    public int getID() { return id; }

    @Override
    public String toString() { return name; }
}
