/*
 * Builds a titled alert with a single OK button. However the dialog is dismissed, including
 * through OK, it then finishes the hosting activity.
 */
package com.norteren.ab.easy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Shown by EasyActivity.reportException: tells the user the app crashed and that the details are
 * on the clipboard. Closing it finishes the activity.
 */
public class CrashDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle("The app crashed")
                .setMessage("The error details have been copied to the clipboard.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // getActivity is null once the fragment is detached, so finish runs only while an activity
        // is still attached.
        if (getActivity() != null) getActivity().finish();
    }
}
