/*
 * Covers the video library screen: listing and empty state, the list/grid toggle, sorting, tap and
 * long press, play-all, auto-repeat, the resume bar, the menu and what survives a new process.
 * library() scans whatever the test seeded and starts VideoActivity, so media() calls must come
 * before it. Playback is followed in VideoExpandActivity, with idle(ms) moving time so clip ends
 * are reached at known moments. Constant.videoExpandObject and VideoActivity.resumeVideoPosition
 * carry the current video and its resume point between the two screens.
 */
package com.rendator.majd.avplayer;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoActivityTest extends AppTest {

    private VideoActivity library() throws Exception {
        scan();
        return start(VideoActivity.class);
    }

    private static ListView list(VideoActivity a) {
        return a.findViewById(R.id.video_listView);
    }

    @Test
    public void listsTheDevicesVideosWithPlaceholderNameAndDuration() throws Exception {
        // song.wav must be left out of the video list, leaving two rows.
        media("b.mp4", 125000, 1);
        media("A.mp4", 7000, 2);
        media("song.wav", 1000, 3);
        VideoActivity a = library();

        assertEquals(2, list(a).getCount());
        View row = list(a).getChildAt(0);
        assertEquals("A", text(row, R.id.video_item_name));
        // 7000 ms is shown in m:ss as "0:07".
        assertEquals("0:07", text(row, R.id.video_item_duration));
        ImageView image = row.findViewById(R.id.video_item_image);
        // The seeded file gets the video_ico_3 drawable in its row.
        assertEquals(R.drawable.video_ico_3, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, a.findViewById(R.id.video_empty_textview).getVisibility());
    }

    @Test
    public void showsTheEmptyTextWhenThereAreNoVideos() throws Exception {
        assertEquals(View.VISIBLE, library().findViewById(R.id.video_empty_textview).getVisibility());
    }

    @Test
    public void listGridButtonTogglesTheView() throws Exception {
        media("A.mp4", 1000, 1);
        VideoActivity a = library();
        View button = a.findViewById(R.id.list_grid_button);

        button.performClick();
        assertEquals(View.GONE, list(a).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_gridView).getVisibility());
        button.performClick();
        assertEquals(View.VISIBLE, list(a).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.video_gridView).getVisibility());
    }

    @Test
    public void sortButtonCyclesZaDateAddedAndAz() throws Exception {
        // The Date added order follows the third media() argument, largest first: b 300, c 200, A
        // 100.
        media("b.mp4", 1000, 300);
        media("A.mp4", 1000, 100);
        media("c.mp4", 1000, 200);
        VideoActivity a = library();
        Button sort = a.findViewById(R.id.sortBy_textBox_V);
        assertEquals("A-Z", sort.getText());
        assertEquals(asList("A", "b", "c"), videoNames());

        sort.performClick();
        assertEquals("Z-A", sort.getText());
        assertEquals(asList("c", "b", "A"), videoNames());
        // videoNames() reflects the new order at once, while the list row is read only after
        // idle(0).
        idle(0);
        assertEquals("c", text(list(a).getChildAt(0), R.id.video_item_name));
        sort.performClick();
        assertEquals("Date added", sort.getText());
        assertEquals(asList("b", "c", "A"), videoNames());
        sort.performClick();
        assertEquals("A-Z", sort.getText());
        assertEquals(asList("A", "b", "c"), videoNames());
    }

    @Test
    public void tapPlaysAVideoAndPressAndHoldOpensTheSelection() throws Exception {
        media("A.mp4", 5000, 1);
        media("b.mp4", 5000, 2);
        VideoActivity a = library();

        for (AbsListView view : new AbsListView[]{list(a), a.findViewById(R.id.video_gridView)}) {
            // Reset before each pass so both the list and the grid are seen to clear the resume
            // point on tap.
            VideoActivity.resumeVideoPosition = 700;
            view.performItemClick(null, 1, 0);
            nextStarted(VideoExpandActivity.class);
            assertEquals("b", Constant.videoExpandObject.getName());
            assertEquals(0, VideoActivity.resumeVideoPosition);

            // The long-press listener must return true, consuming the press.
            assertTrue(view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0));
            nextStarted(AudioSelectionActivity.class);
        }
    }

    @Test
    public void playAllPlaysFromTheFirstVideoOneAfterAnother() throws Exception {
        media("A.mp4", 2000, 1);
        media("b.mp4", 3000, 2);
        library().findViewById(R.id.playAll_textBox_V).performClick();
        VideoExpandActivity player = follow(VideoExpandActivity.class);
        assertEquals("A", Constant.videoExpandObject.getName());

        // A lasts 2000 ms, and 2100 passes its end with slack, so b starts. Another 3000 brings
        // the total to 5100, past b's end, and with no next video the player closes.
        idle(2100);
        assertEquals("b", Constant.videoExpandObject.getName());
        assertTrue(player.isPlaying());
        idle(3000);
        assertTrue(player.isFinishing());
        assertEquals(0, VideoActivity.resumeVideoPosition);
    }

    @Test
    public void playAllOnAnEmptyListStartsNothing() throws Exception {
        library().findViewById(R.id.playAll_textBox_V).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void playerRepeatsWhenAutoRepeatIsOnElseClosesAtTheEnd() throws Exception {
        media("A.mp4", 2000, 1);
        media("b.mp4", 2000, 2);
        VideoActivity a = library();
        // Read when a clip ends: clearing it during the second run makes that run's end close the
        // player.
        Constant.isVideoAutoRepeat = true;
        list(a).performItemClick(null, 0, 0);
        VideoExpandActivity player = follow(VideoExpandActivity.class);

        idle(2100);
        assertEquals("A", Constant.videoExpandObject.getName());
        assertTrue(player.isPlaying());
        Constant.isVideoAutoRepeat = false;
        idle(2000);
        assertTrue(player.isFinishing());
        // The player closes on A; b is not started.
        assertEquals("A", Constant.videoExpandObject.getName());
    }

    @Test
    public void leavingAVideoPartWayShowsTheResumeBarWhichResumesOrCloses() throws Exception {
        media("A.mp4", 10000, 1);
        scan();
        ActivityController<VideoActivity> library = Robolectric.buildActivity(VideoActivity.class).setup();
        VideoActivity a = library.get();
        list(a).performItemClick(null, 0, 0);
        library.pause().stop();
        ActivityController<VideoExpandActivity> player =
                Robolectric.buildActivity(VideoExpandActivity.class, nextStarted(VideoExpandActivity.class)).setup();
        idle(3000);
        player.pause().stop().destroy();
        // Leaving after 3000 ms of playback stores 3000 as the resume point.
        assertEquals(3000, VideoActivity.resumeVideoPosition);

        library.restart().start().resume();
        // Gives the returning screen time to show the resume bar.
        idle(100);
        View bar = a.findViewById(R.id.resume_Video_main_layout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("A", text(bar, R.id.resume_video_title));
        bar.performClick();
        // Tapping the bar reopens the player at the stored 3000 ms.
        assertEquals(3000, follow(VideoExpandActivity.class).getCurrentPosition());

        a.findViewById(R.id.resume_video_close).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(0, VideoActivity.resumeVideoPosition);
    }

    @Test
    public void menuOpensAudioSearchSettingsRefreshesAndExits() throws Exception {
        media("A.mp4", 1000, 1);
        VideoActivity a = library();
        shadowOf(a).clickMenuItem(R.id.menuSearch);
        nextStarted(SearchActivity.class);
        shadowOf(a).clickMenuItem(R.id.menuSettings);
        nextStarted(SettingsActivity.class);

        media("b.mp4", 1000, 2);
        scan();
        // The new file is scanned first, refresh must pick it up, and the list is counted only
        // after 4400 ms of idle.
        shadowOf(a).clickMenuItem(R.id.menuRefresh);
        assertEquals(asList("A", "b"), videoNames());
        idle(4400);
        assertEquals(2, list(a).getCount());

        shadowOf(a).clickMenuItem(R.id.menuAudio);
        nextStarted(MusicActivity.class);
        assertTrue(Constant.isAudio);
        assertTrue(a.isFinishing());
        // a is finishing after switching to songs, so menuExit is checked on a new VideoActivity.
        VideoActivity b = start(VideoActivity.class);
        shadowOf(b).clickMenuItem(R.id.menuExit);
        assertTrue(b.isFinishing());
    }

    @Test
    public void sortViewAndResumeVideoSavedOnStopAreReadBackAtTheNextStart() throws Exception {
        media("A.mp4", 5000, 1);
        media("b.mp4", 5000, 2);
        scan();
        ActivityController<VideoActivity> first = Robolectric.buildActivity(VideoActivity.class).setup();
        first.get().findViewById(R.id.sortBy_textBox_V).performClick();
        first.get().findViewById(R.id.list_grid_button).performClick();
        // After the Z-A click the order is b, A, so index 1 is A, the video expected back after
        // the restart.
        Constant.videoExpandObject = Constant.videoArray.get(1);
        VideoActivity.resumeVideoPosition = 1500;
        first.pause().stop();

        // After newProcess(), the sort, the view mode and the resume point must come from what was
        // stored on stop.
        newProcess();
        VideoActivity a = start(VideoActivity.class);
        assertEquals("Z-A", ((Button) a.findViewById(R.id.sortBy_textBox_V)).getText());
        assertEquals(asList("b", "A"), videoNames());
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_gridView).getVisibility());
        assertEquals(1500, VideoActivity.resumeVideoPosition);
        assertEquals("A", Constant.videoExpandObject.getName());
        assertEquals(View.VISIBLE, a.findViewById(R.id.resume_Video_main_layout).getVisibility());
    }
}
