/*
 * Creates one ContactSyncAdapter, shared by every instance of this service, and hands its binder
 * to the sync framework when the service is bound.
 */
package com.elriren.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.elriren.app.adapter.ContactSyncAdapter;

public class ContactSyncService extends Service {
    private static final Object sSyncAdapterLock = new Object();
    private static ContactSyncAdapter sSyncAdapter = null;


    @Override
    public void onCreate() {
        Log.i("Sync service created", "");
        // The lock ensures only one adapter is ever built even if onCreate runs concurrently.
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new ContactSyncAdapter(getApplicationContext(), true);
            }
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        Log.i("Sync service binded", "");
        // Relies on onCreate having set sSyncAdapter before any bind.
        return sSyncAdapter.getSyncAdapterBinder();
    }


}
