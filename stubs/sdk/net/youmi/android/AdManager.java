/*
 * Stand-in for the third-party ad SDK's AdManager, which no package registry serves: it only keeps the
 * call the app makes so that the app compiles and runs; it shows and fetches no ads.
 */
package net.youmi.android;

public class AdManager {

	public static void init(String appId, String appSecret, int requestInterval, boolean testMode) {
	}
}
