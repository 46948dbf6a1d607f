package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

/**
 * Stand-in for the Umeng social SDK: the sign-in listeners the app implements. UMSocialService
 * calls them on the main thread.
 */
public class SocializeListeners {

	private SocializeListeners() {
	}

	/** doOauthVerify 的回调 */
	public interface UMAuthListener {
		void onStart(SHARE_MEDIA platform);

		void onComplete(Bundle value, SHARE_MEDIA platform);

		void onError(SocializeException e, SHARE_MEDIA platform);

		void onCancel(SHARE_MEDIA platform);
	}

	/** getPlatformInfo 的回调；status 200 表示成功 */
	public interface UMDataListener {
		void onStart();

		void onComplete(int status, Map<String, Object> info);
	}
}
