/*
 * Stand-in for the Crashlytics crash reporter, which no registry here serves. It reports nothing
 * to a server: a logged exception goes to the device log.
 */
package com.crashlytics.android;

public class Crashlytics {
	public static void logException(Throwable throwable) {
		android.util.Log.w("Crashlytics", "logged exception", throwable);
	}
}
