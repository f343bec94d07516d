/*
 * Pairs each constant with a fixed camel-case string that getValue returns, so callers share one
 * spelling of each key.
 */
package com.alvovan.lib.enums;

public enum SharedPrefKey {

	CLOSE_FACEBOOK_SESSION("closeFacebookSession"),
	DISCONNECT_FROM_GOOGLE_PLUS("disconnectFromGooglePlus"),
	GCM_REGISTRATION_ID("gcmRegistrationId"),
	APP_VERSION("appVersion"),
	IS_PRO("isPro"),
	CACHE_EXISTS("cacheExists");

	String mValue;

	private SharedPrefKey(String value) {
		this.mValue = value;
	}

	public String getValue(){
		return mValue;
	}

}
