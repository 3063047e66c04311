/*
 * Room table of planned routes, indexed by email so that one user's routes can be looked up
 * without scanning the whole table; the route's points are kept in their own table.
 */
package com.evmebex.models.planned;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.List;

/**
 * A route made in the route planner; its points are PlannedWaypoint rows.
 */
@Entity(indices = {@Index("email")})
public class PlannedRoute {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String filenamemap;
    @ColumnInfo(defaultValue = "0")
    public boolean deleted;
    @NonNull
    public String routename;
    public boolean routenamedirty;
    @NonNull
    public String email;
    public long timestampcreated;
    public long durationms;
    public long distancemeters;
    public boolean syncedtoserver;
    @NonNull
    public String emailandtimestamp;

    // Not stored by Room: a row read back has no waypoints here unless they are set separately.
    @Ignore
    public List<PlannedWaypoint> waypoints;
}
