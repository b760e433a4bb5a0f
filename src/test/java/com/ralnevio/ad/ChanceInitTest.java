/*
 * Tests ChanceInit's jar loading. The first test checks three things: init fills the static loader
 * with an AdLoader whose ad class is the SDK's ChanceInit, an app id set afterwards reaches a
 * banner built by AdFactory, and deinit clears the loader. The second test shows that AdLoader
 * picks ad-2.jar over ad-1.jar and a non-jar file in files/chance/jar.
 */
package com.ralnevio.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChanceInitTest {

	/**
	 * A fully set-up activity, built anew for each test instance.
	 */
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void initLoadsTheSdkWhoseAdsCarryTheAppIdSetLater() {
		ChanceInit.init(activity, "http://return.example", "app-1");
		assertSame(com.chancelib.ad.ChanceInit.class, ChanceInit.loader.adClass);
		ChanceInit.setAppId("app-9");
		LinearLayout parent = new LinearLayout(activity);
		AdFactory.getAd(AdEnum.BANNER, activity).show(parent);
		// "app-9" rather than "app-1" in the banner text shows that the later setAppId wins.
		assertTrue(AdDemoActivityTest.text(parent).contains("(app app-9)"));

		ChanceInit.deinit();
		// deinit leaves no loader behind, so a later init starts over.
		assertNull(ChanceInit.loader);
	}

	@Test
	public void takesTheNewestJarAlreadyCopied() throws Exception {
		File dir = new File(activity.getFilesDir(), "chance/jar");
		dir.mkdirs();
		new File(dir, "ad-1.jar").createNewFile();
		new File(dir, "ad-2.jar").createNewFile();
		// A non-jar file in the same folder must not be chosen.
		new File(dir, "libad.so").createNewFile();
		assertEquals("ad-2.jar", new AdLoader(activity).jarFileName);
	}
}
