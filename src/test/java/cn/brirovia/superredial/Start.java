/*
 * Runs the app's launcher screen under Robolectric and prints its state instead of asserting:
 * title, number field, button states, ad slot text and the ad listener's log lines. System
 * properties pick extra steps. A number property types that number and starts a redial, then
 * launches the screen again. tap=true taps the shown ad and fakes the install of its package
 * through the manifest's receivers.
 */
package cn.brirovia.superredial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.brirovia.ad.MenueAdLayout;
import cn.brirovia.ad.manager.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric, its host here, and prints what its main screen shows (see README):
 * mvn -q test -Dtest=Start [-Dad.port=PORT] [-Dnumber=NUMBER] [-Dtap=true]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private Application app = RuntimeEnvironment.getApplication();

	private Activity launch() throws Exception {
		// Uses the manifest's launcher entry, so the run starts whichever activity the app
		// declares as its main screen.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<Activity> main = (Class<Activity>) Class.forName(launcher.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
		MenueAdLayout ad = (MenueAdLayout) activity.findViewById(R.id.adlayout);
		// Waits at most 50 rounds of 100 ms, about 5 s, stopping once the ad slot has a view or
		// the listener has logged anything, such as a failure.
		for (int i = 0; i < 50 && ad.getChildCount() == 0
				&& ShadowLog.getLogsForTag("SuperRedial").isEmpty(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("== " + ((TextView) activity.findViewById(R.id.title)).getText());
		System.out.println("number field: " + ((EditText) activity.findViewById(R.id.phonenumber)).getText());
		for (int id : new int[] {R.id.contacts, R.id.startRedial, R.id.endRedial}) {
			Button button = (Button) activity.findViewById(id);
			System.out.println("button " + button.getText() + (button.isEnabled() ? ": enabled" : ": disabled"));
		}
		// The slot's only child is printed as a TextView, the view the house ad builds.
		System.out.println("ad slot: " + (ad.getChildCount() == 0 ? "(empty)" : ((TextView) ad.getChildAt(0)).getText()));
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("SuperRedial")) {
			System.out.println("ad listener: " + log.msg);
		}
		return activity;
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch();
		String number = System.getProperty("number");
		if (number != null) {
			((EditText) activity.findViewById(R.id.phonenumber)).setText(number);
			activity.findViewById(R.id.startRedial).performClick();
			// Prints the first started service and activity, which a redial start produces: the
			// redial service and the tel: call.
			System.out.println("started " + shadowOf(app).getNextStartedService().getComponent().getShortClassName());
			System.out.println("calls " + shadowOf(app).getNextStartedActivity().getDataString());
			// Clearing the log before relaunching is needed, otherwise the old entries would end
			// launch's wait at once.
			ShadowLog.clear();
			launch();
		}
		// Reads the ad slot of the first screen, not of the relaunched one.
		MenueAdLayout ad = (MenueAdLayout) activity.findViewById(R.id.adlayout);
		// Boolean.getBoolean is true only for the value true; the tap is skipped when no ad was
		// shown.
		if (Boolean.getBoolean("tap") && ad.getChildCount() > 0) {
			ad.getChildAt(0).performClick();
			System.out.println("ad opens " + shadowOf(app).getNextStartedActivity().getDataString());
			// Robolectric registers the manifest's receivers by action only: the intent goes to each of them
			Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED,
					Uri.parse("package:" + AdManager.getCVRAction().getPackageName()));
			for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(added)) {
				receiver.onReceive(app, added);
			}
			System.out.println("installed " + added.getDataString() + ", pending ad record: " + AdManager.getCVRAction());
			// Gives the install report, sent when the click qualifies, a second to reach the ad
			// server before the run ends.
			Thread.sleep(1000);
		}
	}
}
