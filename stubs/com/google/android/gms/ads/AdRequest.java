/*
 * Stand-in for Google's mobile ads request, which no registry here serves. It asks for no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {
	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
