/*
 * Callback contract for ad slot events, each tagged with the ad source's sdkCode, with 0 sent when
 * the slot could show no source at all.
 */
package cn.brirovia.ad;

/**
 * 广告位事件监听器，sdkCode为广告来源
 */
public interface MenueAdLayoutListener {
	public abstract void onReceiveAd(int sdkCode);

	public abstract void onFailedToReceiveAd(int sdkCode);

	public abstract void onClickAd(int sdkCode);
}
