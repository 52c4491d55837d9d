package com.belbera.bestroute;

/**
 * Class is meant to hold application wide static variables and methods.
 */
public class Constants {
	/**
	 * LOGTAG is used for logging to the debugging console.
	 */
	public static final String LOGTAG = "ProviderLocations";
}
