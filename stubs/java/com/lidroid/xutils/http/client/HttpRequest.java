package com.lidroid.xutils.http.client;

/**
 * Replacement for xUtils 2.x (not served by any registry), written from the app's callers: only
 * the nested request-method enum is used.
 */
public class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		GET, POST
	}
}
