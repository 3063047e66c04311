/*
 * Builds a shareable image of a ride. A static map for the ride id from the intent is loaded into
 * the preview, the length, duration and speed strings from the intent are shown beside it, and the
 * user can type a message. StaticMapProvider reports back through onSuccess and onError, which
 * hide the loading text or show a retry button that reloads the map. The share button captures the
 * whole preview layout, writes it to the cache as a PNG, and sends it with the message and a
 * download line through an ACTION_SEND intent.
 */
package com.evmebex.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.evmebex.R;
import com.evmebex.utils.AnalyticsUtils;
import com.evmebex.utils.StaticMapProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This Activity shows the preview image of a ride and asks the user what he wants to share
 * Then, the share intent is called from here
 */
public class ActivityShareRide extends AppCompatActivity implements StaticMapProvider.StaticMapProviderListener {

    /**
     * Kept as a field so the retry button can reload with the same provider.
     */
    StaticMapProvider mapProvider;

    /**
     * True until the first focus change of the message field, which clears the preset text once.
     */
    private boolean isInitialText = true;
    protected Button buttonShareNow;
    private Button buttonRetry;
    private TextView textShareRideStatustext;
    private EditText editShareRideMessage;
    private RelativeLayout layoutShareRideForScreenshot;
    /**
     * Content URI of the latest saved image; null when writing the file failed.
     */
    private Uri uriCompressed;


    /**
     * Extra keys callers use to pass the ride id as a long and the three display values as
     * ready-formatted strings.
     */
    public static final String INTENT_KEY_RIDE_ID = "intent_key_ride_id";
    public static final String INTENT_KEY_LENGTH_STRING = "intent_key_length";
    public static final String INTENT_KEY_DURATION_STRING = "intent_key_duration";
    public static final String INTENT_KEY_AVG_SPEED_STRING = "intent_key_avg_speed_string";
    private TextView textAvgSpeed, textDuration, textLength;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_ride);
        buttonShareNow = findViewById(R.id.buttonShareNow);
        buttonRetry = findViewById(R.id.buttonShareRideRetry);
        textShareRideStatustext = findViewById(R.id.textShareRideStatustext);


        // A missing extra gives -1, which is passed on to the map provider unchanged.
        long trackID = getIntent().getLongExtra(INTENT_KEY_RIDE_ID, -1);

        final ImageView imagePreview = findViewById(R.id.imageShareRidePreview);

        // make new map provider object
        mapProvider = new StaticMapProvider(this);

        // inform user that something is loading
        textShareRideStatustext.setVisibility(View.VISIBLE);
        textShareRideStatustext.setText(R.string.loading_map);

        // retry load map if failure
        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same request as the initial load; the button hides itself until onError shows it
                // again.
                mapProvider.loadMapForSharing(trackID, imagePreview, 800, ActivityShareRide.this);
                buttonRetry.setVisibility(View.GONE);
                textShareRideStatustext.setText(R.string.loading_map);
            }
        });


        // on click share button, share intent is called!!!
        buttonShareNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawing cache captures the layout as currently rendered, so the typed
                // message and the stats end up in the image.
                layoutShareRideForScreenshot.setDrawingCacheEnabled(true);                   // make a screenshot of image preview+text
                layoutShareRideForScreenshot.buildDrawingCache();
                Bitmap bitmap = layoutShareRideForScreenshot.getDrawingCache();
                // Each share overwrites the same cache file, so only the latest image is kept.
                uriCompressed = saveImage(bitmap);

                AnalyticsUtils.logEventParameterless(ActivityShareRide.this, "click_share_ride");
                // prepare the share text from what the user typed in the text view, and add link to the app
                String toShare = editShareRideMessage.getText().toString();
                // The newline is added only when there is a message, so an empty field shares just
                // the download line.
                if (toShare.length() > 0) toShare += "\n";
                toShare += getResources().getString(R.string.you_can_download_the_app_here_share_ride);

                // now call the intent!
                Intent intentSend = new Intent(Intent.ACTION_SEND);
                intentSend.putExtra(android.content.Intent.EXTRA_STREAM, uriCompressed);
                intentSend.putExtra(android.content.Intent.EXTRA_TEXT, toShare);
                // Lets the receiving app read the FileProvider content URI without needing its own
                // storage permission.
                intentSend.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intentSend.setType("image/png");
                startActivity(intentSend);

            }
        });
        // Looked up after the share listener is attached; the listener only reads it on click,
        // after onCreate has finished.
        layoutShareRideForScreenshot = findViewById(R.id.layoutShareRideForScreenshot);

        editShareRideMessage = findViewById(R.id.editShareRideMessage);
        isInitialText = true;
        // on focus change: if it has the initial text, remove it!
        editShareRideMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The initial text is cleared on the first focus change only; what the user
                // typed stays.
                if (isInitialText) {
                    editShareRideMessage.setText("");
                    isInitialText = false;
                }
            }
        });
        // Initial load; the result arrives in onSuccess or onError because this activity is passed
        // as the listener.
        mapProvider.loadMapForSharing(trackID, imagePreview, 800, this);


        String length = getIntent().getStringExtra(INTENT_KEY_LENGTH_STRING);
        String duration = getIntent().getStringExtra(INTENT_KEY_DURATION_STRING);
        String avgSpeed = getIntent().getStringExtra(INTENT_KEY_AVG_SPEED_STRING);
        textAvgSpeed = findViewById(R.id.textShareAvgSpeed);
        textDuration = findViewById(R.id.textShareDuration);
        textLength = findViewById(R.id.textShareLength);

        // A missing extra gives null, which TextView shows as empty text.
        textAvgSpeed.setText(avgSpeed);
        textDuration.setText(duration);
        textLength.setText(length);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the action-bar up arrow behave like back.
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("Motobit", "onResume ActivityShareRide");
        AnalyticsUtils.logEventParameterless(this, "enter_share_ride_activity");
    }


    private Uri saveImage(Bitmap image) {
        // Files go under cache/images; the FileProvider authority below must map that folder, or
        // getUriForFile throws.
        File imagesFolder = new File(getCacheDir(), "images");
        Uri uri = null;
        try {
            imagesFolder.mkdirs();
            File file = new File(imagesFolder, "shared_image.png");

            FileOutputStream stream = new FileOutputStream(file);
            // PNG is lossless, so the encoder ignores the quality value 90.
            image.compress(Bitmap.CompressFormat.PNG, 90, stream);
            stream.flush();
            stream.close();
            uri = FileProvider.getUriForFile(this, "com.evmebex.fileprovider", file);

        } catch (IOException e) {
            // On a write failure the error is logged and null is returned, so the share intent
            // then carries no image stream.
            Log.d("Motobit", "IOException while trying to write file for sharing: " + e.getMessage());
        }
        return uri;
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap of its current size, painting the background
     * drawable first, or white when there is none; a view not yet laid out has size 0, for which
     * createBitmap throws.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);

        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }

    @Override
    public void onError() {
        // Shows the failure text and the retry button; the status text stays visible.
        textShareRideStatustext.setText(R.string.something_went_wrong);
        buttonRetry.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess() {
        // Map loaded: the loading text is hidden and the preview stands alone.
        textShareRideStatustext.setVisibility(View.GONE);
    }
}
