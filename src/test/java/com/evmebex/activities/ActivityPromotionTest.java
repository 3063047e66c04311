/*
 * Checks that the promotion screen shows the coupon a ReplacementServer holds for each language
 * code. Setup signs in and stores a German and an English coupon, each test sets the default
 * locale, and teardown signs out and restores the locale captured when the test instance was
 * built. The open helper waits for the server's answer, which ends either in text in the coupon
 * code view or in a toast.
 */
package com.evmebex.activities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.evmebex.R;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import replacementserver.ReplacementServer;

/** The promotion screen shows the coupon the server holds for the device's language. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPromotionTest {

    private final ReplacementServer server = ReplacementServer.start();
    /**
     * Captured at construction, before any test changes the default.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void signIn() {
        FirebaseAuth.getInstance().signIn("rider@example.org", "Rider", "google.com");
        server.premium.setCoupon("de", "FAHRT10", "10 % Rabatt");
        server.premium.setCoupon("en", "RIDE10", "10 % off");
    }

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
        Locale.setDefault(locale);
    }

    private ActivityPromotion open() throws InterruptedException {
        ActivityPromotion activity = Robolectric.buildActivity(ActivityPromotion.class).setup().get();
        TextView code = activity.findViewById(R.id.textCouponCode);
        // Each round sleeps 10 ms and runs the main looper, for at most 300 rounds or about three
        // seconds, until either outcome appears.
        for (int i = 0; i < 300 && code.getText().length() == 0 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    @Test
    public void theCouponForTheDeviceLanguageIsShown() throws Exception {
        Locale.setDefault(Locale.GERMANY);
        ActivityPromotion activity = open();
        assertEquals("FAHRT10", ((TextView) activity.findViewById(R.id.textCouponCode)).getText().toString());
        assertEquals("10 % Rabatt", ((TextView) activity.findViewById(R.id.textCouponDescription)).getText().toString());
    }

    @Test
    public void withNoCouponForTheLanguageAShortMessageShows() throws Exception {
        // The server holds no Japanese coupon, so the screen shows a toast and leaves the code
        // empty.
        Locale.setDefault(Locale.JAPAN);
        ActivityPromotion activity = open();
        assertEquals(activity.getString(R.string.promotion_no_coupon), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) activity.findViewById(R.id.textCouponCode)).getText().toString());
    }
}
