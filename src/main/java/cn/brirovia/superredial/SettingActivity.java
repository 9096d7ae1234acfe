/*
 * Preference screen for the redial delay. Its ListPreference saves the choice in the default
 * shared preferences, and every change is copied as an int into "defaults_time" in
 * "countdown_sitting_preferences", the file the countdown and the call-log observer read. The
 * summary shows that delay, or 3 seconds when none is saved.
 */
package cn.brirovia.superredial;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.mobclick.android.MobclickAgent;

/**
 * 设置Activity界面
 */
public class SettingActivity extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {
	
	ListPreference listpreference = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settingpreference);
		
		SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
		sharedpreferences.registerOnSharedPreferenceChangeListener(this);
		
		PreferenceManager pm = this.getPreferenceManager();
		// The preference is found by the string resource defaults_time, which must match the key
		// in the preference XML.
		listpreference = (ListPreference) pm.findPreference(getResources().getString(R.string.defaults_time));
		listpreference.setSummary(getResources().getString(R.string.defaults)+getSharedPreferences("countdown_sitting_preferences", Activity.MODE_PRIVATE).getInt("defaults_time", 3)+"s");
		
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedpreferences,String key) {
		// The entry text, not the entry value, feeds both the summary and the stored int, so every
		// entry must be a plain integer such as "5" or parseInt throws.
		listpreference.setSummary(getResources().getString(R.string.defaults)+listpreference.getEntry()+"s");
		
		SharedPreferences sp_time = getSharedPreferences("countdown_sitting_preferences", Activity.MODE_PRIVATE);
		Editor edit = sp_time.edit();
		edit.putInt("defaults_time", Integer.parseInt((String)listpreference.getEntry()));
		edit.commit();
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
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}


}
