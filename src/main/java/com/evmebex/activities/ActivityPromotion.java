package com.evmebex.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.utils.UtilsFont;

/**
 * Shows the current promotion. Opening it marks the server's promotion version as shown, so the
 * profile's promotion button stops swinging.
 */
public class ActivityPromotion extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        UtilsFont.setTitleActivity(this, getString(R.string.promotion_title));

        PreferencesManager preferences = PreferencesManager.getInstance(this);
        preferences.setPromotionVersionShown(preferences.getPromotionVersionServer());
    }
}
