// Stand-in for Firebase Auth (a sign-in service that is not served here): a user signs in by the
// stand-in's own call (the host example and tests), and id tokens are signed locally.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The stand-in's sign-in: the user the given provider would hand over, created now. */
    public FirebaseUser signIn(String email, String displayName, String providerId) {
        return signIn(email, displayName, providerId, System.currentTimeMillis());
    }

    public FirebaseUser signIn(String email, String displayName, String providerId, long creationTimestamp) {
        currentUser = new FirebaseUser(email, displayName, providerId, creationTimestamp);
        notifyListeners();
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    /** As Firebase does, a new listener hears the current state at once. */
    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            listener.onAuthStateChanged(this);
        }
    }
}
