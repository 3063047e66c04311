// Stand-in for Firebase Performance's OkHttp wrapper (not served here): runs the call and keeps
// its URL and duration, sending nothing.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {

    private static final List<String> traces = new ArrayList<>();

    public static Response execute(Call call) throws IOException {
        long start = System.currentTimeMillis();
        try {
            return call.execute();
        } finally {
            synchronized (traces) {
                traces.add(call.request().url() + " " + (System.currentTimeMillis() - start) + " ms");
            }
        }
    }
}
