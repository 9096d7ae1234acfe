/*
 * Reports an install of the advertised app to the ad server. On a package-added broadcast, the
 * pending action from AdManager is cleared if its click is twenty or more minutes old. Otherwise,
 * if the installed package matches the action's package, appId, adId and language are posted on a
 * new thread and the action is cleared.
 */
package cn.brirovia.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.brirovia.ad.content.CVRAction;
import cn.brirovia.ad.http.HttpHandler;
import cn.brirovia.ad.manager.AdManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CVRReceiver extends BroadcastReceiver {
	/**
	 * 20 * 1000 * 60 milliseconds is 1,200,000, which is twenty minutes.
	 */
	private static final long FAILED_CLICK_TIME = 20 * 1000 * 60;
	private final String TAG = "MenueAd";
	@Override
	public void onReceive(Context context, Intent intent) {
		CVRAction action = AdManager.getCVRAction();
		if(action!=null && intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
			long clickTime = action.getClickTime();
			long currentTime = System.currentTimeMillis();
			if(currentTime - clickTime >= FAILED_CLICK_TIME){
				AdManager.destoryCVR();
				return;
			}else{
				String installPackageName = intent.getDataString();
				if(installPackageName.startsWith("package:")){
					// Data strings look like package:com.foo.bar, so the scheme is cut off to
					// leave com.foo.bar for the comparison below.
					installPackageName = installPackageName.substring("package:".length(), installPackageName.length());
				}
				String packageName = action.getPackageName();
				if(installPackageName.equals(packageName)){  //判断下载应用包是否匹配
					String language = context.getResources().getConfiguration().locale.getLanguage();// 语言
					if(language == null || language.length() == 0){
						language = "en";
					}
					JSONObject body = new JSONObject();
					try {
						body.put("appId", action.getAppId());
						body.put("adId", action.getAdId());
						body.put("language", language);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					final String url = "http://ads.example/bbmf/application_installRecord.action";
					HttpHandler handler = new HttpHandler(url, body.toString(), null); //请求打点安装
					// The request runs on its own thread so onReceive does not wait on the
					// network.
					new Thread(handler).start();
					AdManager.destoryCVR();
				}
			}
		}
	}

}
