package com.lidroid.xutils.http;

/**
 * Replacement for xUtils 2.x (not served by any registry), written from the app's callers: what
 * RequestCallBack.onSuccess receives; {@link #result} is the response body as a String (UTF-8),
 * or the downloaded File.
 */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
