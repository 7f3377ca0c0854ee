/*
 * Lets the user check songs or videos and delete them after a confirm dialog; Constant.isAudio
 * decides which list is shown when the screen opens. A delete removes each checked item from the
 * shared list in Constant, from the media store and from storage, then closes the screen. The list
 * view's positions match the shared list because the adapter is filled from a copy of it at
 * creation, and nothing changes either list until the delete runs. After deleting videos it clicks
 * VideoActivity.refreshChangeButton, so the video screen rebuilds from the shortened list.
 */
package com.rendator.majd.avplayer;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * The songs (Constant.isAudio) or the videos as a checkable list; Delete removes the checked ones
 * from the device and from the lists.
 */
public class AudioSelectionActivity extends AppCompatActivity {

    /**
     * Either Constant.musicArray or Constant.videoArray itself, not a copy, so removals made here
     * show on every screen that lists them.
     */
    private ArrayList<?> items;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);

        items = Constant.isAudio ? Constant.musicArray : Constant.videoArray;
        list = findViewById(R.id.item_listView);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The adapter gets its own copy, so removing from items during the delete does not shift
        // the rows that the checked positions refer to.
        list.setAdapter(new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<Object>(items)));

        findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked, a toast is shown and the dialog is skipped.
                int count = list.getCheckedItemCount();
                if (count == 0) {
                    Toast.makeText(AudioSelectionActivity.this, getString(R.string.nothingSelected), Toast.LENGTH_SHORT).show();
                    return;
                }
                View promptsView = getLayoutInflater().inflate(R.layout.delete_clear_window, null);
                ((TextView) promptsView.findViewById(R.id.delete_clear_textView)).setText(getString(R.string.deleteItems, count));
                new AlertDialog.Builder(AudioSelectionActivity.this)
                        .setView(promptsView)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                deleteChecked();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .show();
            }
        });
    }

    private void deleteChecked() {
        SparseBooleanArray checked = list.getCheckedItemPositions();
        // From the last position down, so the earlier positions still hold
        for (int i = items.size() - 1; i >= 0; i--) {
            if (!checked.get(i))
                continue;
            // Removing by index drops the entry from the shared list; the item's type then decides
            // which media store table its ID belongs to.
            Object item = items.remove(i);
            Uri uri;
            String path;
            if (item instanceof Music) {
                uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ((Music) item).getID());
                path = ((Music) item).getData();
            } else {
                uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ((Video) item).getID());
                path = ((Video) item).getData();
            }
            // Neither result is checked, and the item is already out of the list either way.
            getContentResolver().delete(uri, null, null);
            new File(path).delete();
        }
        // Songs need no such step, because MusicActivity refreshes its adapter when it resumes.
        if (!Constant.isAudio)
            VideoActivity.refreshChangeButton.performClick();
        finish();
    }
}
