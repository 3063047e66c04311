package com.evmebex.aa;

import android.graphics.Rect;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.SurfaceCallback;
import androidx.car.app.SurfaceContainer;

import com.evmebex.MotobitApplication;
import com.mapbox.maps.MapView;

/**
 * The map on the car screen's surface: a MapView made to the surface's size when the host gives
 * one, with the day or night style of the car's current mode (reloaded when that mode changes).
 */
public class MapLoadObserver implements SurfaceCallback {

    private static final int STYLE_INDEX_DAY = 4;
    private static final int STYLE_INDEX_NIGHT = 5;

    private CarContext carContext;
    private MapView mapView;

    public MapLoadObserver() {
    }

    public void setCarContext(CarContext carContext) {
        this.carContext = carContext;
    }

    /** Loads the day or the night style, as the car is in day or night mode; no map, nothing. */
    public void loadMapStyle(CarContext carContext) {
        if (mapView == null) return;
        String[] styles = ((MotobitApplication) carContext.getApplicationContext()).getMapStyleList();
        String style = carContext.isDarkMode() ? styles[STYLE_INDEX_NIGHT] : styles[STYLE_INDEX_DAY];
        Log.e("Motobit", "AA: load map style " + style);
        mapView.getMapboxMap().loadStyleUri(style);
    }

    @Override
    public void onSurfaceAvailable(@NonNull SurfaceContainer surfaceContainer) {
        if (mapView == null) mapView = new MapView(carContext);
        mapView.layout(0, 0, surfaceContainer.getWidth(), surfaceContainer.getHeight());
        loadMapStyle(carContext);
    }

    @Override
    public void onVisibleAreaChanged(@NonNull Rect visibleArea) {
    }

    @Override
    public void onSurfaceDestroyed(@NonNull SurfaceContainer surfaceContainer) {
        if (mapView != null) mapView.onDestroy();
        mapView = null;
    }
}
