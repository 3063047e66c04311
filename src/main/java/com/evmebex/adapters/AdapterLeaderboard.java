/*
 * Every call to getEntries picks the list for activatedStat again, so getItemCount and
 * onBindViewHolder read the same list unless a setter runs between them. Each setter swaps one
 * piece of state and redraws all rows. getValueText formats a row's value with the unit of that
 * same stat. Every row tap goes to the one Callback without any row data, so the receiver learns
 * only that the list was tapped.
 */
package com.evmebex.adapters;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.evmebex.R;
import com.evmebex.models.leaderboard.Leaderboard;
import com.evmebex.models.leaderboard.LeaderboardEntry;
import com.evmebex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the ranking of one statistic of the leaderboard: rank, avatar, username and value. The
 * statistic is chosen by its index (FragmentLeaderboard.LeaderboardStat's ordinal).
 */
public class AdapterLeaderboard extends RecyclerView.Adapter<AdapterLeaderboard.ViewHolder> {

    private Leaderboard leaderboard;
    private Callback callback;
    private Activity activity;
    /**
     * Values 0 to 3 pick meterssum, durationsum, altitudemaximum and numberofrides. Any other
     * value, negative ones included, falls through to curveCount.
     */
    private int activatedStat = 0;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textRank;
        public ImageView imageAvatar;
        public TextView textUsername;
        public TextView textValue;

        public ViewHolder(View v) {
            super(v);
            textRank = v.findViewById(R.id.textLeaderboardItemRank);
            imageAvatar = v.findViewById(R.id.imageLeaderboardItemAvatar);
            textUsername = v.findViewById(R.id.textLeaderboardItemUsername);
            textValue = v.findViewById(R.id.textLeaderboardItemValue);
        }
    }

    public interface Callback {
        void onLeaderboardClicked();
    }

    public AdapterLeaderboard(Leaderboard leaderboard, Callback callback, Activity activity) {
        this.leaderboard = leaderboard;
        this.callback = callback;
        this.activity = activity;
    }

    /**
     * The stat is not range-checked, so for example 7 shows curveCount. The full redraw is needed
     * because every row's list and unit change at once.
     */
    public void setActivatedStat(int stat) {
        activatedStat = stat;
        notifyDataSetChanged();
    }

    public void setLeaderboard(Leaderboard leaderboard) {
        this.leaderboard = leaderboard;
        notifyDataSetChanged();
    }

    /**
     * A new list is picked on every call and nothing is cached, so a leaderboard swapped by
     * setLeaderboard takes effect at the next bind.
     */
    private List<LeaderboardEntry> getEntries() {
        List<LeaderboardEntry> entries = null;
        if (leaderboard != null) {
            switch (activatedStat) {
                case 0:
                    entries = leaderboard.meterssum;
                    break;
                case 1:
                    entries = leaderboard.durationsum;
                    break;
                case 2:
                    entries = leaderboard.altitudemaximum;
                    break;
                case 3:
                    entries = leaderboard.numberofrides;
                    break;
                default:
                    entries = leaderboard.curveCount;
            }
        }
        // A null leaderboard or a missing list becomes an empty list, so getItemCount returns 0
        // instead of throwing.
        return entries == null ? new ArrayList<>() : entries;
    }

    private String getValueText(double value) {
        switch (activatedStat) {
            case 0:
                // The double is truncated, not rounded, before formatting, so 1234.9 is passed as
                // 1234. The duration case truncates to a long the same way.
                return Utils.getLengthString((int) value, activity);
            case 1:
                return Utils.getDurationStringAsRoundedHours((long) value, activity);
            case 2:
                return (int) value + activity.getResources().getString(R.string.meters);
            case 3:
                // Only this case inserts its own space between the number and the resource text.
                // The other cases append the resource string directly.
                return (int) value + " " + activity.getResources().getString(R.string.rides);
            default:
                return (int) value + activity.getResources().getString(R.string.curvecounter_frontspace_curves);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_leaderboard, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LeaderboardEntry entry = getEntries().get(position);
        // Concatenating with an empty string hands setText a String. An int argument would be
        // taken as a resource id.
        holder.textRank.setText("" + entry.rank);
        holder.textUsername.setText(entry.username);
        holder.textValue.setText(getValueText(entry.value));
        // The avatar bytes are decoded again on every bind. The else branch matters because a
        // recycled holder would otherwise keep the previous user's picture.
        if (entry.avatar != null) {
            RoundedBitmapDrawable avatar = RoundedBitmapDrawableFactory.create(activity.getResources(),
                    BitmapFactory.decodeByteArray(entry.avatar, 0, entry.avatar.length));
            avatar.setCircular(true);
            holder.imageAvatar.setImageDrawable(avatar);
        } else {
            holder.imageAvatar.setImageResource(R.drawable.ic_avatar_placeholder);
        }
        // The listener is set again on each bind, and every row calls the same callback.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onLeaderboardClicked();
            }
        });
    }

    @Override
    public int getItemCount() {
        return getEntries().size();
    }
}
