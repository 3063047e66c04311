/*
 * Room access to stored user profiles, found by email_user. An insert replaces a conflicting row
 * and runs asynchronously, an update rewrites language and display name in place, and the same
 * lookup exists both blocking and as a future.
 */
package com.evmebex.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.evmebex.models.UserProfileDB;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

@Dao
public interface UserProfileDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    ListenableFuture<Void> addUserProfile(UserProfileDB userProfile);

    /**
     * The three columns are always written together, so callers must pass all of them; an unknown
     * email changes no row.
     */
    @Query("UPDATE UserProfileDB SET language_=:language, languageiso3=:languageiso3, displayName=:displayName WHERE email_user = :email_user")
    void updateLanguageAndDisplayName(String email_user, String language, String languageiso3, String displayName);

    @Query("SELECT * FROM UserProfileDB WHERE email_user = :email_user")
    List<UserProfileDB> getUserProfile(String email_user);

    @Query("SELECT * FROM UserProfileDB WHERE email_user = :email_user")
    ListenableFuture<List<UserProfileDB>> getUserProfileListenableFuture(String email_user);
}
