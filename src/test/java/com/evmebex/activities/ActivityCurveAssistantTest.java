/*
 * Checks the curve assistant screen by driving its real views and reading back the
 * PreferencesManager singleton, which both tests reach through the application context. The first
 * test checks that each control writes its value to preferences at once, and that the master
 * switch gates the acoustic and sentinel switches without losing their stored state, also on a
 * newly opened screen. The second test collects every MediaPlayer the shadow creates. It then
 * checks that the test-sound button sets the music stream volume from the stored setting and
 * starts the beep resource.
 */
package com.evmebex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import androidx.test.core.app.ApplicationProvider;

import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityCurveAssistantTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * getInstance returns the store the activity writes, so values set by clicks can be read here
     * without reopening anything.
     */
    private final PreferencesManager prefs = PreferencesManager.getInstance(context);

    @Test
    public void switchesChipsAndSliderStoreAndSubSwitchesFollowTheMaster() {
        ActivityCurveAssistant activity = Robolectric.setupActivity(ActivityCurveAssistant.class);
        SwitchMaterial master = activity.findViewById(R.id.switchCurveAssistantOnOff);
        SwitchMaterial acoustic = activity.findViewById(R.id.switchCurveAcousticOnOff);
        SwitchMaterial sentinel = activity.findViewById(R.id.switchSentinelCurveAssistantOnOff);

        ((ChipGroup) activity.findViewById(R.id.chipgroupCurveAssistantSetting)).check(R.id.chipCurveAssistantHigh);
        ((ChipGroup) activity.findViewById(R.id.chipgroupCurveAssistantTiming)).check(R.id.chipCurveAssistantTimingEarly);
        ((Slider) activity.findViewById(R.id.sliderCurveAssistantVolume)).setValue(3);
        // The high chip is stored as 2 and the early timing chip as 0, while the slider value 3 is
        // stored unchanged.
        assertEquals(2, prefs.getCurveAssistantSpeedratioSetting());
        assertEquals(0, prefs.getCurveAssistantNotificationTiming());
        assertEquals(3, prefs.getVolumeCurveAssistant());

        // One click turns the sentinel off in preferences and the second turns it back on, so the
        // master checks below start with both sub-switches on.
        sentinel.performClick();
        assertFalse(prefs.isCurveWarningSentinelActivated());
        sentinel.performClick();

        // Master off unchecks and disables both sub-switches but keeps their stored choices.
        master.performClick();
        assertFalse(prefs.isCurveAssistantActivated());
        assertFalse(acoustic.isEnabled() || acoustic.isChecked() || sentinel.isEnabled() || sentinel.isChecked());
        assertTrue(prefs.isCurveAssistantAcousticActivated() && prefs.isCurveWarningSentinelActivated());
        // Opened while the assistant is off, the sub-switches are locked too.
        ActivityCurveAssistant reopened = Robolectric.setupActivity(ActivityCurveAssistant.class);
        // Built after the master is off, so it can only find the off state in what it reads during
        // its own setup.
        assertFalse(reopened.findViewById(R.id.switchCurveAcousticOnOff).isEnabled()
                || reopened.findViewById(R.id.switchSentinelCurveAssistantOnOff).isEnabled());

        // Turning the master back on restores each sub-switch from the kept preferences, checked
        // and enabled again.
        master.performClick();
        assertTrue(prefs.isCurveAssistantActivated());
        assertTrue(acoustic.isEnabled() && sentinel.isEnabled());
        assertTrue(acoustic.isChecked() && sentinel.isChecked());
    }

    @Test
    public void testSoundPlaysTheBeepsAtTheChosenVolume() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every data source reports a 1250 ms duration and no preparation delay, so the shadow
        // player can prepare and start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1250, 0));
        // Players are collected in creation order, and only the first is inspected below.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        prefs.setVolumeCurveAssistant(4);

        ActivityCurveAssistant activity = Robolectric.setupActivity(ActivityCurveAssistant.class);
        activity.findViewById(R.id.buttonCurveAssistantTestSound).performClick();

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The stored volume 4 comes back as the STREAM_MUSIC index, so the button writes it to the
        // system before playing.
        assertEquals(4, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        ShadowMediaPlayer shadow = Shadow.extract(players.get(0));
        assertEquals(DataSource.toDataSource("android.resource://com.evmebex/" + R.raw.kwahmah02fivebeeps), shadow.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
    }
}
