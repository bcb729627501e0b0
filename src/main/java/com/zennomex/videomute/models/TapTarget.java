/*
 * Holds one immutable walkthrough step; TapTargetUtils places its dialog from the view's screen
 * position when the step comes up.
 */
package com.zennomex.videomute.models;

import android.view.View;

/**
 * A walkthrough step: a title and description shown at a view.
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
