/*
 * Shows the general app settings and saves each change to PreferencesManager right away. onCreate
 * checks the day/night and unit radio buttons from stored values before attaching their listeners,
 * so the initial load neither logs analytics nor changes the night mode. Picking a day/night
 * option applies it app-wide through AppCompatDelegate, logs an analytics event and stores 0, 1 or
 * 2. Picking a unit stores whether imperial is active. A button opens ActivityMapSettings, and the
 * header image is hidden in landscape and shown in portrait.
 */
package com.evmebex.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.utils.AnalyticsUtils;
import com.evmebex.utils.UtilsFont;

public class ActivityGeneralSettings extends AppCompatActivity {


    TextView btnToMapSettings;
    private ImageView imageHeaderSettings;

    RadioGroup radioDayNight;
    RadioGroup radioUnits;

    RadioButton radioDay;
    RadioButton radioNight;
    RadioButton radioFollowSystem;

    RadioButton radioMetric;
    RadioButton radioImperial;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow, enabled in onCreate, finishes this screen; any other menu item falls
        // through to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_settings);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled((true));

        UtilsFont.setTitleActivity(this, getString(R.string.general_settings_title));

        radioDayNight = findViewById(R.id.radio_day_night);

        radioDay = findViewById(R.id.radio_day);
        radioNight = findViewById(R.id.radio_night);
        radioFollowSystem = findViewById(R.id.radio_system);

        radioMetric = findViewById(R.id.radio_metric);
        radioImperial = findViewById(R.id.radio_imperial);

        radioUnits = findViewById(R.id.radio_metric_imperial);


        imageHeaderSettings = findViewById(R.id.imageHeaderSetupRiderskill);

        adjustImageViewBasedOnOrientation(getResources().getConfiguration().orientation);

        btnToMapSettings = findViewById(R.id.btn_to_map_settings);



        // Stored mode 0 checks day, 1 checks night, and any other value, such as 2, checks
        // follow-system. This happens before the listener is attached, so no night mode is applied
        // here.
        int setting = PreferencesManager.getInstance(this).getDayNight();

        if(0 == setting)
        {
            radioDay.setChecked(true);
        }
        else if (1 == setting)
        {
            radioNight.setChecked(true);

        }
        else
        {
            radioFollowSystem.setChecked(true);
        }


        radioDayNight.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {


                switch(checkedId)
                {
                    case R.id.radio_day:
                    {
                        AnalyticsUtils.logEventParameterless(ActivityGeneralSettings.this, "daynight_selected_day");
                        // setDefaultNightMode applies to the whole app, and AppCompat may recreate
                        // started activities, this one included, when the effective mode changes.
                        // The values 0, 1 and 2 saved in these cases match the mapping read back
                        // in onCreate.
                        AppCompatDelegate.setDefaultNightMode(
                                AppCompatDelegate.MODE_NIGHT_NO);
                        PreferencesManager.getInstance(ActivityGeneralSettings.this).setDayNight(0);
                        break;
                    }
                    case R.id.radio_night:
                    {
                        AnalyticsUtils.logEventParameterless(ActivityGeneralSettings.this, "daynight_selected_night");

                        AppCompatDelegate.setDefaultNightMode(
                                AppCompatDelegate.MODE_NIGHT_YES);
                        PreferencesManager.getInstance(ActivityGeneralSettings.this).setDayNight(1);
                        break;

                    }
                    case R.id.radio_system:
                    {
                        AnalyticsUtils.logEventParameterless(ActivityGeneralSettings.this, "daynight_selected_followsystem");

                        AppCompatDelegate.setDefaultNightMode(
                                AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                        PreferencesManager.getInstance(ActivityGeneralSettings.this).setDayNight(2);
                        break;

                    }
                    default:
                        break;
                }



            }
        });


        // Exactly one unit button ends up checked from the stored flag. This is done before the
        // listener is attached, so nothing is written back.
        if(PreferencesManager.getInstance(this).isImperialActivated())
        {
            radioMetric.setChecked(false);
            radioImperial.setChecked(true);
        }
        else
        {
            radioMetric.setChecked(true);
            radioImperial.setChecked(false);
        }


        radioUnits.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                                  @Override
                                                  public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {


                                                      // Only the two unit ids store anything. Any other
                                                      // id, such as -1 when the group is cleared, leaves
                                                      // the preference unchanged.
                                                      switch (checkedId) {
                                                          case R.id.radio_metric: {

                                                              PreferencesManager.getInstance(ActivityGeneralSettings.this).setImperialActivated(false);

                                                              break;
                                                          }

                                                          case R.id.radio_imperial: {

                                                              PreferencesManager.getInstance(ActivityGeneralSettings.this).setImperialActivated(true);
                                                              break;
                                                          }
                                                      }
                                                  }
                                              }
        );

        btnToMapSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the map settings screen from the clicked view's context; this activity
                // stays on the back stack beneath it.
                Intent intent = new Intent(v.getContext(), ActivityMapSettings.class);
                v.getContext().startActivity(intent);

            }
        });


    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only when the activity handles the change itself instead of being
        // recreated; it keeps the header matching the new orientation.
        super.onConfigurationChanged(newConfig);

        adjustImageViewBasedOnOrientation(newConfig.orientation);
    }

    private void adjustImageViewBasedOnOrientation(int orientation) {
        // Landscape removes the header from the layout and portrait shows it; any other
        // orientation value leaves its visibility unchanged.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            imageHeaderSettings.setVisibility(View.GONE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            imageHeaderSettings.setVisibility(View.VISIBLE);
        }
    }
}
