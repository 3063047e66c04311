package com.evmebex.retrofit;

import androidx.annotation.NonNull;

import com.evmebex.Consts;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the clients for the app's server (Consts.SERVER_URL). Authenticated clients carry the
 * signed-in user's Firebase id token as a Bearer token.
 */
public class RetrofitFactory {

    public interface RetrofitFactoryListener {
        void onSuccess(@NonNull Retrofit retrofit);

        void onFirebaseTokenFailure();
    }

    public interface OkHTTPFactoryListener {
        void onSuccess(@NonNull OkHttpClient okHttpClient);

        void onFirebaseTokenFailure();
    }

    private static RetrofitFactory instance;

    private final OkHttpClient plainClient = new OkHttpClient();
    private OkHttpClient okHttpClient;
    private Retrofit retrofitSimpleHTML;

    public static synchronized RetrofitFactory getInstance() {
        if (instance == null) {
            instance = new RetrofitFactory();
        }
        return instance;
    }

    /**
     * Hands a Retrofit whose requests carry the signed-in user's id token to the listener, or
     * calls onFirebaseTokenFailure when nobody is signed in or no token comes.
     */
    public void getRetrofitFirebaseAsync(final RetrofitFactoryListener listener) {
        getOkHTTPAuthenticatedAsync(new OkHTTPFactoryListener() {
            @Override
            public void onSuccess(@NonNull OkHttpClient okHttpClient) {
                listener.onSuccess(buildRetrofit(okHttpClient));
            }

            @Override
            public void onFirebaseTokenFailure() {
                listener.onFirebaseTokenFailure();
            }
        });
    }

    /** Same as getRetrofitFirebaseAsync, for callers that need the OkHttpClient itself. */
    public void getOkHTTPAuthenticatedAsync(final OkHTTPFactoryListener listener) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            listener.onFirebaseTokenFailure();
            return;
        }
        user.getIdToken(false).addOnCompleteListener(task -> {
            if (!task.isSuccessful() || task.getResult().getToken() == null) {
                listener.onFirebaseTokenFailure();
                return;
            }
            String token = task.getResult().getToken();
            listener.onSuccess(plainClient.newBuilder()
                    .addInterceptor(chain -> chain.proceed(withToken(chain.request(), token)))
                    .build());
        });
    }

    /** Retrofit for the server's plain files, without sign-in. */
    public synchronized Retrofit getRetrofitSimpleHTML() {
        if (retrofitSimpleHTML == null) {
            retrofitSimpleHTML = buildRetrofit(plainClient);
        }
        return retrofitSimpleHTML;
    }

    /**
     * The shared client. Called off the main thread, it adds the signed-in user's id token to
     * requests that have none, so that plain OkHttp calls to the server are authenticated too.
     */
    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = plainClient.newBuilder()
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                        if (request.header("Authorization") != null || user == null) {
                            return chain.proceed(request);
                        }
                        try {
                            GetTokenResult result = Tasks.await(user.getIdToken(false));
                            return chain.proceed(withToken(request, result.getToken()));
                        } catch (Exception e) {
                            return chain.proceed(request);
                        }
                    })
                    .build();
        }
        return okHttpClient;
    }

    /** Drops the connections that were opened for the signed-out user. */
    public void userLoggedOut() {
        plainClient.connectionPool().evictAll();
    }

    private Retrofit buildRetrofit(OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(Consts.SERVER_URL)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create())
                .build();
    }

    private static Request withToken(Request request, String token) {
        return request.newBuilder().header("Authorization", "Bearer " + token).build();
    }
}
