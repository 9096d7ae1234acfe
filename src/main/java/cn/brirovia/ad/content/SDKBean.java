/*
 * Reads one ad source from an element of the server's list with the opt getters, so a missing key
 * gives 0 for sdkCode and an empty string for the others instead of throwing; for example an
 * element holding only sdkCode 3 yields code 3 with empty text and package.
 */
package cn.brirovia.ad.content;

import org.json.JSONObject;

/**
 * 广告服务器返回的广告来源
 */
public class SDKBean {
	private int sdkCode;
	private String appId;
	private String adId;
	private String packageName;
	private String text;

	public SDKBean(JSONObject json) {
		sdkCode = json.optInt("sdkCode");
		appId = json.optString("appId");
		adId = json.optString("adId");
		packageName = json.optString("packageName");
		text = json.optString("text");
	}

	public int getSdkCode() {
		return sdkCode;
	}

	public String getAppId() {
		return appId;
	}

	public String getAdId() {
		return adId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getText() {
		return text;
	}
}
