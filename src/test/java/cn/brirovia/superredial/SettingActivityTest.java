/*
 * Checks that choosing a countdown length in SettingActivity stores it as an int in
 * countdown_sitting_preferences and updates the preference summary.
 */
package cn.brirovia.superredial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@SuppressWarnings("deprecation")
	@Test
	public void chosenSecondsAreStoredForCountdownAndShown() {
		SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
		ListPreference seconds = (ListPreference) activity.findPreference("defaults_time");
		assertEquals("Current: 3s", seconds.getSummary());

		// Clicking position 0 of the preference screen opens the defaults_time list as an
		// AlertDialog.
		activity.getPreferenceScreen().onItemClick(null, null, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing the third entry must store 10 and show Current: 10s in place of the initial 3s.
		dialog.getListView().performItemClick(null, 2, 2);
		// the list posts its dismissal on the dialog's window, which Robolectric does not run
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Current: 10s", seconds.getSummary());
		// The default 3 passed to getInt would also match an unsaved value, so only 10 proves the
		// choice was written.
		assertEquals(10, activity.getSharedPreferences("countdown_sitting_preferences", Activity.MODE_PRIVATE)
				.getInt("defaults_time", 3));
	}
}
