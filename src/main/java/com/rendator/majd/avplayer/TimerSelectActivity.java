/*
 * Lets the user pick songs for the sleep timer and a number of minutes, then opens the Timer
 * screen. Picks go into Timer.Songs in tap order. Each song's isSelected flag mirrors whether the
 * song is in that list, and the adapter uses the flag to draw the rows. Start checks that at least
 * one song is picked and that the minutes are above zero before it stores the duration and leaves.
 */
package com.rendator.majd.avplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

/**
 * The sleep timer's song picker: the picked songs, in the order they are tapped, and the minutes.
 */
public class TimerSelectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_select);

        // Both are cleared on every open, so a pick left from an earlier visit is neither in the
        // list nor shown as checked.
        Timer.Songs.clear();
        for (Music music : Constant.musicArray)
            music.isSelected = false;

        final TimerSelectAdapter adapter = new TimerSelectAdapter(this, Constant.musicArray);
        ListView list = findViewById(R.id.timer_select_listView);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Music music = adapter.getItem(position);
                music.isSelected = !music.isSelected;
                // A second tap removes the song, so a song is in Timer.Songs at most once; Music
                // does not override equals, so removal matches the same object.
                if (music.isSelected)
                    Timer.Songs.add(music);
                else
                    Timer.Songs.remove(music);
                adapter.notifyDataSetChanged();
            }
        });

        final EditText minutes = findViewById(R.id.timer_minutes_editText);
        findViewById(R.id.timer_start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = minutes.getText().toString();
                // An empty field counts as 0 minutes.
                long m = text.isEmpty() ? 0 : Long.parseLong(text);
                // The song check comes first, so when neither songs nor minutes are given only the
                // song message shows.
                if (Timer.Songs.isEmpty())
                    Toast.makeText(TimerSelectActivity.this, getString(R.string.selectSong), Toast.LENGTH_SHORT).show();
                else if (m <= 0)
                    Toast.makeText(TimerSelectActivity.this, getString(R.string.enterMinutes), Toast.LENGTH_SHORT).show();
                else {
                    // Converts minutes to milliseconds: 5 gives 300000.
                    Timer.timerDuration = m * 60 * 1000;
                    startActivity(new Intent(TimerSelectActivity.this, Timer.class));
                    // Finishing here means Back from the timer does not return to the picker.
                    finish();
                }
            }
        });
    }
}
