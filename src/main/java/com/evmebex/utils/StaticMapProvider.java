/*
 * Builds a square bitmap of a stored ride and puts it into an ImageView. loadMapForSharing reads
 * the points from the app database on a background thread, drawPath projects and scales them into
 * pixels, and the bitmap and listener calls are posted back through mainHandler.
 */
package com.evmebex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.evmebex.MotobitApplication;
import com.evmebex.R;
import com.evmebex.models.tracking.TrackData;

import java.util.List;
import java.util.concurrent.Executors;

/**
 * Draws a ride's path as a plain picture for sharing: its points as a line on a light square,
 * scaled to fit with a margin (longitude shrunk by the cosine of the start's latitude), with the start and
 * the end marked. No map tiles.
 */
public class StaticMapProvider {

    public interface StaticMapProviderListener {
        void onError();

        void onSuccess();
    }

    private final Context context;
    /**
     * Bound to the main looper so the ImageView and the listener are only touched on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public StaticMapProvider(Context context) {
        this.context = context;
    }

    /** Reads the ride's points off the main thread; a ride with fewer than two points is an error. */
    public void loadMapForSharing(long trackId, ImageView imageView, int sizePx, StaticMapProviderListener listener) {
        // The database read blocks, so each call runs it on a new single-thread executor.
        Executors.newSingleThreadExecutor().execute(() -> {
            List<TrackData> points = ((MotobitApplication) context.getApplicationContext()).getDatabase()
                    .daoTrackData().getTrackDataForID(trackId);
            // A line needs at least two points; this check also guarantees that xy[0] and xy[last]
            // exist in drawPath.
            if (points.size() < 2) {
                mainHandler.post(listener::onError);
                return;
            }
            Bitmap bitmap = drawPath(points, sizePx);
            mainHandler.post(() -> {
                imageView.setImageBitmap(bitmap);
                listener.onSuccess();
            });
        });
    }

    private Bitmap drawPath(List<TrackData> points, int sizePx) {
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        double[][] xy = new double[points.size()][];
        // Example: at latitude 60° the cosine is 0.5, so a degree of longitude counts as half a
        // degree of latitude. This keeps east–west distances near the start roughly true to scale.
        double shrink = Math.cos(Math.toRadians(points.get(0).latitude));
        for (int i = 0; i < points.size(); i++) {
            TrackData point = points.get(i);
            // Latitude is negated because canvas y grows downward; this puts north at the top.
            xy[i] = new double[]{point.longitude * shrink, -point.latitude};
            minX = Math.min(minX, xy[i][0]);
            maxX = Math.max(maxX, xy[i][0]);
            minY = Math.min(minY, xy[i][1]);
            maxY = Math.max(maxY, xy[i][1]);
        }
        float margin = sizePx * 0.1f;
        // The larger span fills sizePx minus both margins, and the 1e-9 floor avoids dividing by
        // zero when all points coincide. Example: sizePx 500 gives margin 50 and 400 px to draw
        // in; spans of 0.02 and 0.01 give scale 20000.
        double scale = (sizePx - 2 * margin) / Math.max(1e-9, Math.max(maxX - minX, maxY - minY));
        // Centres the shorter side.
        float offsetX = (float) (margin + (sizePx - 2 * margin - (maxX - minX) * scale) / 2);
        // Continuing the example: the y span is 0.01 × 20000 = 200 px, so offsetY = 50 + (400 −
        // 200) / 2 = 150 and the path covers 150 to 350. offsetX stays 50.
        float offsetY = (float) (margin + (sizePx - 2 * margin - (maxY - minY) * scale) / 2);

        Path path = new Path();
        for (int i = 0; i < xy.length; i++) {
            float x = offsetX + (float) ((xy[i][0] - minX) * scale);
            float y = offsetY + (float) ((xy[i][1] - minY) * scale);
            // The first point starts the subpath, and every later point joins it with a straight
            // segment.
            if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
        }

        Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0xF2, 0xF0, 0xEB));
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        // Line width and dot radius scale with sizePx; at 500 px that is a 5 px line and dots of
        // about 8.3 px.
        line.setStrokeWidth(sizePx / 100f);
        line.setStrokeJoin(Paint.Join.ROUND);
        line.setColor(ContextCompat.getColor(context, R.color.primary));
        canvas.drawPath(path, line);

        Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
        dot.setColor(Color.DKGRAY);
        float radius = sizePx / 60f;
        // Start marker, using the same transform as the path.
        canvas.drawCircle(offsetX + (float) ((xy[0][0] - minX) * scale), offsetY + (float) ((xy[0][1] - minY) * scale), radius, dot);
        int last = xy.length - 1;
        // End marker at the last point, drawn the same way.
        canvas.drawCircle(offsetX + (float) ((xy[last][0] - minX) * scale), offsetY + (float) ((xy[last][1] - minY) * scale), radius, dot);
        return bitmap;
    }
}
