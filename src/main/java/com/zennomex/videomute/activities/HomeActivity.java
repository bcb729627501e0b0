/*
 * Runs the home screen of a video app, turning button taps into flows: picking a gallery MP4 to
 * mute or trim, recording with the camera, and feedback, share, rate and more-apps links. A click
 * stores the chosen flow in context, asks for missing permissions, and result() resumes that flow
 * once they are granted. Picker and camera answers arrive in onActivityResult, which opens
 * TrimmerActivity or VideoPlayerActivity with the path. Delayed handlers show a banner and an
 * interstitial ad, and a first-run walkthrough highlights the icons in a fixed order.
 */
package com.zennomex.videomute.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.zennomex.videomute.ApplicationController;
import com.zennomex.videomute.R;
import com.zennomex.videomute.models.TapTarget;
import com.zennomex.videomute.utils.AdsHelper;
import com.zennomex.videomute.utils.PreferencesHelper;
import com.zennomex.videomute.utils.TapTargetUtils;
import com.zennomex.videomute.utils.permissions.PermissionManager;
import com.zennomex.videomute.utils.permissions.PermissionUtils;
import com.zennomex.videomute.utils.permissions.enums.PermissionEnum;
import com.zennomex.videomute.utils.permissions.interfaces.FullCallback;

import java.util.ArrayList;
import java.util.List;

import net.alhazmy13.mediapicker.Video.VideoPicker;

