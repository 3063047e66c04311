package com.evmebex.models.tracking;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One recorded ride. Its GPS points are TrackData rows and its cached figures a TrackStats row,
 * both removed with it.
 */
@Entity(indices = {@Index("id")})
public class Track {
    // Left at zero on a new object so that Room assigns the id on insert.
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long timestampStart;
    public long timestampStop;
    public boolean finished;
    public String routename;
    public String startAdress;
    public String stopAddress;
    public long id_server;
    public String email_user;
    public boolean deleted_by_user;
    public boolean flag_dirty;
    public int version;
    public boolean noRiderSkillYet;
    public boolean speedRatioCalculating;
    public boolean speedRatioAvailable;
    public boolean countryNotSupported;
    public boolean countryOnlyPartiallySupported;
    public int countrySupportedVersion;
    public int curvebehaviourversion;
    public int corneringstatus;
    public boolean calculatedWithDefault;
    public boolean leananglesupported;
    public boolean sensoravailable;
    public boolean sensorsynced;
    public int leanangleversion;
    public int vcodeapp;
    public String json;
    // Boxed, so a ride can have no curve count at all, unlike the primitive fields, which default
    // to 0 or false.
    public Integer curvecount;
    public String devicemodel;
    public String deviceversion;
    public String devicebrand;
}
