package com.lidroid.xutils.exception;

/**
 * Replacement for xUtils 2.x (not served by any registry), written from the app's callers: the
 * error handed to RequestCallBack.onFailure (an I/O error, or an HTTP status of 300 or more).
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
