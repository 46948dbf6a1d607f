/*
 * Wraps xUtils HttpUtils for calls to the configured server. All callService and callServicePOST
 * overloads reduce to one method, which appends the endpoint to Constants.SERVER_HTTP and sends
 * the JSON string as a "json" parameter; the upload helpers follow the same URL rule, while
 * downFile takes a full URL. checkResult and checkResultNoHint read a response's retCode, where 0
 * means success. Each request builds a fresh HttpUtils with the shared cache expiry, so no client
 * state is kept between calls.
 */
package com.garvolor.apps.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.Map;

/** 网络相关工具接口定义及一些实现 */
public class HttpUtil {
	/**
	 * 传入的map转换参数
	 * 
	 * @param map
	 * @return
	 */
	public static String mapToParam(Map<String, String> map) {
		// The whole map becomes a single json= pair; the JSON text is not URL-encoded here.
		return "json=" + JSONHelper.toJSONString(map);
	}

	/**
	 * 调用服务接口
	 * 
	 * @param urlMethod
	 * @param paramsJson
	 * @param httpMethod
	 * @param callBack
	 */
	public static <T> void callService(String urlMethod, String paramsJson,
			HttpMethod httpMethod, final RequestCallBack<T> callBack) {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(Constants.HTTPCACHETIME);
		// Null or empty paramsJson sends the bare URL with no parameters; otherwise the JSON goes
		// in the query string as json=..., even when the method is POST.
		if ((paramsJson == null) || ("".equals(paramsJson))) {
			http.send(httpMethod, Constants.SERVER_HTTP + urlMethod, callBack);
		} else {
			Log.v("HttpUtil", urlMethod + "请求参数---" + paramsJson);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("json", paramsJson);
			Log.v("HttpUtil", "请求地址----" + Constants.SERVER_HTTP + urlMethod);
			http.send(httpMethod, Constants.SERVER_HTTP + urlMethod, params, callBack);
		}
	}

	public static <T> void callService(String urlMethod,
			RequestCallBack<T> callBack) {
		// Empty params and GET, so the request carries no json parameter.
		callService(urlMethod, "", HttpMethod.GET, callBack);
	}

	public static <T> void callService(String urlMethod, String paramsJson,
			RequestCallBack<T> callBack) {
		callService(urlMethod, paramsJson, HttpMethod.GET, callBack);
	}

	public static <T> void callServicePOST(String urlMethod, String paramsJson,
			RequestCallBack<T> callBack) {
		callService(urlMethod, paramsJson, HttpMethod.POST, callBack);
	}

	public static <T> void callServicePOST(String urlMethod,
			RequestCallBack<T> callBack) {
		callService(urlMethod, "", HttpMethod.POST, callBack);
	}

	/**
	 * 返回结果与错误提示
	 * 
	 * @param context
	 * @param object
	 * @return
	 */
	public static boolean checkResult(Context context, JSONObject object) {
		boolean res = false;
		if (object != null) {
			// retCode must be present here, since the boxed Integer from getInteger is unboxed
			// into an int.
			int retCode = object.getInteger("retCode");
			String retMsg = object.getString("retMsg");
			if (retCode == 0) {
				res = true;
			}
			// The server's retMsg is shown whether or not retCode is 0, so success messages are
			// toasted too.
			Toast.makeText(context, retMsg, Toast.LENGTH_LONG).show();
		} else {
			// A null object is treated as a network failure and reported with a fixed message.
			Toast.makeText(context, "请求失败，请检查网络", Toast.LENGTH_LONG).show();
		}
		return res;
	}
	
	/**
	 * 检查返回结果，不做提示
	 * 
	 * @param context
	 * @param object
	 * @return
	 */
	public static boolean checkResultNoHint(Context context, JSONObject object) {
		boolean res = false;
		if (object != null) {
			// getIntValue yields 0 when retCode is absent, so such a response counts as success
			// here.
			int retCode = object.getIntValue("retCode");

			System.out.println("retCode="+retCode+";retmsg="+object.getString("retMsg"));
			if (retCode == 0) {
				res = true;
			}
		} 
		return res;
	}
	

	/**
	 * 下载文件到指定路径
	 * 
	 * @param urlMethod
	 * @param target
	 * @param CallBack
	 */
	public static void downFile(String urlMethod, String target,
			final RequestCallBack<File> CallBack) {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(Constants.HTTPCACHETIME);
		// urlMethod is used as given rather than appended to SERVER_HTTP; the two flags are
		// xUtils' autoResume (false) and autoRename (true).
		http.download(urlMethod, target, false, true, CallBack);
	}

	public static void uploadMethod(String urlMethod, String paramsJson,
			String filePath, final RequestCallBack<String> callBack) {
		new RequestParams();
		Log.v("HttpUtil", "请求参数---" + paramsJson);
		RequestParams params = new RequestParams();
		// Both the JSON and the file go in the POST body, so they are not sent as a query string.
		params.addBodyParameter("json", paramsJson);
		params.addBodyParameter("file", new File(filePath));
		Log.v("HttpUtil", "请求地址----" + Constants.SERVER_HTTP + urlMethod);
		uploadMethod(urlMethod, params, callBack);
	}

	public static void uploadMethod(String urlMethod, RequestParams params,
			final RequestCallBack<String> callBack) {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(Constants.HTTPCACHETIME);
		http.send(HttpMethod.POST, Constants.SERVER_HTTP + urlMethod, params,
				callBack);
	}

}
