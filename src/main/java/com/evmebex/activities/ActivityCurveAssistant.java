/*
 * Lets the user configure the curve assistant and saves each choice through PreferencesManager as
 * soon as it changes. onCreate loads every control from the stored preferences before attaching
 * its listener, so the initial load writes nothing back; after that, each listener saves its own
 * setting. The main on/off switch gates the sentinel and acoustic switches: while it is off they
 * are disabled and unchecked, and their listeners skip saving. Two buttons give immediate
 * feedback: one posts a forced curve warning on the default EventBus, and one plays a test sound
 * at the stored volume. The header image is hidden in landscape and shown in portrait.
 */
package com.evmebex.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;

import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.events.MessageCurveWarning;
import com.evmebex.utils.AnalyticsUtils;
import com.evmebex.utils.UtilsFont;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;

import org.greenrobot.eventbus.EventBus;

public class ActivityCurveAssistant extends AppCompatActivity  {

    /**
     * Main on/off switch, which the sub-switch listeners read. It is assigned late in onCreate,
     * after those listeners are registered but before any user click can fire them.
     */
    SwitchMaterial switchOnOff;
    SwitchMaterial switchAcousticOnOff;
    SwitchMaterial switchSentinelOnOff;
    AppCompatImageButton buttonSoundtest;
    AppCompatImageButton buttonTestSentinel;


    Slider sliderVolume;


    ChipGroup chipGroupSetting;

    ChipGroup chipGroupNotificationTiming;


