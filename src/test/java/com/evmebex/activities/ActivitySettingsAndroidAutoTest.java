/*
 * Checks the map attribution button on ActivitySettingsAndroidAuto, whose result depends on the
 * delegate held in mapAttributionDelegate on the application. The first test loads a style into a
 * MapView and stores its delegate, then expects a four-row dialog and a view intent when the
 * OpenStreetMap row is clicked. The second test leaves the delegate unset and expects no dialog at
 * all.
 */
package com.evmebex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.evmebex.MotobitApplication;
import com.evmebex.R;
import com.evmebex.mapbox_motobit.KotlinWrapper;
import com.mapbox.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsAndroidAutoTest {

    /**
     * Typed as MotobitApplication so the test can set mapAttributionDelegate directly.
     */
    private final MotobitApplication app = ApplicationProvider.getApplicationContext();

    @Test
    public void attributionButtonListsTheExploreMapsAttributions() {
        // What the Explore map does: load its style and hand its delegate to the application.
        MapView mapView = new MapView(app);
        mapView.layout(0, 0, 400, 800);
        mapView.getMapboxMap().loadStyleUri("mapbox://styles/mapbox/satellite-streets-v12");
        // Runs the work the style load posted to the main looper before the delegate is taken from
        // the map.
        shadowOf(Looper.getMainLooper()).idle();
        app.mapAttributionDelegate = KotlinWrapper.Companion.getMapAttributionDelegateFromMapView(mapView);

        ActivitySettingsAndroidAuto activity = Robolectric.setupActivity(ActivitySettingsAndroidAuto.class);
        activity.findViewById(R.id.buttonMapboxAttribution).performClick();

        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Four rows in this fixed order; the row index clicked below relies on it.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("© Mapbox", list.getAdapter().getItem(0));
        assertEquals("© OpenStreetMap", list.getAdapter().getItem(1));
        assertEquals("© Maxar", list.getAdapter().getItem(2));
        assertEquals("Improve this map", list.getAdapter().getItem(3));

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.openstreetmap.org/copyright", view.getDataString());
    }

    @Test
    public void withoutAnExploreMapTheButtonShowsNothing() {
        ActivitySettingsAndroidAuto activity = Robolectric.setupActivity(ActivitySettingsAndroidAuto.class);
        activity.findViewById(R.id.buttonMapboxAttribution).performClick();
        // With no delegate stored, clicking must not create any dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
