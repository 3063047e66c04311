/*
 * Drives the user profile screen under Robolectric against a ReplacementServer started for each
 * test instance, with FirebaseAuth signed in as a given rider. Nine of the ten tests go through
 * open(), which signs in, builds the activity and polls with waitFor until both the username and
 * the ride count are filled in. They then click through dialogs picked up with ShadowDialog and
 * check three places: the screen, the server's member record and the local user-profile row.
 * waitFor idles the main looper between polls, so work the activity posts runs while a test waits.
 * tearDown sets the "user" failure back to 0 and signs out.
 */
package com.evmebex.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;
import com.evmebex.MotobitApplication;
import com.evmebex.R;
import com.evmebex.models.Poi;
import com.evmebex.models.tracking.Track;
import com.evmebex.rides.RideFixtures;
import com.evmebex.rides.RideSyncer;
import com.evmebex.retrofit.RetrofitFactory;
import com.evmebex.services.PoiService;
import com.evmebex.utils.Utils;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import replacementserver.ReplacementServer;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class ActivityUserProfileTest {

    private final ReplacementServer server = ReplacementServer.start();
    private MotobitApplication app;

    @After
    public void tearDown() {
        // failedDeletionKeepsTheUserSignedIn sets a 500 failure on "user"; putting 0 back here
        // keeps that failure out of later tests.
        server.setFailing("user", 0);
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Polls up to 2000 times with a 10 ms sleep, about 20 s in all, and idles the main looper
     * after each sleep so callbacks posted to the main thread can run. A condition already true
     * returns at once, and the final assert fails the test if the condition never held.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Whether a TextView under the view shows the text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private ActivityUserProfile open(String email, String name) throws InterruptedException {
        FirebaseAuth.getInstance().signIn(email, name, "google.com");
        ActivityUserProfile activity = Robolectric.buildActivity(ActivityUserProfile.class).setup().get();
        // app is kept for tests that later read the local database through getDatabase().
        app = (MotobitApplication) activity.getApplication();
        // The profile and the statistics have come (both rewrite the local row).
        waitFor(() -> text(activity, R.id.textUsername).length() > 0
                && ((TextView) activity.findViewById(R.id.statsviewNumberRides).findViewById(R.id.textStatisticsValue)).length() > 0);
        return activity;
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Tapping the username opens an AlertDialog, taken as the latest dialog. It is returned so
     * callers can tell whether the positive button closed it, which means accepted, or left it
     * open, which means refused on screen.
     */
    private AlertDialog enterUsername(ActivityUserProfile activity, String username) {
        activity.findViewById(R.id.textUsername).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editUsername)).setText(username);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void showsNameEmailAndProvider() throws Exception {
        // open signs in with the "google.com" provider, which the login-method text must render as
        // containing "Google".
        ActivityUserProfile activity = open("profile@example.org", "Pia");

        assertEquals("Pia", text(activity, R.id.textUsername));
        assertTrue(text(activity, R.id.textLoginEmail).contains("profile@example.org"));
        assertTrue(text(activity, R.id.textLoginMethod).contains("Google"));
    }

    @Test
    public void openedBeforeTheSignInFillsInWithTheRiderAndForgetsSignInsOnceClosed() throws Exception {
        // The screen is built while no one is signed in, and the later sign-in must still reach
        // it. After destroy, a further sign-in must leave the email text unchanged, so the screen
        // stops following sign-in changes once destroyed.
        FirebaseAuth.getInstance().signOut();
        ActivityController<ActivityUserProfile> screen = Robolectric.buildActivity(ActivityUserProfile.class).setup();
        FirebaseAuth.getInstance().signIn("late@example.org", "Lea", "google.com");
        waitFor(() -> text(screen.get(), R.id.textLoginEmail).contains("late@example.org"));

        screen.pause().stop().destroy();
        FirebaseAuth.getInstance().signIn("next@example.org", "Nina", "google.com");
        assertFalse(text(screen.get(), R.id.textLoginEmail).contains("next@example.org"));
    }

    private String statistic(Activity activity, int id) {
        return ((TextView) activity.findViewById(id).findViewById(R.id.textStatisticsValue)).getText().toString();
    }

    @Test
    public void statisticsOfTheSyncedRidesComeFromTheServer() throws Exception {
        // The ride is added and synced before the profile opens, so the server already holds it
        // when the screen asks for statistics.
        FirebaseAuth.getInstance().signIn("stats@example.org", "Stan", "google.com");
        MotobitApplication application = ApplicationProvider.getApplicationContext();
        Track track = application.getDatabase().daoTrack().getTrackForID(RideFixtures.addRide(application, "stats@example.org", "Pass road", 0));
        // curvecount is set on the stored track before the sync so the value 7 can be checked on
        // screen afterwards.
        track.curvecount = 7;
        application.getDatabase().daoTrack().updateTrack(track);
        // A one-element array lets the anonymous listener set a flag that the waitFor lambda
        // reads.
        boolean[] synced = new boolean[1];
        RideSyncer.getInstance(application).startSync(new RideSyncer.RideSyncListener() {
            @Override public void onRidesSynced(boolean changesFromServer) { synced[0] = true; }
            @Override public void onRideSyncFailed() { }
        });
        waitFor(() -> synced[0]);

        ActivityUserProfile activity = open("stats@example.org", "Stan");
        // 140 s at 15 m/s (54 km/h), climbing from 500 m to 640 m
        waitFor(() -> statistic(activity, R.id.statsviewNumberRides).equals("1"));
        // At 15 m/s for 140 s the ride covers 2100 m, shown starting with "2.1"; 15 m/s × 3.6
        // gives the "54" km/h top speed.
        assertTrue(statistic(activity, R.id.statsviewDistance).startsWith("2.1"));
        assertTrue(statistic(activity, R.id.statsviewDuration).endsWith(" h"));
        assertTrue(statistic(activity, R.id.statsviewMaxSpeed).startsWith("54"));
        assertTrue(statistic(activity, R.id.statsviewMaxAltitude).startsWith("640"));
        assertEquals("7", statistic(activity, R.id.statsviewCurvecount));
    }

    @Test
    public void validUsernameIsSentAndShown() throws Exception {
        ActivityUserProfile activity = open("name@example.org", "Nina");

        // "Nina_Rides2" passes the username check, and the dialog closing is the sign that it was
        // accepted.
        AlertDialog dialog = enterUsername(activity, "Nina_Rides2");
        waitFor(() -> !dialog.isShowing());

        assertEquals("Nina_Rides2", text(activity, R.id.textUsername));
        assertEquals("Nina_Rides2", server.profile.getMember("name@example.org").username);
        // The local row updates asynchronously, so it is polled rather than read once.
        waitFor(() -> "Nina_Rides2".equals(app.getDatabase().daoUserProfile().getUserProfile("name@example.org").get(0).username));
    }

    @Test
    public void invalidUsernameIsRefusedOnScreen() throws Exception {
        ActivityUserProfile activity = open("invalid@example.org", "Ivo");

        AlertDialog dialog = enterUsername(activity, "2fast__");
        // One idle lets the click handling run. The refused name must leave the dialog open and
        // show a toast, while the server keeps the sign-in name "Ivo".
        ShadowLooper.idleMainLooper();

        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.username_explanation_toast_not_valid), ShadowToast.getTextOfLatestToast());
        assertEquals("Ivo", server.profile.getMember("invalid@example.org").username);
    }

    @Test
    public void takenUsernameIsReported() throws Exception {
        // Opening as the holder leaves "Taken_One" as that member's username on the server. The
        // second rider then asks for "taken_one", which differs only in case and must still count
        // as taken.
        open("holder@example.org", "Taken_One");
        ActivityUserProfile activity = open("second@example.org", "Sam");

        AlertDialog dialog = enterUsername(activity, "taken_one");
        // The dialog closes first; the taken message then appears somewhere in the activity's
        // window, and the server keeps "Sam".
        waitFor(() -> !dialog.isShowing());
        waitFor(() -> shows(activity.getWindow().getDecorView(), activity.getString(R.string.userprofile_username_already_taken)));
        assertEquals("Sam", server.profile.getMember("second@example.org").username);
    }

    @Test
    public void croppedAvatarIsUploadedStoredAndShownRound() throws Exception {
        ActivityUserProfile activity = open("avatar@example.org", "Ava");
        // Tapping the avatar starts the cropper for a result. The test plays the cropper's part:
        // it writes a 900×900 PNG to the cache and returns it with RESULT_OK as both URIs of a
        // CropImage.ActivityResult.
        activity.findViewById(R.id.imageAvatar).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        File picked = new File(activity.getCacheDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(900, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(picked);
        Intent result = new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(uri, uri, null, new float[8], new Rect(), 0, new Rect(), 1));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, result);

        waitFor(() -> server.profile.getMember("avatar@example.org").avatar != null);
        waitFor(() -> app.getDatabase().daoUserProfile().getUserProfile("avatar@example.org").get(0).avatar != null);
        byte[] stored = app.getDatabase().daoUserProfile().getUserProfile("avatar@example.org").get(0).avatar;
        // The server and local copies must be the same bytes, so what was uploaded is exactly what
        // is stored.
        assertArrayEquals(stored, server.profile.getMember("avatar@example.org").avatar);
        // Opened again, the header shows the stored image cut round inside its border ring.
        int ringWidth = BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth() + 2 * Utils.dpToPx(12, activity);
        // A fresh activity is built, so the image must come from storage rather than from the crop
        // result the first activity received.
        ImageView avatar = Robolectric.buildActivity(ActivityUserProfile.class).setup().get().findViewById(R.id.imageAvatar);
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == ringWidth);
    }

    @Test
    public void ownPoisAreListedAndOpenTheMapFocusedOnThem() throws Exception {
        FirebaseAuth.getInstance().signIn("pois@example.org", "Paul", "google.com");
        // A one-element array lets the listener hand the Retrofit out. Idling the main looper lets
        // onSuccess run before retrofit[0] is used below.
        Retrofit[] retrofit = new Retrofit[1];
        RetrofitFactory.getInstance().getRetrofitFirebaseAsync(new RetrofitFactory.RetrofitFactoryListener() {
            @Override
            public void onSuccess(Retrofit r) {
                retrofit[0] = r;
            }

            @Override
            public void onFirebaseTokenFailure() {
            }
        });
        ShadowLooper.idleMainLooper();
        // Reports two danger POIs at the same spot through the Firebase Retrofit while signed in
        // as the rider, so both are that rider's own.
        for (String sub : new String[]{"gravel", "pothole"}) {
            Poi poi = new Poi();
            poi.latitude = 47.1;
            poi.longitude = 15.4;
            poi.macroCategory = "danger";
            poi.subCategory = sub;
            retrofit[0].create(PoiService.class).reportPoi(poi).execute();
        }

        ActivityUserProfile activity = open("pois@example.org", "Paul");
        ((TabLayout) activity.findViewById(R.id.tabLayoutUserProfile)).getTabAt(1).select();
        RecyclerView list = activity.findViewById(R.id.recycler_poi_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutUserProfilePoiList).getVisibility());
        // A RecyclerView creates its row views only in a layout pass, so without measure and
        // layout getChildAt(0) would have no row to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 2000);

        // The first row is the pothole, the POI reported second. Clicking it starts ActivityHolder
        // and leaves that POI as the application's initial focus.
        list.getChildAt(0).performClick();
        assertEquals(ActivityHolder.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("pothole", app.getInitialFocusPoi().subCategory);
    }

    @Test
    public void deleteAccountRemovesServerDataSignsOutAndCloses() throws Exception {
        ActivityUserProfile activity = open("delete@example.org", "Dora");

        // Deletion goes from a survey to a confirmation to a success dialog, and each is picked up
        // as the latest dialog.
        activity.findViewById(R.id.layoutDeleteAccount).performClick();
        Dialog survey = ShadowDialog.getLatestDialog();
        survey.findViewById(R.id.surveyview_3).performClick();
        assertTrue(survey.findViewById(R.id.surveyview_3).isSelected());
        survey.findViewById(R.id.buttonSurveyAccountDeleteContinue).performClick();

        Dialog confirm = ShadowDialog.getLatestDialog();
        // With the "understood" switch off, the first tap only shows a toast; the deletion starts
        // only after the switch is checked.
        confirm.findViewById(R.id.dialog_delete_account_btn_left).performClick();
        assertEquals(activity.getString(R.string.settings_account_delete_switch_not_selected), ShadowToast.getTextOfLatestToast());
        ((Switch) confirm.findViewById(R.id.switch_understood)).setChecked(true);
        confirm.findViewById(R.id.dialog_delete_account_btn_left).performClick();

        // Sign-out is the effect awaited; by then the server's member record must be gone.
        waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() == null);
        assertNull(server.profile.getMember("delete@example.org"));
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(shows(success.getWindow().getDecorView(), activity.getString(R.string.settings_account_delete_success_title)));
        // The success dialog's single button finishes the activity.
        success.findViewById(R.id.dialog_generic_one_opt_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedDeletionKeepsTheUserSignedIn() throws Exception {
        ActivityUserProfile activity = open("keep@example.org", "Kai");
        // With the "user" endpoint failing with 500, the deletion request fails.
        server.setFailing("user", 500);

        activity.findViewById(R.id.layoutDeleteAccount).performClick();
        // The survey's continue button works here with no answer selected.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSurveyAccountDeleteContinue).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((Switch) confirm.findViewById(R.id.switch_understood)).setChecked(true);
        confirm.findViewById(R.id.dialog_delete_account_btn_left).performClick();

        String failure = activity.getString(R.string.settings_account_delete_failure_title);
        // The latest dialog is fetched on each poll, because the failure dialog appears only after
        // the failed request. The rider must then still be signed in with the screen open.
        waitFor(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), failure));
        assertEquals("keep@example.org", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertFalse(activity.isFinishing());
    }
}
