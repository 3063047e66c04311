// Stand-in for Firebase Auth's provider information of a user (see FirebaseAuth).
package com.google.firebase.auth;

public interface UserInfo {
    String getProviderId();
}
