/*
 * The system reaches this authenticator through ContactAuthenticatorService. addAccount answers
 * with an intent rather than an account, so AccountManager starts that screen instead of receiving
 * an account. The caller's response travels inside that intent, and the remaining operations throw
 * at once.
 */
package com.elriren.app.adapter;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elriren.app.activity.AuthenticatorActivity;

/**
 * Authenticator of the contacts sync account: Android's "Add account" opens AuthenticatorActivity
 * through it. The account has no credentials, so it supports nothing else.
 */
public class ContactAuthenticator extends AbstractAccountAuthenticator {
	/**
	 * This is the context the service supplies, its application context. It is used only to
	 * address the intent to AuthenticatorActivity.
	 */
	private final Context mContext;

	public ContactAuthenticator(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) {
		// KEY_INTENT in the result tells AccountManager to launch this intent. The response extra
		// gives the launched activity a way to return its outcome to the waiting caller.
		Intent intent = new Intent(mContext, AuthenticatorActivity.class);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		Bundle result = new Bundle();
		result.putParcelable(AccountManager.KEY_INTENT, intent);
		return result;
	}

	/**
	 * Editing, credential checks, tokens, labels and features are not supported: each throws
	 * UnsupportedOperationException rather than returning a bundle.
	 */
	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		throw new UnsupportedOperationException();
	}
}
