/*
 * Robolectric tests of the redial screen: the launcher view, starting a redial, picking a contact,
 * the timed countdown and its broadcast, ending or losing the screen, call states relayed by
 * CallService, the options menu, and the back key's effect on the process and the pending ad
 * click. Settings are shared through countdown_sitting_preferences, where lastnumber fills the
 * number field and defaults_time sets the countdown seconds. Time is moved forward with the main
 * looper's idleFor, so countdowns finish without real waiting.
 */
package cn.brirovia.superredial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextSwitcher;
import android.widget.TextView;

import cn.brirovia.ad.MenueAdLayout;
import cn.brirovia.ad.content.CVRAction;
import cn.brirovia.ad.manager.AdManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SuperRedialActivityTest {
	private Application app = RuntimeEnvironment.getApplication();
	private ShadowApplication shadowApp = shadowOf(app);

	/**
	 * A null intent launches the screen without the redial action, as a plain start would.
	 */
	private ActivityController<SuperRedialActivity> launch(Intent intent) {
		return Robolectric.buildActivity(SuperRedialActivity.class, intent).setup();
	}

	/**
	 * Stores the countdown seconds, then builds the same redial intent CallService sends after an
	 * outgoing call; commit writes synchronously, so the value is in place before the activity
	 * launches.
	 */
	private ActivityController<SuperRedialActivity> redial(int defaultsTime) {
		app.getSharedPreferences("countdown_sitting_preferences", Context.MODE_PRIVATE).edit()
				.putInt("defaults_time", defaultsTime).commit();
		return launch(new Intent(app, SuperRedialActivity.class).setAction("redial").putExtra("phonenumber", "5551234"));
	}

	private static EditText field(Activity activity) {
		return (EditText) activity.findViewById(R.id.phonenumber);
	}

	@Test
	public void launcherShowsMainScreenWithLastNumber() throws Exception {
		app.getSharedPreferences("countdown_sitting_preferences", Context.MODE_PRIVATE).edit()
				.putString("lastnumber", "5551234").commit();
		// The launcher activity is resolved from the manifest rather than named, so the test
		// covers what the app opens first.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<Activity> main = (Class<Activity>) Class.forName(launcher.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(main, launcher).setup().get();

		assertEquals("Super Redial", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		// The number comes from lastnumber, which a start of a redial saves.
		assertEquals("5551234", field(activity).getText().toString());
		assertTrue(activity.findViewById(R.id.contacts).isEnabled());
		assertTrue(activity.findViewById(R.id.startRedial).isEnabled());
		// End starts disabled on a plain launch, while Contacts and Start are enabled.
		assertFalse(activity.findViewById(R.id.endRedial).isEnabled());
		assertTrue(activity.findViewById(R.id.textSwitcher) instanceof TextSwitcher);
		assertTrue(activity.findViewById(R.id.adlayout) instanceof MenueAdLayout);
	}

	@Test
	public void startSavesNumberStartsServiceAndCalls() {
		SuperRedialActivity activity = launch(null).get();
		field(activity).setText("5551234");
		activity.findViewById(R.id.startRedial).performClick();

		assertEquals("5551234", app.getSharedPreferences("countdown_sitting_preferences", Context.MODE_PRIVATE)
				.getString("lastnumber", null));
		assertEquals(CallService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
		Intent call = shadowApp.getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5551234", call.getDataString());

		// An empty number shows the remind1 toast and starts neither the service nor a call.
		field(activity).setText("");
		activity.findViewById(R.id.startRedial).performClick();
		assertEquals(app.getString(R.string.remind1), ShadowToast.getTextOfLatestToast());
		assertNull(shadowApp.getNextStartedService());
		assertNull(shadowApp.getNextStartedActivity());
	}

	@Test
	public void pickedContactFillsNumberAndCancelLeavesIt() {
		// PhoneProvider answers the contact lookups, so picking contact 7 must fill in 5557.
		Robolectric.setupContentProvider(PhoneProvider.class, "com.android.contacts");
		SuperRedialActivity activity = launch(null).get();
		activity.findViewById(R.id.contacts).performClick();
		Intent pick = shadowApp.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("content://com.android.contacts/contacts", pick.getDataString());

		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
		assertEquals("5557", field(activity).getText().toString());

		// A cancelled pick carrying no data keeps the number already in the field.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("5557", field(activity).getText().toString());
	}

	@Test
	public void redialCountsDownThenBroadcastsNumberAndFinishes() {
		// A redial screen shows the number, locks the field, Start and Contacts, and enables End.
		SuperRedialActivity activity = redial(2).get();
		assertEquals("5551234", field(activity).getText().toString());
		assertFalse(field(activity).isFocusable());
		assertFalse(activity.findViewById(R.id.startRedial).isEnabled());
		assertFalse(activity.findViewById(R.id.contacts).isEnabled());
		assertTrue(activity.findViewById(R.id.endRedial).isEnabled());

		// With defaults_time 2, nothing is broadcast after 2 s and the broadcast comes within the
		// third second, so the countdown runs one second longer than the setting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(shadowApp.getBroadcastIntents().isEmpty());
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent broadcast = shadowApp.getBroadcastIntents().get(shadowApp.getBroadcastIntents().size() - 1);
		assertEquals("cn.brirovia.superredial.MYBROADCAST", broadcast.getAction());
		assertEquals("5551234", broadcast.getStringExtra("phonenumber"));
		assertTrue(activity.isFinishing());

		// Idling delivers the broadcast, whose receiver places the call with
		// FLAG_ACTIVITY_NEW_TASK, as Android requires when starting an activity from outside an
		// Activity.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowApp.getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5551234", call.getDataString());
		assertTrue((call.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void countdownEndsWithItsScreen() {
		ActivityController<SuperRedialActivity> controller = redial(2);
		// Recreating the screen must leave exactly one countdown running: three seconds later only
		// one broadcast has been sent.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, shadowApp.getBroadcastIntents().size());

		shadowApp.clearBroadcastIntents();
		controller = redial(2);
		// A ringing call and then the screen's destruction must cancel the countdown, so no
		// broadcast follows.
		controller.get().callin(TelephonyManager.CALL_STATE_RINGING);
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(shadowApp.getBroadcastIntents().isEmpty());
	}

	@Test
	public void autoRedialReceiverIgnoresBroadcastWithoutNumber() {
		// A broadcast without the phonenumber extra must not start a call.
		app.sendBroadcast(new Intent("cn.brirovia.superredial.MYBROADCAST"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowApp.getNextStartedActivity());
	}

	@Test
	public void endStopsCountdownAndServiceAndFinishes() {
		SuperRedialActivity activity = redial(2).get();
		// End clears the countdown text, unlocks the controls, stops CallService and finishes the
		// screen.
		activity.findViewById(R.id.endRedial).performClick();

		TextSwitcher switcher = (TextSwitcher) activity.findViewById(R.id.textSwitcher);
		assertEquals("", ((TextView) switcher.getCurrentView()).getText().toString());
		assertTrue(field(activity).isFocusable());
		assertTrue(activity.findViewById(R.id.startRedial).isEnabled());
		assertTrue(activity.findViewById(R.id.contacts).isEnabled());
		assertFalse(activity.findViewById(R.id.endRedial).isEnabled());
		assertEquals(CallService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// Five seconds is well past a two-second countdown, showing the cancelled timer never
		// fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(shadowApp.getBroadcastIntents().isEmpty());
	}

	@Test
	public void callStateReachesActivityThroughCallService() {
		ActivityController<SuperRedialActivity> controller = launch(null);
		// The state changes below reach the activity through this service's call-state listener
		// and are checked after the screen restarts.
		Robolectric.buildService(CallService.class).create();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// OFFHOOK while the screen is shown locks the field, Start and Contacts once the screen
		// has restarted.
		controller.pause().stop().restart().start();
		assertFalse(field(controller.get()).isFocusable());
		assertFalse(controller.get().findViewById(R.id.startRedial).isEnabled());
		assertFalse(controller.get().findViewById(R.id.contacts).isEnabled());

		controller.pause().stop();
		// IDLE sent while the screen is stopped must still unlock it when it restarts.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		controller.restart().start();
		assertTrue(field(controller.get()).isFocusable());
		assertTrue(controller.get().findViewById(R.id.startRedial).isEnabled());

		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// RINGING finishes the screen at once, without any restart.
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void optionsMenuOpensSettingsMarketAndFeedback() {
		SuperRedialActivity activity = launch(null).get();
		activity.openOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = shadowOf(activity).getOptionsMenu();
		// Three items: settings, the publisher's other apps in the store, and feedback.
		assertEquals(3, menu.size());

		menu.performIdentifierAction(R.id.set, 0);
		assertEquals(SettingActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
		menu.performIdentifierAction(R.id.more, 0);
		assertEquals("market://search?q=pub:\"Example Publisher\"", shadowApp.getNextStartedActivity().getDataString());

		menu.performIdentifierAction(R.id.feedback, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the feedback dialog opens an email whose subject is fixed and whose body ends
		// with the feedback_declaration text.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = shadowApp.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@mail.example", mail.getDataString());
		assertEquals("Super Redial feedback", mail.getStringExtra("subject"));
		assertTrue(mail.getStringExtra("body").endsWith(app.getString(R.string.feedback_declaration)));

		menu.performIdentifierAction(R.id.feedback, 0);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling only dismisses the dialog and starts nothing.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowApp.getNextStartedActivity());
	}

	@Test
	public void backKillsProcessAndOnlyRealQuitClearsAdRecord() {
		AdManager.setCVRAction(new CVRAction("7", "42", "com.example.game", System.currentTimeMillis()));
		ActivityController<SuperRedialActivity> controller = launch(null);
		// Back is consumed: onKeyDown returns true, kills the process and finishes the screen.
		assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		// A back press on a plain launch keeps the pending ad click.
		assertNotNull(AdManager.getCVRAction());

		controller = redial(2);
		controller.get().findViewById(R.id.endRedial).performClick();
		controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		controller.pause().stop().destroy();
		// After End on a redial screen, back followed by destruction must clear the pending ad
		// click.
		assertNull(AdManager.getCVRAction());
	}
}
