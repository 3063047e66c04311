/*
 * Room table keyed by email_user, so each user has at most one row of profile fields and ride
 * totals.
 */
package com.evmebex.models;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * The locally cached profile and statistics of one user.
 */
@Entity(primaryKeys = "email_user")
public class UserProfileDB {
    public long timestampLastChange;
    public long metersSum;
    public long durationSum;
    public long maximumAltitude;
    public long maximumSpeedKMH;
    public long numberOfRides;
    /**
     * Boxed so null can mean no curve count; defaulted rows start null.
     */
    @ColumnInfo(defaultValue = "null")
    public Integer curvecount;
    @ColumnInfo(defaultValue = "1")
    public boolean hasRealRiderskill = true;
    @NonNull
    public String email_user;
    public String username;
    public byte[] avatar;
    public String displayName;
    public String language_;
    public String languageISO3;
    /**
     * Starts empty rather than null to satisfy the non-null column.
     */
    @NonNull
    public String firebaseFCMToken = "";
}
