/*
 * Checks and records whether this device may use the app, by asking a remote service and keeping
 * the last answer in a local authorization file. The static init builds both endpoint URLs and the
 * shared udid and productid query fragments from the phone's device id, or from the hardware
 * serial. If a network is active, init asks the service whether the device is authorized; if not,
 * it reads the stored answer. An instance carries an email for registration and must be used only
 * after init has filled those static fragments. Its submit tries authentication, then
 * registration, and leaves a dialog code in result.
 */
package com.elvizo.EHSPocketGuide;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.net.URL;
import java.net.URLEncoder;

class Activation implements Constants{
    /**
     * Dialog code for the outcome of this activation: DIALOG_TYPE_ACTIVATED or one of the
     * DIALOG_TYPE_ACTIVATION_FAILED_* codes. It starts as a failed login, and submit or addDevice
     * overwrite it. BackAsyncTask shows it through getResult.
     */
    private int result;
    /**
     * The query fragments are static and are set only by init, so every instance shares them. The
     * udid fragment opens the form body, and each of the others begins with '&' so they can be
     * appended in that order.
     */
    private static String udidParam;
    private static String productIDParam;
    private String emailParam;
    /**
     * The URLs stay null until init has run.
     */
    private static URL authDeviceURL = null;
    private static URL   addDeviceURL = null;

    private MainActivity mainAct;

    Activation(MainActivity mainAct, String email) {
        this.result = DIALOG_TYPE_ACTIVATION_FAILED_LOGIN;
        this.mainAct = mainAct;
        mainAct.setActivation(this);
        try {
            emailParam = "&email=" + URLEncoder.encode(email, S_UTF_8);
        } catch (Exception e) {
        }
    }

