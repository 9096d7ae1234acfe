/*
 * Keeps the call-state listener and the call-log observer registered for exactly the service's
 * lifetime: onCreate attaches TeleListener to TelephonyManager and CallContentObserver to the call
 * log, and onDestroy detaches both. Starting it before dialling and stopping it on End, an
 * incoming call or a missed call therefore bounds the redial cycle.
 */
package cn.brirovia.superredial;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 监听通话记录的变化
 */
public class CallService extends Service {

	CallContentObserver callContentObserver = new CallContentObserver(this,
			new Handler());

	private TeleListener teleListener = new TeleListener();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		 TelephonyManager tm_redial = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		 tm_redial.listen(teleListener, PhoneStateListener.LISTEN_CALL_STATE); 
		 // With false, changes to descendant URIs of the call log are not reported.
		 this.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, false, callContentObserver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();		
		TelephonyManager tm_enddial = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tm_enddial.listen(teleListener, PhoneStateListener.LISTEN_NONE);
		this.getContentResolver().unregisterContentObserver(callContentObserver);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);		
	}

	
}
