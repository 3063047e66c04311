package com.evmebex.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evmebex.R;
import com.evmebex.fragments.FragmentOnboarding;

/**
 * The slides of the first start, under a header image that the slides change. Finishing them
 * leads on to the onboarding paywall, which marks the onboarding as done.
 */
public class ActivityOnboarding extends AppCompatActivity {

    private FragmentOnboarding fragmentOnboarding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        getSupportActionBar().hide();
        if (savedInstanceState == null) {
            fragmentOnboarding = new FragmentOnboarding();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.onboarding_fragment_container, fragmentOnboarding)
                    .commit();
        } else {
            fragmentOnboarding = (FragmentOnboarding) getSupportFragmentManager().findFragmentById(R.id.onboarding_fragment_container);
        }
    }

    /** Back steps through the slides; on the first one it leaves to the home screen. */
    @Override
    public void onBackPressed() {
        fragmentOnboarding.userClickedBack();
    }

    public void onUserEndedSlides() {
        startActivity(new Intent(this, ActivityPostOnboarding.class));
        finish();
    }
}
