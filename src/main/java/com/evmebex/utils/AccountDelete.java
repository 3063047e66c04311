/*
 * Deletes the signed-in user's account through a server call, with a blocking progress dialog
 * while it runs and a result dialog afterwards. deleteAccountLogic must be called first: it stores
 * the activity and context, shows the progress dialog and asks RetrofitFactory for a Retrofit
 * instance. onSuccess then sends the deletion request, and onFirebaseTokenFailure goes straight to
 * the error dialog. On success the user is logged out of both RetrofitFactory and Firebase Auth,
 * and a dialog appears whose button finishes the activity; on any failure an error dialog appears
 * that only closes itself.
 */
package com.evmebex.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.evmebex.R;
import com.evmebex.models.ResponseAccountDeletion;
import com.evmebex.retrofit.RetrofitFactory;
import com.evmebex.services.AccountDeletionService;
import com.google.firebase.auth.FirebaseAuth;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AccountDelete implements RetrofitFactory.RetrofitFactoryListener {


    /**
     * Application context, used only to read the progress message string.
     */
    private Context mContext;
    /**
     * Hosts every dialog and is finished after a successful deletion; deleteAccountLogic sets it,
     * so all callbacks and both public dialog methods need that call first.
     */
    private Activity mActivity;
    /**
     * Stays null until deleteAccountLogic runs, which is why hideProgressDialog checks for null.
     */
    ProgressDialog dialogProgress = null;


    public void deleteAccountLogic(Activity activity) {
        mActivity = activity;
        mContext = activity.getApplicationContext();

        dialogProgress = new ProgressDialog(activity);
        dialogProgress.setMessage(mContext.getResources().getString(R.string.settings_account_delete_processing));
        // The dialog can't be cancelled, so the user can't dismiss it while the request is
        // pending; only hideProgressDialog removes it.
        dialogProgress.setCancelable(false);
        // A finishing activity gets no progress dialog, but the deletion request below is still
        // sent.
        if (!mActivity.isFinishing()) {
            dialogProgress.show();
        }

        RetrofitFactory.getInstance().getRetrofitFirebaseAsync(this);

    }

    @Override
    public void onSuccess(Retrofit retrofit) {

        AccountDeletionService service = retrofit.create(AccountDeletionService.class);
        service.deleteUserAccount().enqueue(new Callback<ResponseAccountDeletion>() {
            @Override
            public void onResponse(Call<ResponseAccountDeletion> call, Response<ResponseAccountDeletion> response) {
                if (response.isSuccessful()) {
                    // Local sign-out runs before the dialog appears, so the session is already
                    // cleared whether or not the user presses OK.
                    logoutWithoutFinishingActivity();
                    showUserDeletedSuccessDialog();
                } else {
                    showDialogDeletionError();
                }

            }

            @Override
            public void onFailure(Call<ResponseAccountDeletion> call, Throwable t) {
                showDialogDeletionError();
            }
        });
    }

    @Override
    public void onFirebaseTokenFailure() {
        hideProgressDialog();
        showDialogDeletionError();
    }



    private void logoutWithoutFinishingActivity() {
        // RetrofitFactory is told about the logout first, then Firebase Auth signs out; the
        // activity is left running so the success dialog can still be shown on it.
        RetrofitFactory.getInstance().userLoggedOut();
        FirebaseAuth.getInstance().signOut();
    }

    private void hideProgressDialog() {
        if (dialogProgress == null)
            return;

        dialogProgress.dismiss();
    }


    /**
     * Dismisses the progress dialog, then builds the success dialog from the generic one-option
     * layout.
     */
    public void showUserDeletedSuccessDialog() {
        hideProgressDialog();
        final Dialog dialogDeleteAccount = new Dialog(mActivity, R.style.AppTheme_DialogTutorialV1);
        View layoutDeleteAccount = mActivity.getLayoutInflater().inflate(R.layout.dialog_generic_one_option, null);
        TextView textTitle = layoutDeleteAccount.findViewById(R.id.dialog_generic_one_opt_title);
        TextView textMessage = layoutDeleteAccount.findViewById(R.id.dialog_generic_one_opt_msg);
        TextView btn = layoutDeleteAccount.findViewById(R.id.dialog_generic_one_opt_btn);

        textTitle.setText(R.string.settings_account_delete_success_title);
        textMessage.setText(R.string.settings_account_delete_success_msg);
        btn.setText(R.string.ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK finishes the whole activity rather than just closing the dialog, but the back
                // button, allowed by setCancelable(true), only closes the dialog.
                mActivity.finish();
            }
        });



        // A transparent window background lets the inflated layout draw its own shape, and the dim
        // behind it is reduced to 0.3.
        dialogDeleteAccount.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogDeleteAccount.getWindow().setDimAmount(0.3f);
        dialogDeleteAccount.setContentView(layoutDeleteAccount);
        // Touches outside do not close the dialog, but back does.
        dialogDeleteAccount.setCanceledOnTouchOutside(false);
        dialogDeleteAccount.setCancelable(true);
        dialogDeleteAccount.show();
    }

    /**
     * Uses the same layout and window setup as the success dialog, but OK only dismisses the
     * dialog, so the user stays on the activity.
     */
    public void showDialogDeletionError() {
        hideProgressDialog();
        final Dialog dialogDeleteAccount = new Dialog(mActivity, R.style.AppTheme_DialogTutorialV1);
        View layoutDeleteAccount = mActivity.getLayoutInflater().inflate(R.layout.dialog_generic_one_option, null);
        TextView textTitle = layoutDeleteAccount.findViewById(R.id.dialog_generic_one_opt_title);
        TextView textMessage = layoutDeleteAccount.findViewById(R.id.dialog_generic_one_opt_msg);
        TextView btn = layoutDeleteAccount.findViewById(R.id.dialog_generic_one_opt_btn);

        textTitle.setText(R.string.settings_account_delete_failure_title);
        textMessage.setText(R.string.settings_account_delete_failure_msg);
        btn.setText(R.string.ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDeleteAccount.dismiss();
            }
        });



        dialogDeleteAccount.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogDeleteAccount.getWindow().setDimAmount(0.3f);
        dialogDeleteAccount.setContentView(layoutDeleteAccount);
        dialogDeleteAccount.setCanceledOnTouchOutside(false);
        dialogDeleteAccount.setCancelable(true);
        dialogDeleteAccount.show();
    }
}
