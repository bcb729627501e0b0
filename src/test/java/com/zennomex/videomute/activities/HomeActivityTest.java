/*
 * Drives the app under Robolectric from the launcher intent through each home button. The shadows
 * answer permission requests, feed activity results, advance the main looper clock and read toasts
 * and dialogs. pick grants the storage permissions and passes a copied test video through the
 * picker to get the trimmer intent; save runs the trimmer on it and reports the tracks of the
 * written copy. The ad classes are the stub ones, so an interstitial shows as an "Ad" toast and
 * the banner as its text.
 */
package com.zennomex.videomute.activities;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdView;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.zennomex.videomute.ApplicationController;
import com.zennomex.videomute.R;

import net.alhazmy13.mediapicker.Video.VideoPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The web store page of this package: the share text ends with it, and rate falls back to it.
     */
    static final String STORE = "http://play.google.com/store/apps/details?id=com.zennomex.videomute";
    final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity that the manifest's launcher intent names. */
    ActivityController<HomeActivity> start() {
        // setup() takes the activity through create, start and resume; anything the home screen
        // posts with a delay waits for idle.
        return Robolectric.buildActivity(HomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    }

    static <T extends Activity> T open(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /**
     * Advances the paused main looper clock by millis and runs every task due by then, which is
     * how the delayed walkthrough and ads get shown.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns the intent the click started, or null when the click started nothing.
     */
    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Results come one per requested permission, in request order: 0 is PERMISSION_GRANTED and -1
     * is PERMISSION_DENIED. The request is returned so callers can read its permissions.
     */
    static PermissionsRequest answer(HomeActivity home, int... grantResults) {
        PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grantResults);
        return request;
    }

    /**
     * Idling after the click lets whatever the button's handler posted run before the next
     * assertion.
     */
    static void dialogButton(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(0);
    }

    /**
     * The launcher intent must resolve to HomeActivity, and the application object must be
     * ApplicationController, so its onCreate has set up the helpers.
     */
    @Test
    public void launcherStartsHomeWithActionBarAfterItsApplication() {
        HomeActivity home = start().get();
        assertEquals(HomeActivity.class.getName(), home.getIntent().getComponent().getClassName());
        assertTrue(home.getApplication() instanceof ApplicationController);
        assertTrue(home.getSupportActionBar().isShowing());
    }

    /**
     * The walkthrough flag is set during start, but the first dialog appears only after 200 ms of
     * looper time. Each dismiss followed by idle(0) lets the dismiss listener show the next
     * dialog. After the eighth, the done preference is true and the flag false. Starting again
     * must add no dialog, so the count of shown dialogs, kept across both starts, stays 8.
     */
    @Test
    public void walkthroughShowsEightTargetsInOrderOnlyOnce() {
        start();
        assertTrue(ApplicationController.isWalkthroughShowing);
        idle(200);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            titles.append(((TextView) dialog.findViewById(R.id.alertTitle)).getText()).append(',');
            dialog.dismiss();
            idle(0);
        }
        assertEquals("Mute Video,Trim Video,Record Video,My Creations,Feedback,Share,Rate App,More Apps,", titles.toString());
        assertFalse(ApplicationController.isWalkthroughShowing);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("com.zennomex.videomuteIS_WALKTHROUGHH_DONE", false));
        start();
        idle(200);
        assertEquals(8, ShadowDialog.getShownDialogs().size());
    }

    /**
     * At 500 ms the interstitial shows as the stub's Ad toast while the banner is still empty; the
     * banner text appears by 1000 ms. After stop, restart and resume, another 500 ms brings a
     * second toast. That works because AdsHelper reloads right after showing and the stub's load
     * is immediate.
     */
    @Test
    public void interstitialShowsHalfASecondAfterEachStartAndBannerLoadsAfterOne() {
        ActivityController<HomeActivity> controller = start();
        AdView adView = controller.get().findViewById(R.id.adView);
        idle(500);
        assertEquals("Ad", ShadowToast.getTextOfLatestToast());
        assertEquals("", adView.getText().toString());
        idle(500);
        assertEquals("Ad", adView.getText().toString());
        controller.pause().stop().restart().resume();
        idle(500);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /**
     * Item 1 of the feedback list must start a chooser whose wrapped mail intent has the subject
     * Feature request. Under checkActivities(true), starting an intent that no activity resolves
     * throws ActivityNotFoundException, and the app is expected to toast instead.
     */
    @Test
    public void feedbackMailsTheChosenSubjectOrSaysThereIsNoMailClient() {
        HomeActivity home = start().get();
        home.findViewById(R.id.btn_feedback).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Feature request", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(app).checkActivities(true);
        dialog.getListView().performItemClick(null, 4, 4);
        assertEquals("No email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Share wraps a send intent carrying the share text and the web link in a chooser. Rate opens
     * the market scheme link, and more apps opens a store search link.
     */
    @Test
    public void shareRateAndMoreAppsOpenTheirLinks() {
        HomeActivity home = start().get();
        Intent send = click(home, R.id.btn_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(home.getString(R.string.share_text) + " " + STORE, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("market://details?id=com.zennomex.videomute", click(home, R.id.btn_rate).getDataString());
        assertEquals("https://play.google.com/store/search?q=sample%20studio&c=apps&hl=en",
                click(home, R.id.btn_more_apps).getDataString());

        // Without a store app, rate falls back to the web link.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)),
                ShadowResolveInfo.newResolveInfo("Browser", "browser"));
        // Now only the web link resolves, so the market intent fails under checkActivities and the
        // app must start the web one.
        shadowOf(app).checkActivities(true);
        assertEquals(STORE, click(home, R.id.btn_rate).getDataString());
    }

    /**
     * With the rationale flag true for both storage permissions, a denial counts as a plain one
     * and not as a denial for good. OK must ask for both permissions again in the order shown, and
     * Cancel after the second denial must finish the activity.
     */
    @Test
    public void deniedPermissionAsksAgainOnOkAndCancelFinishes() {
        HomeActivity home = start().get();
        for (String permission : new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        home.findViewById(R.id.btn_trim_video).performClick();
        answer(home, -1, 0);
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE),
                Arrays.asList(answer(home, -1, -1).requestedPermissions));
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(home.isFinishing());
    }

    /**
     * The rationale flag stays at Robolectric's default of false, so the last permission, denied
     * here, counts as denied for good. The dialog's positive button must start the same settings
     * intent that PermissionUtils.openApplicationSettings builds for this package.
     */
    @Test
    public void permissionDeniedForGoodOpensTheAppSettings() {
        HomeActivity home = start().get();
        home.findViewById(R.id.btn_record_video).performClick();
        answer(home, 0, 0, -1);
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.zennomex.videomute", settings.getDataString());
    }

    /** Adds a video row to the media store, as a camera app does; returns its URI. */
    static Uri insertVideo(HomeActivity home) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "clip.mp4");
        // With DCIM/ as the relative path, the row's data column points into a DCIM folder, which
        // pathsComeFromTheDataColumn checks.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/");
        return home.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * getPath and getRealPathFromURI must agree on the inserted row's file path, and the pattern
     * accepts any text between clip and .mp4. For a row id that was never inserted, getPath must
     * return an empty string, not null.
     */
    @Test
    public void pathsComeFromTheDataColumn() {
        HomeActivity home = start().get();
        Uri uri = insertVideo(home);
        String path = home.getPath(uri, home);
        assertTrue(path, path.matches("/.*/DCIM/clip.*\\.mp4"));
        assertEquals(path, home.getRealPathFromURI(uri));
        assertEquals("", home.getPath(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "99"), home));
    }

    /** Taps the button, grants, picks the test video; returns the intent to the trimmer. */
    Intent pick(int button) throws IOException {
        HomeActivity home = start().get();
        // The test video is copied into app storage so that it can be handed over as a file URI.
        File video = new File(app.getFilesDir(), "video.mp4");
        Files.copy(getClass().getResourceAsStream("/video.mp4"), video.toPath());
        home.findViewById(button).performClick();
        // Permissions are granted in the shadow application as well, because calling
        // onRequestPermissionsResult directly doesn't change what later permission checks report.
        shadowOf(app).grantPermissions(answer(home, 0, 0).requestedPermissions);
        Intent toPicker = shadowOf(home).getNextStartedActivityForResult().intent;
        // The picker is only created, which is enough for it to start its own activity; that
        // request is then answered with the copied file's URI.
        VideoPickerActivity picker = Robolectric.buildActivity(VideoPickerActivity.class, toPicker).create().get();
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // The picker's result code and intent go back to home as the answer to its picker request,
        // after which home must start the trimmer.
        shadowOf(home).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return shadowOf(home).getNextStartedActivity();
    }

    /** Saves from start to end; returns the handler and length (s) of each track of the copy that the player opens. */
    static String save(Intent toTrimmer, String start, String end) throws IOException {
        TrimmerActivity trimmer = open(TrimmerActivity.class, toTrimmer);
        // With null, the fields keep what onCreate put there: 0 and the full length.
        if (start != null) {
            ((EditText) trimmer.findViewById(R.id.et_start)).setText(start);
            ((EditText) trimmer.findViewById(R.id.et_end)).setText(end);
        }
        // Clearing first means the click can only return an intent that save started.
        shadowOf(trimmer).clearNextStartedActivities();
        Intent player = click(trimmer, R.id.btn_save);
        // save starts nothing when it refuses the range, so null stands for a refused save.
        if (player == null) {
            return null;
        }
        File copy = new File(player.getStringExtra("path"));
        assertEquals(TrimmerActivity.getCreationsFolder(trimmer), copy.getParentFile());
        StringBuilder tracks = new StringBuilder();
        for (Track track : MovieCreator.build(copy.getPath()).getTracks()) {
            // Each track appends its handler and its length rounded to one decimal; a video track
            // of 1.96 s appends vide2.0.
            tracks.append(track.getHandler()).append(Math.round(10.0 * track.getDuration() / track.getTrackMetaData().getTimescale()) / 10.0);
        }
        return tracks.toString();
    }

    /**
     * Mute keeps the default range, so the whole 2.0 s video is saved. The single vide entry shows
     * that the sound track was dropped.
     */
    @Test
    public void muteSavesTheWholeVideoWithoutSound() throws IOException {
        assertEquals("vide2.0", save(pick(R.id.btn_select_video), null, null));
    }

    /**
     * Trim keeps the sound. Both tracks last 1.3 s, although 1.8 - 0.7 is 1.1, because the start
     * moved back to the key frame before 0.7; 1.8 - 1.3 puts that key frame at about 0.5 s.
     */
    @Test
    public void trimSavesFromTheKeyFrameBeforeTheStartWithSound() throws IOException {
        assertEquals("vide1.3soun1.3", save(pick(R.id.btn_trim_video), "0.7", "1.8"));
    }

    /**
     * The test video lasts 2.0 s, so end 2.5 is past its length, and end 1 equals start. Both must
     * be refused with the toast and leave the creations folder empty.
     */
    @Test
    public void badRangeSavesNothing() throws IOException {
        Intent toTrimmer = pick(R.id.btn_trim_video);
        assertNull(save(toTrimmer, "1", "2.5"));
        assertNull(save(toTrimmer, "1", "1"));
        assertEquals("The end must be after the start and within the video.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TrimmerActivity.getCreationsFolder(app).list().length);
    }

    /**
     * Permissions are granted up front, so the click starts the capture intent at once. A result
     * carrying a real row must toast its path and open the player on it in the started state. A
     * cancelled result must only toast.
     */
    @Test
    public void recordedVideoIsPlayedAndCancelIsToasted() {
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        HomeActivity home = start().get();
        home.findViewById(R.id.btn_record_video).performClick();
        Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        Uri uri = insertVideo(home);
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(uri));
        String path = home.getPath(uri, home);
        assertEquals("Video saved to:\n" + path, ShadowToast.getTextOfLatestToast());
        VideoPlayerActivity player = open(VideoPlayerActivity.class, shadowOf(home).getNextStartedActivity());
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals(path, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        shadowOf(home).clearNextStartedActivities();
        // Appending a digit to the id names a row that doesn't exist, so no player may start.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri + "9")));
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.btn_record_video).performClick();
        shadowOf(home).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals("Video recording cancelled.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The first open, with an empty folder, must show the empty view. Then a.mp4 is dated 1000 ms
     * after the epoch while b.mp4 keeps its creation time. b is therefore newer and must be the
     * first row, and tapping row 0 must send its path to the player.
     */
    @Test
    public void myCreationsShowsTheMessageThenListsNewestFirstAndPlaysATappedOne() throws IOException {
        HomeActivity home = start().get();
        MyCreationsActivity creations = open(MyCreationsActivity.class, click(home, R.id.btn_my_creations));
        assertEquals(View.VISIBLE, creations.findViewById(R.id.empty).getVisibility());

        File older = new File(TrimmerActivity.getCreationsFolder(home), "a.mp4");
        File newer = new File(older.getParent(), "b.mp4");
        assertTrue(older.createNewFile() && newer.createNewFile() && older.setLastModified(1000));
        creations = open(MyCreationsActivity.class, click(home, R.id.btn_my_creations));
        ListView list = creations.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(newer.getPath(), shadowOf(creations).getNextStartedActivity().getStringExtra("path"));
    }
}
