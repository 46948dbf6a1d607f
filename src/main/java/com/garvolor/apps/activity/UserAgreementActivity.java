/*
 * Shows the user agreement screen from a static layout under the header 用户协议, and reports page
 * start on resume and page end on pause to the analytics agent under one fixed page name.
 */
package com.garvolor.apps.activity;

import android.os.Bundle;

import com.garvolor.apps.BaseActivity;
import com.ct.apps.neighbor.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能说明：用户协议
 */
public class UserAgreementActivity extends BaseActivity {

	private final String mPageName = "UserAgreementActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 协议内容写在布局中
		setContentView(R.layout.activity_user_agreement);
		initHeader("用户协议", false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
