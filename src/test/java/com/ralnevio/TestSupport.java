package com.ralnevio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Shared by the SDK tests: fresh singletons for each test's application, and waiting for work
 * done on the SDK's own threads.
 */
public class TestSupport {

	/** Clears the SDK's process-wide singletons, so each test builds them on its own application. */
	public static void resetSingletons(String... classNames) throws Exception {
		for (String name : classNames) {
			Field field = Class.forName(name).getDeclaredField("instance");
			field.setAccessible(true);
			if (field.get(null) instanceof AutoCloseable) {
				((AutoCloseable) field.get(null)).close();
			}
			field.set(null, null);
		}
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out waiting for " + what, condition.call());
	}
}
