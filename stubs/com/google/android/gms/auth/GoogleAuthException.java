/*
 * Stand-in for Google Play services' auth exception, which no registry here serves.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}
