/*
 * Robolectric tests of the ad library against a local HTTP server. The server queues each
 * request's path and body, and the app's listener output is read back from the SuperRedial log
 * tag. The tests check which source the slot shows, the failure reports, the click record and
 * store link, and which installs clear or report the pending click. Asynchronous steps are awaited
 * by polling, because the request runs on a real thread and its reply is posted to the main
 * looper.
 */
package cn.brirovia.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import cn.brirovia.ad.content.CVRAction;
import cn.brirovia.ad.manager.AdManager;
import cn.brirovia.superredial.R;
import cn.brirovia.superredial.SuperRedialActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
	private static final String HOUSE_AD = "{\"sdkCode\":1,\"appId\":\"7\",\"adId\":\"42\","
			+ "\"packageName\":\"com.example.game\",\"text\":\"Play Example Game\"}";
	private Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	/**
	 * Kept as a field so a test can drive the screen's lifecycle after launching it.
	 */
	private ActivityController<SuperRedialActivity> activity;
	/** each request the local ad server gets: its path, a space, its body */
	private BlockingQueue<String> requests = new LinkedBlockingQueue<String>();

	/** A local ad server that answers with the given list; the app reaches it as its HTTP proxy. */
	private void serve(String ads) throws Exception {
		// Port 0 lets the system pick a free port, read back below, so the server never needs a
		// fixed port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().getPath() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] reply = ads.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		// The app's HTTP connections use this port as their proxy from now on; the property stays
		// set in the JVM until another test overwrites it.
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 100 rounds of 50 ms, about 5 s; idling the main looper each round runs the posted
		// showAd, and a timeout ends silently so the assertions that follow report what is
		// missing.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static boolean logged(String message) {
		// Compares whole messages, so the expected text, such as onReceiveAd sdkCode:1, must match
		// exactly.
		return ShadowLog.getLogsForTag("SuperRedial").stream().anyMatch(log -> log.msg.equals(message));
	}

	private MenueAdLayout launchAdSlot() throws InterruptedException {
		activity = Robolectric.buildActivity(SuperRedialActivity.class).setup();
		MenueAdLayout adLayout = (MenueAdLayout) activity.get().findViewById(R.id.adlayout);
		// Stops when a view appears or the final sdkCode 0 failure is logged, the two ways showAd
		// can finish.
		waitFor(() -> adLayout.getChildCount() > 0 || logged("onFailedToReceiveAd sdkCode:0"));
		return adLayout;
	}

	@Test
	public void adSlotSkipsAbsentSdkAndShowsHouseAd() throws Exception {
		// sdkCode 3 gets no bridge, so the slot must report it and move on to the house ad.
		serve("[{\"sdkCode\":3}," + HOUSE_AD + "]");
		MenueAdLayout adLayout = launchAdSlot();
		assertEquals("Play Example Game", ((TextView) adLayout.getChildAt(0)).getText().toString());
		assertTrue(logged("onFailedToReceiveAd sdkCode:3"));
		assertTrue(logged("onReceiveAd sdkCode:1"));
		// The path is checked by prefix because a proxied request carries the full address; the
		// body must carry this app's package name and the en language of the test's locale.
		String request = requests.poll();
		assertTrue(request, request.startsWith("/bbmf/") && request.contains("\"packageName\":\"cn.brirovia.superredial\"")
				&& request.contains("\"language\":\"en\""));

		// Once the screen is destroyed, a tap on the ad must no longer reach the listener.
		activity.pause().stop().destroy();
		adLayout.getChildAt(0).performClick();
		assertFalse(logged("onClickAd sdkCode:1"));
	}

	@Test
	public void adSlotFailsWithoutServerOrUsableSdk() throws Exception {
		// Binding a socket and closing it yields a port with nothing listening, so the request
		// fails and is treated as an empty list.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		assertEquals(0, launchAdSlot().getChildCount());
		assertTrue(logged("onFailedToReceiveAd sdkCode:0"));

		// Clearing the log stops the old sdkCode 0 entry from ending the next wait early.
		ShadowLog.clear();
		serve("[{\"sdkCode\":3}]");
		assertEquals(0, launchAdSlot().getChildCount());
		assertTrue(logged("onFailedToReceiveAd sdkCode:3"));
	}

	@Test
	public void tapRecordsClickAndOpensMarket() throws Exception {
		serve("[" + HOUSE_AD + "]");
		// Taken before launch, so the click time set at the tap must be at least this value.
		long before = System.currentTimeMillis();
		launchAdSlot().getChildAt(0).performClick();

		CVRAction action = AdManager.getCVRAction();
		assertEquals("7", action.getAppId());
		assertEquals("42", action.getAdId());
		assertEquals("com.example.game", action.getPackageName());
		assertTrue(action.getClickTime() >= before);
		assertEquals("market://details?id=com.example.game", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(logged("onClickAd sdkCode:1"));
	}

	/**
	 * Robolectric registers the manifest's receivers with their actions only, so a broadcast with the package's
	 * data never matches: the intent goes to each receiver that the manifest declares for it.
	 */
	private void installed(String packageName) {
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
		for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(added)) {
			receiver.onReceive(app, added);
		}
	}

	@Test
	public void installOfClickedPackageWithin20MinutesIsReported() throws Exception {
		// The activity is never launched here, so the only request the server can get is the
		// install report.
		serve("{}");
		long now = System.currentTimeMillis();
		AdManager.setCVRAction(new CVRAction("7", "42", "com.example.game", now));
		// An install of a different package leaves the pending click in place.
		installed("com.example.other");
		assertNotNull(AdManager.getCVRAction());

		// 20 * 60 * 1000 ms puts this click exactly 20 minutes before now; installing its package
		// drops the record, but the final poll shows no report is sent for it.
		AdManager.setCVRAction(new CVRAction("7", "43", "com.example.game", now - 20 * 60 * 1000));
		installed("com.example.game");
		assertNull(AdManager.getCVRAction());

		AdManager.setCVRAction(new CVRAction("7", "44", "com.example.game", now));
		installed("com.example.game");
		assertNull(AdManager.getCVRAction());
		assertEquals("/bbmf/application_installRecord.action {\"appId\":\"7\",\"adId\":\"44\",\"language\":\"en\"}",
				requests.poll(5, TimeUnit.SECONDS));
		// Waiting another 500 ms shows the click with ad id 43 produced no second request.
		assertNull(requests.poll(500, TimeUnit.MILLISECONDS));
	}
}
