/*
 * Binds VideoItem rows into R.layout.row_video and picks each row's click behavior from the type
 * of the hosting context. A ChooseVideoActivity host hides the options button and opens the
 * cutter. Any other host is treated as HomeActivity, which gets the row's position for playback
 * and for its options menu. deleteVideo removes a file and its row from HomeActivity's static
 * adapter.
 */
package com;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvomex.videocutter.R;
import com.renvomex.videocutter.Ui.ChooseVideoActivity;
import com.renvomex.videocutter.Ui.HomeActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The rows of both video lists. On HomeActivity a row plays its video and its options button
 * opens the options menu; on ChooseVideoActivity a row opens the cut screen and has no options.
 */
public class VideoListAdapter extends ArrayAdapter<VideoItem> {

    public VideoListAdapter(Context context, ArrayList<VideoItem> items) {
        super(context, R.layout.row_video, items);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one; the listeners set below replace those
        // left from the row's previous position.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_video, parent, false);
        final VideoItem item = getItem(position);
        ((TextView) row.findViewById(R.id.txtTitle)).setText(item.title);
        ((TextView) row.findViewById(R.id.txtDuration)).setText(item.duration);
        ((TextView) row.findViewById(R.id.txtSize)).setText(item.size);
        View options = row.findViewById(R.id.imgbtn_options);
        // The context's type is the only thing that tells the two lists apart.
        if (getContext() instanceof ChooseVideoActivity) {
            options.setVisibility(View.GONE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ChooseVideoActivity) getContext()).openCutter(position);
                }
            });
        } else {
            // Any context that is not a ChooseVideoActivity must be a HomeActivity, or this cast
            // throws ClassCastException.
            final HomeActivity home = (HomeActivity) getContext();
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    home.openPlayer(position);
                }
            });
            options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the adapter index captured when this row was bound, the same
                    // index deleteVideo later removes by.
                    home.showOptionsMenu(view, item.uri, item.path, position);
                }
            });
        }
        return row;
    }

    /**
     * Deletes the video's file and takes its row out of the home screen's list.
     */
    public static void deleteVideo(String path, int position) {
        // The row is removed whatever delete returns.
        new File(path).delete();
        // Looks the item up by position in HomeActivity's static adapter, so position must still
        // index that list when this runs.
        HomeActivity.videoAdapter.remove(HomeActivity.videoAdapter.getItem(position));
    }
}
