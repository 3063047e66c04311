/*
 * Room table of route points; the cascading foreign key removes them with their PlannedRoute, and
 * the planned_route index serves that link.
 */
package com.evmebex.models.planned;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One point of a PlannedRoute (planned_route), in orderindex order.
 */
@Entity(foreignKeys = @ForeignKey(entity = PlannedRoute.class, parentColumns = "id",
        childColumns = "planned_route", onDelete = ForeignKey.CASCADE),
        indices = {@Index("planned_route")})
public class PlannedWaypoint {
    @PrimaryKey(autoGenerate = true)
    public long id;
    // Must hold the id of an existing PlannedRoute row, or the foreign key rejects the insert.
    public long planned_route;
    public int orderindex;
    public double longitude;
    public double latitude;
    public String labeltext;
    @ColumnInfo(defaultValue = "0")
    public boolean isUserPosition;
    public int routingmode;
}
