/*
 * Holds one ad click, never changed after construction: the ad source's app and ad ids, the
 * package whose store page the tap opened, and the System.currentTimeMillis() value at the tap,
 * against which a later install is timed.
 */
package cn.brirovia.ad.content;

/**
 * 点击广告后等待安装的记录
 */
public class CVRAction {
	private String appId;
	private String adId;
	private String packageName;
	private long clickTime;

	public CVRAction(String appId, String adId, String packageName, long clickTime) {
		this.appId = appId;
		this.adId = adId;
		this.packageName = packageName;
		this.clickTime = clickTime;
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

	public long getClickTime() {
		return clickTime;
	}
}
