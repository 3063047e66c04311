/*
 * Robolectric tests of the paywall gate, run with the replacement server and BillingClient's test
 * hooks. setUp signs in a month-old rider and puts the three A/B preferences in group A. Each test
 * then opens either ActivityUserProfile or the autopause settings fragment hosted in
 * HostFragmentActivity. The unpaid tests buy through buyOnPaywall and check that exactly the
 * yearly purchase flow was launched while premium stays off. The paid test marks YEARLY as owned
 * before the profile is built. Billing state is reset before and after each test, and the user is
 * signed out after it.
 */
package com.evmebex.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.test.core.app.ApplicationProvider;

import com.android.billingclient.api.BillingClient;
import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.activities.ActivityUserProfile;
import com.evmebex.fragments.FragmentSettingsAutopause;
import com.evmebex.host.HostFragmentActivity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import replacementserver.ReplacementServer;

/** The premium features behind the paywall: the profile's premium card and the autopause setting. */
@RunWith(RobolectricTestRunner.class)
public class PremiumGateTest {

    /**
     * The only product whose purchase flow the unpaid tests expect to be launched, and the one
     * marked as owned in the paid test.
     */
    private static final String YEARLY = "2022_06_yearly_sub_30";

    @Before
    public void setUp() {
        ReplacementServer.start();
        // Reset before sign-in so no ownership from an earlier test carries over. The sign-in
        // below dates the account 30 days back: 30L × 24 × 60 × 60 × 1000 = 2,592,000,000 ms,
        // which needs a long because it exceeds the int range.
        BillingClient.resetForTests();
        // A rider of last month, in the A groups: the long paywall with the free trial
        FirebaseAuth.getInstance().signIn("rider@example.org", "Rider", "google.com",
                System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000);
        // All three A/B preferences get group A's value, and commit stores them synchronously
        // before any screen reads them.
        int groupA = PreferencesManager.AB_STATE.DICED_NEGATIVE_A.getValue();
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext()).edit()
                .putInt("preference_ab_late_paywall", groupA)
                .putInt("preference_ab_no_trial_after_onb", groupA)
                .putInt("preference_ab_season_end_offer_2023", groupA)
                .commit();
    }

    @After
    public void tearDown() {
        BillingClient.resetForTests();
        FirebaseAuth.getInstance().signOut();
    }

    private static void idle() {
        // Runs whatever the main looper has due within 200 ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Buys on the paywall on screen: the long paywall, or the season-end offer in its months. */
    private static void buyOnPaywall() {
        // Fails unless the latest dialog is showing, then clicks whichever of the two buy views
        // exist in it, both if both do.
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertTrue(paywall.isShowing());
        for (int id : new int[]{R.id.layoutPaywallStartTrial, R.id.cardviewSeasonEndBottomBuy}) {
            View buy = paywall.findViewById(id);
            if (buy != null) buy.performClick();
        }
        idle();
    }

    private static CheckBoxPreference autopauseSwitch() {
        // Registers HostFragmentActivity with the shadow package manager before building it; every
        // call shows a new autopause fragment in a fresh host.
        ActivityInfo info = new ActivityInfo();
        info.name = HostFragmentActivity.class.getName();
        info.packageName = ApplicationProvider.getApplicationContext().getPackageName();
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).addOrUpdateActivity(info);
        HostFragmentActivity host = Robolectric.buildActivity(HostFragmentActivity.class).setup().get();
        FragmentSettingsAutopause fragment = new FragmentSettingsAutopause();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.findPreference("preference_autopause_activated");
    }

    @Test
    public void unpaidProfileCardOpensPaywallWhoseBuyStartsThePurchaseAndStaysUnpaid() {
        ActivityUserProfile profile = Robolectric.buildActivity(ActivityUserProfile.class).setup().get();
        idle();
        profile.findViewById(R.id.cardviewUserprofilePremium).performClick();
        buyOnPaywall();

        // Exactly one purchase flow, for YEARLY, was launched; buying only starts the flow, so
        // premium stays off and the button keeps its unlock text.
        assertEquals(Collections.singletonList(YEARLY), BillingClient.getLaunchedFlowsForTests());
        assertFalse(PremiumUtils.isPremiumFeaturesActive(profile));
        assertEquals(profile.getString(R.string.paywall_buy_button_unlock_all_features),
                ((TextView) profile.findViewById(R.id.textPremiumUserprofileButton)).getText().toString());
    }

    @Test
    public void closingTheLongPaywallByBackOrItsButtonEndsItsSlideshow() {
        ActivityUserProfile profile = Robolectric.buildActivity(ActivityUserProfile.class).setup().get();
        idle();
        // Runs twice, closing the paywall with back the first time and with the cancel button the
        // second time.
        for (boolean back : new boolean[]{true, false}) {
            profile.findViewById(R.id.cardviewUserprofilePremium).performClick();
            idle();
            Dialog paywall = ShadowDialog.getLatestDialog();
            // The player is taken before closing, so it can still be checked after the dialog is
            // gone.
            Player player = ((PlayerView) paywall.findViewById(R.id.exoView)).getPlayer();
            if (back) paywall.onBackPressed(); else paywall.findViewById(R.id.imageButtonCancelPremium).performClick();
            // Past the 5 s after which the slide gives way to the first video
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertFalse(paywall.isShowing());
            // A player with no media items left is how the test tells that the slideshow ended.
            assertEquals(0, player.getMediaItemCount());
        }
    }

    @Test
    public void unpaidAutopauseStaysOffAndOpensThePaywall() {
        CheckBoxPreference autopause = autopauseSwitch();
        // Clicks the preference object directly rather than going through the list.
        autopause.performClick();
        idle();
        // Without a purchase the checkbox stays off, and the paywall shown instead is then bought
        // on.
        assertFalse(autopause.isChecked());
        buyOnPaywall();
        assertEquals(Collections.singletonList(YEARLY), BillingClient.getLaunchedFlowsForTests());
        assertFalse(PreferencesManager.getInstance(ApplicationProvider.getApplicationContext()).isAutopauseActivated());
    }

    @Test
    public void paidUserManagesTheSubscriptionAndSwitchesAutopauseOn() {
        // Marked as owned before the profile is built, so premium is active from the first screen.
        BillingClient.setOwnedForTests(YEARLY);
        ActivityUserProfile profile = Robolectric.buildActivity(ActivityUserProfile.class).setup().get();
        idle();

        assertTrue(PremiumUtils.isPremiumFeaturesActive(profile));
        assertEquals(profile.getString(R.string.status_premium_subscription_active),
                ((TextView) profile.findViewById(R.id.textPremiumUserprofileButton)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.textManageSub).getVisibility());

        CheckBoxPreference autopause = autopauseSwitch();
        // With the purchase, the same click now checks the box and stores the setting.
        autopause.performClick();
        assertTrue(autopause.isChecked());
        assertTrue(PreferencesManager.getInstance(profile).isAutopauseActivated());
    }
}
