/*
 * onCreate parses the video once with mp4parser into movie, takes the longest track as the video's
 * length in seconds, fills the start and end fields and plays a preview. save reads the fields and
 * moves the start back to a key frame. It then crops every kept track to the same time range,
 * writes the result as a new file in the creations folder and hands that file to
 * VideoPlayerActivity.
 */
package com.zennomex.videomute.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.VideoView;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultFragmenterImpl;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.zennomex.videomute.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Saves the part of the picked video between start and end (seconds) into the creations folder: without
 * its sound tracks when started by "mute video" (EXTRA_CONTEXT 1), with them when started by "trim video".
 */
public class TrimmerActivity extends AppCompatActivity {

    /**
     * Parsed once in onCreate and reused by every save; length is the longest track's duration in
     * seconds and the upper bound for end.
     */
    private Movie movie;
    private double length;
    private int extraContext;
    private EditText etStart, etEnd;

    /**
     * Shared by MyCreationsActivity and the tests. getExternalFilesDir gives an app-specific
     * folder, which can be null when shared storage is unavailable.
     */
    public static File getCreationsFolder(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer);
        String path = getIntent().getStringExtra(HomeActivity.EXTRA_VIDEO_PATH);
        // A missing extra defaults to SELECT_VIDEO, the value for which save drops the sound
        // tracks.
        extraContext = getIntent().getIntExtra(HomeActivity.EXTRA_CONTEXT, HomeActivity.SELECT_VIDEO);
        try {
            movie = MovieCreator.build(path);
        } catch (IOException e) {
            Toast.makeText(this, "Cannot open video: " + e.getMessage(), Toast.LENGTH_LONG).show();
            // Leaving here on a parse failure means save never runs with a null movie.
            finish();
            return;
        }
        for (Track track : movie.getTracks()) {
            // Durations are in timescale units: 200 at a timescale of 100 is 2.0 s.
            length = Math.max(length, (double) track.getDuration() / track.getTrackMetaData().getTimescale());
        }
        etStart = findViewById(R.id.et_start);
        etEnd = findViewById(R.id.et_end);
        etStart.setText("0");
        // Prefilled so that saving without edits keeps the whole video.
        etEnd.setText(String.valueOf(length));
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setVideoPath(path);
        videoView.start();
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
    }

    private void save() {
        double start, end;
        try {
            start = Double.parseDouble(etStart.getText().toString());
            end = Double.parseDouble(etEnd.getText().toString());
        } catch (NumberFormatException e) {
            // Text that isn't a number sets both to 0, which the check below refuses because end
            // is not after start.
            start = end = 0;
        }
        // With length 2.0, end 2.5 is refused, and so is start 1 with end 1; nothing is written in
        // either case.
        if (end <= start || end > length) {
            Toast.makeText(this, "The end must be after the start and within the video.", Toast.LENGTH_LONG).show();
            return;
        }
        // A cut can only begin at a key frame: move the start back to the one before it.
        for (Track track : movie.getTracks()) {
            // getSyncSamples lists 1-based sample numbers in ascending order, as binarySearch
            // needs. When it is null, the loop doesn't run and start stays as typed.
            long[] durations = track.getSampleDurations(), syncSamples = track.getSyncSamples();
            double time = 0, keyFrameTime = start;
            // Walks the samples that begin at or before start and keeps the begin time of the last
            // key frame among them: with key frames at 0 and 0.5 s, start 0.7 becomes 0.5.
            for (int i = 0; syncSamples != null && i < durations.length && time <= start; i++) {
                if (Arrays.binarySearch(syncSamples, i + 1) >= 0) keyFrameTime = time;
                time += (double) durations[i] / track.getTrackMetaData().getTimescale();
            }
            // Every track works on the same start in turn, so a later track can move it back
            // further but never forward.
            start = keyFrameTime;
        }
        Movie result = new Movie();
        for (Track track : movie.getTracks()) {
            // soun is the MP4 handler type of audio tracks. They are dropped only in the mute
            // case; every other track is kept.
            if (extraContext == HomeActivity.SELECT_VIDEO && "soun".equals(track.getHandler())) {
                continue;
            }
            // from counts the samples that begin before start and to those that begin before end,
            // so CroppedTrack keeps samples from through to-1. With 0.1 s samples, start 0.5 and
            // end 1.8 give from 5 and to 18: 13 samples, about 1.3 s.
            long from = 0, to = 0;
            double time = 0;
            for (long duration : track.getSampleDurations()) {
                if (time < start) from++;
                if (time < end) to++;
                time += (double) duration / track.getTrackMetaData().getTimescale();
            }
            result.addTrack(new CroppedTrack(track, from, to));
        }
        File file = new File(getCreationsFolder(this), "VID_" + System.currentTimeMillis() + ".mp4");
        DefaultMp4Builder builder = new DefaultMp4Builder();
        // The fragmenter decides where the builder groups samples into chunks; its argument is a
        // length in seconds.
        builder.setFragmenter(new DefaultFragmenterImpl(2));
        try (FileOutputStream out = new FileOutputStream(file)) {
            builder.build(result).writeContainer(out.getChannel());
        } catch (IOException e) {
            // Removes the partly written file so the creations list doesn't show it.
            file.delete();
            Toast.makeText(this, "Cannot save video: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("path", file.getAbsolutePath());
        startActivity(intent);
        // Finishing here makes Back from the player skip the trimmer.
        finish();
    }
}
