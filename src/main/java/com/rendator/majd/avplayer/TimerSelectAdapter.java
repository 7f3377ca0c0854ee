/*
 * Fills each row of a song list with the song's name, author, a fixed icon and a number button.
 * The button shows the song's 1-based position in Timer.Songs when the song is selected and a
 * blank otherwise, so the list shows the chosen play order.
 */
package com.rendator.majd.avplayer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class TimerSelectAdapter extends ArrayAdapter<Music> {


    public TimerSelectAdapter(Context context, ArrayList<Music> s) {
        // Resource 0 is passed because getView inflates rows itself.
        super(context, 0, s);
    }

    @NonNull
    @Override
    public View getView(int position,@Nullable View convertView, @NonNull ViewGroup parent) {
        // Recycled rows get every field set again, so no title or number carries over from an
        // earlier song.
        View listItem = convertView;
        if (listItem == null)
            listItem = LayoutInflater.from(getContext()).inflate(
                    R.layout.comlex_list_item_3, parent, false);

        Music music = getItem(position);

        TextView title = listItem.findViewById(R.id.select_list_textName);
        title.setText(music.getName());

        TextView auther = listItem.findViewById(R.id.select_list_textInfo);
        auther.setText(music.getAuther());

        ImageView img = listItem.findViewById(R.id.timer_list_image);
        img.setImageResource(R.drawable.music_ico_8);

        Button b = listItem.findViewById(R.id.number_button);
        if(music.isSelected){
            // The first song added to Timer.Songs, at index 0, shows "1".
            b.setText(String.valueOf(Timer.Songs.indexOf(music)+1));
        } else {
            b.setText(" ");
        }

        return listItem;
    }

}
