/*
 * Lists routing results in a RecyclerView, with the original route in row 0 and each alternative
 * after it, so row n shows routes.get(n - 1). Each row shows distance, time and POI count. A
 * coloured dot marks row 0 in red and the selected alternative in green. Clicks report the
 * alternative's index to the Callback, and setRoutingAnswer swaps in new data and refreshes the
 * list.
 */
package com.evmebex.routing;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evmebex.R;

public class AdapterRoutingRoutes extends RecyclerView.Adapter<AdapterRoutingRoutes.ViewHolder> {
    public interface Callback {
        void onRouteClicked(int index) ;
    }

    private Callback callback;

    RoutingAnswer routingAnswer;
    /**
     * Index into routes, not a row position; row selectedIndex + 1 gets the green dot.
     */
    private int selectedIndex = 0;
    private Activity activity;

    public AdapterRoutingRoutes(RoutingAnswer routingAnswer, Callback cb, Activity activity) {
        this.routingAnswer = routingAnswer;
        callback = cb;
        this.activity = activity;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_routing, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int pos) {

        Route r;
        if (pos == 0)
            r = routingAnswer.originalRoute;
        else {
            r = routingAnswer.routes.get(pos -1);
        }

        // Both values are truncated, not rounded, with distance treated as metres and time as
        // milliseconds: a distance of 12345.6 shows 12, and a time of 5400000 shows 90.
        holder.text1.setText(((int)(r.distance/1000.0)) + activity.getResources().getString(R.string.km));
        holder.text2.setText(((int)(r.time / (1000*60))) + activity.getResources().getString(R.string.mins));
        holder.text3.setText("" + r.poisOnRoute);


        if (pos == 0) {
            holder.imageDot.setColorFilter(ContextCompat.getColor(activity, R.color.red_not_connected), PorterDuff.Mode.SRC_IN);
            holder.imageDot.setVisibility(View.VISIBLE);
        } else if (pos == selectedIndex + 1) {
            holder.imageDot.setColorFilter(ContextCompat.getColor(activity, R.color.clustering_green), PorterDuff.Mode.SRC_IN);
            holder.imageDot.setVisibility(View.VISIBLE);
        } else {
            holder.imageDot.setVisibility(View.INVISIBLE);
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Reports pos - 1, so a click on the original route in row 0 gives -1.
                callback.onRouteClicked(pos -1);
            }
        });

    }

    public void setRoutingAnswer(RoutingAnswer ra) {
        this.routingAnswer = ra;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter, so the dots change only when the rows are bound again.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getItemCount() {
        // With no answer the list is empty; otherwise it has one extra row for the original route.
        if (routingAnswer == null) return 0;
        int size = routingAnswer.routes.size() + 1;
        Log.e("Motobit", "returned size(routing list): " + size);
        return size;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView text1;
        public TextView text2;
        public TextView text3;
        public ImageView imageDot;
        public View rootView;

        public ViewHolder(View v) {
            super(v);
            text1 = v.findViewById(R.id.list_item_routing_text1);
            text2 = v.findViewById(R.id.list_item_routing_text2);
            text3 = v.findViewById(R.id.list_item_routing_text3);
            imageDot = v.findViewById(R.id.imageRoutingColor);
            this.rootView = v;
        }
    }

}
