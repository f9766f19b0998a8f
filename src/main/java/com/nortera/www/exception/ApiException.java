package com.nortera.www.exception;

/**
 * An API call failed: no connection, a bad answer, or a refusal carrying the server's message.
 */
public class ApiException extends Exception {

	public ApiException(String message) {
		super(message);
	}
}
