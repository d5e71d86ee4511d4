/*
 * Hosts a named Dialog feature of the app inside an AndroidX DialogFragment. The fragment's
 * arguments carry only the dialog's name, and each lifecycle callback looks the Dialog object up
 * again by that name through the activity's Easy instance. Creation restores any saved state
 * before building the platform dialog, saving state is delegated to the Dialog object, and
 * dismissal is forwarded to it.
 */
package com.norteren.ab.easy;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.norteren.app.Dialog;

public class EasyDialogFragment extends DialogFragment {
    /**
     * Missing arguments, a missing name or an unknown feature throw an Error that names the
     * calling callback; a missing activity is only logged and returns null.
     */
    private Dialog getDialogObject(String reportName) {
        var args = getArguments();
        if (args == null)
            throw new Error(reportName + " got null from getArguments()");
        var name = args.getString("name");
        if (name == null)
            throw new Error(reportName + " null name from arguments");
        EasyActivity activity = (EasyActivity) getActivity();
        if (activity == null) {
            Log.e("EasyDialogFragment", "activity is null", new Error());
            return null;
        }
        var easy = activity.getEasy();
        var dialog = easy.findFeature(name, Dialog.class);
        if (dialog == null)
            throw new Error(reportName + " did not find the Dialog object for name: " + name);
        return dialog;
    }

    @NonNull
    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        var dialog = getDialogObject("onCreateDialog");
        // State is restored before createDialog so the dialog is built from the saved values.
        if (savedInstanceState != null)
            dialog.restoreState(savedInstanceState);
        return dialog.createDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        var dialog = getDialogObject("onSaveInstanceState");
        dialog.saveState(outState);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface d) {
        super.onDismiss(d);
        if (getActivity() == null) {
            // Without an activity the Dialog object cannot be looked up.
            return;
        }
        var dialog = getDialogObject("onDismiss");
        if (dialog != null)
            dialog.onDismiss(d);
    }
}
