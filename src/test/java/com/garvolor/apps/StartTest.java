package com.garvolor.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ct.apps.neighbor.R;

import org.junit.Test;

public class StartTest extends AppTestCase {

	@Test
	public void freshInstallGoesFromSplashThroughGuideToLogin() {
		LoginActivity login = toLogin();
		assertEquals("登录", text(login, R.id.title_text));
		assertTrue(login.findViewById(R.id.login_btn).isShown());
	}
}
