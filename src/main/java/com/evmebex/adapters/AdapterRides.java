/*
 * Fills a RecyclerView list of recorded rides as cards showing start time, duration, route name, a
 * preview image and stats for distance, average speed, pause length and curve count. When the
 * track list is empty and no filter is active, the adapter switches to demo mode: it fills the
 * list with generated rides and computes their values on the spot. For real rides,
 * onBindViewHolder fetches stored stats through a future and moves to the UI thread. There it
 * either shows the stats or starts a WaitingTask that analyzes the track points, stores the
 * results and calls back into the card. The task map, keyed by ride id, and each holder's
 * rideIDLocal tie a running task to the card it should update, and onViewRecycled detaches a card
 * when it is reused.
 */
package com.evmebex.adapters;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.eyalbira.loadingdots.LoadingDots;
import com.evmebex.Consts;
import com.evmebex.DatabaseMotobit;
import com.evmebex.MotobitApplication;
import com.evmebex.R;
import com.evmebex.activities.ActivityRideDetails;
import com.evmebex.activities.MainActivity;
import com.evmebex.dao.TrackDao;
import com.evmebex.dao.TrackDataDao;
import com.evmebex.dao.TrackStatsDao;
import com.evmebex.models.tracking.Track;
import com.evmebex.models.tracking.TrackData;
import com.evmebex.models.tracking.TrackStats;
import com.evmebex.rides.DemoRideGenerator;
import com.evmebex.rides.RideAnalyzer;
import com.evmebex.rides.RidePauseAnalyzer;
import com.evmebex.utils.AnalyticsUtils;
import com.evmebex.utils.CurveCountCalculator;
import com.evmebex.utils.UnitSingleton;
import com.evmebex.utils.Utils;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.codec.digest.DigestUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class AdapterRides extends RecyclerView.Adapter<AdapterRides.MyViewHolder> {

    /**
     * The list passed to the constructor is kept as given, so the constructor, setData and demo
     * mode all change the caller's list in place.
     */
    private List<Track> mDataset;
    /**
     * The stats future's callback runs on this executor before its view work is posted to the UI
     * thread.
     */
    private ScheduledExecutorService backgroundExecutor;
    private TrackDataDao daoTrackData;
    private TrackStatsDao daoTrackStats;
    private TrackDao daoTrack;
    /**
     * Analysis tasks keyed by ride id cast to int. Binding the same ride again replaces its entry.
     */
    private SparseArray<WaitingTask> mWaitingTaskSparseArray = new SparseArray<>();
    private AppCompatActivity activity;
    /**
     * True while the list shows generated demo rides instead of stored ones. It is set in the
     * constructor and in setData, and read when binding and on clicks.
     */
    private boolean isDemoMode = false;

    /**
     * Set to true when a card is tapped, just before the detail screen starts. It is public and is
     * never reset inside this adapter.
     */
    public boolean wentToRideDetails = false;


    /**
     * Implemented by the view holder so that a WaitingTask can push finished stats into a card
     * while holding it only weakly.
     */
    private interface WaitingListener {
        void onRideAnalyzed(TrackStats stats, Track track);
    }


    @Override
    public void onViewRecycled(MyViewHolder holder) {
        // When a card is reused, the task for the ride it last showed gets a null listener. Its
        // onPostExecute then finds no one and cannot overwrite the card's new content.
        WaitingTask mWaitingTask = mWaitingTaskSparseArray.get((int)holder.rideIDLocal);

        if (mWaitingTask != null) {
            mWaitingTask.updateListener(null);
        }

        super.onViewRecycled(holder);
    }


    /**
     * Card holder that finds the loading dots and stats text views once at construction and
     * remembers the id of the last real ride bound to it.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder implements WaitingListener{

        public CardView layoutItem;
        private LoadingDots dotsDistance, dotsAvgSpeed, dotsPauseLength;
        TextView textAverageSpeed, textLength, textPauseLength, textCurvecount;
        /**
         * Set only for real rides in onBindViewHolder. The stats callback compares it with its own
         * ride id and drops results meant for an earlier ride.
         */
        public long rideIDLocal;

        public MyViewHolder(CardView v) {
            super(v);

            layoutItem = v;

            dotsDistance = v.findViewById(R.id.loadingDotsListRidesDistance);
            dotsAvgSpeed = v.findViewById(R.id.loadingDotsListRidesSpeedAvg);
            dotsPauseLength = v.findViewById(R.id.loadingDotsListRidesPauseLength);
            textAverageSpeed = getLayout().findViewById(R.id.text_listrides_speed);
            textLength = getLayout().findViewById(R.id.text_listrides_distance);
            textPauseLength = getLayout().findViewById(R.id.text_listrides_pauselength);
            textCurvecount = getLayout().findViewById(R.id.text_listrides_curvecount);
        }

        public void setRideIDLocal(long rideIDLocal) {
            this.rideIDLocal = rideIDLocal;
        }

        public CardView getLayout() {
            return layoutItem;
        }

        /**
         * Swaps the three loading indicators for their text views. The curve count view is not
         * toggled, since it never has dots.
         */
        public void hideDots() {
            dotsDistance.setVisibility(View.GONE);
            dotsAvgSpeed.setVisibility(View.GONE);
            dotsPauseLength.setVisibility(View.GONE);

            textAverageSpeed.setVisibility(View.VISIBLE);
            textLength.setVisibility(View.VISIBLE);
            textPauseLength.setVisibility(View.VISIBLE);
        }

        @Override
        public void onRideAnalyzed(TrackStats stats, Track track) {
            hideDots();
            textLength.setText(Utils.getLengthString(stats.lengthMeters, textLength.getContext()));

            UnitSingleton units = UnitSingleton.getInstance(textAverageSpeed.getContext());
            textAverageSpeed.setText(
                    String.valueOf(Utils.round(
                            units.getKMhOrMPhForKMh(RideAnalyzer.calculateAverageSpeed(track, stats)), 0)) +
                            units.getLabelKMhOrMilesPerHour());

            textPauseLength.setText(Utils.getDurationStringMinutes(stats.lengtPauseMS,
                    textPauseLength.getResources()));

            // A null curve count means none was computed for this ride, so a dash is shown before
            // the curves label.
            textCurvecount.setText((stats.curvecount != null ? String.valueOf(stats.curvecount) : "-")
                    + textCurvecount.getContext().getString(R.string.curvecounter_frontspace_curves));
        }
    }


    // Provide a suitable constructor (depends on the kind of dataset)
    public AdapterRides(List<Track> myDataset, AppCompatActivity activity, ScheduledExecutorService backgroundExecutor) {
        mDataset = myDataset;
        this.activity = activity;
        this.backgroundExecutor = backgroundExecutor;

        // An empty list at construction turns on demo mode and appends the generated demo rides to
        // the same list, so getItemCount counts them.
        if (myDataset.size() < 1) {
            isDemoMode = true;
            mDataset.addAll(DemoRideGenerator.getInstance().getFakeTrackList(activity));
        }

        // The DAOs come from the application's database, so the activity's application must be a
        // MotobitApplication or the cast throws.
        DatabaseMotobit db = ((MotobitApplication)activity.getApplication()).getDatabase();
        daoTrackData = db.daoTrackData();
        daoTrackStats = db.daoTrackStats();
        daoTrack = db.daoTrack();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AdapterRides.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        CardView v = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_rides, parent, false);

        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final TextView textTimeDate = holder.getLayout().findViewById(R.id.text_listrides_timedate);
        ImageView imagePreview = holder.getLayout().findViewById(R.id.image_list_item_rides);
        final TextView textRouteName = holder.getLayout().findViewById(R.id.text_listrides_routename);
        final TextView textPauseLength = holder.getLayout().findViewById(R.id.text_listrides_pauselength);
        final TextView textCurveCount = holder.getLayout().findViewById(R.id.text_listrides_curvecount);

        final Track track;

        // In demo mode every position binds the first generated ride. Dots are hidden at once
        // because the values are computed right here.
        if (isDemoMode) {
            holder.hideDots();
            track = DemoRideGenerator.getInstance().getFakeTrackList(activity).get(0);
        }
        else {
            track = mDataset.get(position);
        }

        textTimeDate.setText(Utils.getTimeDateString(track.timestampStart));

        final TextView textAverageSpeed = holder.getLayout().findViewById(R.id.text_listrides_speed);
        final TextView textLength = holder.getLayout().findViewById(R.id.text_listrides_distance);

                // Demo values are computed synchronously from generated track points: length and
                // average speed from RideAnalyzer, pause length fixed at zero, and curve count
                // from CurveCountCalculator.
                if (isDemoMode) {
                    List<TrackData> trackDataList = DemoRideGenerator.getInstance().getFakeTrackpoints(activity);
                    RideAnalyzer rideAnalyzer = new RideAnalyzer(trackDataList, track);
                    rideAnalyzer.analyzeLengthAndAvgSpeed();

                    double avgSpeedKMH = rideAnalyzer.speedAveragekmh;
                    double avgSpeedCorrectUnit = UnitSingleton
                            .getInstance(activity)
                            .getKMhOrMPhForKMh(avgSpeedKMH);
                    String unitLabel = UnitSingleton.getInstance(activity).getLabelKMhOrMilesPerHour();

                    textAverageSpeed.setText(Utils.round(avgSpeedCorrectUnit,0) + unitLabel);
                    textLength.setText(Utils.getLengthString(rideAnalyzer.lengthMeters, activity));
                    textPauseLength.setText(Utils.getDurationStringMinutes(0L, textPauseLength.getResources()));
                    textCurveCount.setText(new CurveCountCalculator().calculateCount(trackDataList) + activity.getString(R.string.curvecounter_frontspace_curves));
                }
                else {
                    // The curve count stored on the track fills the card until the stats arrive
                    // and may overwrite it.
                    if (track.curvecount == null) {
                        textCurveCount.setText("-" + activity.getString(R.string.curvecounter_frontspace_curves));
                    }
                    else {
                        textCurveCount.setText(
                                track.curvecount + activity.getString(R.string.curvecounter_frontspace_curves));
                    }
                    // Recorded so onViewRecycled can find this ride's task by id, and so a late
                    // lookup can tell that the holder shows another ride by now.
                    holder.setRideIDLocal(track.id);
                    // The stats query result is handled on backgroundExecutor, and all view work
                    // inside the callback is posted to the UI thread through the activity.
                    Futures.addCallback(daoTrackStats.getTrackStatsLiveData(track.id), new FutureCallback<TrackStats>() {
                        @Override
                        public void onSuccess(final TrackStats fetchedStats) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TrackStats stats;
                                    // When no stats row exists, a new row linked to the track is
                                    // inserted before going on. If the insert throws, binding
                                    // stops there and the card stays as it was.
                                    if (fetchedStats == null) {
                                        stats = new TrackStats();
                                        stats.fk_id_track = track.id;
                                        try {
                                            daoTrackStats.addTrackStats(stats);
                                        }
                                        catch (Exception ex) {
                                            return;
                                        }
                                    }
                                    else {
                                        stats = fetchedStats;
                                    }
                                    // The holder was rebound to another ride meanwhile.
                                    if (holder.rideIDLocal != track.id) {
                                        return;
                                    }

                                    // A lengthMeters of -1.0 marks stats that have not been
                                    // computed yet. Any other value is shown directly, without
                                    // starting a task.
                                    if (stats.lengthMeters != -1.0) {
                                        //Stats have been calculated
                                        holder.hideDots();
                                        textLength.setText(Utils.getLengthString(stats.lengthMeters, activity));

                                        double avgSpeedKMH = RideAnalyzer.calculateAverageSpeed(track, stats);
                                        double avgSpeedCorrectUnit = UnitSingleton
                                                .getInstance(activity)
                                                .getKMhOrMPhForKMh(avgSpeedKMH);
                                        String unitLabel = UnitSingleton.getInstance(activity).getLabelKMhOrMilesPerHour();

                                        textAverageSpeed
                                                .setText(Utils
                                                .round(avgSpeedCorrectUnit, 0) + unitLabel);
                                        textPauseLength.setText(Utils.getDurationStringMinutes(stats.lengtPauseMS,
                                                textPauseLength.getResources()));

                                        if (stats.curvecount != null) {
                                            Log.e("Motobit", "DEBUG, curvecount != null: " + stats.curvecount);
                                            textCurveCount.setText(
                                                    stats.curvecount + activity.getString(R.string.curvecounter_frontspace_curves));
                                        }
                                        else {
                                            Log.e("Motobit", "DEBUG, curvecount == null: " + stats.curvecount);
                                            textCurveCount.setText("-" + activity.getString(R.string.curvecounter_frontspace_curves));
                                        }
                                    }
                                    else {
                                        // Ride stats have not been calculated yet. Start async task
                                        WaitingTask waitingTask = new WaitingTask(track, holder);
                                        mWaitingTaskSparseArray.put((int)track.id, waitingTask);
                                        waitingTask.execute();
                                    }
                                }
                            });
                        }

                        // A failed stats query changes nothing on the card.
                        @Override
                        public void onFailure(Throwable t) {
                        }
                    }, backgroundExecutor);
                }

                // Duration comes from the start and stop timestamps, for both real and demo rides.
                TextView textDuration = holder.getLayout().findViewById(R.id.text_listrides_duration);
                String duration = Utils.getDurationStringMinutes(track.timestampStart,track.timestampStop, activity.getResources());
                textDuration.setText(duration);


        // A tap opens ride details with the ride id and the demo flag. The screen is started for a
        // result using MainActivity's request code.
        holder.getLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseCrashlytics.getInstance().log("AdapterRides.onClick_openride");
                if (isDemoMode == true) {
                    AnalyticsUtils.logEventParameterless(activity, "adapterrides_onclick_demoride");
                }

                wentToRideDetails = true;

                Intent intent = new Intent(activity, ActivityRideDetails.class);
                intent.putExtra("intent_key_ride_id", track.id);
                intent.putExtra("intent_key_ride_is_demo", isDemoMode);
                activity.startActivityForResult(intent, MainActivity.REQUEST_CODE_RIDE_DETAILS);
            }
        });

        // The name falls back from route name, to start address, to the default ride name. A start
        // address longer than 32 characters is cut to its first 31; for example, a 40-character
        // address shows 31 characters.
        if (track.routename != null) {
            textRouteName.setText(track.routename);
        }
        else {
            if (track.startAdress != null) {
                String startAdress = track.startAdress;
                textRouteName.setText(startAdress.length() > 32 ? startAdress.substring(0, 31) : startAdress);
            } else {
                textRouteName.setText(activity.getResources().getString(R.string.default_name_ride));
            }
        }


        // The launcher icon serves as the placeholder while loading and as the fallback on error.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.ic_launcher_round)
                .error(R.mipmap.ic_launcher_round);

        // A real ride's preview path is built from getHashedFilename on the user's email and start
        // timestamp. Demo rides always use one fixed preview image.
        if (isDemoMode == false) {
            Glide.with(activity)
                    .load(Consts.SERVER_URL + "preview/" + getHashedFilename(track.email_user, track.timestampStart))
                    .apply(options)
                    .into(imagePreview);
        }
        else {
            Glide.with(activity)
                    .load(Consts.SERVER_URL + "preview/demoride_preview.png")
                    .apply(options)
                    .into(imagePreview);
        }
    }

    /**
     * Computes missing preview stats off the UI thread and saves them. doInBackground runs on
     * AsyncTask's worker thread, and onPostExecute hands the results to the weakly held listener
     * on the UI thread.
     */
    private class WaitingTask extends AsyncTask<Void, Integer, Void> {
        private TrackStats stats;
        private Track track;
        /**
         * Held weakly so that a pending task does not keep a card alive. After
         * updateListener(null) the reference's get() returns null.
         */
        private WeakReference<WaitingListener> mWaitingListenerWeakReference;

        WaitingTask(Track track, WaitingListener listener) {
            this.track = track;
            updateListener(listener);
        }

        void updateListener(WaitingListener listener) {
            mWaitingListenerWeakReference = new WeakReference<>(listener);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Loads all points for the ride. The curve count is computed only when
            // speedRatioAvailable is set or corneringstatus is 1, and it uses the points including
            // pauses. Pauses are then removed automatically, points are filtered by accuracy and
            // displacement, and the preview values are analyzed.
            RidePauseAnalyzer ridePauseAnalyzer = new RidePauseAnalyzer(activity);
            List<TrackData> fetchedListDirtyPointsWithPauses = daoTrackData.getTrackDataForID(track.id);

            Integer calculatedCurveCount = null;
            if (track.speedRatioAvailable
                    || track.corneringstatus == 1) {
                calculatedCurveCount = new CurveCountCalculator().calculateCount(fetchedListDirtyPointsWithPauses);
            }


            List<TrackData> fetchedListDirtyPointsNoPauses =
                    ridePauseAnalyzer.getAutomaticPausedTrackData(fetchedListDirtyPointsWithPauses);

            RideAnalyzer rideAnalyzer = new RideAnalyzer(fetchedListDirtyPointsNoPauses, track);
            rideAnalyzer.filterAccuracyAndDisplacement(activity);
            rideAnalyzer.analyzePreviewValues();

            // The row read here is the one that the bind callback found or inserted before it
            // started this task.
            stats = daoTrackStats.getTrackStats(track.id);

            stats.lengthMeters = rideAnalyzer.lengthMeters;
            stats.countPause = rideAnalyzer.countPauses;
            stats.lengtPauseMS = rideAnalyzer.lengthPauseMS;
            Log.e("Motobit", "DEBUG: Setting curvecount in Adapter WaitingTask: " + calculatedCurveCount);
            stats.curvecount = calculatedCurveCount;
            // The track's own curve count is filled only while it is empty, so an existing value
            // is kept. The stats row always takes the newly computed value, which may be null.
            if (track.curvecount == null) {
                track.curvecount = calculatedCurveCount;
                daoTrack.updateTrack(track);
            }


            // Saves the updated row, whose lengthMeters now comes from the analyzer.
            daoTrackStats.addTrackStats(stats);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The listener is null after the card was recycled or collected. The results then live
            // only in the database and appear at the next bind.
            if (mWaitingListenerWeakReference != null) {
                WaitingListener listener = mWaitingListenerWeakReference.get();
                if (listener != null) {
                    listener.onRideAnalyzed(stats, track);
                }
            }
        }
    }

    /**
     * Returns the lowercase hex SHA-256 digest of salt, email and timestamp concatenated, followed
     * by ".png", so a given ride always maps to the same file name. A null email is concatenated
     * as the text "null".
     */
    public static String getHashedFilename(String email, long timeStampLong) {
        String salt = "PREVIEW_HASH_SALT_PLACEHOLDER";

        String stringToHash = salt + email + timeStampLong;
        String hash = DigestUtils.sha256Hex(stringToHash);

        String filename = hash + ".png";

        return filename;
    }

    public void setData(List<Track> dataFiltered, boolean isFilterActive) {
        Log.e("Motobit", "setData Adapter, items: " + dataFiltered.size());

        // Replaces the list contents in place. An empty result with no active filter switches to
        // demo rides. An empty result while a filter is active leaves the list empty and keeps the
        // previous demo flag. For example, a filter matching nothing after real rides leaves
        // isDemoMode false and shows zero items.
        mDataset.clear();
        mDataset.addAll(dataFiltered);

        if (mDataset.size() < 1) {
            if (isFilterActive == false) {
                isDemoMode = true;
                mDataset.addAll(DemoRideGenerator.getInstance().getFakeTrackList(activity));
            }
        }
        else {
            // Any non-empty result turns demo mode off.
            isDemoMode = false;
        }

        // Rebinds every visible card, so stats loading restarts for each real ride shown.
        notifyDataSetChanged();
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public boolean isDemoMode() {
        return isDemoMode;
    }
}
