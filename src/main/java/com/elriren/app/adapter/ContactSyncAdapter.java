package com.elriren.app.adapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

/**
 * Contacts sync adapter of the account that AuthenticatorActivity adds. The account has no server
 * behind it, so a sync has nothing to send or fetch: it is logged and ends with an empty result,
 * which the framework counts as a success.
 */
public class ContactSyncAdapter extends AbstractThreadedSyncAdapter {

	public ContactSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) {
		Log.i("Sync adapter", "sync " + account.name + " (" + account.type + ") " + authority);
	}
}
