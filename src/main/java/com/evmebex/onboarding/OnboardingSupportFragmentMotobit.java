/*
 * Base fragment for a paged walkthrough: subclasses supply the page count, the texts and up to
 * three layered views, and this class keeps the current index, redraws the shared title,
 * description and indicator on each move, and saves the index across recreation. The layout is
 * inflated once; only texts and button visibility change between pages.
 */
package com.evmebex.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evmebex.R;

/**
 * Slides of title and description over a background, with optional content and foreground views
 * from the subclass. The arrow moves to the next page; on the last page a start button finishes.
 */
public abstract class OnboardingSupportFragmentMotobit extends Fragment {

    private static final String KEY_CURRENT_PAGE = "key_onboarding_current_page";

    private int currentPage = 0;
    /**
     * Kept so that a color set before the view exists is applied once the arrow button is found.
     */
    private int arrowColor = 0;
    private TextView textTitle, textDescription, textPageIndicator;
    private ImageButton buttonNext;
    private Button buttonStart;

    protected abstract int getPageCount();

    protected abstract CharSequence getPageTitle(int index);

    protected abstract CharSequence getPageDescription(int index);

    @Nullable
    protected abstract View onCreateBackgroundView(LayoutInflater inflater, ViewGroup container);

    @Nullable
    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container);

    @Nullable
    protected abstract View onCreateForegroundView(LayoutInflater inflater, ViewGroup container);

    /** Called when the user leaves the last page with the start button. */
    protected void onFinishFragment() {
    }

    protected void onPageChanged(int newPage, int previousPage) {
    }

    public void setArrowColor(int color) {
        arrowColor = color;
        if (buttonNext != null) {
            buttonNext.setColorFilter(color);
        }
    }

    public int getCurrentPageIndex() {
        return currentPage;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Restores the page after recreation; the default 0 also covers a bundle without the key.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt(KEY_CURRENT_PAGE, 0);
        }
        View view = inflater.inflate(R.layout.fragment_onboarding_motobit, container, false);
        // Any of the three subclass views may be null; addIfNotNull then leaves that container
        // empty.
        addIfNotNull(view.findViewById(R.id.onboardingBackgroundContainer), onCreateBackgroundView(inflater, container));
        addIfNotNull(view.findViewById(R.id.onboardingContentContainer), onCreateContentView(inflater, container));
        addIfNotNull(view.findViewById(R.id.onboardingForegroundContainer), onCreateForegroundView(inflater, container));
        textTitle = view.findViewById(R.id.textOnboardingTitle);
        textDescription = view.findViewById(R.id.textOnboardingDescription);
        textPageIndicator = view.findViewById(R.id.textOnboardingPageIndicator);
        buttonNext = view.findViewById(R.id.buttonOnboardingNext);
        buttonStart = view.findViewById(R.id.buttonOnboardingStart);
        setArrowColor(arrowColor);
        buttonNext.setOnClickListener(v -> moveToNextPage());
        buttonStart.setOnClickListener(v -> onFinishFragment());
        // Draws the restored or first page; this must come after the views are looked up, because
        // showPage uses them.
        showPage();
        return view;
    }

    private void addIfNotNull(FrameLayout container, View child) {
        if (child != null) {
            container.addView(child);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_PAGE, currentPage);
    }

    public void moveToNextPage() {
        // No-op on the last page: with 4 pages, index 3 stays 3; with 0 pages the bound is -1 and
        // nothing moves.
        if (currentPage < getPageCount() - 1) {
            moveToPage(currentPage + 1);
        }
    }

    public void moveToPreviousPage() {
        if (currentPage > 0) {
            moveToPage(currentPage - 1);
        }
    }

    /**
     * Updates the index before showPage and the callback, so onPageChanged sees the new page
     * already drawn.
     */
    private void moveToPage(int page) {
        int previousPage = currentPage;
        currentPage = page;
        showPage();
        onPageChanged(currentPage, previousPage);
    }

    /**
     * Must run only after onCreateView, since the text views and buttons are null before it.
     */
    private void showPage() {
        textTitle.setText(getPageTitle(currentPage));
        textDescription.setText(getPageDescription(currentPage));
        // Shows a 1-based position, e.g. index 2 of 5 pages as "3 / 5".
        textPageIndicator.setText((currentPage + 1) + " / " + getPageCount());
        boolean isLastPage = currentPage == getPageCount() - 1;
        // Exactly one of the arrow and the start button is visible, so finishing is only possible
        // from the last page.
        buttonNext.setVisibility(isLastPage ? View.GONE : View.VISIBLE);
        buttonStart.setVisibility(isLastPage ? View.VISIBLE : View.GONE);
    }
}
