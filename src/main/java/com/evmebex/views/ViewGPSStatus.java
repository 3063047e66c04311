/*
 * Shares lastTrackData between event delivery and the state check. onNewTrackData stores each
 * point posted on the EventBus and recomputes, and updateState maps the point's age and accuracy
 * to a text and a card colour. The subscription lasts only while the view is attached.
 */
package com.evmebex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.evmebex.R;
import com.evmebex.events.MessageNewTrackdata;
import com.evmebex.models.tracking.TrackData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * GPS quality of the running ride, from the last point TrackingService stored: none or older than
 * 10 s is "no signal", an accuracy worse than 25 m is "weak", anything else "good". While attached
 * it follows new points; the dashboard re-checks the age with updateState.
 */
public class ViewGPSStatus extends CardView {

    /**
     * Compared with System.currentTimeMillis, so TrackData.timestamp must be in wall-clock
     * milliseconds.
     */
    static final long MAX_AGE_MS = 10000;
    static final float MAX_GOOD_ACCURACY_M = 25;

    private TextView textGPSStatus;
    private TrackData lastTrackData;

    public ViewGPSStatus(Context context) {
        this(context, null);
    }

    public ViewGPSStatus(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_gps_status, this, true);
        textGPSStatus = findViewById(R.id.textGPSStatus);
    }

    /**
     * There is no timer here. Without new points, the shown state only turns to "no signal" when a
     * caller runs updateState again.
     */
    public void updateState() {
        int text, color;
        // Age is checked before accuracy. For example, a point 12000 ms old reads "no signal" even
        // if its accuracy is 5 m.
        if (lastTrackData == null || System.currentTimeMillis() - lastTrackData.timestamp > MAX_AGE_MS) {
            text = R.string.gps_status_none;
            color = R.color.gps_status_none;
        } else if (lastTrackData.accuracy > MAX_GOOD_ACCURACY_M) {
            text = R.string.gps_status_weak;
            color = R.color.gps_status_weak;
        } else {
            text = R.string.gps_status_good;
            color = R.color.gps_status_good;
        }
        textGPSStatus.setText(text);
        setCardBackgroundColor(ContextCompat.getColor(getContext(), color));
    }

    /**
     * MAIN delivers events on the UI thread, so updateState can change the views even when the
     * event is posted from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewTrackData(MessageNewTrackdata event) {
        lastTrackData = event.trackData;
        updateState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering on detach keep the bus from holding or updating a
        // view that is no longer on screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }
}
