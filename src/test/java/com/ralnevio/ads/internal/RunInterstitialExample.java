package com.ralnevio.ads.internal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.ralnevio.TestSupport;
import com.ralnevio.ads.AdConfig;
import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;
import com.ralnevio.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example of the ad SDK: an interstitial loads from the stand-in ad server and shows over an
 * activity. WebView pages don't load under Robolectric, so the example finishes the ad's page
 * through the view's own WebViewClient, as the host's WebView would.
 */
@RunWith(RobolectricTestRunner.class)
public class RunInterstitialExample {

	@Test
	public void run() throws Exception {
		StubServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		InterstitialAd ad = new InterstitialAd(new AdConfig("interstitial"), activity, "example");
		ad.setAdListener(new AdListener() {
			public void onReceiveAd() { System.out.println("listener: onReceiveAd"); }
			public void onFailedToReceiveAd(PBException e) { System.out.println("listener: failed " + e.getMessage()); }
			public void onPresentScreen() { System.out.println("listener: onPresentScreen"); }
			public void onDismissScreen() { System.out.println("listener: onDismissScreen"); }
		});
		System.out.println("showAd: the first call loads, and shows when the page has finished");
		ad.showAd(activity);
		TestSupport.await("the ad's page", () -> ad.mView != null);
		AdDisplayView view = ad.mView;
		WebView web = (WebView) view.getChildAt(0);
		String page = shadowOf(web).getLastLoadedUrl();
		System.out.println("ad page: " + page);
		shadowOf(web).getWebViewClient().onPageFinished(web, page);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("shown over the activity: " + (view.getParent() == activity.findViewById(android.R.id.content))
				+ ", " + view.getLayoutParams().width + "x" + view.getLayoutParams().height + " px");
		ad.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		ad.destroy();
	}
}
