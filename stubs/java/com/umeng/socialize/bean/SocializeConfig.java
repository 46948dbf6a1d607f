package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Umeng social SDK: the one global config, holding the registered platform
 * handlers and the platforms the share panel offers.
 */
public class SocializeConfig {

	private static final SocializeConfig INSTANCE = new SocializeConfig();

	private final Map<SHARE_MEDIA, UMSsoHandler> handlers = new EnumMap<SHARE_MEDIA, UMSsoHandler>(SHARE_MEDIA.class);
	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();

	private SocializeConfig() {
	}

	public static SocializeConfig getSocializeConfig() {
		return INSTANCE;
	}

	/** 分享面板中的平台及顺序 */
	public synchronized void setPlatforms(SHARE_MEDIA... medias) {
		platforms.clear();
		platforms.addAll(Arrays.asList(medias));
	}

	/** requestCode 对应的 handler，没有时返回 null */
	public synchronized UMSsoHandler getSsoHandler(int requestCode) {
		for (UMSsoHandler handler : handlers.values()) {
			if (handler.getRequestCode() == requestCode) {
				return handler;
			}
		}
		return null;
	}

	/** 本替身不保存监听器，什么也不做 */
	public void cleanListeners() {
	}

	/** For UMSsoHandler.addToSocialSDK: a later handler of the same platform replaces the earlier one. */
	public synchronized void register(UMSsoHandler handler) {
		handlers.put(handler.getPlatform(), handler);
	}

	/** For UMSocialService. */
	public synchronized boolean isRegistered(SHARE_MEDIA platform) {
		return handlers.containsKey(platform);
	}

	/**
	 * For UMSocialService: the share panel's platforms, those of setPlatforms (in that order)
	 * that are registered, or every registered one when setPlatforms was never called.
	 */
	public synchronized List<SHARE_MEDIA> getSharePlatforms() {
		List<SHARE_MEDIA> list = new ArrayList<SHARE_MEDIA>();
		for (SHARE_MEDIA platform : platforms.isEmpty() ? handlers.keySet() : platforms) {
			if (handlers.containsKey(platform)) {
				list.add(platform);
			}
		}
		return list;
	}

	/** For UMSocialService.resetStandIn: forget every registration and platform list. */
	public synchronized void reset() {
		handlers.clear();
		platforms.clear();
	}
}
