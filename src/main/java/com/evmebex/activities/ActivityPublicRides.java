package com.evmebex.activities;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmebex.R;
import com.evmebex.models.RidePublicNetwork;
import com.evmebex.publicrides.PublicRidesFilterValues;
import com.evmebex.retrofit.RetrofitFactory;
import com.evmebex.services.PublicRidesService;
import com.evmebex.utils.AnalyticsUtils;
import com.evmebex.utils.GPSUtils;
import com.evmebex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The public rides that match the filter (PublicRidesFilterValues), nearest first when the user's
 * position is known. The filter screen answers 2087 when it applied new values; a ride's details
 * answer 2086 ("go to planned"), which is passed on to the caller.
 */
public class ActivityPublicRides extends AppCompatActivity implements RetrofitFactory.RetrofitFactoryListener {

    private static final int REQUEST_FILTER = 2087;
    private static final int REQUEST_DETAILS = 2086;

    private final List<RidePublicNetwork> rides = new ArrayList<>();
    private RecyclerView recyclerPublicRides;
    private TextView textPublicRidesNone;
    private ProgressBar progressPublicRides;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsUtils.logEventParameterless(this, "publicrides_oncreate_list");
        setContentView(R.layout.activity_public_rides);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerPublicRides = findViewById(R.id.recyclerPublicRides);
        textPublicRidesNone = findViewById(R.id.textPublicRidesNone);
        progressPublicRides = findViewById(R.id.progressPublicRides);
        recyclerPublicRides.setLayoutManager(new LinearLayoutManager(this));
        recyclerPublicRides.setAdapter(new AdapterPublicRides());

        findViewById(R.id.buttonPublicRidesFilter).setOnClickListener(v ->
                startActivityForResult(new Intent(this, ActivityPublicRidesFilter.class), REQUEST_FILTER));

        fetchRides();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILTER && resultCode == REQUEST_FILTER) {
            PublicRidesFilterValues.getInstance(this).save();
            fetchRides();
        } else if (requestCode == REQUEST_DETAILS && resultCode == MainActivity.REQUEST_CODE_PUBLIC_RIDES) {
            setResult(MainActivity.REQUEST_CODE_PUBLIC_RIDES, new Intent());
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void fetchRides() {
        progressPublicRides.setVisibility(View.VISIBLE);
        textPublicRidesNone.setVisibility(View.GONE);
        RetrofitFactory.getInstance().getRetrofitFirebaseAsync(this);
    }

    @Override
    public void onSuccess(@NonNull Retrofit retrofit) {
        PublicRidesFilterValues filter = PublicRidesFilterValues.getInstance(this);
        Location location = lastKnownLocation();
        retrofit.create(PublicRidesService.class).getPublicRides(
                location == null ? null : location.getLatitude(),
                location == null ? null : location.getLongitude(),
                filter.getMaximumDistanceMeters(), filter.getMinimumLengthMeters(),
                filter.getMaximumDurationMS(), filter.getMinimumCurves())
                .enqueue(new Callback<List<RidePublicNetwork>>() {
                    @Override
                    public void onResponse(Call<List<RidePublicNetwork>> call, Response<List<RidePublicNetwork>> response) {
                        if (response.code() == 200) {
                            showRides(response.body(), getString(R.string.publicrides_none_found));
                        } else {
                            showRides(new ArrayList<>(), getString(R.string.publicrides_loading_failed));
                        }
                    }

                    @Override
                    public void onFailure(Call<List<RidePublicNetwork>> call, Throwable t) {
                        showRides(new ArrayList<>(), getString(R.string.publicrides_loading_failed));
                    }
                });
    }

    @Override
    public void onFirebaseTokenFailure() {
        showRides(new ArrayList<>(), getString(R.string.publicrides_loading_failed));
    }

    /**
     * Shows the rides, or the message when there are none.
     */
    private void showRides(List<RidePublicNetwork> newRides, String messageIfNone) {
        rides.clear();
        rides.addAll(newRides);
        recyclerPublicRides.getAdapter().notifyDataSetChanged();
        progressPublicRides.setVisibility(View.GONE);
        textPublicRidesNone.setText(messageIfNone);
        textPublicRidesNone.setVisibility(rides.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The newest position a location provider knows, or null without permission or position.
     */
    @SuppressWarnings("MissingPermission")
    private Location lastKnownLocation() {
        if (!GPSUtils.hasGPSPermission(this)) return null;
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private void openDetails(RidePublicNetwork ride) {
        Intent intent = new Intent(this, ActivityPublicRideDetails.class);
        intent.putExtra(ActivityPublicRideDetails.INTENT_KEY_RIDE_ID, ride.id);
        startActivityForResult(intent, REQUEST_DETAILS);
    }

    private class AdapterPublicRides extends RecyclerView.Adapter<RideViewHolder> {
        @NonNull
        @Override
        public RideViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RideViewHolder(LayoutInflater.from(ActivityPublicRides.this).inflate(R.layout.item_public_ride, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RideViewHolder holder, int position) {
            RidePublicNetwork ride = rides.get(position);
            String name = ride.routeName != null ? ride.routeName
                    : ride.geocodingStart != null ? ride.geocodingStart : getString(R.string.default_name_ride);
            holder.textName.setText(name);
            holder.textStats.setText(Utils.getLengthString(ride.distanceMeters, ActivityPublicRides.this) + " · "
                    + Utils.getDurationStringMinutes(ride.durationMS, getResources()) + " · "
                    + ride.curveCount + getString(R.string.curvecounter_frontspace_curves));
            holder.itemView.setOnClickListener(v -> openDetails(ride));
        }

        @Override
        public int getItemCount() {
            return rides.size();
        }
    }

    private static class RideViewHolder extends RecyclerView.ViewHolder {
        final TextView textName;
        final TextView textStats;

        RideViewHolder(View view) {
            super(view);
            textName = view.findViewById(R.id.textPublicRideName);
            textStats = view.findViewById(R.id.textPublicRideStats);
        }
    }
}
