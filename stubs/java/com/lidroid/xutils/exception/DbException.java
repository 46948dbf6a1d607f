package com.lidroid.xutils.exception;

/**
 * Replacement for xUtils 2.x (not served by any registry), written from the app's callers: the
 * checked error every DbUtils operation declares (the app's DBUtil catches and prints it).
 */
public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
