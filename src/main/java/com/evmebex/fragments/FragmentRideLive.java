/*
 * Live ride screen that shows speed, distance, altitude, wall-clock time, ride duration, GPS state
 * and sentinel battery state while a ride is tracked. Ride samples, POI warnings and battery
 * states arrive as EventBus events, received only between onStart and onStop. In onResume a
 * background thread begins posting a message every 500 ms to a Handler, which refreshes the clock
 * and the duration and re-checks the tracking state; onPause stops that thread. The duration
 * counts from the start timestamp of the track whose id TrackingService reports, read from the
 * Room database.
 */
package com.evmebex.fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.evmebex.DatabaseMotobit;
import com.evmebex.MotobitApplication;
import com.evmebex.R;
import com.evmebex.activities.ActivitySentinel;
import com.evmebex.activities.MainActivity;
import com.evmebex.curvature.PoiWarnerGUI;
import com.evmebex.dao.TrackDao;
import com.evmebex.dao.TrackDataDao;
import com.evmebex.events.MessageNewTrackdata;
import com.evmebex.events.MessagePoiWarning;
import com.evmebex.events.MessageSentinelBattery;
import com.evmebex.events.MessageSentinelGetBattery;
import com.evmebex.models.tracking.Track;
import com.evmebex.models.tracking.TrackData;
import com.evmebex.rides.RideLiveView;
import com.evmebex.services.SentinelService;
import com.evmebex.services.TrackingService;
import com.evmebex.utils.AnalyticsUtils;
import com.evmebex.utils.TutorialHandler;
import com.evmebex.utils.UnitSingleton;
import com.evmebex.utils.Utils;
import com.evmebex.utils.UtilsBatterySentinel;
import com.evmebex.views.ViewGPSStatus;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentRideLive extends Fragment {
    ViewGPSStatus cardviewGPSState;
    RideLiveView liveViewSpeed, liveViewDistance, liveViewDuration, liveViewAltitude, liveViewTime;
    CardView cardviewSentinel;
    ImageView imageSentinelState;
    ImageView buttonSwitchToMap;
    private TrackDao daoTrack;
    private TrackDataDao daoTrackData;
    private View rootView;
    ViewUpdaterThread updaterThread;
    /**
     * Start time of the running track, copied in initTimeIfNecessary and passed to
     * liveViewDuration on each tick; it keeps its previous value (0 at first) until the track row
     * is found.
     */
    private long timestampStart;
    /**
     * Last altitude and distance texts shown, written by onNewTrackData; onResume resets the views
     * to "-" and puts these back only when the tracking service runs and the ride is paused.
     */
    private String oldAltitude = "-", oldDistance = "-";
    FloatingActionButton floatingStopTracking;
    TextView textPaused;
    TutorialHandler tutorialHandler;
    private PoiWarnerGUI poiWarnerGUI;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.e("Motobit", "FragmentRideLive created");

        // Begin GUI:
        rootView = inflater.inflate(R.layout.fragment_ride_live, container, false);

        cardviewGPSState = rootView.findViewById(R.id.viewGPSState);
        liveViewSpeed = rootView.findViewById(R.id.rideview_live_speed);
        liveViewDuration = rootView.findViewById(R.id.rideview_live_duration);
        liveViewDistance = rootView.findViewById(R.id.rideview_live_distance);
        liveViewAltitude = rootView.findViewById(R.id.rideview_live_altitude);
        liveViewTime = rootView.findViewById(R.id.rideview_live_time);
        textPaused = rootView.findViewById(R.id.textRideLivePaused);
        imageSentinelState = rootView.findViewById(R.id.imageRideLiveSentinelState);

        // The hosting activity's Application must be a MotobitApplication, or this cast throws.
        DatabaseMotobit db = ((MotobitApplication) getActivity().getApplication()).getDatabase();
        daoTrack = db.daoTrack();
        daoTrackData = db.daoTrackData();

        buttonSwitchToMap = rootView.findViewById(R.id.buttonRideLiveSwitchToMap);
        // The click handlers here cast the host activity to MainActivity, so this fragment only
        // works inside that activity.
        buttonSwitchToMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).switchToExplore();
            }
        });

        cardviewSentinel = rootView.findViewById(R.id.chipSentinel);
        cardviewSentinel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.logEventParameterless(getActivity(), "enter_sentinel_ridelive");
                Intent i = new Intent(getActivity(), ActivitySentinel.class);
                startActivity(i);
            }
        });

        poiWarnerGUI = new PoiWarnerGUI(rootView, getActivity());
        poiWarnerGUI.reset();

        floatingStopTracking = rootView.findViewById(R.id.fab_ridelive_stop);

        // Matches the stop button to whether tracking runs when the view is built;
        // updateTrackingState keeps it in sync afterwards.
        if(Utils.isMyServiceRunning(TrackingService.class, getActivity())) {
            floatingStopTracking.setVisibility(View.VISIBLE);
        } else {
            floatingStopTracking.setVisibility(View.GONE);
        }
        floatingStopTracking.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                ((MainActivity)getActivity()).onStopTrackingButton();
            }
        });

        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessagePOIWarning(MessagePoiWarning event){
        poiWarnerGUI.newMessagePoiWarning(event);
    }

    private TrackData currentTrackData = null;

    /**
     * Altitude and speed are only rewritten when the sample carries them, so a sample without them
     * leaves the old values on screen; distance is always taken from the event's running total.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewTrackData(MessageNewTrackdata event) {
        TrackData trackData = event.trackData;
        currentTrackData = trackData;
        if(trackData.hasAltitude) {
            double altitude = UnitSingleton.getInstance(getActivity()).getMetersOrFeetFromMeters(trackData.altitude);
            // The cast truncates toward zero, so 123.9 in the chosen unit shows as "123".
            liveViewAltitude.setValues(""+(int)altitude);
            oldAltitude = ""+(int)altitude;
        }
        if(trackData.hasSpeed) {
            // Speed is in m/s, convert to km/h:
            double speedKMh = trackData.speed*3.6;

            double speed = UnitSingleton.getInstance(getActivity()).getKMhOrMPhForKMh(speedKMh);
            liveViewSpeed.setValues(""+(int)speed);
        }
        double distance = UnitSingleton.getInstance(getActivity()).getKmOrMilesFromMeters(event.distanceMeters);
        // The same rounded value is also stored in oldDistance, so a paused ride can show it again
        // after onResume.
        liveViewDistance.setValues(""+Utils.round(distance, 1));
        oldDistance = ""+Utils.round(distance, 1);
    }

    @Override
    public void onStart() {
        super.onStart();
        previousTrackData = null;
        // Registering in onStart and unregistering in onStop must stay paired, or EventBus would
        // throw on a second registration or keep sending events to a stopped fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        Log.e("Motobit", "FragmentRideLive: onStop");
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.e("Motobit", "FragmentRideLive: onResume");

        // The sentinel card stays hidden until a battery event arrives; onMessageBattery makes it
        // visible.
        cardviewSentinel.setVisibility(View.GONE);
        imageSentinelState.setColorFilter(
                ContextCompat.getColor(getActivity(),
                        R.color.primary),
                android.graphics.PorterDuff.Mode.SRC_IN);

        // Without a signed-in user the method returns here, so the view types are not set, no
        // updater thread starts and the sentinel service is not started.
        if(FirebaseAuth.getInstance().getCurrentUser() == null) {
            return;
        }

        liveViewDistance.setType(RideLiveView.TYPE.DISTANCE);
        liveViewDuration.setType(RideLiveView.TYPE.DURATION);
        liveViewSpeed.setType(RideLiveView.TYPE.SPEED);
        liveViewAltitude.setType(RideLiveView.TYPE.ALTITUDE);
        liveViewTime.setType(RideLiveView.TYPE.TIME);
        liveViewSpeed.setBigMode(true);

        // All readings are reset first; a paused ride then gets its last distance and altitude
        // back, and speed stays "0" until updateTrackingState blanks it.
        liveViewSpeed.setValues("0");
        liveViewDuration.setDuration(null);
        liveViewDistance.setValues("-");
        liveViewAltitude.setValues("-");
        if(Utils.isMyServiceRunning(TrackingService.class, getActivity())) {
            if(TrackingService.isRidePaused) {
                liveViewDistance.setValues(oldDistance);
                liveViewAltitude.setValues(oldAltitude);
            }
        }

        // A new thread is made on every resume, because onPause ends the previous one through its
        // stop flag.
        updaterThread = new ViewUpdaterThread(handlerUpdaterThread);
        updaterThread.start();

        // Start Sentinel Service (if it is not running yet)
        if(!Utils.isMyServiceRunning(SentinelService.class, getActivity())) {
            // An IllegalStateException from starting the service is caught and only logged to
            // analytics, so the rest of onResume still runs.
            try {
                SentinelService.startService(getActivity());
            } catch(IllegalStateException e) {
                AnalyticsUtils.logEventParameterless(getActivity(), "exception_start_sentinel_service");
            }
        }

        // Ask Sentinel service for last battery state
        MessageSentinelGetBattery msg = new MessageSentinelGetBattery();
        // The reply comes back as a MessageSentinelBattery handled by onMessageBattery; this
        // fragment is already registered because onStart runs before onResume.
        EventBus.getDefault().post(msg);

        Log.e("Motobit", "initTimeIfNecessary: onResume");
        initTimeIfNecessary();
        updateTrackingState();
    }

    /**
     * Loads the running track through the DAO on the calling thread. It runs from onResume and
     * from every updateTrackingState call, so while tracking it is retried every 500 ms until the
     * track row exists. When tracking is not running, timestampStart is left unchanged.
     */
    private void initTimeIfNecessary() {
        if(Utils.isMyServiceRunning(TrackingService.class, getActivity())) {
            Long trackid = TrackingService.getTrackID();
            final Track t = daoTrack.getTrackForID(trackid);
            if(t == null) {
                // The TrackingService is running, but the track has not yet
                // been inserted into the database: retry at the next run.
                return;
            }

            timestampStart = t.timestampStart;
        }
    }


    /* Handling of GUI updater */
    private Handler handlerUpdaterThread = new Handler() {
        // Runs on the thread whose Looper this Handler took when the fragment was built. Each tick
        // refreshes the clock and, while tracking, the ride duration and the paused state.
        @Override
        public void handleMessage(Message inputMessage) {
            // Messages already queued can arrive after the fragment has been detached, when
            // getActivity would return null; the later isAdded checks guard the same case.
            if (!isAdded()) {
                return;
            }

            liveViewTime.setValues(Utils.getReadableTimeWithoutSeconds(new java.util.Date().getTime()));

            if (Utils.isMyServiceRunning(TrackingService.class, getActivity())) {
                if(!isAdded()) return;
                updateTrackingState();
                // RideLiveView derives the elapsed time shown from this start timestamp.
                liveViewDuration.setDuration(timestampStart);
                if(!isAdded()) return;
            } else {
                liveViewDuration.setDuration(null);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        if(tutorialHandler != null)
            tutorialHandler.onPause();

        // updaterThread is null when no thread was started, for example when the first onResume
        // returned early for lack of a signed-in user.
        if(updaterThread != null)
            updaterThread.stopThread();
    }

    private TrackData previousTrackData = null;


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageBattery(MessageSentinelBattery event) {
        Log.e("Motobit", "FragmentRideLive: onMessageSentinelBattery");
        cardviewSentinel.setVisibility(View.VISIBLE);

        imageSentinelState.setImageResource(UtilsBatterySentinel.getDrawableID(event));
    }



    /**
     * Shows or hides GUI elements related to the tracking state, such that
     * they present the current state in the best possible way.
     */
    public void updateTrackingState() {
        // Runs from onResume and on every updater tick, so the GPS card, paused label and stop
        // button follow the service state within about 500 ms.
        cardviewGPSState.updateState();

        if(Utils.isMyServiceRunning(TrackingService.class, getActivity())) {
            if(TrackingService.isRidePaused) {
                textPaused.setVisibility(View.VISIBLE);
                // While paused the speed reading is blanked, not left at its last value.
                liveViewSpeed.setValues("");
            } else {
                textPaused.setVisibility(View.GONE);
            }
            floatingStopTracking.setVisibility(View.VISIBLE);
        } else {
            // With no tracking service, every reading goes back to its idle text and the last
            // sample is dropped.
            liveViewDuration.setDuration(null);
            liveViewSpeed.setValues("0");
            liveViewAltitude.setValues("-");
            liveViewDistance.setValues("-");
            currentTrackData = null;
            floatingStopTracking.setVisibility(View.GONE);
            textPaused.setVisibility(View.GONE);
        }

        initTimeIfNecessary();
    }



    /*
     * Triggers the update of the views at regular intervals
     */
    private class ViewUpdaterThread extends Thread {
        /**
         * Set by stopThread from another thread and read once per loop pass; the loop ends only
         * after the current sleep, so one more message can still be posted after onPause.
         */
        private boolean stopped = false;
        private Handler handler;

        public ViewUpdaterThread(Handler handler) {
            this.handler = handler;
        }

        public void run() {
            while (!stopped) {
                try {
                    // Each pass posts an empty message; the Handler's work runs on that Handler's
                    // thread, not on this one.
                    handler.sendMessage(new Message());
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // An interrupt is only printed; the loop keeps running until the stop flag is
                    // set.
                    e.printStackTrace();
                }
            }
        }

        public void stopThread() {
            stopped = true;
        }
    }

}
