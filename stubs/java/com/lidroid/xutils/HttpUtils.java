/*
 * Runs HTTP requests and file downloads with HttpURLConnection on daemon pool threads. Each
 * callback is posted to the main looper: onStart first, then onSuccess or onFailure.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Replacement for xUtils 2.x HttpUtils (not served by any registry), written from the app's
 * callers. Real HTTP with HttpURLConnection on a background thread; the callback runs on the main
 * thread (onStart, then onSuccess or onFailure).
 * - GET: query-string parameters URL-encoded (UTF-8) on the URL.
 * - POST: query-string parameters stay on the URL; body parameters go as multipart/form-data when
 *   one of them is a File (files as file parts, Strings as form fields), otherwise as
 *   application/x-www-form-urlencoded.
 * - download: GET of the full URL into the target file (parent folders created, overwritten,
 *   never renamed), onSuccess gets that File.
 * A status of 300 or more, or an I/O error, ends in onFailure. There is no cache.
 */
public class HttpUtils {

	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});

	public HttpUtils() {
	}

	/** 不缓存：什么也不做 */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		// The expiry is ignored and no response is ever cached, unlike xUtils, which caches GET
		// responses for this long.
		return this;
	}

	public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		postStart(callBack);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = open(buildUrl(url, params));
					conn.setRequestMethod(method.name());
					if (method == HttpMethod.POST) {
						writeBody(conn, params);
					}
					checkStatus(conn);
					String body = new String(readAll(conn.getInputStream()), CHARSET);
					postSuccess(callBack, body);
				} catch (IOException e) {
					postFailure(callBack, e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	/**
	 * autoResume and autoRename are ignored: the whole file is fetched again and written over the
	 * target, whereas xUtils can resume with a Range request and can rename the file from the
	 * response.
	 */
	public void download(final String url, final String target, boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callBack) {
		postStart(callBack);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				File file = new File(target);
				try {
					conn = open(url);
					checkStatus(conn);
					File parent = file.getAbsoluteFile().getParentFile();
					if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
						throw new IOException("cannot create " + parent);
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						copy(in, out);
					} finally {
						out.close();
						in.close();
					}
					postSuccess(callBack, file);
				} catch (IOException e) {
					file.delete();
					postFailure(callBack, e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	private static void checkStatus(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code >= 300) {
			throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
		}
	}

	/** url 加上 URL 编码（UTF-8）的查询参数 */
	static String buildUrl(String url, RequestParams params) throws UnsupportedEncodingException {
		if (params == null || params.getQueryStringParams().isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		char sep = url.indexOf('?') >= 0 ? '&' : '?';
		for (String[] p : params.getQueryStringParams()) {
			sb.append(sep).append(encodeQuery(p[0])).append('=');
			if (p[1] != null) {
				sb.append(encodeQuery(p[1]));
			}
			sep = '&';
		}
		return sb.toString();
	}

	/** 查询串中空格编码为 %20（不用 +） */
	private static String encodeQuery(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s, CHARSET).replace("+", "%20");
	}

	private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
		List<Object[]> body = params == null ? null : params.getBodyParams();
		byte[] bytes;
		if (body == null || body.isEmpty()) {
			bytes = new byte[0];
		} else if (hasFile(body)) {
			String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			writeMultipart(out, body, boundary);
			bytes = out.toByteArray();
		} else {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			bytes = formEncode(body).getBytes(CHARSET);
		}
		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(bytes.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}

	private static boolean hasFile(List<Object[]> body) {
		for (Object[] p : body) {
			if (p[1] instanceof File) {
				return true;
			}
		}
		return false;
	}

	static String formEncode(List<Object[]> body) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Object[] p : body) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode((String) p[0], CHARSET)).append('=');
			if (p[1] != null) {
				sb.append(URLEncoder.encode((String) p[1], CHARSET));
			}
		}
		return sb.toString();
	}

	/** multipart/form-data：String 为表单字段，File 为文件 */
	static void writeMultipart(OutputStream out, List<Object[]> body, String boundary) throws IOException {
		for (Object[] p : body) {
			String name = (String) p[0];
			out.write(("--" + boundary + "\r\n").getBytes(CHARSET));
			if (p[1] instanceof File) {
				File file = (File) p[1];
				String type = URLConnection.guessContentTypeFromName(file.getName());
				if (type == null) {
					type = "application/octet-stream";
				}
				out.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\""
						+ file.getName() + "\"\r\n").getBytes(CHARSET));
				out.write(("Content-Type: " + type + "\r\n\r\n").getBytes(CHARSET));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
			} else {
				out.write(("Content-Disposition: form-data; name=\"" + name + "\"\r\n").getBytes(CHARSET));
				out.write(("Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n").getBytes(CHARSET));
				if (p[1] != null) {
					out.write(((String) p[1]).getBytes(CHARSET));
				}
			}
			out.write("\r\n".getBytes(CHARSET));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	private static void postStart(final RequestCallBack<?> callBack) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void postSuccess(final RequestCallBack callBack, final Object result) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(new ResponseInfo<Object>(result));
			}
		});
	}

	private static void postFailure(final RequestCallBack<?> callBack, final IOException e) {
		final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(new HttpException(msg, e), msg);
			}
		});
	}
}
