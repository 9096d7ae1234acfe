/*
 * Robolectric tests of CallService. On create it must register a call-state listener and a call
 * log observer and drop both on destroy; it must open the redial screen once for an outgoing call
 * and stop itself after an incoming or missed call. Call log changes are faked by placing one row
 * in PhoneProvider and notifying the call log URI, then idling the main looper so the observer
 * runs.
 */
package cn.brirovia.superredial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {
	private Application app = RuntimeEnvironment.getApplication();
	private ShadowApplication shadowApp = shadowOf(app);

	private void callLogChanges(String number, int type) {
		// Static, so the provider instance Robolectric creates reads the row that the test puts
		// here.
		PhoneProvider.newestCall = new Object[] {number, type, 30};
		app.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listensToCallStateAndCallLogUntilDestroyed() {
		List<Integer> states = new ArrayList<Integer>();
		CallInUtil.setCallInListen(states::add);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		ServiceController<CallService> service = Robolectric.buildService(CallService.class).create();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(CallLog.Calls.CONTENT_URI).size());

		service.destroy();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// The one IDLE before OFFHOOK shows the listener was called when it was registered, and
		// the missing IDLE at the end shows destroy unregistered it.
		assertEquals(List.of(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.CALL_STATE_OFFHOOK), states);
		// Destroy must also remove the call log observer, so later call log changes reach no one.
		assertTrue(shadowOf(app.getContentResolver()).getContentObservers(CallLog.Calls.CONTENT_URI).isEmpty());
	}

	@Test
	public void outgoingCallOpensRedialOnceForDefaultsTime() {
		// Registers PhoneProvider under the call log's authority so the service's query returns
		// newestCall.
		Robolectric.setupContentProvider(PhoneProvider.class, "call_log");
		Robolectric.buildService(CallService.class).create();
		callLogChanges("5551234", CallLog.Calls.OUTGOING_TYPE);
		Intent redial = shadowApp.getNextStartedActivity();
		assertEquals(SuperRedialActivity.class.getName(), redial.getComponent().getClassName());
		assertEquals("redial", redial.getAction());
		assertEquals("5551234", redial.getStringExtra("phonenumber"));

		callLogChanges("5551234", CallLog.Calls.OUTGOING_TYPE);
		// The same call seen a second time must not open another redial screen.
		assertNull(shadowApp.getNextStartedActivity());
	}

	@Test
	public void incomingOrMissedCallStopsCallService() {
		Robolectric.setupContentProvider(PhoneProvider.class, "call_log");
		Robolectric.buildService(CallService.class).create();
		callLogChanges("5559876", CallLog.Calls.INCOMING_TYPE);
		assertEquals(CallService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());

		// The first service stopped itself, so a fresh one is created for the missed call.
		Robolectric.buildService(CallService.class).create();
		callLogChanges("5559876", CallLog.Calls.MISSED_TYPE);
		assertEquals(CallService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
		// Neither an incoming nor a missed call opens the redial screen.
		assertNull(shadowApp.getNextStartedActivity());
	}
}
