/*
 * Sends either a new avatar or a new username to the member service, then reports to a listener
 * either the server's last-changed timestamp or an error code. Each public upload method records
 * the operation in the type field, stores its payload and requests a Retrofit instance from
 * RetrofitFactory. When that arrives, onSuccess stores it and calls both internal senders, and
 * each sender returns at once unless type matches its own operation, so only the matching request
 * goes out. Because type and the payloads are shared fields, starting a second upload before the
 * first callback arrives makes that callback send the newer operation.
 */
package com.evmebex.userprofile;

import com.evmebex.models.ResponseMemberExtended;
import com.evmebex.models.UpdateAvatarRequest;
import com.evmebex.retrofit.RetrofitFactory;
import com.evmebex.services.MemberExtendedService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UploaderUserProfile implements RetrofitFactory.RetrofitFactoryListener {

    /**
     * Chooses which internal sender runs in onSuccess; while it is still null, neither sender does
     * anything.
     */
    private TYPE type;

    /**
     * Held only so the private senders can create the service; onSuccess sets it before calling
     * them.
     */
    private Retrofit retrofit;

    private byte[] avatar;
    private String username;

    private UploaderUserProfileListener listener;


    public UploaderUserProfile(UploaderUserProfileListener listener) {
        this.listener = listener;
    }


    public void uploadAvatar(byte[] avatar) {
        type = TYPE.UPLOAD_AVATAR;
        this.avatar = avatar;
        RetrofitFactory.getInstance().getRetrofitFirebaseAsync(this);
    }

    public void uploadNewUsername(String newUsername) {
        type = TYPE.UPDATE_USERNAME;
        username = newUsername;
        RetrofitFactory.getInstance().getRetrofitFirebaseAsync(this);
    }



    @Override
    public void onSuccess(Retrofit retrofit) {
        this.retrofit = retrofit;
        internalUpdateUsername();
        internalUploadAvatar();
    }

    @Override
    public void onFirebaseTokenFailure() {
        // A token failure is reported as FIREBASE_TOKEN, separate from network errors, and no
        // request is attempted.
        listener.onUploadedUserprofileError(ERRORCODE.FIREBASE_TOKEN);
    }

    private void internalUploadAvatar() {
        if (type != TYPE.UPLOAD_AVATAR) {
            return;
        }
        MemberExtendedService service = retrofit.create(MemberExtendedService.class);

        final UpdateAvatarRequest request = new UpdateAvatarRequest();
        request.avatar = this.avatar;
        service.updateAvatar(request).enqueue(new Callback<ResponseMemberExtended>() {
            @Override
            public void onResponse(Call<ResponseMemberExtended> call, Response<ResponseMemberExtended> response) {
                if (response.isSuccessful()) {
                    // The avatar path reads only the timestamp from the body and checks no status
                    // field, unlike the username path.
                    long timestampLastChanged = response.body().timestampLastChanged;
                    listener.onUploadedUserprofileSuccess(TYPE.UPLOAD_AVATAR, timestampLastChanged);
                } else {
                    listener.onUploadedUserprofileError(ERRORCODE.SERVER_OR_INTERNET);
                }
            }

            @Override
            public void onFailure(Call<ResponseMemberExtended> call, Throwable t) {
                listener.onUploadedUserprofileError(ERRORCODE.SERVER_OR_INTERNET);
            }
        });

    }

    private void internalUpdateUsername() {
        if (type != TYPE.UPDATE_USERNAME) {
            return;
        }

        MemberExtendedService service = retrofit.create(MemberExtendedService.class);
        service.updateUsername(username).enqueue(new Callback<ResponseMemberExtended>() {
            @Override
            public void onResponse(Call<ResponseMemberExtended> call, Response<ResponseMemberExtended> response) {
                if (response.isSuccessful()) {
                    ResponseMemberExtended answer = response.body();
                    // A successful HTTP reply with any nonzero status is treated as the name being
                    // in use, so every other server-side rejection also reaches the listener as
                    // USERNAME_TAKEN.
                    if (answer.status == 0) {
                        listener.onUploadedUserprofileSuccess(TYPE.UPDATE_USERNAME, answer.timestampLastChanged);
                    } else {
                        listener.onUploadedUserprofileError(ERRORCODE.USERNAME_TAKEN);
                    }
                } else {
                    listener.onUploadedUserprofileError(ERRORCODE.SERVER_OR_INTERNET);
                }
            }

            @Override
            public void onFailure(Call<ResponseMemberExtended> call, Throwable t) {
                listener.onUploadedUserprofileError(ERRORCODE.SERVER_OR_INTERNET);
            }
        });
    }




    /**
     * TYPE tells the listener which operation succeeded, and ERRORCODE separates a taken name,
     * token trouble and transport or server errors.
     */
    public enum TYPE {UPLOAD_AVATAR, UPDATE_USERNAME}
    public enum ERRORCODE {USERNAME_TAKEN, FIREBASE_TOKEN, SERVER_OR_INTERNET}
    public interface UploaderUserProfileListener {
        void onUploadedUserprofileSuccess(TYPE type, long timeLastChanged);
        void onUploadedUserprofileError(ERRORCODE errorCode);
    }
}
