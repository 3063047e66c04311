/*
 * Checks the forced-update dialog on the main screen against version thresholds served by the
 * replacement server. Each test sets a threshold, optionally makes the version/ endpoint fail,
 * opens MainActivity and waits for the check to end before looking for the fragment tagged
 * DialogForceUpdate. The end of a check is detected by a log line under the tag RideApp, because
 * the answers arrive on other threads.
 */
package com.evmebex.utils;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import com.evmebex.PreferencesManager;
import com.evmebex.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import replacementserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ForceUpdateCheckerTest {

    private final ReplacementServer server = ReplacementServer.start();

    @After
    public void tearDown() {
        // Resets the threshold and ends the version/ failure so the next test starts from the
        // defaults.
        server.premium.setForceVersionCodeLessThan(0);
        server.setFailing("version/", 0);
    }

    /** Opens the main screen and waits until the checker has weighed both servers' answers. */
    private AppCompatActivity resumeAndAwaitCheck() throws InterruptedException {
        PreferencesManager.getInstance(ApplicationProvider.getApplicationContext()).setOnboardingDone(true);
        AppCompatActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls up to 500 times at 10 ms (about 5 s), idling the main looper so the check's
        // callbacks run. The assert then fails the test if the round never ended.
        for (int i = 0; i < 500 && !roundEnded(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(roundEnded());
        // Off Android, Retrofit answers on its own threads: the dialog's transaction may come a bit later
        for (int i = 0; i < 300 && forceUpdateDialog(activity) == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    private boolean roundEnded() {
        return ShadowLog.getLogsForTag("RideApp").stream().anyMatch(log -> log.msg.equals("Version Hack Success"));
    }

    private DialogFragment forceUpdateDialog(AppCompatActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogForceUpdate");
    }

    @Test
    public void serverAboveOurVersionForcesTheUpdateDialog() throws Exception {
        // Together with the next test, this pins the installed version code at 242: 242 < 243
        // shows the dialog, while 242 < 242 does not.
        server.premium.setForceVersionCodeLessThan(243);
        AppCompatActivity activity = resumeAndAwaitCheck();
        assertNotNull(forceUpdateDialog(activity));
        assertTrue(forceUpdateDialog(activity).requireDialog().isShowing());
    }

    @Test
    public void serverAtOrBelowOurVersionShowsNothing() throws Exception {
        server.premium.setForceVersionCodeLessThan(242);
        assertNull(forceUpdateDialog(resumeAndAwaitCheck()));
    }

    @Test
    public void theInstalledVersionIsWhatTheServerThresholdIsComparedWith() throws Exception {
        // With the installed code raised to 250, 250 < 243 is false, so the threshold that forced
        // the update above no longer does.
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager())
                .getInternalMutablePackageInfo("com.evmebex").versionCode = 250;
        server.premium.setForceVersionCodeLessThan(243);
        assertNull(forceUpdateDialog(resumeAndAwaitCheck()));
    }

    @Test
    public void theFallbackServerAloneStillForcesTheUpdate() throws Exception {
        server.premium.setForceVersionCodeLessThan(300);
        // The version/ endpoint answers 503, so only the other server's threshold of 300 can force
        // the dialog.
        server.setFailing("version/", 503);
        assertNotNull(forceUpdateDialog(resumeAndAwaitCheck()));
    }
}
