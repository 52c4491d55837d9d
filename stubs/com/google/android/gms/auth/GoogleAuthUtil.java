/*
 * Stand-in for Google Play services' sign-in (GoogleAuthUtil), which no registry here serves. It
 * signs nobody in: it hands back the token that the device's AccountManager holds for the Google
 * account it is asked about, and forgets a token through the same AccountManager.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
	private static final String ACCOUNT_TYPE = "com.google";

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		AccountManager manager = AccountManager.get(context);
		for (Account account : manager.getAccountsByType(ACCOUNT_TYPE)) {
			if (account.name.equals(accountName)) {
				return manager.peekAuthToken(account, scope);
			}
		}
		throw new GoogleAuthException("No Google account " + accountName);
	}

	public static void invalidateToken(Context context, String token) {
		AccountManager.get(context).invalidateAuthToken(ACCOUNT_TYPE, token);
	}
}
