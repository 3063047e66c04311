/*
 * Settings screen for Android Auto that hides its header image in landscape and shows it in
 * portrait, both at creation and when the configuration changes. A text button opens the map
 * attribution dialog. The dialog uses the attribution delegate held by the application object, so
 * the cast in showAttributionDialog needs the application to be that class.
 */
package com.evmebex.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evmebex.MotobitApplication;
import com.evmebex.R;
import com.evmebex.mapbox_motobit.AttributionJavaVersion;
import com.evmebex.utils.UtilsFont;

public class ActivitySettingsAndroidAuto extends AppCompatActivity {

    private ImageView imageHeaderSettings;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled; any other item falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_android_auto);
        UtilsFont.setTitleActivity(this, getString(R.string.aa_settingsentry));

        imageHeaderSettings = findViewById(R.id.imageHeaderSetupRiderskill);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Get current orientation
        int orientation = getResources().getConfiguration().orientation;

        // Applied once here so the header matches the orientation the screen opens in.
        adjustImageViewBasedOnOrientation(orientation);

        TextView buttonMapboxAttribution = findViewById(R.id.buttonMapboxAttribution);
        buttonMapboxAttribution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttributionDialog();
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This callback runs only when the activity handles orientation changes itself; otherwise
        // the activity is recreated and onCreate applies the same rule.
        super.onConfigurationChanged(newConfig);
        // Adjust the header image to the new orientation
        int orientation = newConfig.orientation;
        adjustImageViewBasedOnOrientation(orientation);
    }

    /**
     * Orientations other than landscape and portrait, such as undefined, leave the visibility as
     * it was.
     */
    private void adjustImageViewBasedOnOrientation(int orientation) {
        // Check if orientation is landscape
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            imageHeaderSettings.setVisibility(View.GONE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            imageHeaderSettings.setVisibility(View.VISIBLE);
        }
    }

    private void showAttributionDialog() {
        // The cast is needed because the attribution delegate is a field of the app's own
        // application class.
        MotobitApplication motobitApplication = (MotobitApplication) getApplication();
        new AttributionJavaVersion(this).showAttribution(motobitApplication.mapAttributionDelegate);
    }

}
