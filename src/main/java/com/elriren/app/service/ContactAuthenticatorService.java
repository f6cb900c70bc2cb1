/*
 * Bound service that lets the system reach ContactAuthenticator: onCreate builds it on the
 * application context, and onBind returns its binder for each bind.
 */
package com.elriren.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elriren.app.adapter.ContactAuthenticator;

public class ContactAuthenticatorService extends Service {
    private ContactAuthenticator mAuthenticator;


    @Override
    public void onCreate() {
        mAuthenticator = new ContactAuthenticator(getApplicationContext());
    }


    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }


}
