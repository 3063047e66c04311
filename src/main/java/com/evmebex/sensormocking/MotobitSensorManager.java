/*
 * Provides one shared manager that delivers sensor events and locations either from the real
 * Android sensors and fused location results or, in mocking mode, from recorded data. Mocking mode
 * is on when the debug preference is set or a ride to mock is stored. registerListener picks the
 * mode: the real mode registers this object with the Android SensorManager and wraps each event
 * for the single stored listener. The mock mode starts one MockingThread, which replays samples
 * from three files or from the stored ride on a wall-clock schedule and posts them to the main
 * looper. unregisterListener stops that thread or unregisters the real sensors, and while a thread
 * exists the real location results are dropped.
 */
package com.evmebex.sensormocking;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.evmebex.PreferencesManager;
import com.evmebex.models.CreateRideRequest;
import com.evmebex.models.tracking.SensorPoint;
import com.evmebex.models.tracking.TrackData;
import com.evmebex.services.TrackingService;
import com.evmebex.utils.AnalyticsUtils;
import com.google.android.gms.location.LocationResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements SensorEventListener so that in real mode it can register itself and convert each
 * SensorEvent before passing it on.
 */
public class MotobitSensorManager implements SensorEventListener {

    //when set, its recorded data is replayed instead of the mock files
    private static CreateRideRequest rideToMock;

    /**
     * Receives locations in both modes, and also serves as the Context for error toasts.
     */
    private TrackingService trackingService;
    /**
     * getInstance ignores its arguments once this is set, so a later call with another service
     * still returns the first manager until destroyInstance clears it.
     */
    private static MotobitSensorManager instance;

    /**
     * Re-read from preferences in the constructor, registerListener and unregisterListener;
     * onLocationResult reads it to decide whether real fixes are dropped.
     */
    private boolean isMockingMode;

    private SensorManager sensorManagerReal;
    /**
     * Only one listener is kept: each registerListener call replaces it, and in real mode all
     * sensor types registered share it.
     */
    private MotobitSensorEventListener listener;
    /**
     * Stays null when no external files directory is available; the mock file paths built from it
     * then begin with "null".
     */
    private String externalFilesPath;

    private Context context;

    /**
     * Non-null from the mock registration until unregisterListener. While it is set, real
     * locations are ignored and unregister stops this thread instead of the real sensors.
     */
    private MockingThread mockingThread = null;

    /**
     * Reads the mocking preference once here; later calls refresh it.
     */
    private MotobitSensorManager(Context context, TrackingService trackingService) {
        sensorManagerReal = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir != null) {
            externalFilesPath = externalFilesDir.getAbsolutePath();
        }

