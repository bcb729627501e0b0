/*
 * Plays at once the path the intent carries, as sent by TrimmerActivity after a save and by
 * MyCreationsActivity on a tap. The MediaController is attached before the path is set and gives
 * the user pause and seek controls.
 */
package com.zennomex.videomute.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zennomex.videomute.R;

/**
 * Plays the file named by the extra "path", with playback controls.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.start();
    }
}
