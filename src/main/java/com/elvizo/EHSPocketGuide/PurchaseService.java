/*
 * Declares a Service that also implements ServiceConnection, with every callback empty; onBind
 * returns null, so binding to it yields no binder.
 */
package com.elvizo.EHSPocketGuide;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class PurchaseService extends Service implements ServiceConnection {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        
    }

}
