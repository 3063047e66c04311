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
 * Lists POIs (the user's reported ones on the profile): category icon and name, and the date of
 * the report. A tap hands the POI to the callback.
 */
public class AdapterPoiList extends RecyclerView.Adapter<AdapterPoiList.ViewHolder> {

    private List<Poi> pois;
    private Activity activity;
    private Callback callback;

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

    public AdapterPoiList(List<Poi> poiList, Callback callback, Activity activity) {
        pois = poiList;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_poi_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Poi poi = pois.get(position);
        holder.sub.setText(POICategoryHelper.getInstance(activity).getSubcatString(poi));
        holder.textDate.setText(Utils.getReadableDate(poi.timestampCreation));
        holder.imageSub.setImageResource(POICategoryHelper.getInstance(activity).getSubcatDrawableID(poi));
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onPoiClicked(poi);
            }
        });
    }

    public void setList(List<Poi> pois) {
        this.pois = pois;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return pois.size();
    }
}
