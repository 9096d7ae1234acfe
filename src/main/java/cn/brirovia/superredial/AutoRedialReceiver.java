/*
 * Turns the app's redial broadcast into a phone call to the number in its "phonenumber" extra,
 * closing the loop that SuperRedialActivity's countdown starts.
 */
package cn.brirovia.superredial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * 接收广播，重新拨号
 */
public class AutoRedialReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if("cn.brirovia.superredial.MYBROADCAST".equals(intent.getAction())){
			Bundle bundle = intent.getExtras();
			if(bundle!=null){
				String phoneNumber = bundle.getString("phonenumber");
				
				Intent rd_intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phoneNumber));
				// NEW_TASK is needed because a receiver's Context is not an Activity.
				rd_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
				context.startActivity(rd_intent);				
			}			
		}
	}
}
