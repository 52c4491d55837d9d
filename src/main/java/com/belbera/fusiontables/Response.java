package com.belbera.fusiontables;

/**
 * What a request to the server gave back: the body text, and whether it failed.
 */
public class Response {
	private final boolean error;
	private final String output;

	/**
	 * output is null only when the connection failed; otherwise it holds the body, possibly "".
	 */
	public Response(boolean error, String output) {
		this.error = error;
		this.output = output;
	}

	public boolean isError() { return error; }

	public String getOutput() { return output; }
}
