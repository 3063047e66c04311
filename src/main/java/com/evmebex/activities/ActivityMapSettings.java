package com.evmebex.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.evmebex.MotobitApplication;
import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.utils.UtilsFont;

/**
 * Map settings: one radio button per style of MotobitApplication.getMapStyleList(). The chosen
 * position is stored as the map style index, which the Explore map loads next.
 */
public class ActivityMapSettings extends AppCompatActivity {

    RadioGroup radioMapStyle;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        UtilsFont.setTitleActivity(this, getString(R.string.map_settings_title));

        radioMapStyle = findViewById(R.id.radioGroupMapStyle);

        String[] styles = ((MotobitApplication) getApplication()).getMapStyleList();
        int selected = PreferencesManager.getInstance(this).getMapStyleSelectedIndex();

        // The button's id is its index in the list; the label is the style's name in its URI.
        for (int i = 0; i < styles.length; i++) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setId(i);
            radioButton.setText(Uri.parse(styles[i]).getLastPathSegment());
            radioMapStyle.addView(radioButton);
        }
        radioMapStyle.check(selected);

        radioMapStyle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                PreferencesManager.getInstance(ActivityMapSettings.this).setMapStyleSelectedIndex(checkedId);
            }
        });
    }
}
