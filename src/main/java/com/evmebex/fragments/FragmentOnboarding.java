/*
 * Runs a four-page onboarding slide show with white navigation arrows. Each page change swaps the
 * header image that lives in the hosting activity's layout, and the titles and descriptions come
 * from parallel resource arrays indexed by page. Finishing the slides notifies ActivityOnboarding.
 * Back on the first page sends the user to the home screen, and on later pages it steps back one
 * page.
 */
package com.evmebex.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.evmebex.R;
import com.evmebex.activities.ActivityOnboarding;
import com.evmebex.onboarding.OnboardingSupportFragmentMotobit;
import com.evmebex.utils.AnalyticsUtils;

public class FragmentOnboarding extends OnboardingSupportFragmentMotobit {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setArrowColor(Color.WHITE);
    }

    @Override
    protected void onPageChanged(int newPage, int previousPage) {
        super.onPageChanged(newPage, previousPage);

        // The header image belongs to the activity's layout, not this fragment's view, so it is
        // looked up through getActivity.
        ImageView headerImage = getActivity().findViewById(R.id.imageOnboardingHeader);


        // A page outside 0 to 3 leaves the current image in place.
        switch(newPage) {
            case 0: headerImage.setImageResource(R.drawable.onboarding_one); break;
            case 1: headerImage.setImageResource(R.drawable.onboarding_two); break;
            case 2: headerImage.setImageResource(R.drawable.onboarding_three); break;
            case 3: headerImage.setImageResource(R.drawable.onboarding_four); break;
        }
    }

    @Override
    protected int getPageCount() {
        // Must match the length of pageTitles and pageDescriptions and the cases in onPageChanged
        // and userClickedBack.
        return 4;
    }

    private static final int[] pageTitles = {R.string.onboarding_title_1,
            R.string.onboarding_title_2, R.string.onboarding_title_3, R.string.onboarding_title_4};

    private static final int[] pageDescriptions = {R.string.onboarding_text_1,
            R.string.onboarding_text_2,
            R.string.onboarding_text_3,
            R.string.onboarding_text_4
    };

    @Override
    protected CharSequence getPageTitle(int index) {
        // An index outside the array, or any failed lookup, yields an empty title instead of an
        // exception.
        try {
            return getString(pageTitles[index]);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected CharSequence getPageDescription(int index) {
        try {
            // Same fallback as the titles: any failure gives an empty description.
            return getString(pageDescriptions[index]);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onFinishFragment() {
        // The cast requires the host to be ActivityOnboarding; any other host throws
        // ClassCastException here.
        super.onFinishFragment();
        ((ActivityOnboarding) getActivity()).onUserEndedSlides();
    }

    @Override
    protected View onCreateForegroundView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    protected View onCreateBackgroundView(LayoutInflater inflater, ViewGroup container) {
        View backgroundView = inflater.inflate(R.layout.layout_background_onboarding, null);

        ImageView headerImage = getActivity().findViewById(R.id.imageOnboardingHeader);
        // If the activity has no header view, the failure is logged as an analytics event instead
        // of crashing.
        if (headerImage != null) {
            headerImage.setImageResource(R.drawable.onboarding_one);
        } else {
            AnalyticsUtils.logEventParameterless(getActivity(), "imageheaderonboarding_null");
        }

        return backgroundView;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void userClickedBack() {
        int currentSlide = getCurrentPageIndex();

        switch(currentSlide) {
            // On the first page, back opens the launcher's home screen instead of finishing the
            // activity, so onboarding is not skipped.
            case 0:
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                break;
            // Pages 1 to 3 step back one page; any other index does nothing.
            case 1:
            case 2:
            case 3:
                moveToPreviousPage();
                break;
        }
    }
}
