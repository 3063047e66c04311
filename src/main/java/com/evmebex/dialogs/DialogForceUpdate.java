package com.evmebex.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evmebex.R;

/**
 * Tells the user that this version is no longer supported and leads to the app's store page. It
 * cannot be dismissed; the next resume checks the version again.
 */
public class DialogForceUpdate extends DialogFragment {

    public DialogForceUpdate() {
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.force_update_title)
                .setMessage(R.string.force_update_text)
                .setPositiveButton(R.string.force_update_button, (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + requireActivity().getPackageName()));
                    startActivity(intent);
                })
                .create();
    }
}
