/*
 * Tests ActivityShareRide, which loads a ride by id and shares an image of it. The first test
 * stores a ride, waits until the status text is gone, and types a message before sharing. It then
 * checks the send intent, the PNG written under the cache directory, and that the message survives
 * a pause and resume. The second test passes an id it never stored and expects the error text and
 * a retry button.
 */
package com.evmebex.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.evmebex.MotobitApplication;
import com.evmebex.R;
import com.evmebex.rides.RideFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityShareRideTest {
    private final MotobitApplication app = ApplicationProvider.getApplicationContext();

    @Test
    public void sharesAPngOfThePathWithItsFigures() throws Exception {
        // Stores a ride through RideFixtures and keeps the id it returns, which is passed to the
        // screen below.
        long id = RideFixtures.addRide(app, "share@example.org", "Pass road", 0);
        ActivityController<ActivityShareRide> screen = Robolectric.buildActivity(ActivityShareRide.class, new Intent(app, ActivityShareRide.class)
                .putExtra(ActivityShareRide.INTENT_KEY_RIDE_ID, id)
                .putExtra(ActivityShareRide.INTENT_KEY_LENGTH_STRING, "2.1 km")).setup();
        ActivityShareRide activity = screen.get();
        // The status text going away is what the test takes as the ride having finished loading.
        RideFixtures.waitFor(() -> activity.findViewById(R.id.textShareRideStatustext).getVisibility() == View.GONE);
        // The length string from the intent must be shown unchanged.
        assertEquals("2.1 km", ((TextView) activity.findViewById(R.id.textShareLength)).getText().toString());
        EditText message = activity.findViewById(R.id.editShareRideMessage);
        message.requestFocus();
        message.setText("Great ride");

        activity.findViewById(R.id.buttonShareNow).performClick();

        // The share must be a PNG send whose stream is a file provider content URI for
        // images/shared_image.png. The same relative path is read from the cache directory below.
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.evmebex.fileprovider/images/shared_image.png", uri.toString());
        // The text starts with the typed message and a newline and also contains the word
        // download.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Great ride\n"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("download"));
        try (InputStream png = new FileInputStream(new File(app.getCacheDir(), "images/shared_image.png"))) {
            // Reads the first eight bytes of the written file and compares them with the standard
            // PNG signature.
            byte[] head = new byte[8];
            png.read(head);
            assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, head);
        }
        // Back from the share sheet, the typed message stays when the field is touched again.
        screen.pause().resume();
        // Clearing focus and requesting it again stands for touching the field, which must not
        // reset the typed message.
        message.clearFocus();
        message.requestFocus();
        assertEquals("Great ride", message.getText().toString());
    }

    @Test
    public void aRideWithoutPointsOffersRetry() throws Exception {
        ActivityShareRide activity = Robolectric.buildActivity(ActivityShareRide.class,
                new Intent(app, ActivityShareRide.class).putExtra(ActivityShareRide.INTENT_KEY_RIDE_ID, 4711L)).setup().get();
        // Waits until the retry button shows; the status text must then hold the generic error
        // string.
        RideFixtures.waitFor(() -> activity.findViewById(R.id.buttonShareRideRetry).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.something_went_wrong),
                ((TextView) activity.findViewById(R.id.textShareRideStatustext)).getText().toString());
    }
}
