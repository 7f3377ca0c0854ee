/*
 * Holds the app's shared state as static fields that every screen reads and writes: the media
 * lists loaded from the device, the songs' player, the current video, the playback flags and the
 * settings. loadSettings copies the stored preferences into the settings fields. The two
 * converters format durations and dates for display.
 */
package com.rendator.majd.avplayer;

import android.content.SharedPreferences;
import android.widget.PopupMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The app's shared state; the settings defaults are the ones the reset dialog restores.
 */
public class Constant {

    // Sort modes; they index the sort labels, so they stay 0, 1 and 2.
    public static final int NAME_ACCREASING = 0;
    public static final int NAME_DECREASING = 1;
    public static final int DATE_ADDED = 2;

    public static String adUnit = "interstitial-1";
    public static String adUnit2 = "interstitial-2";

    /**
     * Shared by the list, search, selection and player screens; MusicActivity reloads the songs
     * only when musicArray is empty.
     */
    public static ArrayList<Video> videoArray = new ArrayList<>();
    public static ArrayList<Music> musicArray = new ArrayList<>();
    /**
     * The video VideoExpandActivity plays; it moves to the next entry of videoArray when playback
     * goes on to the next video.
     */
    public static Video videoExpandObject;
    /**
     * One player serves all songs, so starting a song from any screen replaces the one that is
     * playing.
     */
    public static MusicPlayer mp = new MusicPlayer();
    public static PopupMenu popupMenu;

    public static boolean isFirstVideoLaunch = true;
    public static boolean videoGridView = false;
    public static int videoSortBy = NAME_ACCREASING;
    public static short scrollDistance = 0;
    public static boolean isVideoPlay = false;
    public static boolean isVideoPlayAll = false;
    public static boolean isAudio = false;
    public static boolean isAudioPlay = false;
    public static boolean backFromVideo = false;
    public static long lastAudioOffset = 0;

    public static boolean musicInBackground = false;
    public static boolean edgeLighting = true;
    public static boolean autoVideoPlayNext = false;
    public static boolean isVideoAutoRepeat = false;
    public static boolean videoInBackground = false;
    public static boolean smartVideoScreenShoot = true;
    public static double playSpeed = 1;
    public static double vPlaySpeed = 1;

    /**
     * Reads the settings back from the keys their preferences store them under.
     */
    public static void loadSettings(SharedPreferences p) {
        musicInBackground = p.getBoolean("play_in_background", false);
        edgeLighting = p.getBoolean("edge_lighting", true);
        autoVideoPlayNext = p.getBoolean("video_auto_play", false);
        isVideoAutoRepeat = p.getBoolean("video_auto_repeat", false);
        videoInBackground = p.getBoolean("video_in_background", false);
        smartVideoScreenShoot = p.getBoolean("smart_screen_shot", true);
        // Stored slider progress maps to speed as (progress + 7) / 10, so the default 3 gives 1.0,
        // 0 gives 0.7 and 10 gives 1.7.
        playSpeed = (p.getInt("audio_playSpeed", 3) + 7) / 10D;
        vPlaySpeed = (p.getInt("video_playSpeed", 3) + 7) / 10D;
    }

    // Milliseconds as "m:ss"
    public static String convertDuration(long ms) {
        // Integer division drops the part below a second, and minutes are not capped at an hour:
        // 125999 ms gives "2:05" and 3725000 ms gives "62:05".
        long seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    // Seconds since 1970 as a text whose order is the date order
    public static String convertDate(long seconds) {
        // Formatted in the device's default time zone; a new formatter is made on each call, so no
        // formatter is shared between callers.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(seconds * 1000));
    }
}
