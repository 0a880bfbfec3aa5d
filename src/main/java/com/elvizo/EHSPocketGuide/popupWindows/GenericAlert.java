/*
 * Shows one of several fixed messages, chosen from an integer code in the fragment's arguments,
 * with a single OK button that calls MainActivity.cancel.
 */
package com.elvizo.EHSPocketGuide.popupWindows;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elvizo.EHSPocketGuide.Constants;
import com.elvizo.EHSPocketGuide.MainActivity;
import com.elvizo.EHSPocketGuide.R;

/**
 * A message picked by the "fragmentID" argument; OK closes it.
 */
public class GenericAlert extends DialogFragment implements Constants {

    /**
     * Maps a dialog-type constant to a string resource. Any code not listed, including 0, falls to
     * the connection-failure message.
     */
    static int messageFor(int fragmentID) {
        switch (fragmentID) {
            case DIALOG_TYPE_ERROR_DB_GENERAL: return R.string.error_db_general;
            case DIALOG_TYPE_ERROR_DB_VERSION: return R.string.error_db_version;
            case DIALOG_TYPE_NO_CITATIONS: return R.string.no_citations;
            case DIALOG_TYPE_ACTIVATED: return R.string.activated;
            case DIALOG_TYPE_ACTIVATION_FAILED_LOGIN: return R.string.activation_failed_login;
            case DIALOG_TYPE_ACTIVATION_FAILED_DEVICE_LIMIT: return R.string.activation_failed_device_limit;
            default: return R.string.activation_failed_connection;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and outside taps are ignored, leaving OK as the only way out.
        setCancelable(false);
        final MainActivity mainAct = (MainActivity) getActivity();
        // The arguments must be set before the dialog is shown, or getArguments() is null and this
        // throws. A bundle without "fragmentID" gives 0 and so the default message.
        return new AlertDialog.Builder(mainAct)
                .setMessage(messageFor(getArguments().getInt("fragmentID")))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mainAct.cancel(null);
                    }
                }).create();
    }
}
