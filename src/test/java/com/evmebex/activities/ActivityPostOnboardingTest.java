/*
 * Checks the screen shown after onboarding: the paywall flow, the video step and the welcome for
 * someone who already subscribes. Before each test BillingClient.resetForTests runs and a user is
 * signed in to FirebaseAuth, and after it both are undone, so one test's owned products and
 * launched flows do not reach the next. Steps advance by clicking each step's next button and then
 * calling idle. The purchase test goes as far as the denied notification permission, which ends in
 * MainActivity with onboarding marked done.
 */
package com.evmebex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.android.billingclient.api.BillingClient;
import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.premium.PremiumUtils;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ActivityPostOnboardingTest {

    @Before
    public void setUp() {
        BillingClient.resetForTests();
        FirebaseAuth.getInstance().signIn("rider@example.org", "Rider", "google.com");
    }

    @After
    public void tearDown() {
        BillingClient.resetForTests();
        FirebaseAuth.getInstance().signOut();
    }

    private static void idle() {
        // Moves the paused main looper's clock forward 100 ms and runs every task due by then,
        // including work the screen posts with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void paywallStepsThenUnpaidYearlyPurchaseThenOfferThenMainActivity() {
        // Group B: the free-trial reassurance step is part of the flow
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext())
                .edit().putInt("preference_ab_reassurance_trial_onb", PreferencesManager.AB_STATE.DICED_POSITIVE_B.getValue()).commit();
        // Built only after the A/B value is committed, so the screen reads group B during its
        // setup.
        ActivityPostOnboarding activity = Robolectric.buildActivity(ActivityPostOnboarding.class).setup().get();
        idle();
        for (int next : new int[]{R.id.btn_step1_next, R.id.btn_step2_next, R.id.btn_step3_next, R.id.btn_step4_next}) {
            activity.findViewById(next).performClick();
            idle();
        }

        Switch trial = activity.findViewById(R.id.switch_free_trial);
        // The free-trial switch is on when the trial starts, and the billing client records
        // exactly one launched flow, for that single product id.
        trial.setChecked(true);
        activity.findViewById(R.id.layoutPaywallStartTrial).performClick();
        idle();
        assertEquals(Collections.singletonList("2022_06_yearly_sub_30"), BillingClient.getLaunchedFlowsForTests());
        // The launched flow is never completed, so premium features stay off.
        assertFalse(PremiumUtils.isPremiumFeaturesActive(activity));

        // The first cancel shows the intro-price offer instead of leaving the screen.
        activity.findViewById(R.id.imageButtonCancelPremium).performClick();
        TextView offer = activity.findViewById(R.id.textView33OffIntroPrice20E);
        assertEquals("19,99 € for the first year", offer.getText().toString());

        activity.findViewById(R.id.imageButtonCancelPremium).performClick();
        // The second cancel asks for a permission; answering with the same request code and a
        // denial still leads on to MainActivity.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(PreferencesManager.getInstance(activity).isOnboardingDone());
    }

    @Test
    public void theVideoStepLoadsItsVideosWithNoErrorOnAnyThread() throws Exception {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Errors thrown on the player's own threads would not fail the test by themselves, so a
        // default handler collects them from any thread, and finally puts the old handler back.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            ActivityPostOnboarding activity = Robolectric.buildActivity(ActivityPostOnboarding.class).setup().get();
            idle();
            activity.findViewById(R.id.btn_step1_next).performClick();
            idle();
            activity.findViewById(R.id.btn_step2_next).performClick();
            idle();
            Player player = ((PlayerView) activity.findViewById(R.id.exoView)).getPlayer();
            // Polls for at most 500 rounds of 10 ms real sleep plus 10 ms of looper time, about
            // five seconds, and stops early once the player is ready or an error has been caught.
            for (int i = 0; i < 500 && player.getPlaybackState() != Player.STATE_READY && uncaught.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            assertEquals(Collections.emptyList(), uncaught);
            assertEquals(Player.STATE_READY, player.getPlaybackState());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void aSubscriberIsThankedAndAskedForNotifications() {
        // The product is marked as owned before the screen opens, so the screen finds it during
        // setup.
        BillingClient.setOwnedForTests("2022_06_yearly_sub_30");
        ActivityPostOnboarding activity = Robolectric.buildActivity(ActivityPostOnboarding.class).setup().get();
        idle();

        AlertDialog thanks = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        // Confirming the thank-you dialog leads to the notification permission request.
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
