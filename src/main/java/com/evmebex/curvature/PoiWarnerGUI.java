package com.evmebex.curvature;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.events.MessagePoiWarning;
import com.evmebex.models.Poi;
import com.evmebex.utils.POICategoryHelper;
import com.evmebex.utils.UnitSingleton;

public class PoiWarnerGUI
{
    ImageView imageType;
    TextView titleType;
    TextView textDistance;
    LinearLayout layoutOverall;
    /**
     * Starting at MAX_VALUE makes the first reading within 30 m count as decreasing.
     */
    double lastDistance = Double.MAX_VALUE;
    Activity activity;
    Poi lastWarnedPoi;

    public PoiWarnerGUI(View rootview, Activity act)
    {
        imageType = rootview.findViewById(R.id.imageHazardWarningType);
        titleType = rootview.findViewById(R.id.textviewHazardWarningTitle);
        textDistance = rootview.findViewById(R.id.textviewHazardWarningDistance);
        layoutOverall = rootview.findViewById(R.id.layoutHazardWarning);
        activity = act;
    }

    public void reset()
    {
        layoutOverall.setVisibility(View.GONE);
        lastDistance = Double.MAX_VALUE;
        lastWarnedPoi = null;
    }

    public void newMessagePoiWarning(MessagePoiWarning m)
    {
        if(m.dismissPoi)
        {
            reset();
            return;
        }
        if(!POICategoryHelper.getInstance(activity).isActivated(m.poi))
        {
            reset();
            return;
        }
        if(!PreferencesManager.getInstance(activity).isHazardWarningActivated())
        {
            reset();
            return;
        }

        // Icon and title are set for the first POI after a reset and whenever another POI takes
        // its place, which also starts its distances afresh.
        if(lastWarnedPoi == null || lastWarnedPoi.id != m.poi.id)
        {
            lastWarnedPoi = m.poi;
            lastDistance = Double.MAX_VALUE;
            imageType.setImageResource(POICategoryHelper.getInstance(activity).getSubcatDrawableID(m.poi));
            titleType.setText(POICategoryHelper.getInstance(activity).getSubcatString(m.poi));
            layoutOverall.setVisibility(View.VISIBLE);
        }

        // DTRASWarner's -555 means no distance (curves, areas): the banner shows without one.
        if(m.metersDistance == -555)
        {
            textDistance.setText("");
            return;
        }

        // Truncation treats, for example, 30.9 m as 30, which falls inside the close range. The
        // comparison uses meters even when feet are displayed.
        int distanceInt = (int)m.metersDistance;
        String distanceString = String.valueOf((int)UnitSingleton.getInstance(activity).getMetersOrFeetFromMeters(m.metersDistance)) + UnitSingleton.getInstance(activity).getLabelMetersOrFeetFrontspace();

        if(distanceInt > 30)
        {
            lastDistance = distanceInt;
            textDistance.setText(distanceString);
        }
        else
        {
            // Close to the POI: hide the warning once the distance stops decreasing
            if(distanceInt < lastDistance)
            {
                lastDistance = distanceInt;
                textDistance.setText(distanceString);
            }
            else
            {
                // Once hidden, the view is not shown again until a reset or another POI, even if
                // later readings update the text.
                layoutOverall.setVisibility(View.GONE);
            }
        }
    }

}
