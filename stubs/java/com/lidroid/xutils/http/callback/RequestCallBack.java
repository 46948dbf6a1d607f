package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Replacement for xUtils 2.x (not served by any registry), written from the app's callers: the
 * callback of HttpUtils.send / download. Every method is called on the main thread: onStart
 * before the request, then either onSuccess or onFailure once.
 */
public abstract class RequestCallBack<T> {

	public RequestCallBack() {
	}

	public void onStart() {
	}

	/** 进度；本实现不报告进度，子类可以调用 super */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
