/*
 * Runs once per process before any activity, creating the PreferencesHelper and AdsHelper
 * instances that getInstance returns everywhere else; isWalkthroughShowing is a process-wide flag
 * that TapTargetUtils clears.
 */
package com.zennomex.videomute;

import android.app.Application;

import com.zennomex.videomute.utils.AdsHelper;
import com.zennomex.videomute.utils.PreferencesHelper;

/**
 * The app's Application: gives the helpers their context before any activity starts.
 */
public class ApplicationController extends Application {

    public static boolean isWalkthroughShowing;

    @Override
    public void onCreate() {
        super.onCreate();
        PreferencesHelper.init(this);
        AdsHelper.init(this);
    }
}
