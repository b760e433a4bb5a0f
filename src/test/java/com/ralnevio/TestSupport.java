package com.ralnevio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.ralnevio.richread.RichReader;
import com.ralnevio.richread.api.BaseApi;
import com.ralnevio.richread.api.UserApi;
import com.ralnevio.richread.data.Result;
import com.ralnevio.richread.data.UserData;
import com.ralnevio.richread.utils.SerializableDiskCache;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Shared by the tests: fresh singletons for each test's application, waiting for work done on
 * other threads, and the reader's sign-in.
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

	/** Signs a new reader in and caches it under "user", as the home page does. */
	public static UserData signIn() throws Exception {
		final UserData[] user = new UserData[1];
		new UserApi().uploadDeviceInfo("test", new BaseApi.ResponseListener<UserData>() {
			@Override
			public void onResponse(Result<UserData> resp) {
				user[0] = resp.data;
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		await("the sign-in", () -> user[0] != null);
		SerializableDiskCache.saveObject(user[0], "user", RichReader.S_CTX);
		return user[0];
	}
}