        this.trackingService = trackingService;
        this.context = context;
        isMockingMode = PreferencesManager.getInstance(context).isDebugWithMockedGPSAndSensors();
    }

    /**
     * Only drops the reference. A running replay thread and real sensor registrations are left as
     * they are, and the next getInstance builds a new manager.
     */
    public static void destroyInstance() {
        instance = null;
    }

    public static MotobitSensorManager getInstance(Context context, TrackingService trackingService) {
        if (instance == null) {
            instance = new MotobitSensorManager(context, trackingService);
        }
        return instance;
    }

    /**
     * Static, so it outlives destroyInstance. When set, it takes precedence over the mock files,
     * and the replay thread checks it again on every fetch.
     */
    public static void setRideToMock(CreateRideRequest r) {
        rideToMock = r;
    }

    /**
     * In mock mode the sensor type and sampling period are ignored, because one thread replays all
     * three streams, and true is returned before any data is opened. Repeated calls while a thread
     * exists start no second thread.
     */
    public boolean registerListener(MotobitSensorEventListener listener, int sensorTypeAndroid, int samplingPeriod) {
        this.listener = listener;

        //update boolean from shared preferences and start Mocking thread, if set
        isMockingMode = PreferencesManager.getInstance(context).isDebugWithMockedGPSAndSensors();

        if (isMockingMode || rideToMock != null) {

            if (mockingThread == null) {
                Log.e("Motobit", "New Mocking Thread starting, rideToMock(real10hz): " + (rideToMock != null));
                mockingThread = new MockingThread();
                mockingThread.start();
            }

            return true;

        } else { //real mode
            // Real mode returns whatever the Android SensorManager reports for this registration.
            Sensor s = sensorManagerReal.getDefaultSensor(sensorTypeAndroid);
            return sensorManagerReal.registerListener(this, s, samplingPeriod);
        }
    }

    /**
     * The argument is not compared; the single stored listener and the replay thread, if one
     * runs, are dropped. Otherwise every sensor registered to this manager is unregistered at once.
     */
    public void unregisterListener(MotobitSensorEventListener listener) {
        // Refreshing the flag here makes later onLocationResult calls follow the current
        // preference.
        isMockingMode = PreferencesManager.getInstance(context).isDebugWithMockedGPSAndSensors();

        // The branch depends on whether a thread exists, not on the flag, so a thread started
        // earlier is still stopped after the preference has been switched off.
        if (mockingThread != null) {
            // Only sets a flag, so the thread exits after its current mockLoop, which may be
            // sleeping. Sensor events already posted are dropped, because their runnables find
            // listener null, but posted GPS fixes still reach trackingService.
            mockingThread.setStopped();
            mockingThread = null;
            this.listener = null;
        } else {
            sensorManagerReal.unregisterListener(this);
        }
    }

    /**
     * Passes the last fix of a fused location result to the tracking service, unless mocking
     * supplies locations instead.
     */
    public void onLocationResult(LocationResult locationResult) {
        if (locationResult == null) {
            return;
        }

        // Mocked locations come from sendGPS straight to trackingService, so real ones would
        // interleave with them.
        if (isMockingMode || mockingThread != null) {
            return; //get coord from mocking thread anyway
        }

        Location location = locationResult.getLastLocation();
        // An exact 0,0 position is treated as no fix and is not logged.
        if (location.getLongitude() == 0 && location.getLatitude() == 0) {
            return;
        }

        // A latitude above 90 or below -90 is reported to analytics under one event name and
        // dropped.
        if (location.getLatitude() > 90) {
            AnalyticsUtils.logEventParameterless(context, "location_latitude_notinrange90");
            return;
        }
        if (location.getLatitude() < -90) {
            AnalyticsUtils.logEventParameterless(context, "location_latitude_notinrange90");
            return;
        }

        trackingService.onLocationResult(location);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The values array is the event's own array, assigned rather than copied, and the
        // timestamp stays in the SensorEvent's nanosecond units, while mocked events carry
        // wall-clock milliseconds.
        MotobitSensorEvent e = new MotobitSensorEvent();
        e.typeAndroid = event.sensor.getType();
        e.values = event.values;
        e.timestamp = event.timestamp;
        listener.onSensorChanged(e);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        //ignored
    }

    /**
     * An inner class, so it reads the outer listener, trackingService and externalFilesPath
     * directly.
     */
    public class MockingThread extends Thread {

        /**
         * Volatile because unregisterListener writes it from another thread while run polls it.
         */
        private volatile boolean stopped = false;
        /**
         * timestampStartMocking is the wall-clock start of the replay, and timestampStartSensors
         * is the earliest recorded timestamp of the three streams. The replay target is
         * timestampStartSensors plus the elapsed wall time.
         */
        long timestampStartMocking, timestampStartSensors = 0;
        /**
         * Each file's first read skips one header line; these flags make that happen once per
         * file.
         */
        boolean isFirstGPS = true, isFirstAccel = true, isFirstGyro = true;
        /**
         * Set by openFiles; in ride mode they stay null.
         */
        BufferedReader brAccel, brGPS, brGyro;

        /**
         * Consumed from the front. gpsData10Hz is the ride's own ridePoints list, not a copy, so
         * replaying empties rideToMock.ridePoints.
         */
        private List<TrackData> gpsData10Hz;
        private List<SensorPoint> accel10Hz;
        private List<SensorPoint> gyro10Hz;

        /**
         * The head sample of each stream, compared against the target time; null means that stream
         * is exhausted.
         */
        MockSensorEntry currGyro, currAccel;
        MockGPSEntry currGPS;

        /**
         * Counted by mockLoop and used only for the periodic success percentage log.
         */
        int countDrop = 0, countSuccess = 0;

        public MockingThread() {
            currGyro = null;
            currAccel = null;
            currGPS = null;
        }

        public void setStopped() {
            stopped = true;
        }

        /**
         * Opens acceleration.txt in the external files directory; the reader is held in brAccel
         * until closeFiles. openGyro and openGPSFile do the same for their files.
         */
        private void openAccel() throws FileNotFoundException {
            FileInputStream fstreamAccel = new FileInputStream(externalFilesPath + "/acceleration.txt");
            brAccel = new BufferedReader(new InputStreamReader(fstreamAccel));
        }

        private void openGyro() throws FileNotFoundException {
            FileInputStream fstreamGyro = new FileInputStream(externalFilesPath + "/gyroscope.txt");
            brGyro = new BufferedReader(new InputStreamReader(fstreamGyro));
        }

        private void openGPSFile() throws FileNotFoundException {
            FileInputStream fstreamGPS = new FileInputStream(externalFilesPath + "/gps.txt");
            brGPS = new BufferedReader(new InputStreamReader(fstreamGPS));
        }

        /**
         * Loads the stored ride as the replay source instead of the files.
         */
        public void openRideToMock() {
            Log.e("Motobit", "openRideToMock");
            this.gpsData10Hz = rideToMock.ridePoints;

            //split the ride's debug sensor data into accel and gyro lists
            accel10Hz = new ArrayList<>();
            gyro10Hz = new ArrayList<>();

            List<MockSensorNetwork> sensorData = rideToMock.sensorDataDebug;
            Log.e("Motobit", "sensorData size: " + sensorData.size());
            for (MockSensorNetwork msn : sensorData) {
                SensorPoint sp = new SensorPoint();
                sp.timestampMS = msn.timestamp;
                // Only the first three values are read, so each entry must carry at least three.
                sp.val1 = (float)msn.values[0];
                sp.val2 = (float)msn.values[1];
                sp.val3 = (float)msn.values[2];

                // Type 0 goes to the accelerometer list, and every other type goes to the
                // gyroscope list.
                if (msn.type == 0) {
                    accel10Hz.add(sp);
                } else {
                    gyro10Hz.add(sp);
                }
            }
        }

        /**
         * The first failure skips the remaining opens; e.g. a missing gyroscope.txt leaves gps.txt
         * unopened, which ends the run.
         */
        public void openFiles() {
            try {
                this.openAccel();
                this.openGyro();
                this.openGPSFile();
            } catch (Exception ex) {
                // Posted to the main looper, since this runs on the replay thread.
                showErrorToast(ex);
                Log.e("Motobit", "Error opening files for Mocking");
            }
        }

        public void closeFiles() {
            // In the order openFiles opens them, so all that were opened are closed.
            try {
                // In ride mode brAccel is null, so the resulting exception is caught and logged. A
                // failed open likewise leaves later readers null.
                this.brAccel.close();
                this.brGyro.close();
                this.brGPS.close();
            } catch (Exception ex) {
                Log.e("Motobit", "Error closing files for Mocking");
            }
        }

        /**
         * The source is chosen on each call by whether a ride is stored.
         */
        public MockGPSEntry getNextGPS() throws IOException {
            if (rideToMock != null) {
                return getNextGPSRealRide();
            } else {
                return this.getNextGPSFile();
            }
        }

        public MockGPSEntry getNextGPSRealRide() {
            // An empty list returns null, which makes mockLoop end the replay.
            if (gpsData10Hz.size() == 0) {
                return null;
            }

            TrackData td = gpsData10Hz.get(0);
            // Removing index 0 consumes the sample, so each point is delivered or dropped once.
            gpsData10Hz.remove(0);

            MockGPSEntry mge = new MockGPSEntry();
            mge.latitude = td.latitude;
            mge.longitue = td.longitude;
            mge.speed = td.speed;
            mge.timestampSystem = td.timestamp;
            return mge;
        }

        /**
         * Parses one CSV line after stripping all double quotes. Zero-based field 6 is latitude, 7
         * longitude, 8 speed and 9 the recorded timestamp, so a comma inside a quoted field would
         * shift these columns.
         */
        public MockGPSEntry getNextGPSFile() throws IOException {
            if (isFirstGPS) {
                isFirstGPS = false;
                brGPS.readLine(); //dummy read for header
            }
            String currLine = brGPS.readLine();
            // End of file returns null, which ends the replay.
            if (currLine == null) return null;

            MockGPSEntry mge = new MockGPSEntry();
            String[] tokens = currLine.replace("\"", "").split(",");

            mge.latitude = Double.parseDouble(tokens[6]);
            mge.longitue = Double.parseDouble(tokens[7]);
            mge.speed = Double.parseDouble(tokens[8]);
            mge.timestampSystem = Long.parseLong(tokens[9]);

            return mge;
        }

        public MockSensorEntry getNextAccel() throws IOException {
            if (rideToMock != null) {
                return getNextAccel10Hz();
            } else {
                return this.getNextAccelFile();
            }
        }

        /**
         * Same consumption as getNextGPSRealRide, copying the SensorPoint into a MockSensorEntry.
         */
        private MockSensorEntry getNextAccel10Hz() {
            if (accel10Hz.size() == 0) {
                return null;
            }

            SensorPoint sp = accel10Hz.get(0);
            accel10Hz.remove(0);

            MockSensorEntry mse = new MockSensorEntry();
            mse.timestampSystem = sp.timestampMS;
            mse.val1 = sp.val1;
            mse.val2 = sp.val2;
            mse.val3 = sp.val3;
            return mse;
        }

        /**
         * Same quote stripping as the GPS file; field 3 is the timestamp and fields 4 to 6 are the
         * three values.
         */
        public MockSensorEntry getNextAccelFile() throws IOException {

            if (isFirstAccel) {
                isFirstAccel = false;
                brAccel.readLine(); //dummy read for header
            }

            String currLine = brAccel.readLine();
            if (currLine == null) return null;

            MockSensorEntry mse = new MockSensorEntry();
            String[] tokens = currLine.replace("\"", "").split(",");

            mse.timestampSystem = Long.parseLong(tokens[3]);

            mse.val1 = Float.parseFloat(tokens[4]);
            mse.val2 = Float.parseFloat(tokens[5]);
            mse.val3 = Float.parseFloat(tokens[6]);

            return mse;
        }

        public MockSensorEntry getNextGyro() throws IOException {
            if (rideToMock != null) {
                return getNextGyro10Hz();
            } else {
                return this.getNextGyroFile();
            }
        }

        /**
         * Mirrors getNextAccel10Hz for the gyroscope list.
         */
        private MockSensorEntry getNextGyro10Hz() {
            if (gyro10Hz.size() == 0) {
                return null;
            }

            SensorPoint sp = gyro10Hz.get(0);
            gyro10Hz.remove(0);

            MockSensorEntry mse = new MockSensorEntry();
            mse.timestampSystem = sp.timestampMS;
            mse.val1 = sp.val1;
            mse.val2 = sp.val2;
            mse.val3 = sp.val3;
            return mse;
        }

        /**
         * Uses the same column layout as the accelerometer file.
         */
        private MockSensorEntry getNextGyroFile() throws IOException {
            if (isFirstGyro) {
                isFirstGyro = false;
                brGyro.readLine(); //dummy read for header
            }

            String currLine = brGyro.readLine();
            if (currLine == null) return null;

            MockSensorEntry mse = new MockSensorEntry();
            String[] tokens = currLine.replace("\"", "").split(",");

            mse.timestampSystem = Long.parseLong(tokens[3]);

            mse.val1 = Float.parseFloat(tokens[4]);
            mse.val2 = Float.parseFloat(tokens[5]);
            mse.val3 = Float.parseFloat(tokens[6]);

            return mse;
        }

        /**
         * Target recorded time is timestampStartSensors plus real elapsed time. Samples more than
         * 1 ms behind it are skipped as drops, then the stream with the smallest remaining gap is
         * sent; ties go to GPS, then accelerometer, then gyroscope. Returns true once a stream has no
         * sample left. E.g. start 1000, 50 ms elapsed, target 1050: an accel sample
         * at 1048 (gap -2) is skipped, one at 1049 (gap -1) is sent.
         */
        private boolean mockLoop() throws IOException {

            // Elapsed wall time in milliseconds since the replay started.
            long currDiff = System.currentTimeMillis() - timestampStartMocking;

            //check for lags / drops
            long diffAccel = 0, diffGyro = 0, diffGPS = 0;
            // The gap is assigned inside the condition, so after the loop diffAccel holds the gap
            // of the sample that will be compared. Each skipped sample fetches the next one.
            while (currAccel != null && (diffAccel = currAccel.timestampSystem - (timestampStartSensors + currDiff)) < -1) {
                currAccel = getNextAccel();
                countDrop++;
            }
            while (currGyro != null && (diffGyro = currGyro.timestampSystem - (timestampStartSensors + currDiff)) < -1) {
                currGyro = getNextGyro();
                countDrop++;
            }
            while (currGPS != null && (diffGPS = currGPS.timestampSystem - (timestampStartSensors + currDiff)) < -1) {
                currGPS = getNextGPS();
                countDrop++;
            }
            // One exhausted stream ends the replay for all three, even if the others still have
            // samples.
            if (currAccel == null || currGyro == null || currGPS == null) {
                return true;
            }

            //go with the next timestamp which is still the sooner => GPS
            if (diffGPS <= diffAccel && diffGPS <= diffGyro) {
                //send and fetch new one
                this.sendGPS(diffGPS);
                // The fetch may return null; the next mockLoop notices this and ends the replay.
                currGPS = this.getNextGPS();
                countSuccess++;
            } else if (diffAccel <= diffGPS && diffAccel <= diffGyro) {
                //send and fetch new one
                this.sendAcc(diffAccel);
                currAccel = this.getNextAccel();
                countSuccess++;
            } else if (diffGyro <= diffGPS && diffGyro <= diffAccel) {
                //send and fetch new one
                this.sendGyro(diffGyro);
                currGyro = this.getNextGyro();
                countSuccess++;
            }

            return false;
        }

        /**
         * Sleeps msDiff - 1 only when that exceeds 1, so gaps of 3 ms or more wait. For example, a
         * gap of 10 sleeps 9 ms, and a gap of 2 sends at once. The send methods' sleeps are what
         * pace the whole replay.
         */
        private void sendGyro(long msDiff) {
            if ((msDiff - 1) > 1) {
                try {
                    // An interruption is only logged; the event is still sent.
                    Thread.sleep(msDiff - 1);
                } catch (InterruptedException ex) {
                    Log.e("Motobit", "InterruptedException in Mocker");
                }
            }

            MotobitSensorEvent evt =  new MotobitSensorEvent();
            evt.typeAndroid = Sensor.TYPE_GYROSCOPE;
            // Wall-clock time of sending, not the recorded timestamp.
            evt.timestamp = System.currentTimeMillis();
            // The values are copied now, on this thread, so advancing currGyro later does not
            // change the posted event.
            evt.values = new float[]{currGyro.val1, currGyro.val2, currGyro.val3};

            // Posting to the main looper delivers the event on the UI thread. The listener is
            // checked when the runnable runs, so events after unregister are dropped.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSensorChanged(evt);
                    }
                }
            });
        }

        /**
         * Same pacing and main-looper delivery as sendGyro.
         */
        private void sendAcc(long msDiff) {
            if ((msDiff - 1) > 1) {
                try {
                    Thread.sleep(msDiff - 1);
                } catch (InterruptedException ex) {
                    Log.e("Motobit", "InterruptedException in Mocker");
                }
            }

            final MotobitSensorEvent evt =  new MotobitSensorEvent();
            evt.typeAndroid = Sensor.TYPE_ACCELEROMETER;
            evt.timestamp = System.currentTimeMillis();
            // The values are copied before the post, so the next sample cannot overwrite them.
            evt.values = new float[]{currAccel.val1, currAccel.val2, currAccel.val3};

            //this is just for debugging, to log the recorded timestamp of the sample
            evt.timestampDebugMocking = currAccel.timestampSystem;

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSensorChanged(evt);
                    }
                }
            });
        }

        /**
         * Same pacing as sendGyro, but the location goes straight to trackingService and bypasses
         * the 0,0 and latitude checks in onLocationResult.
         */
        private void sendGPS(long msDiff) {

            if ((msDiff - 1) > 1) {
                try {
                    Thread.sleep(msDiff - 1);
                } catch (InterruptedException ex) {
                    Log.e("Motobit", "InterruptedException in Mocker");
                }
            }

            // Only speed, latitude, longitude and time are set on this location.
            final Location location = new Location("MotobitMocker");
            location.setSpeed((float)currGPS.speed);
            location.setLatitude(currGPS.latitude);
            location.setLongitude(currGPS.longitue);
            location.setTime(System.currentTimeMillis()); //using current time instead of the recorded one

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the runnable runs on the main thread.
                    if (trackingService != null) {
                        trackingService.onLocationResult(location);
                    }
                }
            });
        }

        @Override
        public void run() {
            try {

                // Without a stored ride the three files are used; with a ride, its lists are used.
                if (rideToMock == null) {
                    this.openFiles();
                    // A file that did not open (openFiles showed why) leaves nothing to replay.
                    if (brGPS == null) return;
                } else {
                    this.openRideToMock();
                }

                // Primes each stream's head. Each stream needs at least one sample, since the next
                // lines read their timestamps.
                currAccel = this.getNextAccel();
                currGyro = this.getNextGyro();
                currGPS = this.getNextGPS();

                // Takes the smallest first timestamp. For example, accel 1005, gyro 1002 and GPS
                // 1000 give a start of 1000, so GPS with gap 0 goes first, and the others wait 2
                // and 5 ms.
                timestampStartSensors = Long.MAX_VALUE;
                long timestampFirstAccel = currAccel.timestampSystem;
                long timestampFirstGyro = currGyro.timestampSystem;
                long timestampFirstGPS = currGPS.timestampSystem;
                if (timestampStartSensors > timestampFirstAccel) {
                    timestampStartSensors = timestampFirstAccel;
                }
                if (timestampStartSensors > timestampFirstGyro) {
                    timestampStartSensors = timestampFirstGyro;
                }
                if (timestampStartSensors > timestampFirstGPS) {
                    timestampStartSensors = timestampFirstGPS;
                }

                // Anchors the recorded start to the current wall time.
                timestampStartMocking = System.currentTimeMillis() ;

                int c = 0;
                while (!this.stopped) {
                    boolean finished = mockLoop();
                    c++;

                    // Logs every 500 iterations. For example, 450 sent and 50 dropped gives 450 /
                    // (500 / 100.0) = 90.0.
                    if (c % 500 == 0) {
                        Log.e("Motobit", "percent success: " + (countSuccess / ((countDrop + countSuccess) / 100.0)));
                    }

                    // Finishing only stops this thread. The outer mockingThread stays set, so real
                    // locations remain blocked and registerListener starts no new thread until
                    // unregisterListener runs.
                    if (finished) {
                        Log.e("Motobit", "Mocking FINISHED");
                        this.stopped = true;
                    }
                }

            } catch (IOException ioe) {
                // A read error ends the replay the same way as finishing.
                Log.e("Motobit", "Error in while loop for mocking: " + ioe.getMessage());
            } finally {
                // However the run ends, the files are closed.
                this.closeFiles();
            }
        }
    }

    /**
     * Posts to the main looper so the toast is shown from the UI thread even when the replay
     * thread calls it.
     */
    private void showErrorToast(final Exception ex) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(trackingService, "Error Mocking: " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
