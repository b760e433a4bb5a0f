package com.ralnevio.ads.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnevio.engine.PreDownloadData;
import com.ralnevio.response.AdResponse;

/**
 * Shows one ad page in a WebView, in an activity (over its content, scaled) or inside a parent
 * view, with a waiting state, an error state and a close button. What the user and the page do
 * goes to the controller's handler: MSG_PAGE_LOADED with the page's url, MSG_CLOSE.
 */
public class AdDisplayView extends FrameLayout {

	public static final int MSG_PAGE_LOADED = 10002;

	public static final int MSG_CLOSE = 10003;

	/** The ad server's list of its ads, shown by a display-list view (mode 6). */
	private static final String LIST_URL = "http://ad.example/list?ori=";

	/** 5 a loaded interstitial, 6 the display list, 7 a pre-downloaded ad, 8 more games. */
	private final int mode;

	private final Handler handler;

	private final WebView webView;

	private final ProgressBar waitingView;

	private final TextView errorView;

	private final Button closeButton;

	private boolean loaded = false;

	private int displayTime = 0;

	/** The device's orientation (Configuration.ORIENTATION_*) when the ad was requested. */
	private int orientation = 0;

	/** The orientation the ad wants: "0" any, "1" portrait, "2" landscape. */
	private String adOrientation = "0";

	private int displayOption = 0;

	private Activity activity;

	private int activityOrientation;

	private final Runnable closeTask = new Runnable() {
		@Override
		public void run() {
			// This view goes at once: the controller's mView may be a newer one by now.
			dismiss();
			handler.sendEmptyMessage(MSG_CLOSE);
		}
	};

	public AdDisplayView(Context context, int mode, Handler handler) {
		super(context);
		this.mode = mode;
		this.handler = handler;
		setBackgroundColor(Color.WHITE);

		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				AdDisplayView.this.handler.obtainMessage(MSG_PAGE_LOADED, url).sendToTarget();
			}
		});
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		waitingView = new ProgressBar(context);
		addView(waitingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));

		errorView = new TextView(context);
		errorView.setText("Could not load the ad");
		errorView.setTextColor(Color.DKGRAY);
		addView(errorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));

		closeButton = new Button(context);
		closeButton.setText("Close");
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeTask.run();
			}
		});
		addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));

		setState(webView);
	}

	/** Shows one of the web page, the waiting view and the error view. */
	private void setState(View shown) {
		webView.setVisibility(shown == webView ? VISIBLE : INVISIBLE);
		waitingView.setVisibility(shown == waitingView ? VISIBLE : GONE);
		errorView.setVisibility(shown == errorView ? VISIBLE : GONE);
	}

	public void loadResponse(AdResponse response) {
		loaded = true;
		webView.loadUrl(response.getUrl());
	}

	/** A pre-downloaded ad: its page as stored with it. */
	public void setPreDownloadAd(PreDownloadData data) {
		loaded = true;
		webView.loadDataWithBaseURL(null, data.getAdData(), "text/html", "utf-8", null);
	}

	/** Hands the page the apps' status, to its onAppStatus(status) script. */
	public void loadAppStatus(String status) {
		webView.loadUrl("javascript:onAppStatus(" + status + ")");
	}

	public void onPageLoaded() {
		setState(webView);
	}

	public void showError() {
		setState(errorView);
	}

	/**
	 * Over the activity's content, centred, at scale times the screen's size. While it shows, the
	 * activity keeps the orientation that the ad wants (or, for "0", the one it was requested in).
	 */
	public void showInActivity(Activity activity, double scale, boolean waiting) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		show((ViewGroup) activity.findViewById(android.R.id.content), new LayoutParams(
				(int) (metrics.widthPixels * scale), (int) (metrics.heightPixels * scale),
				Gravity.CENTER), waiting);
		this.activity = activity;
		activityOrientation = activity.getRequestedOrientation();
		int wanted = "1".equals(adOrientation) ? Configuration.ORIENTATION_PORTRAIT
				: "2".equals(adOrientation) ? Configuration.ORIENTATION_LANDSCAPE : orientation;
		if (wanted == Configuration.ORIENTATION_PORTRAIT) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (wanted == Configuration.ORIENTATION_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	public void showInParent(ViewGroup parent, boolean waiting) {
		show(parent, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT), waiting);
	}

	/**
	 * waiting shows the waiting view until onPageLoaded. A display list loads its page here, and
	 * a display time closes the view that many seconds later.
	 */
	private void show(ViewGroup parent, ViewGroup.LayoutParams params, boolean waiting) {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		parent.addView(this, params);
		if (waiting) {
			setState(waitingView);
		}
		if (mode == 6 && !loaded) {
			loaded = true;
			webView.loadUrl(LIST_URL + displayOption);
		}
		removeCallbacks(closeTask);
		if (displayTime > 0) {
			postDelayed(closeTask, displayTime * 1000L);
		}
	}

	public void dismiss() {
		removeCallbacks(closeTask);
		if (activity != null) {
			activity.setRequestedOrientation(activityOrientation);
			activity = null;
		}
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	public void release() {
		dismiss();
		webView.destroy();
	}

	/** 0 shows the close button, 1 leaves it out (the display time or the host closes the ad). */
	public void setCloseMode(int mode) {
		closeButton.setVisibility(mode == 1 ? GONE : VISIBLE);
	}

	/** Seconds the ad shows before it closes itself; 0 or less keeps it until it is closed. */
	public void setDisplayTime(int time) {
		displayTime = time;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setIntersitialOrientation(String orientation) {
		adOrientation = orientation;
	}

	/** The orientation a display list is laid out for. */
	public void setDisplayOption(int option) {
		displayOption = option;
	}
}
