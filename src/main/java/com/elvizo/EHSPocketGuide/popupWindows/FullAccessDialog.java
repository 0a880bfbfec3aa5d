/*
 * Builds a non-cancelable alert for content that needs full access, whose two buttons hand off to
 * BackAsyncTask or to MainActivity.cancel.
 */
package com.elvizo.EHSPocketGuide.popupWindows;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elvizo.EHSPocketGuide.BackAsyncTask;
import com.elvizo.EHSPocketGuide.MainActivity;
import com.elvizo.EHSPocketGuide.R;

/**
 * The section needs full access: Activate goes on to the activation dialog, Cancel closes.
 */
public class FullAccessDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only the buttons can close it; back presses and outside taps are ignored.
        setCancelable(false);
        final MainActivity mainAct = (MainActivity) getActivity();
        return new AlertDialog.Builder(mainAct)
                .setMessage(R.string.full_access)
                .setPositiveButton(R.string.activate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the one-argument constructor runs here. ActivationTest expects the
                        // activation dialog to be open once the app settles after this press.
                        new BackAsyncTask(mainAct);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mainAct.cancel(null);
                    }
                }).create();
    }
}
