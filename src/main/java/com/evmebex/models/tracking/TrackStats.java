/*
 * Room table keyed by the track's id, so each Track has at most one row of figures.
 */
package com.evmebex.models.tracking;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.PrimaryKey;

/**
 * Figures computed once per Track. -1 means "not computed yet".
 */
@Entity(foreignKeys = @ForeignKey(entity = Track.class, parentColumns = "id",
        childColumns = "fk_id_track", onDelete = ForeignKey.CASCADE))
public class TrackStats {
    @PrimaryKey
    public long fk_id_track;
    @ColumnInfo(defaultValue = "-1")
    public double lengthMeters = -1;
    @ColumnInfo(defaultValue = "-1")
    public long lengtPauseMS = -1;
    @ColumnInfo(defaultValue = "-1")
    public int countPause = -1;
    /**
     * Null rather than -1 stands for a missing curve count, since this field is boxed.
     */
    @ColumnInfo(defaultValue = "null")
    public Integer curvecount;
}
