/*
 * Decides from the current position and the chosen way whether a point of interest lies ahead, and
 * reports the result over the EventBus. Until setPoiList supplies a list, check only posts a
 * dismiss. check keeps the POIs within 400 m that pass the category filter, then looks for one
 * within 30 m of a waypoint on the stretch of the way still ahead. A hit posts a MessagePoiWarning
 * with the distance, plus a haptic message and an optional sound once per POI id; no hit posts a
 * dismiss.
 */
package com.evmebex.curvature;

import android.app.Service;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.evmebex.PreferencesManager;
import com.evmebex.acoustics.MotobitAcousticManager;
import com.evmebex.events.MessagePoiWarning;
import com.evmebex.events.MessagePoiWarningHaptic;
import com.evmebex.mapbox_motobit.LatLng;
import com.evmebex.models.Poi;
import com.evmebex.models.curvature.WaySplit;
import com.evmebex.models.tracking.TrackData;
import com.evmebex.utils.GeoHelpers;
import com.evmebex.utils.POICategoryHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PoiWarner
{
    private List<Poi> poiList;
    AudioManager audioManager;
    private Service service;
    /**
     * Id of the POI last warned acoustically and haptically; it starts at -666, so the first POI
     * warns unless its id equals that value.
     */
    private long lastWarnedAcousticID = -666;

    public PoiWarner(Service service)
    {
        this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        this.service = service;
    }

    public void setPoiList(List<Poi> poiList)
    {
        this.poiList = poiList;
    }

    public void onlyUpdate()
    {
        sendDismissToGuiWarner();
    }

    public void check(BestWay bestWay, TrackData lastKnownLocation, List<WaySplit> ways)
    {
        if (bestWay == null) {
            sendDismissToGuiWarner();
            return;
        }
        if (poiList == null)
        {
            sendDismissToGuiWarner();
            return;
        }
        Poi warnPoi = null;
        //Get way from bestWay
        WaySplit w = null;
        // The loop does not stop at a match, so if several ways share the id, the last one wins.
        for (WaySplit way : ways) {
            if (way.id == bestWay.wayid) {
                w = way;
            }
        }

        //Narrow poiList to 400m around current position
        List<Poi> nearbyPois = new ArrayList<Poi>();
        for (Poi p : poiList)
        {
            if (GeoHelpers.distanceInMeters(p.latitude, p.longitude, lastKnownLocation.latitude, lastKnownLocation.longitude) < 400)
            {
                nearbyPois.add(p);
            }
        }
        nearbyPois = POICategoryHelper.getInstance(null).getFilteredPOIList(nearbyPois);

        List<LatLng> waypoints = w.way;
        // Travelling backward, the waypoints before bestWay.index lie ahead: with index 5,
        // waypoints 0 to 4 are checked.
        if (bestWay.direction == BestWay.WayDirection.BACKWARD)
        {
            for (int i = 0; i < nearbyPois.size(); i++)
            {
                Poi p = nearbyPois.get(i);
                for (int j = 0; j < bestWay.index; j++)
                {
                    LatLng l = waypoints.get(j);
                    if (isPoiInRangeToWaypoint(p, l))
                    {
                        warnPoi = p;
                        // break leaves only the waypoint loop, so later POIs are still tried. The
                        // warned POI is the last match in scan order: the latest in the list here,
                        // and the earliest in the list in the forward case.
                        break;
                    }

                }
            }
        }
        // Travelling forward, the waypoints from the end down to bestWay.index lie ahead: with 10
        // waypoints and index 5, waypoints 9 down to 5 are checked.
        if (bestWay.direction == BestWay.WayDirection.FORWARD)
        {
            for (int i = nearbyPois.size()-1; i >= 0; i--)
            {
                Poi p = nearbyPois.get(i);
                for (int j = waypoints.size()-1; j >= bestWay.index; j--)
                {
                    LatLng l = waypoints.get(j);
                    if (isPoiInRangeToWaypoint(p, l))
                    {
                        warnPoi = p;
                        break;
                    }

                }
            }
        }
        if(warnPoi != null)
        {
            warnUser(warnPoi, lastKnownLocation);
        }
        else
        {
            sendDismissToGuiWarner();
        }
    }

    private boolean isPoiInRangeToWaypoint(Poi p, LatLng l)
    {
        return (GeoHelpers.distanceInMeters(p.latitude, p.longitude, l.getLatitude(), l.getLongitude()) < 30);
    }

    private void warnUser(Poi warnPoi, TrackData lastKnownLocation)
    {
        warnUserAcoustic(warnPoi);
        warnUserGUI(warnPoi, lastKnownLocation);

    }

    private void sendDismissToGuiWarner()
    {
        MessagePoiWarning mpw = new MessagePoiWarning();
        mpw.poi = null;
        mpw.dismissPoi = true;
        // PoiWarnerGUI.newMessagePoiWarning answers dismissPoi with a reset before it reads poi or
        // metersDistance.
        mpw.metersDistance = 0;
        EventBus.getDefault().post(mpw);
    }

    private void warnUserGUI(Poi warnPoi, TrackData lastKnownLocation)
    {
        MessagePoiWarning mpw = new MessagePoiWarning();
        mpw.poi = warnPoi;
        mpw.dismissPoi = false;
        // The distance is measured from the current position to the POI, not from the waypoint
        // that matched.
        mpw.metersDistance = GeoHelpers.distanceInMeters(lastKnownLocation.latitude, lastKnownLocation.longitude, warnPoi.latitude, warnPoi.longitude);
        EventBus.getDefault().post(mpw);
    }

    private void warnUserAcoustic(Poi warnPoi)
    {
        if(lastWarnedAcousticID == warnPoi.id)
        {
            return;
        }
        if(!PreferencesManager.getInstance(service).isHazardWarningActivated())
        {
            return;
        }

        // The id is stored only after the hazard-warning check passes. So if the setting is
        // switched on later, the same POI still warns.
        lastWarnedAcousticID = warnPoi.id;

        if(PreferencesManager.getInstance(service).isHazardWarningAcousticActivated()) {
            MotobitAcousticManager.getInstance(service).warnPoi();
        }

        // The haptic message is posted whenever hazard warnings are on, even when the acoustic
        // setting is off.
        MessagePoiWarningHaptic msg = new MessagePoiWarningHaptic();
        EventBus.getDefault().post(msg);

        Log.e("Motobit", "Warned from hazard: " + warnPoi.macroCategory + ","+warnPoi.subCategory);
    }
}
