package com.selrelix.nanasapp;

import android.app.Activity;

import org.junit.Test;

/**
 * The app's start on this machine (not a test; surefire runs it only when named):
 * `mvn test -Dtest=Start` starts the stand-in server on 127.0.0.1, then the manifest's launcher
 * activity in Robolectric with App created by the host, and prints each screen it reaches.
 */
public class Start extends AppTestCase {

	@Test
	public void run() throws Exception {
		start();
		Activity shown = null;
		long end = System.currentTimeMillis() + Long.getLong("start.seconds", 20) * 1000;
		while (System.currentTimeMillis() < end) {
			host.settle();
			if (host.front() != shown) {
				shown = host.front();
				System.out.println("screen: " + (shown == null ? "none" : shown.getClass().getName()));
			}
			Thread.sleep(50);
		}
	}
}
