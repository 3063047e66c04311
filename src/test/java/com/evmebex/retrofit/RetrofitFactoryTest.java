/*
 * Tests the asynchronous Retrofit builder's two outcomes through one listener, which either keeps
 * the delivered Retrofit or sets tokenFailure. A ReplacementServer is started for each test
 * instance and records what it receives. The main looper must be idled after
 * getRetrofitFirebaseAsync, because the callback only runs then.
 */
package com.evmebex.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;

import com.evmebex.services.DTRASService;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import replacementserver.ReplacementServer;
import retrofit2.Response;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class RetrofitFactoryTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets its own server start.
     */
    private final ReplacementServer server = ReplacementServer.start();
    private Retrofit retrofit;
    private boolean tokenFailure;

    private final RetrofitFactory.RetrofitFactoryListener listener = new RetrofitFactory.RetrofitFactoryListener() {
        @Override
        public void onSuccess(@NonNull Retrofit r) {
            retrofit = r;
        }

        @Override
        public void onFirebaseTokenFailure() {
            tokenFailure = true;
        }
    };

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void signedInCallReachesServerAsThatUser() throws Exception {
        FirebaseAuth.getInstance().signIn("rider@example.org", "Rider", "google.com");

        RetrofitFactory.getInstance().getRetrofitFirebaseAsync(listener);
        ShadowLooper.idleMainLooper();
        // retrofit is null here unless the idle above delivered onSuccess.
        Response<String> response = retrofit.create(DTRASService.class).sendUUIDForDTrasUser("uuid-1").execute();

        assertTrue(response.isSuccessful());
        // The server files the uuid under the signed-in user's email, which shows the request
        // carried that user's identity.
        assertEquals("uuid-1", server.dtras.getUuid("rider@example.org"));
    }

    @Test
    public void nobodySignedInHearsTokenFailure() {
        // Nobody is signed in, so no token can be fetched.
        RetrofitFactory.getInstance().getRetrofitFirebaseAsync(listener);
        ShadowLooper.idleMainLooper();

        assertTrue(tokenFailure);
    }
}
