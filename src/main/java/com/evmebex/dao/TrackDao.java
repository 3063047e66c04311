/*
 * Room DAO for Track rows. Insert returns the new row id. Delete and update match the row by id.
 * Reads fetch one track by id, or a user's finished tracks as a Guava ListenableFuture.
 */
package com.evmebex.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.evmebex.models.tracking.Track;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

@Dao
public interface TrackDao {

    @Insert
    long addTrack(Track track);

    @Delete
    void deleteTrack(Track track);

    @Update
    void updateTrack(Track track);

    /**
     * Returns null when no row has this id, as the implementing class reads only the first row and
     * otherwise yields null.
     */
    @Query("SELECT * FROM Track WHERE id = :id")
    Track getTrackForID(long id);

    /**
     * The user's finished rides that were not deleted, newest first.
     */
    @Query("SELECT * FROM Track WHERE finished = 1 AND deleted_by_user = 0 AND email_user = :email ORDER BY timestampStart DESC")
    ListenableFuture<List<Track>> getTracksLiveDataFinishedForUser(String email);
}