    static boolean init(MainActivity mainAct) {
        String deviceID;
        boolean authorized = false;

        try {
            authDeviceURL = new URL(S_SITE_AUTHENTICATE_MOBILE_DEVICE);
            addDeviceURL  = new URL(S_SITE_ADD_DEVICE);

            requestReadPhoneStatePermission(mainAct);
            // Any exception in this block, including one from the device id lookup, makes init
            // return false before the network check or the authorization file is reached.
            deviceID = ((TelephonyManager) mainAct.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

            // Fall back to the hardware serial when no device id is available.
            if (deviceID == null || deviceID.isEmpty()) {
                deviceID = Build.SERIAL;

                if (deviceID == null || deviceID.isEmpty())
                    return false;
            }

            // For example, a device id of "ab 12" gives "udid=ab+12".
            udidParam = "udid=" + URLEncoder.encode(deviceID, S_UTF_8);
            productIDParam = "&productid=" + URLEncoder.encode(S_PRODUCT_ID, S_UTF_8);
        } catch (Exception e) {
            return false;
        }

        // A network counts only when there is an active network info that is connected or
        // connecting.
        if (((ConnectivityManager)mainAct.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null
                && ((ConnectivityManager)mainAct.getSystemService(Context.CONNECTIVITY_SERVICE)).
                getActiveNetworkInfo().isConnectedOrConnecting()) {
            authorized = authenticateMobileDevice();
        }
        else { // For the case that they have lost the internet connection after activation
            // The offline path reuses the last stored answer. parseBoolean gives true only for
            // "true" (in any case), so a missing or unreadable file counts as not authorized.
            String prevAuthSetting = Utilities.readFromFile(mainAct, S_PATH_AUTHORIZATION_FILE);
            authorized = Boolean.parseBoolean(prevAuthSetting);
        }

        requestWriteExtStoragePermission(mainAct);
        // The answer is stored for later offline starts. If the write fails the device is reported
        // as not authorized, so a true result also means the state was saved.
        if (!Utilities.writeToFile(mainAct, S_PATH_AUTHORIZATION_FILE, Boolean.toString(authorized)))
            authorized = false;

        return authorized;
    }

    /**
     * Returns true only when the device is online, one of the two requests succeeds without
     * throwing, and the authorization file is written. A "YES" from authentication sets result to
     * ACTIVATED without registering. Otherwise addDevice decides both the return value and result.
     */
    boolean submit() {
        boolean authorized = false;
        boolean completed = false;

        try {
            if (((ConnectivityManager)mainAct.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null
                    && ((ConnectivityManager)mainAct.getSystemService(Context.CONNECTIVITY_SERVICE)).
                    getActiveNetworkInfo().isConnectedOrConnecting()) {
                authorized = authenticateMobileDevice();
                if (authorized)
                    result = DIALOG_TYPE_ACTIVATED;
                else
                    authorized = addDevice();
                // completed is set only after the network calls have returned without an
                // exception, so it separates "offline or failed" from "server said no".
                completed = true;
            }
        } catch (Exception e) {
            authorized = false;
        }

        requestWriteExtStoragePermission(mainAct);
        // No connection, a failed request or a failed write all count as a connection failure.
        if (!Utilities.writeToFile(mainAct, S_PATH_AUTHORIZATION_FILE, Boolean.toString(authorized)) || !completed) {
            result = DIALOG_TYPE_ACTIVATION_FAILED_CONNECTION;
            return false;
        }

        return authorized;
    }

    /**
     * Posts "udid=...&productid=..." to the authentication endpoint. Only the exact reply "YES"
     * counts, so a null reply or any other text returns false.
     */
    private static boolean authenticateMobileDevice() {

        String checkResult;
        StringBuilder queryString = new StringBuilder(udidParam);
        queryString.append(productIDParam);
        checkResult = Utilities.httpPost(authDeviceURL, queryString.toString());

        if (checkResult != null && checkResult.equals("YES"))
            return true;

        return false;// anything other than YES counts as not authenticated
    }

    /**
     * Posts udid, productid and email to the registration endpoint and maps the reply to a dialog
     * code. A null reply gives FAILED_CONNECTION, "Device Authorized" gives ACTIVATED and "Device
     * Limit Reached" gives FAILED_DEVICE_LIMIT. Any other text gives FAILED_LOGIN. It returns true
     * only for ACTIVATED.
     */
    private boolean addDevice() {
        String addResult;
        StringBuilder queryString = new StringBuilder(udidParam);
        queryString.append(productIDParam).append(emailParam);
        addResult = Utilities.httpPost(addDeviceURL, queryString.toString());

        if (addResult == null)
            result = DIALOG_TYPE_ACTIVATION_FAILED_CONNECTION;
        else if (addResult.equals("Device Authorized"))
            result = DIALOG_TYPE_ACTIVATED;
        else if (addResult.equals("Device Limit Reached"))
            result = DIALOG_TYPE_ACTIVATION_FAILED_DEVICE_LIMIT;
        else
            result = DIALOG_TYPE_ACTIVATION_FAILED_LOGIN;

        return result == DIALOG_TYPE_ACTIVATED;
    }

    int getResult() {
        return result;
    }

    /**
     * Does nothing when the permission is already granted. Otherwise it either shows a dialog
     * whose OK button makes the request, or makes the request at once. The answer arrives later
     * through onRequestPermissionsResult with RC_PERMISSION_WRITE_EXTERNAL_STORAGE.
     */
    private static void requestWriteExtStoragePermission(final Activity mainAct) {
        if (ContextCompat.checkSelfPermission(mainAct, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mainAct,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.

                AlertDialog.Builder builder = new AlertDialog.Builder(mainAct);
                builder.setTitle("Inform and request")
                        .setMessage("You need to enable write permissions for external storage in order for EHSPocketGuide to remember that it has been activated.")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ActivityCompat.requestPermissions(mainAct,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        RC_PERMISSION_WRITE_EXTERNAL_STORAGE);
                            }
                        }).show();
            } else {
                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(mainAct,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        RC_PERMISSION_WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * Same pattern as the storage request, for READ_PHONE_STATE, with its answer tagged
     * RC_PERMISSION_READ_PHONE_STATE.
     */
    private static void requestReadPhoneStatePermission(final MainActivity mainAct) {
        if (ContextCompat.checkSelfPermission(mainAct,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mainAct,
                    Manifest.permission.READ_PHONE_STATE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.

                AlertDialog.Builder builder = new AlertDialog.Builder(mainAct);
                builder.setTitle("Inform and request")
                        .setMessage("You need to allow this app to access the id of this device in order for EHSPocketGuide to record that it has been activated.")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ActivityCompat.requestPermissions(mainAct,
                                        new String[]{Manifest.permission.READ_PHONE_STATE},
                                        RC_PERMISSION_READ_PHONE_STATE);
                            }
                        }).show();
            } else {
                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(mainAct,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        RC_PERMISSION_READ_PHONE_STATE);
            }
        }
    }

    /**
     * Handles the answers to the two permission requests above, routed by request code. It returns
     * the device id only when phone-state access was just granted, and "" in every other case. A
     * storage grant writes the current activation state to the authorization file.
     */
    public String onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RC_PERMISSION_READ_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted, so the device id can be read.
                    return ((TelephonyManager) mainAct.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                }

                break;
            }
            case RC_PERMISSION_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted, so the authorization state can be stored.
                    boolean authorized = false;

                    // Only an ACTIVATED result writes "true". Because result starts as
                    // FAILED_LOGIN, an instance whose submit has not succeeded writes "false".
                    if (getResult() == DIALOG_TYPE_ACTIVATED)
                        authorized = true;

                    Utilities.writeToFile(mainAct, S_PATH_AUTHORIZATION_FILE, Boolean.toString(authorized));
                }

                break;
            }
        }

        return "";
    }
}
