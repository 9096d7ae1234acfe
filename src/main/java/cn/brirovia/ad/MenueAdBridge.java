/*
 * Base for bridges that map an ad request onto one ad source. The factory picks a subclass by
 * sdkCode. Code 1 and unknown codes build HouseAdBridge directly, and codes 2 to 6 load a named
 * class by reflection through its SDKBean constructor. Subclasses supply the view and the timeout
 * handling. Both stop and destroy set the shared timeOut flag, and destroy also drops the
 * listener.
 */
package cn.brirovia.ad;

import android.content.Context;
import android.view.View;

import cn.brirovia.ad.content.SDKBean;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.Timer;

/**
 * 负责把米氏广告映射为第三方广告SDK的桥梁类（不使用泛型）
 */
abstract class MenueAdBridge {
	Timer timer;
	/**
	 * Set to true by stop and destroy, and nothing here resets it.
	 */
	boolean timeOut = false;
	boolean isDied = false;
	MenueAdBridgeListener adListener;
	SDKBean sdkBean;

	public MenueAdBridge(SDKBean sdkBean) {
		this.sdkBean = sdkBean;
	}

	/**
	 * 工厂方法，根据SDKBean的sdkCode决定返回SDK实例
	 * 
	 * @param sdkBean
	 */
	public static MenueAdBridge getMenueAdBridge(SDKBean sdkBean) {
		MenueAdBridge tmpMenueAdBridge = null;
		int sdkCode = sdkBean.getSdkCode();

		// 加载第三方SDK桥梁类时若抛出VerifyError，则返回HouseAdBridge
		try {
			switch (sdkCode) {
			case 1:
				tmpMenueAdBridge = new HouseAdBridge(sdkBean); // 自家广告
				break;
			case 2:
				// If loading fails, initMenueAdBridge returns null, so codes 2 to 6 can yield null
				// where the default branch never does.
				tmpMenueAdBridge = initMenueAdBridge("cn.brirovia.ad.ApkExchangeBridge", sdkBean);// apkExchange
				break;
			case 3:
				tmpMenueAdBridge = initMenueAdBridge("cn.brirovia.ad.AdmobBridge", sdkBean);// Admob
				break;
			case 4:
				tmpMenueAdBridge = initMenueAdBridge("cn.brirovia.ad.MoPubBridge", sdkBean);// MoPub
				break;
			case 5:
				tmpMenueAdBridge = initMenueAdBridge("cn.brirovia.ad.MobclixBridge", sdkBean);// Mobclix
				break;
			case 6:
				tmpMenueAdBridge = initMenueAdBridge("cn.brirovia.ad.AdmarvelBridge", sdkBean);
				break;
			default:
				tmpMenueAdBridge = new HouseAdBridge(sdkBean);
			}
		} catch (VerifyError ve) {
			ve.printStackTrace();
			tmpMenueAdBridge = new HouseAdBridge(sdkBean);
		}

		return tmpMenueAdBridge;
	}

	/*
	 * 通过反射创建桥梁类实例，失败时返回null
	 */
	private static MenueAdBridge initMenueAdBridge(String adName, SDKBean sdkBean) {
		MenueAdBridge tmpMenueAdBridge = null;
		try {
			Class<?> adClass = Class.forName(adName);
			Constructor<?> adConstructor = adClass.getConstructor(SDKBean.class);
			// The class needs a public constructor taking exactly SDKBean and must extend
			// MenueAdBridge. A failed cast is caught as an Exception too and gives null.
			tmpMenueAdBridge = (MenueAdBridge) adConstructor.newInstance(sdkBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmpMenueAdBridge;
	}

	/**
	 * 获取广告的view
	 * 
	 * @param context
	 * @param uaParams
	 */
	public abstract View getAdView(final Context context, final Map<String, String> uaParams);

	/**
	 * 停止请求，但不取消
	 */
	public void stop() {
		timeOut = true;
	}

	/**
	 * 获取与此Bridge相关的SDKBean
	 */
	public SDKBean getSdkBean() {
		return sdkBean;
	}

	abstract void timeOut();

	/**
	 * 获取当前成功显示的view
	 */
	public abstract View getCurrentView();

	/**
	 * 设置广告事件监听器
	 * 
	 * @param listener
	 */
	protected void setMenueAdBridgeListener(MenueAdBridgeListener listener) {
		adListener = listener;
	}

	void destroy() {
		timeOut = true;
		// Releases the listener reference along with marking the bridge timed out.
		adListener = null;
	}

}
