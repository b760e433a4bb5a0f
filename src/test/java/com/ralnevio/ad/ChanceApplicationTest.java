/*
 * Checks that starting the application registers a DownloadReceiver with the shadow application.
 * The class setup clears four singletons before ChanceApplication is created, and the test stops
 * the download and report managers that the start-up left running.
 */
package com.ralnevio.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ralnevio.TestSupport;
import com.ralnevio.engine.DownloadManager;
import com.ralnevio.engine.DownloadReceiver;
import com.ralnevio.report.ReportManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = ChanceApplication.class)
public class ChanceApplicationTest {

	/** Runs before the application is made, so it starts the SDK's services afresh. */
	@BeforeClass
	public static void freshServices() throws Exception {
		TestSupport.resetSingletons("com.ralnevio.ad.AdsManager", "com.ralnevio.engine.DownloadManager",
				"com.ralnevio.v4.net.ConnectivityMonitor", "com.ralnevio.v4.db.DbHelper");
	}

	@Test
	public void startsAdsManagerWithTheDownloadManagerInitialized() {
		boolean downloads = false;
		// Scans every receiver the shadow application holds. The flag is OR-ed, so one
		// DownloadReceiver anywhere in the list is enough.
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			downloads |= wrapper.getBroadcastReceiver() instanceof DownloadReceiver;
		}
		assertTrue(downloads);
		// Stops both managers here, since the application start created them outside any test's
		// setUp.
		DownloadManager.getInstance(RuntimeEnvironment.getApplication(), null).uninitialize();
		ReportManager.getInstance(RuntimeEnvironment.getApplication()).shutdown();
	}
}
