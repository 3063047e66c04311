package com.evmebex.activities;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.models.ResponseCoupon;
import com.evmebex.premium.CouponFetcher;
import com.evmebex.utils.UtilsFont;

/**
 * Shows the current promotion. Opening it marks the server's promotion version as shown, so the
 * profile's promotion button stops swinging. The coupon for the device's language comes from the server.
 */
public class ActivityPromotion extends AppCompatActivity implements CouponFetcher.CouponFetchListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        UtilsFont.setTitleActivity(this, getString(R.string.promotion_title));

        PreferencesManager preferences = PreferencesManager.getInstance(this);
        preferences.setPromotionVersionShown(preferences.getPromotionVersionServer());
        new CouponFetcher(this, this).startFetch();
    }

    @Override
    public void onResultCouponRefresh(ResponseCoupon result) {
        ((TextView) findViewById(R.id.textCouponCode)).setText(result.code);
        ((TextView) findViewById(R.id.textCouponDescription)).setText(result.description);
    }

    @Override
    public void onErrorCouponRefresh() {
        Toast.makeText(this, R.string.promotion_no_coupon, Toast.LENGTH_SHORT).show();
    }
}
