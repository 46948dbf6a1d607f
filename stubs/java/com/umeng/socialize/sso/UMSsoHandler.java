package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

/**
 * Stand-in for the Umeng social SDK: a platform handler. addToSocialSDK registers it in the
 * global SocializeConfig; only registered platforms can be shared to or signed in with.
 * Nothing here talks to QQ or WeChat.
 */
public abstract class UMSsoHandler {

	/** 处理的平台 */
	public abstract SHARE_MEDIA getPlatform();

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().register(this);
	}

	/** QQ 分享的默认链接；分享内容自带链接，这里不保存 */
	public void setTargetUrl(String targetUrl) {
	}

	/** 本替身不启动授权界面，SocializeConfig.getSsoHandler 用它找到 handler */
	public int getRequestCode() {
		return 0x5500 + getPlatform().ordinal();
	}

	/** 本替身不启动授权界面，没有结果要处理 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
