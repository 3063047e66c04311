package com.evmebex.models.tracking;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One raw sensor reading (type 0 accelerometer, else gyroscope) of a ride, kept in DatabaseSensor.
 */
@Entity
public class SensorPoint {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long rideid;
    public long timestampMS;
    public float val1;
    public float val2;
    public float val3;
    public int type;
}
