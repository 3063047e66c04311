// Stand-in for Firebase Auth's signed-in user (see FirebaseAuth).
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class FirebaseUser implements UserInfo {

    /** Lifetime of an id token, as Firebase's. */
    static final long TOKEN_LIFETIME_SECONDS = 3600;

    private final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    private final String email;
    private final String displayName;
    private final String providerId;
    private final FirebaseUserMetadata metadata;
    private Uri photoUrl;

    FirebaseUser(String email, String displayName, String providerId, long creationTimestamp) {
        this.email = email;
        this.displayName = displayName;
        this.providerId = providerId;
        this.metadata = new FirebaseUserMetadata(creationTimestamp);
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getProviderId() {
        return providerId;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** The stand-in's way to give the user the photo its provider would hand over. */
    public void setPhotoUrl(Uri photoUrl) {
        this.photoUrl = photoUrl;
    }

    public FirebaseUserMetadata getMetadata() {
        return metadata;
    }

    /** The providers the user signed in with: one, the one of the stand-in's sign-in. */
    public List<? extends UserInfo> getProviderData() {
        return Collections.singletonList(this);
    }

    /**
     * An id token in the form of Firebase's: a JWT (HS256, signed with the secret that the
     * setting "motobit.auth.secret" shares with the replacement server) with the user's claims.
     * A signed-out user gets none.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (FirebaseAuth.getInstance().getCurrentUser() != this) {
            return Tasks.forException(new IllegalStateException("user is signed out"));
        }
        long now = System.currentTimeMillis() / 1000;
        String header = "{\"alg\":\"HS256\",\"typ\":\"JWT\"}";
        String claims = "{\"sub\":\"" + uid + "\",\"email\":\"" + email + "\",\"name\":\"" + displayName
                + "\",\"firebase\":{\"sign_in_provider\":\"" + providerId + "\"},\"iat\":" + now
                + ",\"exp\":" + (now + TOKEN_LIFETIME_SECONDS) + "}";
        String unsigned = base64(header.getBytes(StandardCharsets.UTF_8)) + "." + base64(claims.getBytes(StandardCharsets.UTF_8));
        return Tasks.forResult(new GetTokenResult(unsigned + "." + base64(sign(unsigned))));
    }

    /** HMAC-SHA256 with the shared secret; the replacement server checks tokens with the same. */
    public static byte[] sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            String secret = System.getProperty("motobit.auth.secret", "replacement-server-secret");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
