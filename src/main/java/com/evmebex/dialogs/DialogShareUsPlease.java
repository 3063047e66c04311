/*
 * Shows the share request only after two cheap checks pass: a stored flag and a signed-in user. It
 * then counts that user's finished rides through an asynchronous database query, whose callback
 * runs on the main thread. The callback checks the count, the activity and the flag again, sets
 * the flag and only then shows the dialog. The dialog's positive button logs an analytics event
 * and opens a chooser for a plain-text share.
 */
package com.evmebex.dialogs;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.evmebex.MotobitApplication;
import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.models.tracking.Track;
import com.evmebex.utils.AnalyticsUtils;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

/**
 * Asks the rider once to tell friends about the app, when the signed-in user has at least
 * RIDES_BEFORE_ASKING finished rides. Share opens the system's share sheet with a text and the
 * download link.
 */
public class DialogShareUsPlease {

    static final int RIDES_BEFORE_ASKING = 3;

    private final Activity activity;

    public DialogShareUsPlease(Activity activity) {
        this.activity = activity;
    }

    public void showDialogIfNecessary() {
        PreferencesManager preferences = PreferencesManager.getInstance(activity);
        // Returns before any query, since the query needs the signed-in user's email.
        if (preferences.isShareUsDialogShown() || FirebaseAuth.getInstance().getCurrentUser() == null) {
            return;
        }
        String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        // The main executor lets the callback build and show the dialog directly.
        Futures.addCallback(((MotobitApplication) activity.getApplication()).getDatabase().daoTrack()
                .getTracksLiveDataFinishedForUser(email), new FutureCallback<List<Track>>() {
            @Override
            public void onSuccess(List<Track> rides) {
                // The flag is read again because another call may have shown the dialog while the
                // query ran, and a finishing activity cannot host it. For example, two finished
                // rides against the threshold of three return here.
                if (rides.size() < RIDES_BEFORE_ASKING || activity.isFinishing() || preferences.isShareUsDialogShown()) {
                    return;
                }
                // Set before showing, so choosing not now still counts as asked and the dialog
                // never appears again.
                preferences.setShareUsDialogShown(true);
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.share_us_please_title)
                        .setMessage(R.string.share_us_please_message)
                        .setPositiveButton(R.string.share, (dialog, which) -> share())
                        .setNegativeButton(R.string.not_now, null)
                        .show();
            }

            // A failed query shows nothing and leaves the flag unset, so a later call tries again.
            @Override
            public void onFailure(Throwable t) {
            }
        }, ContextCompat.getMainExecutor(activity));
    }

    private void share() {
        AnalyticsUtils.logEventParameterless(activity, "share_us_please_share");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.you_can_download_the_app_here_share_ride));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
