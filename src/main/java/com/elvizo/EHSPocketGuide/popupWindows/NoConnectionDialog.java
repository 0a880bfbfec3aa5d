/*
 * Builds a non-cancelable no-network alert: Settings calls MainActivity.settings, and Cancel calls
 * MainActivity.cancel.
 */
package com.elvizo.EHSPocketGuide.popupWindows;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elvizo.EHSPocketGuide.MainActivity;
import com.elvizo.EHSPocketGuide.R;

/**
 * No network: Settings opens the wireless settings, Cancel closes.
 */
public class NoConnectionDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and outside taps are ignored, so one of the buttons must be pressed.
        setCancelable(false);
        final MainActivity mainAct = (MainActivity) getActivity();
        return new AlertDialog.Builder(mainAct)
                .setMessage(R.string.no_connection)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // ActivationTest expects this to close the dialog and start an activity
                        // with Settings.ACTION_WIRELESS_SETTINGS.
                        mainAct.settings(null);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // ActivationTest expects the dialog to be gone once the app settles
                        // afterwards.
                        mainAct.cancel(null);
                    }
                }).create();
    }
}
