/*
 * Tests how the premium state and paywall respond to store ownership, A/B groups and account age,
 * all under Robolectric. Each test starts with billing test state reset and nobody signed in. It
 * then writes A/B groups into preferences and may sign in a user with a chosen account creation
 * time. Next it builds a PremiumHandler and idles the main looper so the handler's posted work
 * runs. Finally it checks the premium flags, the latest dialog's views, or the product IDs whose
 * purchase flows were launched.
 */
package com.evmebex.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PremiumHandlerTest {

    /**
     * GROUP_A and GROUP_B are the integer values of two AB_STATE constants, which setGroups stores
     * as plain preference ints.
     */
    private static final int GROUP_A = PreferencesManager.AB_STATE.DICED_NEGATIVE_A.getValue();
    private static final int GROUP_B = PreferencesManager.AB_STATE.DICED_POSITIVE_B.getValue();

    private Activity activity;

    @Before
    public void setUp() {
        // Billing state is reset both before and after each test, so owned products and launched
        // flows from one test cannot show up in another.
        BillingClient.resetForTests();
        FirebaseAuth.getInstance().signOut();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set on the activity so the dialogs the handler builds on it get the premium
        // dialog style.
        activity.setTheme(R.style.AppTheme_DialogPremium);
    }

    @After
    public void tearDown() {
        BillingClient.resetForTests();
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Three groups go straight into default preferences under their raw keys, while the season-end
     * group goes through its PreferencesManager setter. commit() writes synchronously, so the
     * values are there before any handler is built.
     */
    private void setGroups(int latePaywall, int noTrialAfterOnb, int seasonEnd, int offer) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt("preference_ab_late_paywall", latePaywall)
                .putInt("preference_ab_no_trial_after_onb", noTrialAfterOnb)
                .putInt("preference_ab_offer_after_onb", offer)
                .commit();
        PreferencesManager.getInstance(activity).setABSeasonEndOffer2023(seasonEnd);
    }

    /**
     * The callback is a no-op because the tests look only at the dialog. Idling the main looper
     * lets the dialog appear before getLatestDialog is read.
     */
    private Dialog showPaywall() {
        PremiumHandler handler = new PremiumHandler(activity);
        handler.showDialogPremium(activity, isPremium -> { });
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void paidOnlyWhenTheStoreSaysSo() {
        // Only the constructor is needed here: the ownership check completes once the looper
        // idles, and no dialog is shown.
        BillingClient.setOwnedForTests("2023_09_yearly_30_no_trial");
        new PremiumHandler(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PremiumUtils.isPremiumFeaturesActive(activity));
        // Owning a subscription also removes eligibility for trial and offers.
        assertFalse(PreferencesManager.getInstance(activity).getCanHaveTrialAndOffers());

        // After the reset no product is owned, so a fresh handler must turn premium off again; the
        // premium flag therefore follows the store on every check rather than staying set.
        BillingClient.resetForTests();
        new PremiumHandler(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PremiumUtils.isPremiumFeaturesActive(activity));
    }

    @Test
    public void offerCountdownShowsSixDaysLeftForADayOldAccount() {
        setGroups(GROUP_A, GROUP_A, GROUP_A, GROUP_A);
        // The account was created 24 hours ago; with all groups A, the paywall shows the
        // season-end offer with the countdown text asserted below.
        FirebaseAuth.getInstance().signIn("rider@example.org", "Rider", "google.com",
                System.currentTimeMillis() - 24L * 60 * 60 * 1000);
        Dialog dialog = showPaywall();

        TextView timeLeft = dialog.findViewById(R.id.textSeasonEndOfferTimeLeft);
        assertEquals("Only 6 days left", timeLeft.getText().toString());
        dialog.findViewById(R.id.cardviewSeasonEndBottomBuy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one flow is launched by the buy card, and it is for the offer product.
        assertEquals(Collections.singletonList("2022_11_yearly_30_offer_20"), BillingClient.getLaunchedFlowsForTests());
    }

    @Test
    public void formerSubscriberGetsNoOfferButTheTwoStepPaywallOfGroupB() {
        // Late paywall and offer-after-onboarding are group B, and the account is eight days old.
        setGroups(GROUP_B, GROUP_A, GROUP_A, GROUP_B);
        FirebaseAuth.getInstance().signIn("rider@example.org", "Rider", "google.com",
                System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
        // With trial and offer eligibility cleared, the paywall is expected to show no offer page
        // but the group B paywall whose first page links to all subscriptions.
        PreferencesManager.getInstance(activity).setCanHaveTrialAndOffers(false);
        Dialog dialog = showPaywall();
        // The link opens a second dialog. Selecting the monthly card and then tapping the yearly
        // card's buy button launches the monthly product, so the selected card decides what is
        // bought.
        dialog.findViewById(R.id.layoutPremiumNewSeeAllSubscriptions).performClick();
        Dialog pageTwo = ShadowDialog.getLatestDialog();
        pageTwo.findViewById(R.id.cardviewPremiumMonthly).performClick();
        pageTwo.findViewById(R.id.cardviewPremiumYearBottom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("2022_02_monthly_sub"), BillingClient.getLaunchedFlowsForTests());
    }
}
