/*
 * Turns DTRAS events into user warnings on the event bus. check() copies an event into a Poi and
 * records whether it is a curve. It then sounds an acoustic warning with a haptic message once per
 * new POI ID, and posts a visual warning with the distance on every call. onlyUpdate() handles
 * calls without an event: it posts a dismissal, but first holds back an active curve warning for
 * three such calls.
 */
package com.evmebex.curvature;

import android.app.Service;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import at.v2c2.dtraskit.models.Event;
import at.v2c2.dtraskit.utils.EventFilter;

import com.evmebex.acoustics.MotobitAcousticManager;
import com.evmebex.events.MessagePoiWarning;
import com.evmebex.events.MessagePoiWarningHaptic;
import com.evmebex.models.Poi;
import com.evmebex.models.tracking.TrackData;
import com.evmebex.utils.GeoHelpers;

import org.geojson.Point;
import org.geojson.Polygon;
import org.greenrobot.eventbus.EventBus;

public class DTRASWarner {

    AudioManager audioManager;

    private Service service;

    /**
     * the ID of the last (acoustically) warned POI
     */
    private long lastWarnedAcousticID = -666;


    /**
     * Counts onlyUpdate() calls since a curve warning became current. It is reset together with
     * that warning.
     */
    private int countCurveDelayedShow = 0;
    private Event currentCurveWarning = null;



    public DTRASWarner(Service service) {

        this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        this.service = service;

    }


    public void onlyUpdate() {
        // Trace: after a curve event, calls 1 to 3 log and return without dismissing, and call 4
        // clears the curve and posts the dismissal. A later curve event does not restart the
        // count; only a non-curve event or the dismissal does.
        if(currentCurveWarning != null) {
            countCurveDelayedShow++;
            if(countCurveDelayedShow < 4) {
                Log.e("Motobit", "Not resetting Curve Warning: " + countCurveDelayedShow);
                return;
            }

            Log.e("Motobit", "reset Curve Warning");
            currentCurveWarning = null;
            countCurveDelayedShow = 0;
        }

        sendDismissToGuiWarner();
    }




    /**
     * Turns a DTRAS event into a POI and warns the user about it.
     * Curves and polygons get no position (-555).
     */
    public void check(TrackData currentLocation, Event event){

        final Poi poi = new Poi();
        poi.macroCategory = event.eventDescription;

        // If reading the event ID throws, the event is logged and dropped with no warning of any
        // kind.
        try {

            poi.id = event.eventID;
        } catch (Exception ex) {
            Log.e("Motobit", "EXCEPTION DTRAS WARNING: " + ex.getMessage());
            return;
        }

        if(event.position instanceof Point){
            poi.latitude = ((Point) event.position).getCoordinates().getLatitude();
            poi.longitude = ((Point) event.position).getCoordinates().getLongitude();
        }
        // This runs after the Point branch, so a curve with a point position still ends up with
        // -555. warnUserGUI checks for that value to skip the distance.
        if(event.position instanceof Polygon || EventFilter.EventType.CURVE.isThisType(event.eventDescription)){
            poi.longitude = -555;
            poi.latitude = -555;
        }

        // A non-curve event ends any pending curve warning and its countdown immediately.
        if (EventFilter.EventType.CURVE.isThisType(event.eventDescription)){
            currentCurveWarning = event;
        }else{
            currentCurveWarning = null;
            countCurveDelayedShow = 0;
        }

        poi.isDtras = true;
        Log.e("Motobit", "Dtras Warning: " + poi.id);
        warnUser(poi, currentLocation);
    }




    /**
     * warns the user, visually as well as acoustically
     */
    private void warnUser(Poi poi, TrackData currentLocation) {

        // The acoustic part is filtered by ID and the visual part is not, so repeated events
        // refresh the shown distance without sounding again.
        warnUserAcoustic(poi);
        warnUserGUI(poi, currentLocation);


    }

    private void sendDismissToGuiWarner(){
        final MessagePoiWarning messagePoiWarning = new MessagePoiWarning();
        messagePoiWarning.poi = null;
        messagePoiWarning.dismissPoi = true;
        messagePoiWarning.metersDistance = 0;
        EventBus.getDefault().post(messagePoiWarning);

    }


    /**
     * warns the User Visually
     */
    private void warnUserGUI(Poi poi, TrackData currentLocation) {

        final MessagePoiWarning messagePoiWarning = new MessagePoiWarning();
        messagePoiWarning.poi = poi;
        messagePoiWarning.dismissPoi = false;


        // Only latitude is tested. In that case -555 is passed on as the distance, and
        // currentLocation is not read.
        if(poi.latitude == -555){
             messagePoiWarning.metersDistance = -555;
        }
        else {
            messagePoiWarning.metersDistance = GeoHelpers.distanceInMeters(currentLocation.latitude,
                currentLocation.longitude, poi.latitude,
                poi.longitude);
        }


        EventBus.getDefault().post(messagePoiWarning);
    }

    /**
     * Warns the User Acoustically
     */
    private void warnUserAcoustic(Poi poi) {
        // The haptic message below shares this check, so sound and vibration happen together, once
        // per new ID.
        if(lastWarnedAcousticID == poi.id){
            return;
        }

        this.lastWarnedAcousticID = poi.id;

        MotobitAcousticManager.getInstance(service).warnPoi();

        final MessagePoiWarningHaptic messagePoiWarningHaptic = new MessagePoiWarningHaptic();
        EventBus.getDefault().post(messagePoiWarningHaptic);
        Log.e("Motobit", "Warned from hazard: " + poi.macroCategory  + "," +  poi.subCategory);
    }




}
