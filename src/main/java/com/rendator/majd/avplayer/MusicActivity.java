/*
 * Lists the device's songs from Constant.musicArray and plays a tapped one through the shared
 * player; the songs are loaded from the media store on first open or on Refresh. A long press
 * opens the selection screen for deleting, and the sleep timer button opens the song picker. The
 * adapter wraps the shared list itself, so onResume only has to notify it to show deletions made
 * elsewhere. When the screen stops, playback is paused unless background music is on.
 */
package com.rendator.majd.avplayer;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The songs of the device; a tap plays one through Constant.mp.
 */
public class MusicActivity extends AppCompatActivity {

    private ArrayAdapter<Music> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        setSupportActionBar(findViewById(R.id.toolbar_main_music));

        // The list is static, so it survives this screen being recreated; loading only when it is
        // empty keeps every song from being added twice.
        if (Constant.musicArray.isEmpty())
            loadMusic();

        ListView list = findViewById(R.id.music_listView);
        // Each row shows the title in text1 through toString and the artist in text2 below it.
        adapter = new ArrayAdapter<Music>(this, android.R.layout.simple_list_item_2, android.R.id.text1, Constant.musicArray) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = super.getView(position, convertView, parent);
                ((TextView) item.findViewById(android.R.id.text2)).setText(getItem(position).getAuther());
                return item;
            }
        };
        list.setAdapter(adapter);
        // Shows the empty text instead of a blank list when the query found no songs or returned
        // no cursor.
        list.setEmptyView(findViewById(R.id.music_empty_textview));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(Constant.musicArray.get(position));
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(MusicActivity.this, AudioSelectionActivity.class));
                return true;
            }
        });
        findViewById(R.id.sleep_timer_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MusicActivity.this, TimerSelectActivity.class));
            }
        });
    }

    /**
     * Static so the search screen can play a song too; a file that cannot be opened leaves the
     * flag false instead of throwing.
     */
    static void play(Music music) {
        try {
            Constant.mp.play(music.getData());
        } catch (Exception ex) {
            Constant.isAudioPlay = false;
        }
    }

    private void loadMusic() {
        // Sorted by title; the projection is null, so every column is returned and each one is
        // looked up by name below.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE);
        // A null cursor leaves the list as it was.
        if (cursor == null)
            return;
        while (cursor.moveToNext())
            Constant.musicArray.add(new Music(
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)),
                    cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID))));
        cursor.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        // Only a song that is playing is paused, so isAudioPlay stays in step with the player.
        if (!Constant.musicInBackground && Constant.isAudioPlay) {
            Constant.mp.pause();
            Constant.isAudioPlay = false;
        }
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This is the audio screen, so its own menu entry is hidden.
        menu.findItem(R.id.menuAudio).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuVideo:
                // The flag is cleared before VideoActivity starts, so the search and selection
                // screens opened from there use the video list.
                Constant.isAudio = false;
                finish();
                startActivity(new Intent(this, VideoActivity.class));
                return true;
            case R.id.menuSearch:
                startActivity(new Intent(this, SearchActivity.class));
                return true;
            case R.id.menuRefresh:
                // The list is cleared first because loadMusic only appends.
                Constant.musicArray.clear();
                loadMusic();
                adapter.notifyDataSetChanged();
                return true;
            case R.id.menuSettings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.menuExit:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
