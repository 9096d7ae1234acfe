/*
 * Main screen: the user types or picks a number and dials it, and each outgoing call brings the
 * screen back with action "redial" to count down and dial again. Start saves the number, starts
 * CallService and calls; CallContentObserver then relaunches this activity, whose RedialCountDown
 * shows the seconds left and, on finishing, sends the broadcast that AutoRedialReceiver turns into
 * the next call. Call states reach callin through CallInUtil, closing the screen on an incoming
 * ring and tracking whether a call is active. End cancels the countdown, stops CallService and
 * finishes, breaking the loop.
 */
package cn.brirovia.superredial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Contacts;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.brirovia.ad.MenueAdLayout;
import cn.brirovia.ad.MenueAdLayoutListener;

import com.mobclick.android.MobclickAgent;

import net.youmi.android.AdManager;

/**
 * 主程序页面类
 * 拨号、倒计时后自动回拨
 */
public class SuperRedialActivity extends Activity implements View.OnClickListener,
		ViewSwitcher.ViewFactory,CallInListen {

	private static final String TAG = "SuperRedial";
	
	/**
	 * Shared with SettingActivity and CallContentObserver through the file name; it holds
	 * "lastnumber" and "defaults_time".
	 */
	SharedPreferences sharedpreferences=null;
	
	
	private Button btn_contacts;
	private Button btn_startRedial;
	private Button btn_endRedial;
	private EditText et_phonenumber;
	RedialCountDown rcd = null;
	private TextSwitcher textswitcher;
	private String phonenumber = null;
	private PowerManager.WakeLock wakelock;
	/**
	 * Set on OFFHOOK and cleared on IDLE via callin; onStart and onStop read it to lock or unlock
	 * the input.
	 */
	private boolean inCall = false;
	
	/**
	 * Request code that matches the contact picker's result in onActivityResult.
	 */
	private final int CONTACTSREQUEST = 521;
	private MenueAdLayout adLayout;
	static {
		AdManager.init("YOUMI_APP_ID", "YOUMI_APP_SECRET", 61, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
				
		sharedpreferences = getSharedPreferences("countdown_sitting_preferences", Activity.MODE_PRIVATE);
		
		findViews();
		// Prefills the number saved by the last Start press.
		et_phonenumber.setText(sharedpreferences.getString("lastnumber", ""));
		
		addClickListeners();
		btn_endRedial.setEnabled(false);
		
		wakelock = getWakeLock();

		// Each new instance replaces the static listener, so call states reach the newest screen.
		CallInUtil.setCallInListen(this);

		// 通话结束后由CallContentObserver启动时为"redial"
		if ("redial".equals(getIntent().getAction())) {		
			// One second is added to the delay: with the default 3, the timer runs 4000 ms,
			// ticking every 1000 ms.
			int time = sharedpreferences.getInt("defaults_time", 3) + 1;
			rcd = new RedialCountDown(time * 1000L, 1000L);
			// A "redial" launch must carry the "phonenumber" extra, as CallContentObserver's
			// launch does.
			phonenumber = getIntent().getExtras().getString(
					"phonenumber");
			et_phonenumber.setText(phonenumber);
			// During the countdown only End stays usable, so the number being redialled cannot be
			// edited.
			setEditTextReadOnly(et_phonenumber);
			btn_startRedial.setEnabled(false);
			btn_contacts.setEnabled(false);
			btn_endRedial.setEnabled(true);
			rcd.start();
		}
		
		adLayout = (MenueAdLayout)findViewById(R.id.adlayout);  
		adLayout.setMenueAdLayoutListener(new MenueAdLayoutListener() {
			 
            @Override
            public void onReceiveAd(int sdkCode) {
                    Log.i(TAG, "onReceiveAd sdkCode:" +sdkCode);    
            }

            @Override
            public void onFailedToReceiveAd(int sdkCode) {
                    Log.i(TAG, "onFailedToReceiveAd sdkCode:" +sdkCode);    
            }

            @Override
            public void onClickAd(int sdkCode) {
                    Log.i(TAG, "onClickAd sdkCode:" +sdkCode);    
            }
		});
	}

	/**
	 * Makes the field read-only with gray text and no cursor or focus; setEditTextWriteAble
	 * reverses each step.
	 */
	public void setEditTextReadOnly(TextView view) {
		int color = getResources().getColor(R.color.gray);
		view.setTextColor(color);
		if (view instanceof EditText) {
			view.setCursorVisible(false);
			view.setFocusable(false);
			view.setFocusableInTouchMode(false);
		}
	}

	/**
	 * 查找控件
	 */
	private void findViews() {
		btn_contacts = (Button) findViewById(R.id.contacts);
		btn_startRedial = (Button) findViewById(R.id.startRedial);
		btn_endRedial = (Button) findViewById(R.id.endRedial);
		et_phonenumber = (EditText) findViewById(R.id.phonenumber);
		textswitcher = (TextSwitcher) findViewById(R.id.textSwitcher);
		textswitcher.setFactory(this);
		Animation in = AnimationUtils.loadAnimation(this,
				android.R.anim.slide_in_left);
		Animation out = AnimationUtils.loadAnimation(this,
				android.R.anim.slide_out_right);
		textswitcher.setInAnimation(in);
		textswitcher.setOutAnimation(out);
	}

	/**
	 * 设置监听器
	 */
	private void addClickListeners() {
		btn_contacts.setOnClickListener(this);
		btn_startRedial.setOnClickListener(this);
		btn_endRedial.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private PowerManager.WakeLock getWakeLock() {
		// The screen-bright lock is acquired in onStart and released in onStop, keeping the
		// countdown visible; the two calls must stay paired, or release would hit a lock that is
		// not held.
		return ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getCanonicalName());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// While a call is active, the input is locked whenever the screen is shown and unlocked
		// again in onStop.
		if (inCall) {
			setEditTextReadOnly(et_phonenumber);
			btn_contacts.setEnabled(false);
			btn_startRedial.setEnabled(false);
		}
		wakelock.acquire();
	}

	@Override
	protected void onStop() {
		if (inCall) {
			setEditTextWriteAble(et_phonenumber);
			btn_contacts.setEnabled(true);
			btn_startRedial.setEnabled(true);
		}
		super.onStop();
		// Clears the countdown digits so stale seconds are not shown on return.
		textswitcher.setText("");
		wakelock.release();
	}

	public void onClick(View btn) {
		if (btn.getId() == R.id.contacts) {
			// Build.VERSION.SDK is the API level as a string, so it is parsed before comparing
			// with ECLAIR; the newer contacts URI is used from that level on.
			if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR) {
				// API level 5 and above
				Intent contactsIntent = new Intent(Intent.ACTION_PICK,
						Uri.parse("content://com.android.contacts/contacts"));
				startActivityForResult(contactsIntent, CONTACTSREQUEST);
			} else {
				// below API level 5
				Intent contactsIntent = new Intent(Intent.ACTION_PICK,
						Uri.parse("content://contacts/people"));
				startActivityForResult(contactsIntent, CONTACTSREQUEST);
			}
		}

		if (btn.getId() == R.id.startRedial) {
			String phonenumber = et_phonenumber.getText().toString();
			//保存最后一次电话号码
			Editor edit = sharedpreferences.edit();
			edit.putString("lastnumber", phonenumber);
			edit.commit();					
			
			if (phonenumber.equals("")) {
				Toast.makeText(this,getResources().getString(R.string.remind1), Toast.LENGTH_SHORT).show();
			} else {
				// 先启动服务，然后实现拨号
				Intent callserviceIntent = new Intent(SuperRedialActivity.this,CallService.class);
	        	startService(callserviceIntent); 
				Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phonenumber));
				startActivity(callIntent);
			}
		}

		if (btn.getId() == R.id.endRedial) {
			// End is enabled only on a "redial" launch, which is the only place rcd is created, so
			// rcd is set here.
			rcd.cancel();
			textswitcher.setText("");
			setEditTextWriteAble(et_phonenumber);
			btn_startRedial.setEnabled(true);
			btn_contacts.setEnabled(true);
			btn_endRedial.setEnabled(false);
			Intent callserviceIntent = new Intent(SuperRedialActivity.this,CallService.class);
	    	// Stopping the service unregisters the observer, so later calls no longer reopen this
	    	// screen.
	    	stopService(callserviceIntent); 		
			finish();
			// Each End or Back press adds one; onDestroy calls the ad manager's onDestroy only
			// when the count is exactly 2.
			real_quit++;
		}
	}

	public void setEditTextWriteAble(TextView view) {
		int color = getResources().getColor(R.color.black);
		view.setTextColor(color);
		if (view instanceof EditText) {
			view.setCursorVisible(true);
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
		}
	}

	/**
	 * Counts down the redial delay: each tick shows the whole seconds left in the TextSwitcher,
	 * and finishing shows 0 and passes the phonenumber field to calling().
	 */
	class RedialCountDown extends CountDownTimer {

		public RedialCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			textswitcher.setText("0");
			SuperRedialActivity.this.calling(phonenumber);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 3999 ms left shows "3".
			textswitcher.setText(String.valueOf(millisUntilFinished / 1000));
		}
	}

	/**
	 * The call is placed by AutoRedialReceiver through a broadcast; finishing here lets the next
	 * outgoing call's log entry launch a fresh instance.
	 */
	private void calling(String phonenumber) {
		Intent br_intent = new Intent("cn.brirovia.superredial.MYBROADCAST");
		br_intent.putExtra("phonenumber", phonenumber);
		sendBroadcast(br_intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CONTACTSREQUEST) {
				// The picked contact's _id keys the phone-number query below.
				Cursor cursor = this.getContentResolver().query(data.getData(),null, null, null,null);
				if (cursor != null && cursor.moveToFirst()) {
					// Get person id .
					String id = cursor.getString(cursor.getColumnIndex("_id"));
					if (id != null) {
						// query phone by contact id .
						Cursor phoneCur;
						// Phone rows come from the newer data/phones URI by contact_id, or from
						// the older Phones table by person on pre-ECLAIR devices.
						if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR) {
							// API level 5 and above
							phoneCur = getContentResolver()
									.query(
											Uri
													.parse("content://com.android.contacts/data/phones"),
											null, "contact_id=" + id, null,
											null);
						} else {
							// below API level 5
							phoneCur = this.getContentResolver().query(
									Contacts.Phones.CONTENT_URI, null,
									"person=" + id, null, null);
						}

						if (phoneCur != null && phoneCur.moveToFirst()) {
							String phoneNum = null;
							// Rows are scanned until one has a non-null number, so a contact with
							// an empty first phone row still yields a later one.
							if (Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR) {
								// below API level 5
								do {
									phoneNum = phoneCur.getString(phoneCur
											.getColumnIndex(Contacts.Phones.NUMBER));
								} while (phoneNum == null
										&& phoneCur.moveToNext());
							} else {
								// API level 5 and above
								do {
									// data1 is the newer provider's column that holds the phone
									// number.
									phoneNum = phoneCur.getString(phoneCur
											.getColumnIndex("data1"));
								} while (phoneNum == null
										&& phoneCur.moveToNext());
							}

							// If no row had a number, the field keeps its current text.
							if (phoneNum != null) {
								et_phonenumber.setText(phoneNum);
							}
							phoneCur.close();
						} else {
							Log.i(TAG, "phone cursor is null");
							if (phoneCur != null) {
								phoneCur.close();
							}
						}
					} else {
						Log.i(TAG, "phone person id is null");
					}
					cursor.close();
				} else {
					Log.i(TAG, "cursor is null");
					if (cursor != null) {
						cursor.close();
					}
				}
			} else {
				et_phonenumber.setText(et_phonenumber.getText().toString());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.super_redial_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		// Opens the delay settings; changes there apply from the next countdown.
		case R.id.set:
			Intent set_intent = new Intent(this, SettingActivity.class);
			startActivity(set_intent);
			break;
		case R.id.more:
			Uri uri = Uri.parse("market://search?q=pub:\"Example Publisher\"");
			Intent more_intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(more_intent);
			break;
		case R.id.feedback:
			feedback();
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	private void feedback() {
		new AlertDialog.Builder(this)
				.setTitle(getText(R.string.feedback))
				.setMessage(getText(R.string.feedback_info))
				.setPositiveButton(getText(R.string.feedback_send),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								feedbackSend();
							}
						})
				.setNegativeButton(getText(R.string.feedback_close),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}

	/**
	 * Builds a mail draft whose body starts with the model, SDK and release joined as
	 * model_sdk_release, followed by the declaration text.
	 */
	private void feedbackSend() {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		Uri uri = Uri.parse("mailto:feedback@mail.example");
		intent.setData(uri);
		intent.putExtra("subject", "Super Redial feedback");
		StringBuffer bodyBuffer = new StringBuffer();
		bodyBuffer.append(Build.MODEL).append("_");
		bodyBuffer.append(Build.VERSION.SDK).append("_");
		bodyBuffer.append(Build.VERSION.RELEASE);
		bodyBuffer.append("\n");
		bodyBuffer.append(this.getText(R.string.feedback_declaration));
		intent.putExtra("body", bodyBuffer.toString());
		startActivity(intent);
	}

	/**
	 * Supplies the TextSwitcher's views, with 96sp text for the countdown digits.
	 */
	public View makeView() {
		TextView textView = new TextView(this);
		textView.setTextSize(96);
		return textView;
	}

	private int real_quit=0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back kills this app's whole process rather than only closing the screen, so a running
		// countdown ends with it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			real_quit++;
			Process.killProcess(Process.myPid());			
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	
	@Override
	public void callin(int state) {
		// An incoming ring closes the screen; onDestroy then cancels any running countdown, so no
		// redial follows.
		if(state==TelephonyManager.CALL_STATE_RINGING){
			finish();
		}
		if(state==TelephonyManager.CALL_STATE_OFFHOOK){
			inCall=true;
		}
		if(state==TelephonyManager.CALL_STATE_IDLE){
			inCall=false;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);    	      
	}

	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);	      
	} 	
	
    @Override
    protected void onDestroy() {                    
            if (adLayout != null) {
                    adLayout.onDestroy();
            }
            // Cancelling rcd stops calling() from firing after the activity is destroyed.
            if (rcd != null) {
                    rcd.cancel();
            }
            if(real_quit==2){
            	 cn.brirovia.ad.manager.AdManager.onDestroy();
            }          
            super.onDestroy();
    }
}
