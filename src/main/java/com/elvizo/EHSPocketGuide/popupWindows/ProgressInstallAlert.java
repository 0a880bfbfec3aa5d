/*
 * Builds a button-less, non-cancelable alert that shows the install progress message.
 */
package com.elvizo.EHSPocketGuide.popupWindows;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elvizo.EHSPocketGuide.R;

/**
 * Shown while the database is installed; MainActivity closes it.
 */
public class ProgressInstallAlert extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no buttons and cancelling disabled, neither a back press nor an outside tap can
        // close it.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity()).setMessage(R.string.progress_install).create();
    }
}
