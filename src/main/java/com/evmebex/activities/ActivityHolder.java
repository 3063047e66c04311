package com.evmebex.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evmebex.MotobitApplication;
import com.evmebex.R;
import com.evmebex.fragments.FragmentExplore;

/**
 * Shows the Explore map focused on the POI the application holds (set by the caller through
 * MotobitApplication.setInitialFocusPoi before starting this screen).
 */
public class ActivityHolder extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holder);
        if (savedInstanceState == null) {
            FragmentExplore fragmentExplore = new FragmentExplore();
            fragmentExplore.setInitialFocusPoi(((MotobitApplication) getApplication()).getInitialFocusPoi());
            getSupportFragmentManager().beginTransaction().replace(R.id.layoutHolderFragment, fragmentExplore).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
