/*
 * Builds an alert dialog from values kept in its argument Bundle, so the title, message, icon and
 * request code survive a recreation. The callback is held in a plain field and does not survive
 * one. Both buttons pass back the same request code, which lets one callback tell several
 * permission prompts apart.
 */
package com.fennero.bluelightfilter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.fennero.common.customdialog.DialogCallback;

/**
 * Explains a permission; OK and Cancel answer the callback with the request code.
 */
public class SimplePermissionDialogFragment extends DialogFragment {
    /**
     * Set by newInstance, or by onCreateDialog from the host activity; it is not kept in the
     * arguments.
     */
    DialogCallback callback;

    public static SimplePermissionDialogFragment newInstance(int requestCode, String message, String title,
                                                             int iconRes, DialogCallback callback) {
        SimplePermissionDialogFragment fragment = new SimplePermissionDialogFragment();
        Bundle args = new Bundle();
        args.putInt("request_code", requestCode);
        args.putString("message", message);
        args.putString("title", title);
        args.putInt("icon", iconRes);
        fragment.setArguments(args);
        fragment.callback = callback;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final int requestCode = args.getInt("request_code");
        // After a recreation the callback is gone, and the activity that shows the dialog answers.
        if (callback == null && getActivity() instanceof DialogCallback) {
            callback = (DialogCallback) getActivity();
        }
        // The button listeners read callback when tapped, not when the dialog is built.
        return new AlertDialog.Builder(getActivity())
                .setIcon(args.getInt("icon"))
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onPositiveClick(requestCode))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onNegativeClick(requestCode))
                .create();
    }
}
