/*
 * Tests MoreGameAd against the StubServer and FileServer. loaded() builds an ad whose listener
 * records events in heard, calls loadAd, and waits until mbButton_MoreGameType is set. Tests then
 * finish the WebView page by hand, show the ad in a FrameLayout or full screen, and count the
 * MoreGameReceivers the application holds: one while shown, none after dismiss. Other tests check
 * the scale range of showMoreGameWithScale and that the market placement downloads the served apk
 * and lists its package in the extra JSON.
 */
package com.ralnevio.ads.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ralnevio.TestSupport;
import com.ralnevio.ads.AdActivity;
import com.ralnevio.ads.AdConfig;
import com.ralnevio.ads.AdRequest;
import com.ralnevio.engine.DownloadManager;
import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;
import com.ralnevio.report.ReportManager;
import com.ralnevio.response.AdResponse;
import com.ralnevio.stub.FileServer;
import com.ralnevio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoreGameAdTest {

	/**
	 * The page the moregame response makes the view load. Tests compare each WebView's last loaded
	 * URL with it.
	 */
	static final String PAGE = "http://ad.example/page?pid=moregame&adtype=3";
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * A parent with no children, so a child count of one shows that exactly one view was added.
	 */
	final FrameLayout parent = new FrameLayout(activity);
	final List<String> heard = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		TestSupport.resetSingletons("com.ralnevio.v4.http.HttpRequester", "com.ralnevio.v4.net.ConnectivityMonitor",
				"com.ralnevio.v4.db.DbHelper", "com.ralnevio.engine.DownloadManager");
	}

	@After
	public void tearDown() {
		ReportManager.getInstance(activity).shutdown();
	}

	private MoreGameAd loaded(String placement) throws Exception {
		final MoreGameAd ad = new MoreGameAd(new AdConfig(placement), activity, "pub-1");
		ad.setAdListener(new AdListener() {
			public void onReceiveAd() { heard.add("receive"); }
			public void onFailedToReceiveAd(PBException e) { heard.add("failed " + e.getErrorCode()); }
			public void onPresentScreen() { heard.add("present"); }
			public void onDismissScreen() { heard.add("dismiss"); }
		});
		ad.loadAd(new AdRequest());
		// The field is read as the sign that the response has been handled.
		TestSupport.await("the ad", () -> ad.mbButton_MoreGameType != null);
		return ad;
	}

	private static WebView web(ViewGroup view) {
		return (WebView) view.getChildAt(0);
	}

	/**
	 * Counts only MoreGameReceiver registrations on the application, so tests can tell whether
	 * showing registered one and dismiss removed it.
	 */
	private int receivers() {
		int count = 0;
		for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(activity.getApplication())
				.getRegisteredReceivers()) {
			count += wrapper.getBroadcastReceiver() instanceof MoreGameReceiver ? 1 : 0;
		}
		return count;
	}

	@Test
	public void showsInTheViewOnceThePageFinishedAndHearsDownloadsWhileShown() throws Exception {
		MoreGameAd ad = loaded("moregame");
		WebView web = web(ad.mView);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		// The page finishes before showInView, so the ad is ready and shows at once.
		shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
		shadowOf(Looper.getMainLooper()).idle();
		ad.showInView(parent, "moregame");
		assertSame(parent, ad.mView.getParent());
		// After showing, status reaches the page as a javascript:onAppStatus URL that arrives
		// later, hence the wait.
		TestSupport.await("the apps' status", () -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:onAppStatus({"));
		assertTrue(heard.contains("present"));

		// Blanking the URL first lets the next wait tell a fresh javascript: load from the earlier
		// one.
		web.loadUrl("about:blank");
		// The start_download broadcast must make the shown ad push status again, which shows its
		// receiver is live.
		activity.sendBroadcast(new Intent("com.ralnevio.action.start_download"));
		TestSupport.await("the status again", () -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
		// Exactly one receiver is registered while the ad is shown.
		assertEquals(1, receivers());
		ad.dismiss();
		assertEquals(0, receivers());
	}

	@Test
	public void aShowWhileTheFirstLoadRunsWaitsInOneViewAndShowsWhenItsPageFinished() throws Exception {
		final MoreGameAd ad = new MoreGameAd(new AdConfig("moregame"), activity, "pub-1");
		ad.loadAd(new AdRequest());
		// showInView comes before the load completes, so the ad must hold the show until the page
		// finishes.
		ad.showInView(parent, "moregame");
		TestSupport.await("the ad", () -> ad.mbButton_MoreGameType != null);
		WebView web = web(ad.mView);
		shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
		shadowOf(Looper.getMainLooper()).idle();
		// A single child shows that the waiting show added the view only once.
		assertEquals(1, parent.getChildCount());
		assertSame(parent, ad.mView.getParent());
		// The show that waited through the load still registers its receiver, and only one.
		assertEquals(1, receivers());
	}

	@Test
	public void showFullScreenStartsAdActivityWithTheResponse() throws Exception {
		MoreGameAd ad = loaded("moregame");
		ad.showFullScreen(activity, "moregame");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
		// The response travels to AdActivity as a Serializable extra named "response".
		assertEquals(PAGE, ((AdResponse) intent.getSerializableExtra("response")).getUrl());

		AdActivity shown = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
		// The first child of the content frame is the ad's root, whose child 0 is the WebView.
		ViewGroup view = (ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(PAGE, shadowOf(web(view)).getLastLoadedUrl());
		// Clicking the root's fourth child finishes the activity.
		view.getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown.isFinishing());
	}

	@Test
	public void aScaleOutside05To10Throws2007() throws Exception {
		MoreGameAd ad = new MoreGameAd(new AdConfig("moregame"), activity, "pub-1");
		// 0.49 and 1.01 sit just outside the range. The calls with 0.5 and 1.0 below show that
		// both ends are accepted.
		for (double scale : new double[] { 0.49, 1.01 }) {
			try {
				ad.showMoreGameWithScale(activity, scale, "moregame");
				fail();
			} catch (PBException e) {
				assertEquals(2007, e.getErrorCode());
			}
		}
		ad.showMoreGameWithScale(activity, 0.5, "moregame");
		ad.showMoreGameWithScale(activity, 1.0, "moregame");
	}

	@Test
	public void typeZeroDownloadsTheMarketWhichTheExtraJsonListsAsDownloaded() throws Exception {
		// Gives the download manager a mounted external store with registered stats to check.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		// the build's own resources.ap_ is a package (com.ralnevio.richread) with a binary manifest
		FileServer.put("/market.apk", Files.readAllBytes(Paths.get("target/resources.ap_")));
		// The manager is initialized and told of the connection before the ad loads, so the
		// download can run once showing starts it.
		DownloadManager.getInstance(activity.getApplicationContext(), null).initialize();
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		MoreGameAd ad = loaded("market");

		ad.showInView(parent, "market");
		// the app itself is installed, so only the client's list of downloads names it
		TestSupport.await("the downloaded market", () -> {
			// startAppQuery is rerun on each poll, so buildExtraJson reflects downloads finished
			// since the last check.
			ad.startAppQuery();
			return "com.ralnevio.richread".equals(ad.buildExtraJson().optString("download"));
		});
		// For this placement the parent stays empty.
		assertEquals(0, parent.getChildCount());
		DownloadManager.getInstance(activity, null).uninitialize();
	}
}
