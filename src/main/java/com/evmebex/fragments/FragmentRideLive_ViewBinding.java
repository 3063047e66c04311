/*
 * Connects a FragmentRideLive to the views of its inflated layout and later releases them. The
 * constructor looks up each required view in source by resource id, casts it to the field's type
 * and stores it on the target. unbind sets the same fields back to null so the fragment no longer
 * holds those views. A binding keeps its target only until unbind; a second unbind call throws
 * instead of touching the fragment again.
 */
package com.evmebex.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evmebex.R;
import com.evmebex.rides.RideLiveView;

public class FragmentRideLive_ViewBinding implements Unbinder {
    private FragmentRideLive target;

    public FragmentRideLive_ViewBinding(FragmentRideLive target, View source) {
        this.target = target;

        // Utils.findRequiredViewAsType throws IllegalStateException if the id is absent from
        // source or the view has another type. The quoted text names the field in that message.
        target.cardviewGPSState = Utils.findRequiredViewAsType(source, R.id.cardviewGPSState, "field 'cardviewGPSState'", CardView.class);
        target.textGPSStatus = Utils.findRequiredViewAsType(source, R.id.textGPSStatus, "field 'textGPSStatus'", TextView.class);
        target.liveViewSpeed = Utils.findRequiredViewAsType(source, R.id.rideview_live_speed, "field 'liveViewSpeed'", RideLiveView.class);
        target.liveViewDuration = Utils.findRequiredViewAsType(source, R.id.rideview_live_duration, "field 'liveViewDuration'", RideLiveView.class);
        target.liveViewDistance = Utils.findRequiredViewAsType(source, R.id.rideview_live_distance, "field 'liveViewDistance'", RideLiveView.class);
        target.liveViewAltitude = Utils.findRequiredViewAsType(source, R.id.rideview_live_altitude, "field 'liveViewAltitude'", RideLiveView.class);
        target.liveViewTime = Utils.findRequiredViewAsType(source, R.id.rideview_live_time, "field 'liveViewTime'", RideLiveView.class);
        target.textPaused = Utils.findRequiredViewAsType(source, R.id.textRideLivePaused, "field 'textPaused'", TextView.class);
        target.imageSentinelState = Utils.findRequiredViewAsType(source, R.id.imageRideLiveSentinelState, "field 'imageSentinelState'", ImageView.class);
    }

    @Override
    public void unbind() {
        FragmentRideLive target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The field is cleared before the views are released, so a repeated unbind hits the null
        // check above.
        this.target = null;

        target.cardviewGPSState = null;
        target.textGPSStatus = null;
        target.liveViewSpeed = null;
        target.liveViewDuration = null;
        target.liveViewDistance = null;
        target.liveViewAltitude = null;
        target.liveViewTime = null;
        target.textPaused = null;
        target.imageSentinelState = null;
    }
}
