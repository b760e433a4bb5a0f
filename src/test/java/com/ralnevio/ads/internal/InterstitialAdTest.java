/*
 * Drives InterstitialAd against the StubServer. Each test builds an ad for the "interstitial"
 * placement whose listener appends event names and error codes to heard, so tests can compare the
 * order of callbacks. Pages never load in a Robolectric WebView, so finishPage waits for a new
 * AdDisplayView, checks its URL, calls the WebViewClient's onPageFinished by hand and idles the
 * main looper. The tests cover show then reload, offline showing, a destroyed ad and the request
 * task's error path.
 */
package com.ralnevio.ads.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import com.ralnevio.TestSupport;
import com.ralnevio.ads.AdConfig;
import com.ralnevio.ads.AdRequest;
import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;
import com.ralnevio.listener.AdRequestCallback;
import com.ralnevio.report.ReportManager;
import com.ralnevio.response.AdResponse;
import com.ralnevio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final List<String> heard = new ArrayList<String>();
	InterstitialAd ad;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// Resets the HTTP, connectivity, database and download singletons so each test gets them
		// afresh.
		TestSupport.resetSingletons("com.ralnevio.v4.http.HttpRequester", "com.ralnevio.v4.net.ConnectivityMonitor",
				"com.ralnevio.v4.db.DbHelper", "com.ralnevio.engine.DownloadManager");
		ad = new InterstitialAd(new AdConfig("interstitial"), activity, "pub-1");
		ad.setAdListener(new AdListener() {
			public void onReceiveAd() { heard.add("receive"); }
			public void onFailedToReceiveAd(PBException e) { heard.add("failed " + e.getErrorCode()); }
			public void onPresentScreen() { heard.add("present"); }
			public void onDismissScreen() { heard.add("dismiss"); }
		});
	}

	@After
	public void tearDown() {
		ReportManager.getInstance(activity).shutdown();
	}

	/** Waits for the ad's page to load in a new view, then finishes it as the WebView would. */
	private AdDisplayView finishPage(AdDisplayView before) throws Exception {
		// Comparing with before makes the wait pass only once a reload has replaced the earlier
		// view. Passing null waits for the first view.
		TestSupport.await("the ad's page", () -> ad.mView != before && ad.mView != null);
		WebView web = (WebView) ad.mView.getChildAt(0);
		assertEquals("http://ad.example/page?pid=interstitial&adtype=2", shadowOf(web).getLastLoadedUrl());
		// Captured before the finish, so the caller gets the view whose page was finished even if
		// ad.mView changes afterwards.
		AdDisplayView view = ad.mView;
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		// Idling runs the callbacks the finish posted to the main looper, such as the listener's
		// receive and present.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	/**
	 * fail() runs only when showAd returns without throwing. Any other error code fails the
	 * assertEquals.
	 */
	private void expect(int code) {
		try {
			ad.showAd(activity);
			fail();
		} catch (PBException e) {
			assertEquals(code, e.getErrorCode());
		}
	}

	@Test
	public void theFirstShowLoadsFromTheStandInAndShowsOnceThePageFinished() throws Exception {
		ad.showAd(activity);
		AdDisplayView shown = finishPage(null);
		// The ad's view goes straight into the activity's content frame.
		assertSame(activity.findViewById(android.R.id.content), shown.getParent());
		// The first showAd started the load and waited, so the page finish both delivers the ad
		// and presents it.
		assertEquals(Arrays.asList("receive", "present"), heard);

		// showing starts the next load: not ready while it runs
		expect(2006);
		// Passing the shown view makes finishPage wait for the reload's new view rather than
		// return the old one.
		finishPage(shown);
		// The reload has finished, so this show succeeds and needs only a looper idle to fire
		// present.
		ad.showAd(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("receive", "present", "receive", "present"), heard);
	}

	@Test
	public void withoutNetworkItShowsNothingAndTheNextShowHearsTheFailedReload() throws Exception {
		// loadAd loads without showing, so the later showAd finds a ready ad.
		ad.loadAd(new AdRequest());
		finishPage(null);
		// A null active network makes the ad see no connection.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		ad.showAd(activity);
		// Offline, the show neither attaches the view nor leaves the ad ready.
		assertFalse(ad.isReady());
		assertNull(ad.mView.getParent());

		ad.showAd(activity);
		// Two offline shows leave mNoNetWorkTimes at 1. The failed reload reaches the listener
		// later, hence the await.
		assertEquals(1, ad.mNoNetWorkTimes);
		TestSupport.await("the failed reload", () -> heard.contains("failed 2000"));
		// Present is never heard, not even for the ad that loaded before the network went away.
		assertFalse(heard.contains("present"));
	}

	@Test
	public void aDestroyedAdHearsNothingLoaded() throws Exception {
		ad.loadAd(new AdRequest());
		finishPage(null);
		// After destroy, showAd does not throw. It reports 2005 through the listener once the
		// looper idles.
		ad.destroy();
		ad.showAd(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("receive", "failed 2005"), heard);
	}

	@Test
	public void theRequestTaskHandsTheServersErrorCodeToItsCallback() {
		final List<Object> got = new ArrayList<Object>();
		AdRequest request = new AdRequest();
		request.setPlacementID("unknown");
		// The config has a null placement, while the request names "unknown". The callback is
		// expected to get 1002.
		ad = new InterstitialAd(new AdConfig(null), activity, "pub-1");
		// Refresh is set so the test can check that the error path clears mIsRefreshing.
		ad.setRefresh(true);
		new AdRequestTask(activity, request, ad, new AdRequestCallback() {
			public void onResponse(AdResponse response) { got.add(response); }
			public void onError(PBException e) { got.add(e.getErrorCode()); }
		}).run();
		assertEquals(Arrays.<Object>asList(1002), got);
		assertFalse(ad.mIsRefreshing);
	}
}
