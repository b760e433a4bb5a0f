package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the Umeng social SDK's configuration (sign-in is not rebuilt here): there is no
 * sign-in handler for any request code.
 */
public class SocializeConfig {
	private static final SocializeConfig CONFIG = new SocializeConfig();

	public static SocializeConfig getSocializeConfig() {
		return CONFIG;
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
