/*
 * Fills an ad slot. The constructor posts the app's package name and language as JSON on a
 * background thread, and the reply, a JSON array of ad sources, comes back to the main thread
 * through handler. showAd walks the array in order, skips sources that get no bridge, adds the
 * first bridge's view and stops. If none is usable, or the reply is not a valid array, it reports
 * failure with sdkCode 0. Bridge events reach the slot's listener through bridgeListener, which
 * reads adLayoutListener on each event, so a listener set after construction still receives them.
 */
package cn.brirovia.ad;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import cn.brirovia.ad.content.SDKBean;
import cn.brirovia.ad.http.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告位：向广告服务器请求广告来源列表，依次通过桥梁类显示，直到有一个显示成功
 */
public class MenueAdLayout extends FrameLayout {
	private static final String TAG = "MenueAd";
	private static final String SDK_LIST_URL = "http://ads.example/bbmf/application_sdkList.action";
	/**
	 * Bound to the looper of the thread that builds the view, normally the main thread; showAd is
	 * posted here because addView must run on that thread, not on the HTTP thread.
	 */
	private Handler handler = new Handler();
	private Map<String, String> uaParams = new HashMap<String, String>();
	private MenueAdLayoutListener adLayoutListener;
	private MenueAdBridge currentBridge;

	/**
	 * 把桥梁类的事件转给广告位的监听器
	 */
	private MenueAdBridgeListener bridgeListener = new MenueAdBridgeListener() {

		public void onReceiveAd(int sdkCode) {
			if (adLayoutListener != null) {
				adLayoutListener.onReceiveAd(sdkCode);
			}
		}

		public void onFailedToReceiveAd(int sdkCode) {
			if (adLayoutListener != null) {
				adLayoutListener.onFailedToReceiveAd(sdkCode);
			}
		}

		public void onClickAd(int sdkCode) {
			if (adLayoutListener != null) {
				adLayoutListener.onClickAd(sdkCode);
			}
		}
	};

	public MenueAdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		uaParams.put("packageName", context.getPackageName());
		String language = context.getResources().getConfiguration().locale.getLanguage();
		// A locale with an empty language code is sent as en, so the server always gets a
		// language.
		uaParams.put("language", language.length() == 0 ? "en" : language);
		String body = new JSONObject(uaParams).toString();
		new Thread(new HttpHandler(SDK_LIST_URL, body, new HttpHandler.HttpListener() {

			public void onResponse(final String response) {
				handler.post(new Runnable() {

					public void run() {
						showAd(response);
					}
				});
			}

			public void onError(IOException e) {
				Log.w(TAG, "ad request failed: " + e);
				// A failed request is treated as an empty list: showAd then runs with no sources
				// and reports the final failure with sdkCode 0.
				onResponse("[]"); // 没有广告来源
			}
		})).start();
	}

	public void setMenueAdLayoutListener(MenueAdLayoutListener listener) {
		adLayoutListener = listener;
	}

	/*
	 * 依次为每个广告来源创建桥梁类，显示第一个可用的
	 */
	private void showAd(String response) {
		try {
			JSONArray sdkList = new JSONArray(response);
			for (int i = 0; i < sdkList.length(); i++) {
				SDKBean sdkBean = new SDKBean(sdkList.getJSONObject(i));
				MenueAdBridge bridge = MenueAdBridge.getMenueAdBridge(sdkBean);
				// A source without a bridge is reported with its own code and the next one is
				// tried; for a list of sdkCode 3 then the house ad, code 3 fails and the house ad
				// is shown.
				if (bridge == null) {
					bridgeListener.onFailedToReceiveAd(sdkBean.getSdkCode());
					continue;
				}
				bridge.setMenueAdBridgeListener(bridgeListener);
				addView(bridge.getAdView(getContext(), uaParams));
				currentBridge = bridge;
				// Returning skips the final sdkCode 0 report, which runs only when no source was
				// shown.
				return;
			}
		} catch (JSONException e) {
			// A malformed reply or entry stops the loop here and falls through to the sdkCode 0
			// failure, even if earlier sources were already skipped.
			Log.w(TAG, "bad ad list: " + e);
		}
		bridgeListener.onFailedToReceiveAd(0);
	}

	/**
	 * Only the bridge that was shown is destroyed, and nothing happens if the reply has not
	 * arrived yet.
	 */
	public void onDestroy() {
		if (currentBridge != null) {
			currentBridge.destroy();
		}
	}
}
