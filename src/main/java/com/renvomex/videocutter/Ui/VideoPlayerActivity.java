/*
 * Opens a player on one video taken from the launching intent and starts playback at once, with a
 * MediaController for the controls.
 */
package com.renvomex.videocutter.Ui;

import android.os.Bundle;
import android.os.Environment;
import android.widget.MediaController;
import android.widget.VideoView;

import com.AdActivity;
import com.renvomex.videocutter.R;

/**
 * Plays the "song" extra: a path with state "1", or with state "0" a file name in the output
 * folder.
 */
public class VideoPlayerActivity extends AdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplayer);
        String path = getIntent().getStringExtra("song");
        // Any state other than "0", including none, takes song as a full path; with "0" a name
        // such as a.mp4 becomes external storage, then folder_name, then a.mp4.
        if ("0".equals(getIntent().getStringExtra("state"))) {
            path = Environment.getExternalStorageDirectory() + "/" + getString(R.string.folder_name) + "/" + path;
        }
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(path);
        videoView.start();
    }
}
