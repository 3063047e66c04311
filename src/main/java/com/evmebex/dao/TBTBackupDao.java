/*
 * Room DAO for the tbtbackup table: insert a backup and get its row id, clear every row, or read
 * back a single row.
 */
package com.evmebex.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.evmebex.models.TBTBackupDB;

@Dao
public interface TBTBackupDao {

    @Insert
    long addBackup(TBTBackupDB backup);

    @Query("DELETE FROM tbtbackup")
    void deleteAll();

    @Query("SELECT * FROM tbtbackup")
    TBTBackupDB getTheBackup();
}
