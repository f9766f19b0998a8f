package com.nortera.www.exception;

/** An offline content file that is missing or unreadable. */
public class OfflineDataException extends Exception {
	public OfflineDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
