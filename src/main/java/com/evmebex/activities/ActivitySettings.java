package com.evmebex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.evmebex.R;

/**
 * The settings, reached from the profile screen's menu: one row each for general settings, the
 * curve assistant, Android Auto and the Sentinel, with the autopause settings below the rows.
 */
public class ActivitySettings extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        openOnClick(R.id.rowSettingsGeneral, ActivityGeneralSettings.class);
        openOnClick(R.id.rowSettingsCurveAssistant, ActivityCurveAssistant.class);
        openOnClick(R.id.rowSettingsAndroidAuto, ActivitySettingsAndroidAuto.class);
        openOnClick(R.id.rowSettingsSentinel, ActivitySentinel.class);
    }

    private void openOnClick(int rowId, Class<?> screen) {
        findViewById(rowId).setOnClickListener(v -> startActivity(new Intent(this, screen)));
    }
}
