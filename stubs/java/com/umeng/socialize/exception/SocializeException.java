package com.umeng.socialize.exception;

/**
 * Stand-in for the Umeng social SDK: the error handed to UMAuthListener.onError (here: the
 * platform's handler was never registered).
 */
public class SocializeException extends Exception {

	private static final long serialVersionUID = 1L;

	public SocializeException(String message) {
		super(message);
	}
}
