/*
 * Builds a text ad from one ad source. getAdView creates a TextView holding the source's text and
 * reports onReceiveAd at once. A tap on that view records the click in AdManager, opens the store
 * page for the source's package and reports onClickAd. The view is kept in adView, so
 * getCurrentView returns what the last getAdView call built, or null before any call.
 */
package cn.brirovia.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cn.brirovia.ad.content.CVRAction;
import cn.brirovia.ad.content.SDKBean;
import cn.brirovia.ad.manager.AdManager;

import java.util.Map;

/**
 * 自家广告：显示服务器下发的广告文字，点击后打开电子市场并记录点击
 */
class HouseAdBridge extends MenueAdBridge {
	private TextView adView;

	public HouseAdBridge(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	public View getAdView(final Context context, final Map<String, String> uaParams) {
		adView = new TextView(context);
		adView.setText(sdkBean.getText());
		adView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The click is stored before the store opens, so the record already exists
				// whenever the install broadcast for that package arrives; a later tap on any ad
				// replaces it.
				AdManager.setCVRAction(new CVRAction(sdkBean.getAppId(), sdkBean.getAdId(),
						sdkBean.getPackageName(), System.currentTimeMillis()));
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + sdkBean.getPackageName()));
				// Lets startActivity work even when the given context is not an Activity, which
				// Android otherwise refuses.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				if (adListener != null) {
					adListener.onClickAd(sdkBean.getSdkCode());
				}
			}
		});
		// The view is built synchronously from the server's text, so success is reported right
		// away rather than after any loading.
		if (adListener != null) {
			adListener.onReceiveAd(sdkBean.getSdkCode());
		}
		return adView;
	}

	@Override
	void timeOut() {
		stop();
	}

	@Override
	public View getCurrentView() {
		return adView;
	}
}
