package com.zennomex.videomute.models;

import android.view.View;

/**
 * One step of the walkthrough: a title and a description shown at a view.
 */
public class TapTarget {

    public final String title;
    public final String description;
    public final View view;

    public TapTarget(String title, String description, View view) {
        this.title = title;
        this.description = description;
        this.view = view;
    }
}
