/*
 * Checks where launch lands: a fresh start reaches WelcomeActivity, while a start after signIn
 * reaches CameraActivity and then fills App.nanas with entries whose first name is non-empty.
 */
package com.selrelix.nanasapp;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import activity.CameraActivity;
import activity.WelcomeActivity;

public class StartTest extends AppTestCase {

	@Test
	public void newUserReachesWelcome() {
		start();
		host.waitFor(WelcomeActivity.class);
	}

	@Test
	public void signedInUserReachesCameraHubWithNanasAround() {
		signIn("dana@example.com", "dana1234");
		start();
		host.waitFor(CameraActivity.class);
		// The check guards against null as well as empty, so the wait also covers the time before
		// App.nanas is first set.
		host.waitFor(() -> App.nanas != null && !App.nanas.isEmpty());
		assertFalse(App.nanas.get(0).getName().isEmpty());
	}
}
