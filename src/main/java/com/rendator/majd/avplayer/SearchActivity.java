/*
 * Filters the songs or videos by name as the user types, with Constant.isAudio choosing the list;
 * a tap opens a video in the player or plays a song. The screen works on a snapshot taken when it
 * opens. The list all holds every item, and the adapter holds a second copy that each change of
 * the text clears and refills from all. The shared lists in Constant are never changed here.
 */
package com.rendator.majd.avplayer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the songs (Constant.isAudio) or the videos whose name holds the typed text.
 */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // A copy, so later changes to the shared lists do not change the items being searched.
        final ArrayList<Object> all = new ArrayList<Object>(Constant.isAudio ? Constant.musicArray : Constant.videoArray);
        final ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, new ArrayList<Object>(all));
        ListView list = findViewById(R.id.item_listView);
        list.setAdapter(adapter);

        ((EditText) findViewById(R.id.search_editText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both sides are lower-cased in Locale.ROOT, so matching does not depend on the
                // device language; an empty text matches every item.
                String text = s.toString().toLowerCase(Locale.ROOT);
                adapter.clear();
                for (Object item : all)
                    if (item.toString().toLowerCase(Locale.ROOT).contains(text))
                        adapter.add(item);
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the adapter, because after filtering a row's position no
                // longer matches the full list.
                Object item = adapter.getItem(position);
                if (item instanceof Video)
                    VideoExpandActivity.start(SearchActivity.this, (Video) item);
                else
                    MusicActivity.play((Music) item);
            }
        });
    }
}
