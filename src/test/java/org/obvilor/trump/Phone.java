package org.obvilor.trump;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import talkz.TalkzServer;

/**
 * Plays the phone's part for the tests and the start: the Talkz stand-in that the talkz.server
 * setting points at, the main looper, and the services that the app starts.
 */
final class Phone {
	static TalkzServer talkz;

	static TalkzServer talkz() throws IOException {
		if (talkz == null)
			talkz = new TalkzServer();
		System.setProperty("talkz.server", talkz.base);
		return talkz;
	}

	/** Idles the main looper until condition holds, for at most 10 s. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** Runs GCMIntentService for each intent that the app handed it; returns how many. */
	static int runStartedServices() {
		int count = 0;
		shadowOf(getMainLooper()).idle();
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; count++)
			Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
		return count;
	}
}
