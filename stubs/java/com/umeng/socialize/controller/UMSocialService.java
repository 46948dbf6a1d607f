package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Umeng social SDK's controller (sharing and QQ/WeChat sign-in are services that
 * can't be had here). Nothing reaches QQ or WeChat:
 * - Sign-in signs in a stand-in account of the chosen platform, if that platform's handler was
 *   registered (addToSocialSDK); otherwise onError. The account's uid is {@link #standInUid}, or
 *   "qq-standin-1" / "wx-standin-1" by default.
 * - openShare shows a plain AlertDialog listing the registered platforms the app set up; choosing
 *   one "shares" that platform's content as it is at that moment: it is recorded in
 *   {@link #lastSharedPlatform} / {@link #lastSharedContent}.
 * Callbacks run on the main thread.
 */
public class UMSocialService {

	/** For tests: the uid of the stand-in account; null for the per-platform default. */
	public static volatile String standInUid = null;
	/** For tests: the platform of the last share chosen in the share panel, or null. */
	public static volatile SHARE_MEDIA lastSharedPlatform = null;
	/** For tests: the content handed to that platform (null if the app set none for it). */
	public static volatile BaseShareContent lastSharedContent = null;

	/** For tests: back to the start (default uid, no share, no platform registered). */
	public static void resetStandIn() {
		standInUid = null;
		lastSharedPlatform = null;
		lastSharedContent = null;
		SocializeConfig.getSocializeConfig().reset();
	}

	private final Map<SHARE_MEDIA, BaseShareContent> shareContents = new EnumMap<SHARE_MEDIA, BaseShareContent>(
			SHARE_MEDIA.class);

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	/** 设置某个平台的分享内容，同一平台后设置的覆盖先设置的 */
	public void setShareMedia(BaseShareContent content) {
		synchronized (shareContents) {
			shareContents.put(content.getTargetPlatform(), content);
		}
	}

	/** 打开分享面板；内容在选择平台时读取 */
	public void openShare(Activity activity, boolean forceLogin) {
		final List<SHARE_MEDIA> platforms = getConfig().getSharePlatforms();
		String[] labels = new String[platforms.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = label(platforms.get(i));
		}
		new AlertDialog.Builder(activity).setTitle("分享到")
				.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SHARE_MEDIA platform = platforms.get(which);
						synchronized (shareContents) {
							lastSharedContent = shareContents.get(platform);
						}
						lastSharedPlatform = platform;
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 授权：已注册的平台回调 onComplete（uid、access_token、expires_in），否则 onError */
	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		final boolean registered = getConfig().isRegistered(platform);
		final String uid = uidOf(platform);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				if (registered) {
					Bundle value = new Bundle();
					value.putString("uid", uid);
					value.putString("access_token", "standin-token-" + uid);
					value.putString("expires_in", "7776000");
					listener.onComplete(value, platform);
				} else {
					listener.onError(new SocializeException(platform + " is not registered (addToSocialSDK)"),
							platform);
				}
			}
		});
	}

	/** 取用户资料：已注册的平台回调 onComplete(200, 资料)，否则 onComplete(500, null) */
	public void getPlatformInfo(Context context, final SHARE_MEDIA platform, final UMDataListener listener) {
		final boolean registered = getConfig().isRegistered(platform);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				if (registered) {
					listener.onComplete(200, infoOf(platform));
				} else {
					listener.onComplete(500, null);
				}
			}
		});
	}

	private static String uidOf(SHARE_MEDIA platform) {
		if (standInUid != null) {
			return standInUid;
		}
		return (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE ? "wx" : "qq")
				+ "-standin-1";
	}

	/** 替身账号的资料：QQ 与微信的键不同 */
	private static Map<String, Object> infoOf(SHARE_MEDIA platform) {
		Map<String, Object> info = new HashMap<String, Object>();
		if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
			info.put("nickname", "微信用户");
			info.put("sex", Integer.valueOf(1));
			info.put("province", "广东");
			info.put("city", "广州");
			info.put("headimgurl", "");
		} else {
			info.put("screen_name", "QQ用户");
			info.put("gender", "男");
			info.put("province", "广东");
			info.put("city", "广州");
			info.put("profile_image_url", "");
		}
		return info;
	}

	private static String label(SHARE_MEDIA platform) {
		switch (platform) {
		case WEIXIN:
			return "微信";
		case WEIXIN_CIRCLE:
			return "微信朋友圈";
		case QQ:
			return "QQ";
		default:
			return "QQ空间";
		}
	}
}
