/*
 * Relays each telephony call-state change to CallInUtil, which hands it to the registered
 * SuperRedialActivity. CallService attaches and detaches this listener, so states arrive only
 * while that service runs.
 */
package cn.brirovia.superredial;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 监听手机状态
 */
class TeleListener extends PhoneStateListener {
	private static final String TAG = "SuperRedial";

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		// Any other state value is ignored.
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:// 空闲状态
			Log.i(TAG, "CALL_STATE_IDLE");			
			CallInUtil.callin(TelephonyManager.CALL_STATE_IDLE);
			break;
		case TelephonyManager.CALL_STATE_RINGING:// 来电状态
			Log.i(TAG, "CALL_STATE_RINGING");			
			CallInUtil.callin(TelephonyManager.CALL_STATE_RINGING);
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK: // 通话状态
			Log.i(TAG, "CALL_STATE_OFFHOOK");
			CallInUtil.callin(TelephonyManager.CALL_STATE_OFFHOOK);			
			break;
		}
	}

}
