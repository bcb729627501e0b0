/*
 * Declares an activity that adds nothing to AppCompatActivity.
 */
package com.zennomex.videomute.activities;

import android.support.v7.app.AppCompatActivity;

public class AddMusicActivity extends AppCompatActivity {
}
