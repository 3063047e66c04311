package com.evmebex.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evmebex.models.ResponseCoupon;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

import replacementserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class CouponFetcherTest {

    private final ReplacementServer server = ReplacementServer.start();
    private ResponseCoupon coupon;
    private boolean error;

    private final CouponFetcher.CouponFetchListener listener = new CouponFetcher.CouponFetchListener() {
        @Override
        public void onResultCouponRefresh(ResponseCoupon result) {
            coupon = result;
        }

        @Override
        public void onErrorCouponRefresh() {
            error = true;
        }
    };

    @Before
    public void signIn() {
        FirebaseAuth.getInstance().signIn("rider@example.org", "Rider", "google.com");
    }

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
        server.setFailing("coupons/", 0);
    }

    private void fetch() throws InterruptedException {
        new CouponFetcher(Robolectric.buildActivity(Activity.class).get(), listener).startFetch();
        for (int i = 0; i < 300 && coupon == null && !error; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void theCouponForTheDeviceLanguageReachesTheListener() throws Exception {
        server.premium.setCoupon("xx", "OTHER", "not ours");
        server.premium.setCoupon(Locale.getDefault().getLanguage(), "RIDE10", "10 % off");
        fetch();
        assertEquals("RIDE10", coupon.code);
    }

    @Test
    public void aServerErrorReachesOnErrorCouponRefresh() throws Exception {
        server.setFailing("coupons/", 500);
        fetch();
        assertTrue(error);
    }
}
