package com.evmebex.acoustics;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.evmebex.PreferencesManager;
import com.evmebex.R;

/**
 * Plays the warning sounds while riding on the music stream: the hazard sound, and the curve
 * assistant's sound at the curve assistant's volume when its acoustic warning is on.
 */
public class MotobitAcousticManager {

    private static MotobitAcousticManager instance;

    private Context context;

    /** The latest caller's application context is kept for the settings and the sounds. */
    public static synchronized MotobitAcousticManager getInstance(Context context) {
        if (instance == null) {
            instance = new MotobitAcousticManager();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** A hazard (POI or D-TRAS event) ahead. */
    public void warnPoi() {
        play(R.raw.hazard_warning);
    }

    /** Too fast for the curve ahead; silent unless the curve assistant's acoustic warning is on. */
    public void warnCurve() {
        PreferencesManager prefs = PreferencesManager.getInstance(context);
        if (!prefs.isCurveAssistantAcousticActivated()) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, prefs.getVolumeCurveAssistant(), 0);
        play(R.raw.kwahmah02fivebeeps);
    }

    private void play(int rawID) {
        MediaPlayer mp = MediaPlayer.create(context, rawID);
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();
    }
}
