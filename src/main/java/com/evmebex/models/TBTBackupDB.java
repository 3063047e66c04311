package com.evmebex.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The backup of a running turn-by-turn route, as JSON.
 */
@Entity(tableName = "tbtbackup")
public class TBTBackupDB {
    @PrimaryKey(autoGenerate = true)
    public long id;
    @NonNull
    public String routeasjson;
}
