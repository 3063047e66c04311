package com.evmebex.aa;

import android.content.pm.ApplicationInfo;

import androidx.annotation.NonNull;
import androidx.car.app.CarAppService;
import androidx.car.app.Session;
import androidx.car.app.validation.HostValidator;

import com.evmebex.MotobitApplication;

/**
 * The Android Auto entry point the manifest declares: the car host binds it and it hands out one
 * MotobitCarSessionJavaVersion per connection, which the application and the screens reach through
 * getSession().
 */
public class MotobitCarAppService extends CarAppService {

    private static MotobitCarSessionJavaVersion session;

    public static MotobitCarSessionJavaVersion getSession() {
        return session;
    }

    /** Debug builds accept any host; release builds only the hosts of the library's allowlist. */
    @NonNull
    @Override
    public HostValidator createHostValidator() {
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return HostValidator.ALLOW_ALL_HOSTS_VALIDATOR;
        }
        return new HostValidator.Builder(getApplicationContext())
                .addAllowedHosts(androidx.car.app.R.array.hosts_allowlist_sample)
                .build();
    }

    @NonNull
    @Override
    public Session onCreateSession() {
        session = new MotobitCarSessionJavaVersion();
        ((MotobitApplication) getApplication()).carSessionMotobit = session;
        return session;
    }
}
