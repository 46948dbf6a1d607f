/*
 * Screen that only runs the base activity's setup; it sets no layout of its own.
 */
package com.ct.apps.neighbor.activity;

import android.os.Bundle;

import com.ct.apps.neighbor.BaseActivity;

public class OrderInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
