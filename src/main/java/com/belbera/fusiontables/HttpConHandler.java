/*
 * Sends one request with HttpURLConnection: it sets the method and headers, writes a UTF-8 body
 * for POST, and reads whichever stream the status code selects into a Response. encode prepares
 * text for use inside a URL.
 */
package com.belbera.fusiontables;

import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends one HTTP request with the given headers and body and reads back the answer.
 */
public class HttpConHandler {
	/**
	 * Any method value other than POST sends GET.
	 */
	public static final int GET = 161;
	public static final int POST = 162;

	/**
	 * A status of 400 or above, or a failed connection, gives an error response.
	 */
	public Response doConnect(String urlString, int method, Map<String, String> headers, String body) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(urlString).openConnection();
			con.setRequestMethod(method == POST ? "POST" : "GET");
			for (Map.Entry<String, String> header : headers.entrySet()) {
				con.setRequestProperty(header.getKey(), header.getValue());
			}
			if (method == POST) {
				con.setDoOutput(true);
				OutputStream out = con.getOutputStream();
				// A POST with a null body still opens and closes the output stream, so it sends an
				// empty body.
				if (body != null) out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = con.getResponseCode();
			boolean error = status >= 400;
			// The error stream can be null, and then output is an empty string. Only an
			// IOException gives null output.
			InputStream in = error ? con.getErrorStream() : con.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) bytes.write(buffer, 0, n);
				in.close();
			}
			con.disconnect();
			return new Response(error, bytes.toString("UTF-8"));
		} catch (IOException e) {
			Crashlytics.logException(e);
			return new Response(true, null);
		}
	}

	/**
	 * Encodes a part of a URL, spaces as %20.
	 */
	public static String encode(String part) {
		try {
			// URLEncoder writes form encoding, where a space is "+". A literal plus is already
			// %2B, so the replace touches only spaces.
			return URLEncoder.encode(part, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this branch is not expected to
			// run.
			throw new IllegalStateException(e);
		}
	}
}