    private ImageView imageHeaderSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curve_assistant);


        imageHeaderSettings = findViewById(R.id.imageHeaderSetupRiderskill);

        adjustImageViewBasedOnOrientation(getResources().getConfiguration().orientation);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled((true));

        UtilsFont.setTitleActivity(this, getString(R.string.curve_assistant));

        switchAcousticOnOff = findViewById(R.id.switchCurveAcousticOnOff);

        // The switch is checked before its listener is attached, so loading the stored value does
        // not immediately write it back.
        switchAcousticOnOff.setChecked(PreferencesManager.getInstance(this).isCurveAssistantAcousticActivated());

        switchAcousticOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Log.e("Motobit", "onCeckChanged: Sentinel ACOUSTIC activated curve assistant, " + isChecked);
                // Switching the assistant off unchecks this switch but keeps the stored choice.
                if (!switchOnOff.isChecked()) return;

                PreferencesManager.getInstance(ActivityCurveAssistant.this).setCurveAssistantAcousticActivated(isChecked);
            }
        });



        switchSentinelOnOff = findViewById(R.id.switchSentinelCurveAssistantOnOff);
        switchSentinelOnOff.setChecked(PreferencesManager.getInstance(this).isCurveWarningSentinelActivated());



        switchSentinelOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Log.e("Motobit", "onCeckChanged: Sentinel activated curve assistant, " + isChecked);
                // This is the same guard as the acoustic switch, so the forced uncheck done by the
                // main switch never overwrites the saved sentinel choice.
                if (!switchOnOff.isChecked()) return;

                PreferencesManager.getInstance(ActivityCurveAssistant.this).setCurveWarningSentinelActivated(isChecked);
            }
        });



        buttonTestSentinel = findViewById(R.id.buttonCurveAssistantTestSentinel);

        buttonTestSentinel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Motobit", "onClick: Test Sentinel");

                // Posts to each subscriber registered for MessageCurveWarning on the default
                // EventBus, with force set to true; nothing is stored.
                MessageCurveWarning curveWarning = new MessageCurveWarning();

                curveWarning.force = true;

                EventBus.getDefault().post(curveWarning);


            }
        });


       sliderVolume = findViewById(R.id.sliderCurveAssistantVolume);
        // The slider runs from 0 to the device's maximum music-stream volume, so a stored value is
        // directly an AudioManager volume index; a maximum of 15, for example, gives positions 0
        // through 15.
        sliderVolume.setValueFrom(0);
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        sliderVolume.setValueTo(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // The stored volume has to lie inside that range, because Slider rejects a value outside
        // valueFrom..valueTo.
        sliderVolume.setValue(PreferencesManager.getInstance(this).getVolumeCurveAssistant());

        sliderVolume.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {

                // The listener is added after setValue, so only later moves reach here. The float
                // is truncated by the cast, so 7.9 would be stored as 7.
                PreferencesManager.getInstance(ActivityCurveAssistant.this).setVolumeCurveAssistant((int) value);

            }
        });




        chipGroupNotificationTiming = findViewById(R.id.chipgroupCurveAssistantTiming);
        // Checks the timing chip from preferences before the listener exists, so this
        // ChipGroup.check does not trigger a save.
        setNotifcationTimingFromPreferences();
        chipGroupNotificationTiming.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(@NonNull ChipGroup chipGroup, int checkedId) {
                setPreferenceFromNotificationTiming(checkedId);
            }
        });

        chipGroupSetting = findViewById(R.id.chipgroupCurveAssistantSetting);
        setChipGroupFromPreferences();
        chipGroupSetting.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(@NonNull ChipGroup chipGroup, int checkedId) {

                setPreferenceFromChipGroup(checkedId);
            }
        });


        switchOnOff = findViewById(R.id.switchCurveAssistantOnOff);
        switchOnOff.setChecked(PreferencesManager.getInstance(this).isCurveAssistantActivated());
        // As after switching it off, the sub-switches are locked while the assistant is off.
        switchSentinelOnOff.setEnabled(switchOnOff.isChecked());
        switchAcousticOnOff.setEnabled(switchOnOff.isChecked());

        switchOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // The main switch's new state is saved first. When the sub-switches change below,
                // switchOnOff.isChecked() already reports the new state, and that is what their
                // guards test.
                PreferencesManager.getInstance(ActivityCurveAssistant.this).setCurveAssistantActivated(isChecked);



                // Unchecking both sub-switches fires their listeners, which store nothing while
                // the assistant is off. When it is switched back on, the branch below shows the
                // stored sentinel and acoustic choices again.
                if(isChecked == false)
                {
                    switchSentinelOnOff.setEnabled(false);
                    switchSentinelOnOff.setChecked(false);

                    switchAcousticOnOff.setChecked(false);
                    switchAcousticOnOff.setEnabled(false);


                }
                else
                {
                    // Restores the saved choice. setChecked fires the listener only if the state
                    // actually changes, and because the main switch is now on, the guard passes
                    // and the same value is written back.
                    switchSentinelOnOff.setChecked(PreferencesManager.getInstance(ActivityCurveAssistant.this).isCurveWarningSentinelActivated());

                    switchSentinelOnOff.setEnabled(true);


                    switchAcousticOnOff.setChecked(PreferencesManager.getInstance(ActivityCurveAssistant.this).isCurveAssistantAcousticActivated());
                    switchAcousticOnOff.setEnabled(true);
                }




            }
        });

        buttonSoundtest = findViewById(R.id.buttonCurveAssistantTestSound);
        buttonSoundtest.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Reads the volume the slider last saved, so the
                                                    // test plays at the current slider position.
                                                    int vol = PreferencesManager.getInstance(ActivityCurveAssistant.this).getVolumeCurveAssistant();

                                                    AudioManager audioManager = (AudioManager) ActivityCurveAssistant.this.getSystemService(Context.AUDIO_SERVICE);

                                                    if(audioManager == null)
                                                    {
                                                        AnalyticsUtils.logEventParameterless(ActivityCurveAssistant.this, "activitycurveassistant_audiomanager_null");
                                                        return;
                                                    }

                                                    // Sets the device-wide music stream to that volume
                                                    // with no flags, so no system volume UI appears and
                                                    // the new level remains after the test.
                                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);

                                                    MediaPlayer mp = MediaPlayer.create(ActivityCurveAssistant.this, R.raw.kwahmah02fivebeeps);
                                                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                                    // The player releases itself when the sound
                                                    // finishes, so each press creates and frees its own
                                                    // MediaPlayer.
                                                    mp.setOnCompletionListener(MediaPlayer::release);

                                                    mp.start();

                                                }
                                           }
        );


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();


    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow, enabled in onCreate, arrives as android.R.id.home and just finishes
            // this activity; any other item gets the default handling.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);



        // Result of the ringtone picker: remember and play the chosen sound
        if (resultCode == RESULT_OK && requestCode == 5) {

            AnalyticsUtils.logEventParameterless(this, "activitycurveassistant_onresultcode_5");

            // The picked sound's URI, or null when the picker returned no sound, for example when
            // silence was chosen.
            final Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            if(uri != null)
            {

                Uri notification = Uri.parse(uri.toString());

                chosenRingtone = notification.toString();

                MediaPlayer mp = MediaPlayer.create(this, notification);
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

                mp.start();

            }
            else {
                chosenRingtone = null;
            }
        }
    }



    /**
     * URI of the sound picked in the last successful request-code-5 result, kept as a string, or
     * null when none was picked; it is held only in memory.
     */
    String chosenRingtone;

    private void setChipGroupFromPreferences() {

        // Maps the stored speed-ratio setting to a chip: 0 selects low, 1 medium, and any other
        // value, even an out-of-range one such as 7, selects high.
        int setting = PreferencesManager.getInstance(this).getCurveAssistantSpeedratioSetting();

        if(setting == 0)
        {
            chipGroupSetting.check(R.id.chipCurveAssistantLow);
        }
        else if(setting == 1)
        {
            chipGroupSetting.check(R.id.chipCurveAssistantMedium);
        }
        else {
            chipGroupSetting.check(R.id.chipCurveAssistantHigh);
        }



    }


    private void setPreferenceFromChipGroup(int checkedID) {


        // The inverse of setChipGroupFromPreferences: any id other than low or medium becomes 2,
        // including View.NO_ID if the group is cleared.
        int setting = 0;

        if(checkedID == R.id.chipCurveAssistantLow)
        {
            setting = 0;
        }
        else if(checkedID == R.id.chipCurveAssistantMedium)
        {
            setting = 1;
        }
        else {
            setting = 2;
        }


        PreferencesManager.getInstance(this).setPreferenceCurveAssistantSpeedratioSetting(setting);

    }


    private void setNotifcationTimingFromPreferences() {

        // Uses the same mapping pattern as the speed-ratio chips: 0 is early, 1 normal, and any
        // other stored value selects late.
        int setting = PreferencesManager.getInstance(this).getCurveAssistantNotificationTiming();

        if(setting == 0)
        {
            chipGroupNotificationTiming.check(R.id.chipCurveAssistantTimingEarly);
        }
        else if(setting == 1)
        {
            chipGroupNotificationTiming.check(R.id.chipCurveAssistantTimingNormal);
        }
        else {
            chipGroupNotificationTiming.check(R.id.chipCurveAssistantTimingLate);
        }



    }
    private void setPreferenceFromNotificationTiming(int checkedID) {


        // Any id that is not early or normal, View.NO_ID included, is saved as 2, matching the
        // fallback to late used when loading.
        int setting = 0;

        if(checkedID == R.id.chipCurveAssistantTimingEarly)
        {
            setting = 0;
        }
        else if(checkedID == R.id.chipCurveAssistantTimingNormal)
        {
            setting = 1;
        }
        else {
            setting = 2;
        }


        PreferencesManager.getInstance(this).setCurveAssistantNotificationTiming(setting);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        adjustImageViewBasedOnOrientation(newConfig.orientation);
    }

    private void adjustImageViewBasedOnOrientation(int orientation) {
        // GONE removes the header from the layout so landscape gets its space back. Portrait makes
        // it visible again, and any other orientation value leaves the visibility as it was.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            imageHeaderSettings.setVisibility(View.GONE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            imageHeaderSettings.setVisibility(View.VISIBLE);
        }
    }
}
