/*
 * Room table of GPS fixes, one per row; the cascading foreign key removes them with their Track,
 * and the fk_id_track index serves lookups by ride.
 */
package com.evmebex.models.tracking;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One GPS point of a Track (fk_id_track).
 */
@Entity(foreignKeys = @ForeignKey(entity = Track.class, parentColumns = "id",
        childColumns = "fk_id_track", onDelete = ForeignKey.CASCADE),
        indices = {@Index("fk_id_track")})
public class TrackData {
    @PrimaryKey(autoGenerate = true)
    public long id;
    // Must match an existing Track id, or the foreign key rejects the insert.
    public long fk_id_track;
    public double latitude;
    public double longitude;
    public float accuracy;
    public boolean hasBearing;
    public boolean hasBearingAccuracy;
    public float bearingAccuracy;
    public float bearing;
    public float speedAccuracy;
    public float speed;
    public boolean hasSpeed;
    public boolean hasSpeedAccuracy;
    public long timestamp;
    public long gpsTime;
    public double altitude;
    public boolean hasAltitude;
    // Boxed Double, so a point can carry no corrected altitude, unlike altitude, which always
    // holds a number.
    public Double altitude_srtm_corrected;
    public Double altitude_egm96_corrected;
    public double speedratio;
    public boolean isPartOfCurve;
    public int corneringstatus;
    public double leanangle;
    public double accdrivingdirection;
    public String json;
    public int curveID;
}
