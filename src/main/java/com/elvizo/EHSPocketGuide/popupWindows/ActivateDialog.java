/*
 * Builds the activation prompt: a non-cancelable alert holding an email field created in code.
 * Activate starts a BackAsyncTask with the typed text, and Cancel hands control to
 * MainActivity.cancel.
 */
package com.elvizo.EHSPocketGuide.popupWindows;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;

import com.elvizo.EHSPocketGuide.BackAsyncTask;
import com.elvizo.EHSPocketGuide.MainActivity;
import com.elvizo.EHSPocketGuide.R;

/**
 * Asks for the subscription's email; Activate sends it to the licence portal, Cancel closes.
 */
public class ActivateDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and outside taps do not close it, so one of the two buttons must be
        // pressed.
        setCancelable(false);
        final MainActivity mainAct = (MainActivity) getActivity();
        final EditText email = new EditText(mainAct);
        email.setHint(R.string.email_hint);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        return new AlertDialog.Builder(mainAct)
                .setMessage(R.string.activate_prompt)
                .setView(email)
                .setPositiveButton(R.string.activate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read when the button is pressed, not when the dialog is
                        // built, so it is whatever the field holds then, including empty.
                        new BackAsyncTask(mainAct, email.getText().toString()).execute();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mainAct.cancel(null);
                    }
                }).create();
    }
}
