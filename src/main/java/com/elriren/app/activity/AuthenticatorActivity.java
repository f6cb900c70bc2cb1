/*
 * On creation, adds a fixed account to AccountManager with no password, turns on automatic contact
 * sync for it, and returns the account name, type and token both as the authenticator result and
 * as the activity result, then finishes without showing any UI.
 */
package com.elriren.app.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class AuthenticatorActivity extends AccountAuthenticatorActivity {
    private AccountManager mAccountManager;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Log.i("AuthenticatorActivity", "");
        Intent res = new Intent();
        res.putExtra(AccountManager.KEY_ACCOUNT_NAME, "sample");
        res.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.nemezis.sample.contacts");
        res.putExtra(AccountManager.KEY_AUTHTOKEN, "12345");
        Account newAccount = new Account("sample", "com.nemezis.sample.contacts");
        this.mAccountManager = AccountManager.get(this);
        // The account is added with null password and null user data. Sync is then enabled for the
        // contacts authority.
        this.mAccountManager.addAccountExplicitly(newAccount, null, null);
        ContentResolver.setSyncAutomatically(newAccount, "com.android.contacts", true);
        setAccountAuthenticatorResult(res.getExtras());
        setResult(-1, res);
        finish();
    }
}
