package com.evmebex.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmebex.R;
import com.evmebex.models.Poi;
import com.evmebex.utils.POICategoryHelper;
import com.evmebex.utils.Utils;

import java.util.List;

/**
 * Lists the POIs of a ride.
 */
public class AdapterPoiOnRide extends RecyclerView.Adapter<AdapterPoiOnRide.ViewHolder> {

    private List<Poi> pois;
    private Activity activity;
    /**
     * Clicks go to an AdapterPoiList.Callback, which is the type the constructor takes.
     */
    private AdapterPoiList.Callback callback;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView sub;
        public ImageView imageSub;
        public TextView textDate;
        public View rootView;

        public ViewHolder(View v) {
            super(v);
            sub = v.findViewById(R.id.list_item_poi_sub);
            imageSub = v.findViewById(R.id.list_item_image_sub);
            textDate = v.findViewById(R.id.text_list_item_poi_date);
            rootView = v;
        }
    }

    public interface Callback {
        void onPoiClicked(Poi poi);
    }

    /**
     * The list is kept by reference, not copied, so changes to it appear only after a notify call
     * such as the one in setList.
     */
    public AdapterPoiOnRide(List<Poi> poiList, AdapterPoiList.Callback callback, Activity activity) {
        pois = poiList;
        this.callback = callback;
        this.activity = activity;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_poi_history, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Poi poi = pois.get(position);

        // The category helper is fetched on each bind, with the activity passed in.
        String subcat = POICategoryHelper.getInstance(activity).getSubcatString(poi);

        holder.sub.setText(subcat);

        String strDate = Utils.getReadableDate(poi.timestampCreation);

        holder.textDate.setText(strDate);

        // A new listener is set on every bind and replaces the previous item's listener, so a
        // recycled row reports the POI it now shows.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onPoiClicked(poi);
            }
        });

        // Looks up the same POI again by position.
        int imgresid = POICategoryHelper.getInstance(activity).getSubcatDrawableID(pois.get(position));
        holder.imageSub.setImageResource(imgresid);
    }


    /**
     * Replaces the list reference and redraws every row; no per-item change is reported.
     */
    public void setList(List<Poi> pois) {
        this.pois = pois;
        notifyDataSetChanged();
    }

    // Return the size of your data (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Reads the current list, so after setList the count follows the new list.
        return pois.size();
    }
}
