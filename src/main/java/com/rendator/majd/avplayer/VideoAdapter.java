/*
 * Builds the rows or cells for a list of videos, choosing the list or grid layout once at
 * construction. Each view shows the video's thumbnail, or a placeholder while it has none, along
 * with its name and its duration as m:ss.
 */
package com.rendator.majd.avplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Video rows of the list, or cells of the grid: thumbnail or placeholder, name, duration.
 */
public class VideoAdapter extends ArrayAdapter<Video> {

    private boolean isList;

    public VideoAdapter(Context context, ArrayList<Video> videos, boolean isList) {
        // The layout resource is 0 because getView inflates its own layout instead of the one
        // ArrayAdapter would.
        super(context, 0, videos);
        this.isList = isList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is; it has the right layout because isList never changes
        // for this adapter.
        View item = convertView;
        if (item == null)
            item = LayoutInflater.from(getContext()).inflate(
                    isList ? R.layout.video_list_item : R.layout.video_grid_item, parent, false);

        Video video = getItem(position);

        ImageView img = item.findViewById(R.id.video_item_image);
        // The image is set in both branches, so a recycled view never keeps another video's
        // thumbnail.
        if (video.getThumbnail() != null)
            img.setImageBitmap(video.getThumbnail());
        else
            img.setImageResource(R.drawable.video_ico_3);
        ((TextView) item.findViewById(R.id.video_item_name)).setText(video.getName());
        ((TextView) item.findViewById(R.id.video_item_duration)).setText(Constant.convertDuration(video.getDuration()));

        return item;
    }
}
