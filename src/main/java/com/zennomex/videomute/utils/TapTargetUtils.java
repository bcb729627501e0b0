/*
 * The dismiss listener calls showTapTarget again with the next index, so only one dialog is open
 * at a time and steps appear in list order. The final call, with index equal to the list size,
 * writes the done flag through PreferencesHelper and clears
 * ApplicationController.isWalkthroughShowing.
 */
package com.zennomex.videomute.utils;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.WindowManager;

import com.zennomex.videomute.ApplicationController;
import com.zennomex.videomute.models.TapTarget;

import java.util.ArrayList;

/**
 * Shows the walkthrough: each tap target in a dialog placed below its view, the next one when the user
 * dismisses it. After the last one the walkthrough is marked done.
 */
public class TapTargetUtils {

    public void startTapTargetSequence(Activity activity, ArrayList<TapTarget> tapTargets) {
        showTapTarget(activity, tapTargets, 0);
    }

    private void showTapTarget(final Activity activity, final ArrayList<TapTarget> tapTargets, final int index) {
        // An empty list is marked done at once.
        if (index == tapTargets.size()) {
            PreferencesHelper.getInstance().putBoolean("com.zennomex.videomuteIS_WALKTHROUGHH_DONE", true);
            ApplicationController.isWalkthroughShowing = false;
            return;
        }
        TapTarget tapTarget = tapTargets.get(index);
        int[] location = new int[2];
        tapTarget.view.getLocationOnScreen(location);
        // The listener runs however the dialog closes, by OK or by Back, so any close moves on to
        // the next step.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(tapTarget.title)
                .setMessage(tapTarget.description)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialogInterface -> showTapTarget(activity, tapTargets, index + 1))
                .create();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        // With TOP gravity, y is an offset from the top: a view at screen y 300 that is 100 px
        // tall puts the dialog at 400, just below it. The attributes are changed before show, so
        // they apply when the window appears.
        params.y = location[1] + tapTarget.view.getHeight();
        dialog.show();
    }
}
