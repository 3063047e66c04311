/*
 * Builds a custom dialog for one map point, labelled with its latitude and longitude. Each of the
 * four buttons dismisses the dialog and then makes exactly one listener call: three as a routing
 * role with the point and label, one as a report.
 */
package com.evmebex.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.evmebex.R;
import com.evmebex.enums.TypeRouteplannerPoint;
import com.evmebex.interfaces.OnClickRoutePlannerAddOrReport;
import com.evmebex.mapbox_motobit.LatLng;
import com.evmebex.utils.Utils;

/**
 * Opened by a long press on the map: plan a route from, via or to the point, or report a hazard
 * there.
 */
public class RouteplannerDialogLongclick {

    public void showDialog(Activity activity, final OnClickRoutePlannerAddOrReport listener, final LatLng latLng) {
        final Dialog dialog = new Dialog(activity, R.style.AppTheme_Dialog);
        dialog.setContentView(R.layout.dialog_routeplanner_longclick);
        // This label is also what the listener receives as the point's title for start, waypoint
        // and destination.
        final String label = Utils.round(latLng.getLatitude(), 3) + ", " + Utils.round(latLng.getLongitude(), 3);
        ((TextView) dialog.findViewById(R.id.textLongclickPosition)).setText(label);

        // Each handler dismisses first, so the dialog is already gone when the listener opens
        // another screen.
        dialog.findViewById(R.id.buttonLongclickStart).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onNewRouteplannerPoint(TypeRouteplannerPoint.START, latLng, label);
        });
        dialog.findViewById(R.id.buttonLongclickWaypoint).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onNewRouteplannerPoint(TypeRouteplannerPoint.WAYPOINT, latLng, label);
        });
        dialog.findViewById(R.id.buttonLongclickDestination).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onNewRouteplannerPoint(TypeRouteplannerPoint.DESTINATION, latLng, label);
        });
        // A report gets only the position, without the label.
        dialog.findViewById(R.id.buttonLongclickReport).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onReportClicked(latLng);
        });
        dialog.show();
    }
}
