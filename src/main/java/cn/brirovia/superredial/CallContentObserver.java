/*
 * Watches the call log and acts on its newest row. An outgoing call reopens SuperRedialActivity
 * with action "redial" and the dialled number, so its countdown can call again; an incoming or
 * missed call stops CallService and ends the cycle. The isCalling flag and a one-shot Timer
 * debounce bursts of notifications: the first one reads the log and sets the flag, and later ones
 * are dropped until the timer clears it.
 */
package cn.brirovia.superredial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 检测通话记录变化
 */
public class CallContentObserver extends ContentObserver {
	private Context ctx;
	private boolean isCalling = false;

	public CallContentObserver(Context context, Handler handler) {
		super(handler);
		this.ctx = context;
	}

	@Override
	public boolean deliverSelfNotifications() {
		return super.deliverSelfNotifications();
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		if (isCalling == false) {
			isCalling=true;
			// 通过Timer来控制，只检测通话记录的变化1次，防止一次拨号历史，而有多次通话记录变化
			SharedPreferences sp_time = ctx.getSharedPreferences(
					"countdown_sitting_preferences", Activity.MODE_PRIVATE);
			// This is the same "defaults_time" delay the activity counts down from; it is 3 when
			// unset, giving a 3000 ms window.
			int defaults_time = sp_time.getInt("defaults_time", 3);
			System.out.println(":::::::" + defaults_time);
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					isCalling = false;
					// Cancelling ends the Timer's background thread after its single task has run.
					timer.cancel();
				}
			};

			timer.schedule(task, defaults_time * 1000);

			// Rows are sorted by date descending, so moveToFirst reaches the latest call.
			Cursor cursor = ctx.getContentResolver().query(
					CallLog.Calls.CONTENT_URI, new String[]{"number", "type", "duration"},
					null, null, "date DESC");

			if (cursor != null) {
				if (cursor.moveToFirst()) {

					int type = cursor.getInt(cursor
							.getColumnIndex(CallLog.Calls.TYPE));

					switch (type) {
					case CallLog.Calls.INCOMING_TYPE:
						Intent incoming_intent = new Intent(ctx,
								CallService.class);
						ctx.stopService(incoming_intent);
						break;
					case CallLog.Calls.OUTGOING_TYPE:
						Intent intent = new Intent(ctx,
								SuperRedialActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction("redial");

						intent.putExtra("phonenumber", cursor.getString(cursor.getColumnIndex("number")));
						ctx.startActivity(intent);
						break;
					case CallLog.Calls.MISSED_TYPE:
						Intent missed_intent = new Intent(ctx,
								CallService.class);
						ctx.stopService(missed_intent);
						break;

					}
				}
				cursor.close();
			}
		}
	}

}
