/*
 * Reads the creations folder only in onCreate, so files saved later appear only when the activity
 * is opened again. The sorted file array and the name array share positions, which lets the click
 * handler map a tapped row back to its file for VideoPlayerActivity.
 */
package com.zennomex.videomute.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zennomex.videomute.R;

import java.io.File;
import java.util.Arrays;

/**
 * Lists the saved videos of the creations folder, newest first; a tap plays one.
 */
public class MyCreationsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creations);
        File[] files = TrimmerActivity.getCreationsFolder(this).listFiles(file -> file.getName().endsWith(".mp4"));
        // listFiles returns null when the folder is missing or unreadable; the empty array then
        // leaves the list empty, so the empty view shows.
        File[] videos = files == null ? new File[0] : files;
        // Newest first: a file dated 2000 ms sorts before one dated 1000 ms.
        Arrays.sort(videos, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        String[] names = new String[videos.length];
        for (int i = 0; i < videos.length; i++) {
            names[i] = videos[i].getName();
        }
        ListView listView = findViewById(R.id.list);
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, VideoPlayerActivity.class);
            intent.putExtra("path", videos[position].getAbsolutePath());
            startActivity(intent);
        });
    }
}
