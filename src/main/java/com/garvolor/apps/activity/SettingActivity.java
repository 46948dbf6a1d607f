/*
 * Shows the settings screen, whose cache row asks for confirmation before emptying the cache
 * folder of its files. onCreate sets the layout and header before ViewUtils.inject, so the click
 * handler is bound to the row of the inflated layout. onResume and onPause send paired page start
 * and end reports to the analytics agent under one page name. deleteFiles walks the cache folder
 * tree recursively, removing files but keeping every directory.
 */
package com.garvolor.apps.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.util.Constants;
import com.garvolor.apps.view.CustomDialog;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 功能说明：设置（清除缓存）
 */
public class SettingActivity extends BaseActivity {

	/**
	 * Page name reported to analytics; start and end must use the same string so the two reports
	 * pair up.
	 */
	private final String mPageName = "SettingActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initHeader("设置", false);
		// Injection must follow setContentView because it finds views by id in the inflated
		// layout; it also wires clearCache to the cache row's click.
		ViewUtils.inject(this);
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

	/**
	 * Nothing is deleted until the positive button is tapped; the negative button only closes the
	 * dialog.
	 */
	@OnClick(R.id.clearcache_layout)
	private void clearCache(View view) {
		new CustomDialog.Builder(this).setTitle("提示")
				.setMessage("确定清除缓存的图片吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 缓存目录下的文件全部删除，目录保留
						deleteFiles(new File(Constants.FILE_CACHE));
						Toast.makeText(mContext, "缓存已清除", Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Deletes the files under dir and its subfolders; the folders themselves stay, since the
	 * screens write their caches into them.
	 */
	private void deleteFiles(File dir) {
		// listFiles returns null when the path does not exist or is not a directory, so a cache
		// folder that was never created ends the walk quietly.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Depth-first: for cache/a/b.jpg the file b.jpg is deleted while cache/a stays.
				deleteFiles(f);
			} else {
				f.delete();
			}
		}
	}
}
