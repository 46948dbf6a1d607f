package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for xUtils 2.x (not served by any registry), written from the app's callers: the
 * parameters of one HttpUtils.send. Query-string parameters go on the URL (for POST too); body
 * parameters make the POST body, multipart/form-data as soon as one of them is a File.
 */
public class RequestParams {

	/** 查询参数，按加入顺序，每项 {name, value} */
	private final List<String[]> queryStringParams = new ArrayList<String[]>();
	/** 请求体参数，按加入顺序，每项 {name, String 或 File} */
	private final List<Object[]> bodyParams = new ArrayList<Object[]>();

	public RequestParams() {
	}

	public void addQueryStringParameter(String name, String value) {
		queryStringParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.add(new Object[] { name, file });
	}

	/** For HttpUtils: the query-string parameters, each {name, value}. */
	public List<String[]> getQueryStringParams() {
		return queryStringParams;
	}

	/** For HttpUtils: the body parameters, each {name, String or File}. */
	public List<Object[]> getBodyParams() {
		return bodyParams;
	}
}