/**
 * Acts both as the click listener for every home button and as the FullCallback that
 * PermissionManager reports to, so both paths share the context field.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener, FullCallback {

    /**
     * Intent extra keys read by the trimmer screen; EXTRA_VIDEO_PATH is also the key under which
     * the picker's result list is read in onActivityResult.
     */
    static final String EXTRA_CONTEXT = "EXTRA_CONTEXT";
    static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";
    /**
     * Flow codes kept in context; SELECT_VIDEO and TRIM_VIDEO are also passed on to
     * TrimmerActivity as EXTRA_CONTEXT.
     */
    public static final int SELECT_VIDEO = 1;
    public static final int TRIM_VIDEO = 2;
    public static final int RECORD_VIDEO = 3;
    private static final String TAG = "HomeActivity";
    /**
     * Request code for the camera intent, kept apart from the picker's own request code so
     * onActivityResult can tell the two answers apart.
     */
    private static final int VIDEO_CAPTURE = 101;
    private static final int REQUEST_STORAGE = 0;
    /**
     * Single key used for both the storage and the camera permission requests; result() tells them
     * apart through context, not through this key.
     */
    private static final int REQUEST_PERMISSIONS = 1;

    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private LinearLayout llSelectVideo, llTrimVideo, llFeedback, llShare, llRateApp, llMoreApps, llMyCreations;
    private LinearLayout llRecordVideo;
    private String selectedVideoPath;
    /**
     * Last flow chosen by a click: 1 select, 2 trim, 3 record, or 0 before any click. It must
     * survive the permission round trip, because result(), showDialog and onActivityResult all
     * read it later to decide what to resume.
     */
    private int context;
    /**
     * mHandler drives the interstitial and adHandler the banner; onDestroy clears pending messages
     * on both.
     */
    private Handler mHandler, adHandler;
    private AdView adView;

    // views for walkthrough
    private ImageView ivMuteVideo, ivTrimVideo, ivRecordVideo, ivFeedback, ivShare, ivRateApp, ivMoreApps, ivMyCreations;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Replaces the handler made in initViews, so every onStart, including a return from a
        // child screen, queues one interstitial 500 ms later; returning false leaves normal
        // message dispatch in place.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                AdsHelper.getInstance().showInterstitial();
                return false;
            }
        });
        mHandler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops delayed ad messages so they do not fire after the activity is gone.
        adHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initViews() {
        // adHandler is assigned only inside showAd and onDestroy dereferences it, so the showAd
        // call must stay on this onCreate path.
        mHandler = new Handler();
        showAd();

        ivMuteVideo = findViewById(R.id.iv_mute_video);
        ivTrimVideo = findViewById(R.id.iv_trim_video);
        ivRecordVideo = findViewById(R.id.iv_record_video);
        ivMyCreations = findViewById(R.id.iv_my_creations);
        ivFeedback = findViewById(R.id.iv_feedback);
        ivShare = findViewById(R.id.iv_share);
        ivRateApp = findViewById(R.id.iv_rate_app);
        ivMoreApps = findViewById(R.id.iv_more_apps);

        llSelectVideo = findViewById(R.id.btn_select_video);
        llSelectVideo.setOnClickListener(this);

        llTrimVideo = findViewById(R.id.btn_trim_video);
        llTrimVideo.setOnClickListener(this);

        llFeedback = findViewById(R.id.btn_feedback);
        llFeedback.setOnClickListener(this);

        llShare = findViewById(R.id.btn_share);
        llShare.setOnClickListener(this);

        llRateApp = findViewById(R.id.btn_rate);
        llRateApp.setOnClickListener(this);

        llMoreApps = findViewById(R.id.btn_more_apps);
        llMoreApps.setOnClickListener(this);

        llMyCreations = findViewById(R.id.btn_my_creations);
        llMyCreations.setOnClickListener(this);

        llRecordVideo = findViewById(R.id.btn_record_video);
        llRecordVideo.setOnClickListener(this);

        // if walkthrough is not done, show it.
        if(!PreferencesHelper.getInstance().getBoolean("com.zennomex.videomuteIS_WALKTHROUGHH_DONE", false)) {
            // Reached only while the stored walkthrough flag is false, which is also the default
            // when the key is absent; the static flag is raised before the delayed sequence
            // starts.
            ApplicationController.isWalkthroughShowing = true;
            loadWalkthrough();
        }


    }

    @Override
    public void onClick(View v) {
        // Views whose ids match none of these cases are ignored.
        switch (v.getId())
        {
            case R.id.btn_select_video:
                // context is set in both branches so that, if permission has to be asked first,
                // result() can restart the same flow after the grant.
                if (isStoragePermissionGranted()) {
                    context = SELECT_VIDEO;
                    selectVideo(SELECT_VIDEO);
                } else {
                    context = SELECT_VIDEO;
                    requestStoragePermissions();
                }
                break;
            case R.id.btn_trim_video:
                if (isStoragePermissionGranted()) {
                    context = TRIM_VIDEO;
                    selectVideo(TRIM_VIDEO);
                } else {
                    context = TRIM_VIDEO;
                    requestStoragePermissions();
                }
                break;

            case R.id.btn_feedback:
                showFeedbackDialog();
                break;

            case R.id.btn_share:
                share();
                break;

            case R.id.btn_rate:
                rateUs();
                break;

            case R.id.btn_more_apps:
                moreApps();
                break;

            case R.id.btn_my_creations:
                gotoMyCreationsActivity();
                break;

            case R.id.btn_record_video:
                // Recording needs the camera plus both storage permissions, and
                // requestCameraPermissions asks for all three together.
                if (isCameraPermissionGranted()) {
                    context = RECORD_VIDEO;
                    recordVideo();
                } else {
                    context = RECORD_VIDEO;
                    requestCameraPermissions();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        // Camera answer: on success the returned content URI is resolved to a file path and opened
        // in the player; a cancel or any other code only shows a toast.
        if (requestCode == VIDEO_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                String realPath = getRealPathFromURI(returnedIntent.getData());
                Toast.makeText(this, "Video saved to:\n" +
                        realPath, Toast.LENGTH_LONG).show();
                // Only a resolved path opens the player; with a null path the toast is still
                // shown.
                if (realPath != null)
                    gotoVideoPlayerActivity(realPath);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, "Video recording cancelled.",
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Failed to record video",
                        Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE) {
            // request code used by the video picker
            if (resultCode == Activity.RESULT_OK) {
                /*
                 * selectedVideoPath contains the path of selected video.
                 */
                selectedVideoPath = ((List<String>) returnedIntent.getSerializableExtra(EXTRA_VIDEO_PATH)).get(0);

                // The picker returns a List of paths under EXTRA_VIDEO_PATH and only element 0 is
                // kept, so a multiple selection yields just the first file.
                if (selectedVideoPath != null) {
                    Log.e(TAG, "selected video path: " + selectedVideoPath);
                    // Any context other than SELECT_VIDEO is sent on as TRIM_VIDEO, so the trimmer
                    // only ever receives one of those two codes from here.
                    if (context == SELECT_VIDEO) {
                        gotoTrimActivity(selectedVideoPath, SELECT_VIDEO);
                    } else {
                        gotoTrimActivity(selectedVideoPath, TRIM_VIDEO);
                    }
                }
            }
        }
    }

    private void gotoVideoPlayerActivity(String realPath) {
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("path", realPath);
        startActivity(intent);
    }

    /**
     * The same screen serves both the mute button (SELECT_VIDEO) and the trim button (TRIM_VIDEO),
     * told apart by the EXTRA_CONTEXT value.
     */
    private void gotoTrimActivity(String videoPath, int extraContext) {
        Intent intent = new Intent(this, TrimmerActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        intent.putExtra(EXTRA_CONTEXT, extraContext);
        startActivity(intent);
    }

    /**
     * Looks up the DATA column for a content URI through the given activity's resolver. Any
     * exception, including one from a null cursor, is swallowed; with no row or an error, control
     * reaches the final return, and the cursor is closed in finally on every path.
     */
    public String getPath(Uri uri, Activity activity) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, projection, null, null, null);
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                return cursor.getString(column_index);
            }
        } catch (Exception ignored) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * Builds a gallery picker limited to MP4 files in the default directory; the chosen path is
     * expected back in onActivityResult under VideoPicker.VIDEO_PICKER_REQUEST_CODE, where context
     * picks the next screen.
     */
    private void selectVideo(int selection) {
        new VideoPicker.Builder(this)
                .directory(VideoPicker.Directory.DEFAULT)
                .extension(VideoPicker.Extension.MP4)
                .enableDebuggingMode(true)
                .mode(VideoPicker.Mode.GALLERY)
                .build();
    }

    private void share() {
        // The shared text is the share_text string followed by the store details address built
        // from this app's package name, sent as plain text through a chooser.
        String message = getResources().getString(R.string.share_text) +
                " http://play.google.com/store/apps/details?id=" + getPackageName();

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share Using"));
    }

    private void rateUs() {
        // Tries the store app's market scheme first; if no activity handles it, the same details
        // page is opened by its web address instead.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    private void moreApps() {
        // Opens a store search results page with a plain view intent.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/search?q=sample%20studio&c=apps&hl=en")));
    }

    private void gotoMyCreationsActivity() {
        Intent intent = new Intent(this, MyCreationsActivity.class);
        startActivity(intent);
    }

    private void gotoAddMusicActivity() {
        Intent intent = new Intent(this, AddMusicActivity.class);
        startActivity(intent);
    }

    /**
     * Hands recording to whatever app handles the capture action; its result URI arrives in
     * onActivityResult under VIDEO_CAPTURE.
     */
    private void recordVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        startActivityForResult(intent, VIDEO_CAPTURE);
    }

    private void showFeedbackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Feedback");
        final String[] items = {"New application ideas", "Feature request", "Suggestion", "Errors/Problems", "General"};
        // The tapped index picks the subject from items, for example which 3 gives
        // "Errors/Problems", and the dialog is dismissed once the mail intent is launched.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onFeedbackClick(items[which]);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void onFeedbackClick(String subject) {
        // Builds a mailto draft whose subject is the chosen topic; setPackage limits resolution to
        // the Gmail app package, and an ActivityNotFoundException is turned into a short toast
        // instead of a crash.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:feedback@mail.example")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.setPackage("com.google.android.gm");
        try {
            startActivity(Intent.createChooser(intent, "Send email using..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this,
                    "No email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * length is a Toast duration constant such as LENGTH_SHORT or LENGTH_LONG.
     */
    private void showMessage(String message, int length) {
        Toast.makeText(this, message, length).show();
    }

    /**
     * Resolves a content URI to a file path through an activity-managed cursor, which is why it is
     * not closed here. Returns null when the query gives no cursor, no row, or no DATA column;
     * MediaStore.Audio.Media.DATA names the same column as MediaColumns.DATA, so video URIs
     * resolve too.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Audio.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if (cursor == null || !cursor.moveToFirst())
            return null;
        int column_index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
        return column_index < 0 ? null : cursor.getString(column_index);
    }

    public void loadWalkthrough() {
        // Builds the eight targets 200 ms after onCreate and hands them to TapTargetUtils; list
        // order is the order shown: mute, trim, record, creations, feedback, share, rate, more
        // apps.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                ArrayList<TapTarget> tapTargetArrayList = new ArrayList<>();

                TapTarget tapTarget1 = new TapTarget(getResources().getString(R.string.mute_video_title),
                        getResources().getString(R.string.mute_video_desc), ivMuteVideo);

                tapTargetArrayList.add(tapTarget1);

                TapTarget tapTarget2 = new TapTarget(getResources().getString(R.string.trim_video_title),
                        getResources().getString(R.string.trim_video_desc), ivTrimVideo);

                tapTargetArrayList.add(tapTarget2);

                TapTarget tapTarget3 = new TapTarget(getResources().getString(R.string.record_video_title),
                        getResources().getString(R.string.record_video_desc), ivRecordVideo);

                tapTargetArrayList.add(tapTarget3);

                TapTarget tapTarget4 = new TapTarget(getResources().getString(R.string.my_creations_title),
                        getResources().getString(R.string.my_creations_desc), ivMyCreations);

                tapTargetArrayList.add(tapTarget4);
                TapTarget tapTarget5 = new TapTarget(getResources().getString(R.string.feedback_title),
                        getResources().getString(R.string.feedback_desc), ivFeedback);

                tapTargetArrayList.add(tapTarget5);
                TapTarget tapTarget6 = new TapTarget(getResources().getString(R.string.share_title),
                        getResources().getString(R.string.share_desc), ivShare);

                tapTargetArrayList.add(tapTarget6);
                TapTarget tapTarget7 = new TapTarget(getResources().getString(R.string.rate_app_title),
                        getResources().getString(R.string.rate_app_desc), ivRateApp);

                tapTargetArrayList.add(tapTarget7);
                TapTarget tapTarget8 = new TapTarget(getResources().getString(R.string.more_app_title),
                        getResources().getString(R.string.more_apps_desc), ivMoreApps);

                tapTargetArrayList.add(tapTarget8);


                // Show the complete tap target sequence
                TapTargetUtils tapTargetUtils = new TapTargetUtils();
                // HomeActivity.this is needed because a plain this inside the Runnable would refer
                // to the Runnable itself.
                tapTargetUtils.startTapTargetSequence(HomeActivity.this, tapTargetArrayList);

            }
        }, 200);
    }

    public static void printNamesToLogCat(Context context) {
    }

    /**
     * Builds the same gallery MP4 picker as selectVideo.
     */
    private void getFolderNames() {
        new VideoPicker.Builder(this)
                .directory(VideoPicker.Directory.DEFAULT)
                .extension(VideoPicker.Extension.MP4)
                .enableDebuggingMode(true)
                .mode(VideoPicker.Mode.GALLERY)
                .build();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the system's answer to PermissionManager, which reports back through result()
        // because each request builder registers this activity as its callback.
        PermissionManager.handleResult(this, requestCode, permissions, grantResults);
    }

    private boolean isStoragePermissionGranted() {
        // Storage counts as granted only when both the write and the read permission are held.
        return PermissionUtils.isGranted(this, PermissionEnum.WRITE_EXTERNAL_STORAGE) &&
                PermissionUtils.isGranted(this, PermissionEnum.READ_EXTERNAL_STORAGE);
    }

    private boolean isCameraPermissionGranted() {
        return PermissionUtils.isGranted(this, PermissionEnum.CAMERA, PermissionEnum.WRITE_EXTERNAL_STORAGE,
                PermissionEnum.READ_EXTERNAL_STORAGE);
    }

    private void requestStoragePermissions() {
        PermissionManager.Builder()
                .key(REQUEST_PERMISSIONS)
                .permission(PermissionEnum.WRITE_EXTERNAL_STORAGE,
                        PermissionEnum.READ_EXTERNAL_STORAGE)
                .callback(this)
                .ask(this);
    }

    private void requestCameraPermissions() {
        PermissionManager.Builder()
                .key(REQUEST_PERMISSIONS)
                .permission(PermissionEnum.WRITE_EXTERNAL_STORAGE,
                        PermissionEnum.READ_EXTERNAL_STORAGE, PermissionEnum.CAMERA)
                .callback(this)
                .ask(this);
    }

    @Override
    public void result(ArrayList<PermissionEnum> permissionsGranted, ArrayList<PermissionEnum> permissionsDenied,
                       ArrayList<PermissionEnum> permissionsDeniedForever, ArrayList<PermissionEnum> permissionsAsked) {


        // Equal sizes mean every asked permission was granted, e.g. 3 asked and 3 granted for
        // recording; the stored context then restarts its flow, and context 0 does nothing.
        // Otherwise any permission denied forever leads to the settings dialog, and a plain denial
        // leads to a dialog that asks again.
        if (permissionsGranted.size() == permissionsAsked.size()) {
            if (context == SELECT_VIDEO) {
                selectVideo(context);
            } else if (context == TRIM_VIDEO) {
                selectVideo(context);
            } else if (context == RECORD_VIDEO) {
                recordVideo();
            }
        } else if (permissionsDeniedForever.size() > 0) {
            showDialog(true);
        } else {
            showDialog(false);
        }
    }

    private void showDialog(boolean isNeverAskAgainChecked) {
        // Not cancelable, so the user must choose: OK re-requests the set matching context (camera
        // set for RECORD_VIDEO, storage set otherwise) or, after never-ask-again, opens this app's
        // system settings using the package of the R class; Cancel finishes the activity.
        new AlertDialog.Builder(this)
                .setTitle("Permission needed")
                .setMessage(R.string.permission_confirmation)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (!isNeverAskAgainChecked) {
                        // ask again
                        if (context == RECORD_VIDEO)
                            requestCameraPermissions();
                        else
                            requestStoragePermissions();
                    } else {
                        // go to application settings of android where user can enable or disable permissions manually.
                        PermissionUtils.openApplicationSettings(
                                this,
                                R.class.getPackage().getName()
                        );
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    // quit the app.
                    finish();
                })
                .setCancelable(false)
                .show();
    }

    private void showAd() {
        // The banner is loaded into the layout's adView one second after creation, through
        // adHandler's callback.
        adView = findViewById(R.id.adView);

        adHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                AdsHelper.getInstance().showBanner(adView);
                return false;
            }
        });
        adHandler.sendEmptyMessageDelayed(0, 1000);
    }
}
