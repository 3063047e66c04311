/*
 * mDataset holds the rows shown, and only setData replaces it. Each bind wires the row tap to
 * openPlanned and the delete button to a confirmation dialog that leads to deletePlanned.
 * openPlanned leaves the route's points and routing mode on the application object before starting
 * ActivityRoutePlanner. deletePlanned runs in a fixed order: flag and store the route, reload the
 * list for email from the DAO, start a sync, then tell the listener if nothing is left.
 */
package com.evmebex.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evmebex.MotobitApplication;
import com.evmebex.R;
import com.evmebex.activities.ActivityRoutePlanner;
import com.evmebex.dao.PlannedRouteDao;
import com.evmebex.models.planned.PlannedRoute;
import com.evmebex.rides.RideSyncer;
import com.evmebex.services.ServiceTurnByTurn;
import com.evmebex.utils.Utils;

import java.util.List;

/**
 * The user's planned routes: name, length, duration and date. A tap opens one on the route
 * planner's map, to navigate or edit it. Deleting one (after a confirmation)
 * marks it deleted, so the next sync removes it on the server and then here; when the last one is
 * gone, the listener hears it.
 */
public class AdapterPlanned extends RecyclerView.Adapter<AdapterPlanned.MyViewHolder> {

    public interface DeletedAllListener {
        void onDeletedAllPlanned();
    }

    private List<PlannedRoute> mDataset;
    private final AppCompatActivity activity;
    private final DeletedAllListener deletedAllListener;
    /**
     * This is the account whose non-deleted routes are reloaded after a delete.
     */
    private final String email;
    private final PlannedRouteDao daoPlannedRoute;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textRoutename, textDistance, textDuration, textDate;
        ImageButton buttonDelete;

        public MyViewHolder(View v) {
            super(v);
            textRoutename = v.findViewById(R.id.text_listplanned_routename);
            textDistance = v.findViewById(R.id.text_listplanned_distance);
            textDuration = v.findViewById(R.id.text_listplanned_duration);
            textDate = v.findViewById(R.id.text_listplanned_date);
            buttonDelete = v.findViewById(R.id.button_listplanned_delete);
        }
    }

    public AdapterPlanned(List<PlannedRoute> myDataset, AppCompatActivity activity, DeletedAllListener deletedAllListener, String email) {
        this.mDataset = myDataset;
        this.activity = activity;
        this.deletedAllListener = deletedAllListener;
        this.email = email;
        // The DAO is fetched once from the application's database and reused for every delete.
        this.daoPlannedRoute = ((MotobitApplication) activity.getApplication()).getDatabase().daoPlannedroute();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_planned, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The lambdas below capture this route object as it was at bind time.
        PlannedRoute route = mDataset.get(position);
        holder.textRoutename.setText(route.routename);
        holder.textDistance.setText(Utils.getLengthString(route.distancemeters, activity));
        holder.textDuration.setText(Utils.getDurationStringMinutes(route.durationms, activity.getResources()));
        holder.textDate.setText(Utils.getReadableDate(route.timestampcreated));
        // Deletion runs only from the positive button. The negative button has no handler, so it
        // just closes the dialog.
        holder.buttonDelete.setOnClickListener(v -> new AlertDialog.Builder(activity)
                .setMessage(R.string.planned_delete_question)
                .setPositiveButton(R.string.delete, (dialog, which) -> deletePlanned(route))
                .setNegativeButton(R.string.cancel, null)
                .show());
        holder.itemView.setOnClickListener(v -> openPlanned(route));
    }

    private void openPlanned(PlannedRoute route) {
        MotobitApplication app = (MotobitApplication) activity.getApplication();
        app.routePoints = ServiceTurnByTurn.toRoutePoints(activity, route);
        // The routing mode comes from the first route point, so toRoutePoints must return at least
        // one point here.
        app.typeRoutingMode = app.routePoints.get(0).routingType;
        activity.startActivity(new Intent(activity, ActivityRoutePlanner.class).putExtra(ActivityRoutePlanner.KEY_OPEN_PLANNED_NAVIGATE, true));
    }

    private void deletePlanned(PlannedRoute route) {
        // The row stays in the database and is only flagged as deleted. The sync started below is
        // what removes it on the server.
        route.deleted = true;
        daoPlannedRoute.updatePlannedRoute(route);
        // The list is reloaded from the DAO instead of removing the row locally, so the adapter
        // shows exactly what the database holds without deleted routes.
        setData(daoPlannedRoute.getPlannedRoutesWithoutDeleted(email));
        RideSyncer.getInstance(activity).startSync(null);
        // This is checked after the reload, so the listener fires only when the fresh list for
        // email is empty.
        if (mDataset.isEmpty()) {
            deletedAllListener.onDeletedAllPlanned();
        }
    }

    /**
     * The list reference is replaced, not copied, and every row is redrawn.
     */
    public void setData(List<PlannedRoute> data) {
        mDataset = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
