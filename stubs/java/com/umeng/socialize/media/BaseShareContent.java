package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng social SDK: what the app hands to one platform's share (text, link,
 * image). The common base of QQShareContent, QZoneShareContent, WeiXinShareContent and
 * CircleShareContent; the getters are for UMSocialService and for tests. The image is not kept:
 * no platform here shows it.
 */
public abstract class BaseShareContent {

	private String shareContent;
	private String targetUrl;

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareMedia(UMImage shareImage) {
	}

	public String getShareContent() {
		return shareContent;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	/** 这份内容所属的平台 */
	public abstract SHARE_MEDIA getTargetPlatform();
}
