/*
 * Robolectric tests of activation against the local portal. They cover the request sent at start,
 * the answer stored in the authorization file, and the email sent from the activation dialog. They
 * also cover the dialog codes that follow each outcome and the path from a locked row to
 * activation. Each test starts MainActivity through AppHarness and steps it with settle.
 */
package com.elvizo.EHSPocketGuide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest extends AppHarness {

    /**
     * Only a false argument changes anything: it clears the shadowed active network. Passing true
     * leaves the current network as it is.
     */
    private void setNetwork(boolean up) {
        if (!up)
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Reads the authorization file through the app's own helper, so a missing file gives null.
     */
    private String storedAuthorization() {
        return Utilities.readFromFile(act, Constants.S_PATH_AUTHORIZATION_FILE);
    }

    private AlertDialog openDialog() {
        // Dialogs are looked up under the empty tag. This fails with a NullPointerException when
        // no dialog fragment is present.
        return (AlertDialog) ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag("")).getDialog();
    }

    private void press(int button) {
        openDialog().getButton(button).performClick();
    }

    /**
     * The activate control is taken as the first child of activate_div.
     */
    private void pressActivateButton() {
        ((ViewGroup) act.findViewById(R.id.activate_div)).getChildAt(0).performClick();
        settle();
    }

    @Test
    public void startAsksThePortalWhichRefusesThenOfflineStartReadsTheStoredAnswer() {
        start();
        // Exactly one request is made at start, and the portal's answer is written to the file as
        // "false".
        assertEquals(1, portal.requests.size());
        assertTrue(portal.requests.get(0).startsWith("/SaaS/Mobile/AuthenticateMobileDevice.aspx?udid="));
        assertTrue(portal.requests.get(0).contains("&productid=" + Constants.S_PRODUCT_ID));
        assertEquals("false", storedAuthorization());
        assertFalse(act.getActivated());
        assertTrue(locked(row("Air Quality")));

        controller.pause().stop().destroy();
        setNetwork(false);
        // With the network off, the second start sends nothing, yet it still finds the account not
        // activated, using the stored answer.
        start();
        assertEquals(1, portal.requests.size());
        assertEquals("false", storedAuthorization());
        assertFalse(act.getActivated());
        assertTrue(locked(row("Air Quality")));
    }

    @Test
    public void activateSendsTheEmailAndTheRefusalShowsLoginFailed() {
        start();
        pressActivateButton();
        assertEquals(40, dialog());
        ((EditText) shadowOf(openDialog()).getView()).setText("user@example.com");
        press(AlertDialog.BUTTON_POSITIVE);
        // Only the main looper runs here, not the paused background executor, so the progress
        // alert (22) is still showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(22, dialog());
        settle();
        assertEquals(42, dialog());
        assertTrue(portal.requests.get(portal.requests.size() - 1)
                .startsWith("/SaaS/Mobile/AddDevice.aspx?udid="));
        // The '@' in the email arrives percent-encoded as %40.
        assertTrue(portal.requests.get(portal.requests.size() - 1).endsWith("&email=user%40example.com"));
        assertEquals("false", storedAuthorization());
        assertFalse(act.getActivated());

        press(AlertDialog.BUTTON_POSITIVE);
        settle();
        assertEquals(0, dialog());
        // Deleting the file and then granting the storage permission must cause the stored answer
        // to be written again.
        act.deleteFile(Constants.S_PATH_AUTHORIZATION_FILE);
        act.onRequestPermissionsResult(Constants.RC_PERMISSION_WRITE_EXTERNAL_STORAGE,
                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("false", storedAuthorization());
    }

    @Test
    public void activateWithThePortalDownShowsConnectionFailed() {
        start();
        portal.stop();
        pressActivateButton();
        // Nothing is typed, so the request carries an empty email. With the portal stopped, the
        // test expects code 44.
        press(AlertDialog.BUTTON_POSITIVE);
        settle();
        assertEquals(44, dialog());
    }

    @Test
    public void lockedRowWithNetworkOffersFullAccessThenActivation() {
        start();
        tap("Air Quality");
        assertEquals(35, dialog());
        // Activate on the full-access dialog (35) must lead to the activation dialog (40).
        press(AlertDialog.BUTTON_POSITIVE);
        settle();
        assertEquals(40, dialog());
    }

    @Test
    public void withoutNetworkActivateAndLockedRowsShowNoConnection() {
        start();
        setNetwork(false);
        pressActivateButton();
        assertEquals(50, dialog());
        press(AlertDialog.BUTTON_POSITIVE);
        settle();
        assertEquals(0, dialog());
        // Besides closing the dialog, Settings must have started the wireless settings screen.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());

        tap("Air Quality");
        assertEquals(50, dialog());
        press(AlertDialog.BUTTON_NEGATIVE);
        settle();
        assertEquals(0, dialog());
    }
}
