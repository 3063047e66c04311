package com.evmebex.mapbox_motobit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.evmebex.R;
import com.mapbox.maps.plugin.attribution.Attribution;
import com.mapbox.maps.plugin.attribution.AttributionParserConfig;
import com.mapbox.maps.plugin.delegates.MapAttributionDelegate;

import java.util.List;

/**
 * The map attribution dialog for screens without a map of their own (the Android Auto settings).
 * It lists the attributions of the map that handed over its delegate; tapping one opens its page.
 */
public class AttributionJavaVersion {

    private final Context context;

    public AttributionJavaVersion(Context context) {
        this.context = context;
    }

    /**
     * The delegate is null while no map has been shown in this process; then nothing is shown.
     */
    public void showAttribution(MapAttributionDelegate mapAttributionDelegate) {
        if (mapAttributionDelegate == null) {
            Log.e("Motobit", "showAttribution: no map attribution delegate yet");
            return;
        }

        // Telemetry is left out: this app sends none.
        final List<Attribution> attributions = mapAttributionDelegate.parseAttributions(context,
                new AttributionParserConfig(true, true, false, true));

        String[] titles = new String[attributions.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = attributions.get(i).getTitle();
        }

        new AlertDialog.Builder(context)
                .setTitle(R.string.attribution_dialog_title)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(attributions.get(which).getUrl()));
                        context.startActivity(intent);
                    }
                })
                .show();
    }
}
