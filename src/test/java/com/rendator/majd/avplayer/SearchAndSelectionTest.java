/*
 * Covers the search screen, reached from the video and song screens, and the delete screen,
 * reached by a long press on a video. Each test seeds files, scans them and walks there from
 * VideoActivity through menu items or the long-press listener, taking each next screen with
 * follow(...). Deletes are checked on disk, in videoNames(), in the MediaStore video table and in
 * the still-open video list kept in `videos`.
 */
package com.rendator.majd.avplayer;

import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchAndSelectionTest extends AppTest {

    @Test
    public void searchListsTheVideosWhoseNameHoldsTheTextAndATapPlays() throws Exception {
        media("Holiday.mp4", 1000, 1);
        media("birthday.mp4", 1000, 2);
        media("Cats.mp4", 1000, 3);
        scan();
        shadowOf(start(VideoActivity.class)).clickMenuItem(R.id.menuSearch);
        SearchActivity search = follow(SearchActivity.class);
        EditText field = search.findViewById(R.id.search_editText);
        ListView list = search.findViewById(R.id.item_listView);
        // An empty field lists all three videos.
        assertEquals(3, list.getCount());

        // "DAY" matches Holiday and birthday, so the match ignores case and may sit anywhere in
        // the name.
        field.setText("DAY");
        assertEquals(2, list.getCount());
        field.setText("dog");
        assertEquals(0, list.getCount());
        field.setText("cat");
        // Set to a nonzero value so the tap is seen to reset it to 0.
        VideoActivity.resumeVideoPosition = 900;
        list.performItemClick(null, 0, 0);
        nextStarted(VideoExpandActivity.class);
        assertEquals("Cats", Constant.videoExpandObject.getName());
        assertEquals(0, VideoActivity.resumeVideoPosition);
    }

    @Test
    public void searchFromTheAudioScreenListsTheSongsAndATapPlaysOne() throws Exception {
        media("rain.wav", 5000, 1);
        media("sun.wav", 5000, 2);
        media("sunset.mp4", 5000, 3);
        scan();
        shadowOf(start(VideoActivity.class)).clickMenuItem(R.id.menuAudio);
        shadowOf(follow(MusicActivity.class)).clickMenuItem(R.id.menuSearch);
        SearchActivity search = follow(SearchActivity.class);
        ((EditText) search.findViewById(R.id.search_editText)).setText("sun");
        ListView list = search.findViewById(R.id.item_listView);
        // sunset.mp4 also contains "sun", yet only sun.wav is listed, so search from the song
        // screen lists songs only.
        assertEquals(1, list.getCount());

        list.performItemClick(null, 0, 0);
        assertTrue(Constant.isAudioPlay && Constant.mp.isPlaying());
        assertEquals(DataSource.toDataSource(folder.getRoot() + "/sun.wav"), shadowOf(Constant.mp).getDataSource());
    }

    /**
     * The list of the VideoActivity opened by selection(), kept so a test can see it update after
     * the delete screen closes.
     */
    private ListView videos;

    /**
     * Callers seed their files first, since scan() runs here. The long press on row 0 opens the
     * delete screen.
     */
    private AudioSelectionActivity selection() throws Exception {
        scan();
        videos = start(VideoActivity.class).findViewById(R.id.video_listView);
        videos.getOnItemLongClickListener().onItemLongClick(videos, null, 0, 0);
        return follow(AudioSelectionActivity.class);
    }

    @Test
    public void deleteRemovesOnlyTheCheckedVideosFromTheDeviceAndTheLists() throws Exception {
        File a = media("A.mp4", 1000, 1);
        File b = media("B.mp4", 1000, 2);
        File c = media("C.mp4", 1000, 3);
        AudioSelectionActivity selection = selection();
        ListView list = selection.findViewById(R.id.item_listView);
        // Rows 0 and 2 are A and C, leaving B unchecked.
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);

        selection.findViewById(R.id.delete_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The count in the prompt is the number of checked rows.
        assertEquals("Delete 2 item(s)?", text(dialog.getWindow().getDecorView(), R.id.delete_clear_textView));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);

        assertFalse(a.exists() || c.exists());
        assertTrue(b.exists());
        assertEquals(asList("B"), videoNames());
        Cursor rows = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertEquals(1, rows.getCount());
        assertTrue(selection.isFinishing());
        // A second idle lets the video screen reload its list after the delete screen has
        // finished.
        idle(0);
        assertEquals(1, videos.getCount());
    }

    @Test
    public void deleteWithNothingCheckedSaysSoAndCancelKeepsAll() throws Exception {
        File a = media("A.mp4", 1000, 1);
        AudioSelectionActivity selection = selection();
        selection.findViewById(R.id.delete_button).performClick();
        // With nothing checked, only the toast appears and no dialog opens.
        assertEquals("Nothing selected", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        ((ListView) selection.findViewById(R.id.item_listView)).setItemChecked(0, true);
        selection.findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(a.exists());
        assertEquals(asList("A"), videoNames());
        assertFalse(selection.isFinishing());
    }
}
