/*
 * Stand-in for the Chance ad SDK's entry class, which com.ralnevio.ad.AdLoader loads by name from
 * the SDK jar (here it is found on the app's own class path). No ad server is reached: getAd gives
 * a plain ad for "Banner" and "Interstitial" that shows a placeholder naming its kind, placement
 * and app id (a banner in its container, an interstitial in a dialog), and tells its listener when
 * it is shown and closed.
 */
package com.chancelib.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

public class ChanceInit {

	static final int SHOWN = 1;
	static final int CLOSED = 2;

	static String appId;

	public static void init(Activity activity, String returnCodeUrl, String chanceId, String baseVersion) {
		appId = chanceId;
	}

	public static void setAppId(String chanceId) {
		appId = chanceId;
	}

	public static IAd getAd(String adName, HashMap<String, String> options) {
		if ("Banner".equals(adName) || "Interstitial".equals(adName)) {
			return new PlaceholderAd(adName);
		}
		return null;
	}

	static class PlaceholderAd implements IAd {
		final String name;
		String placementId;
		AdListener listener;
		TextView banner;
		Dialog dialog;

		PlaceholderAd(String name) {
			this.name = name;
		}

		public void setPlacementID(String placementId) {
			this.placementId = placementId;
		}

		public void setAdListener(AdListener listener) {
			this.listener = listener;
		}

		public void show(Activity activity) {
			dialog = new Dialog(activity);
			dialog.setContentView(placeholder(activity, 0xFF2E7D32));
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface d) {
					callback(CLOSED);
				}
			});
			dialog.show();
			callback(SHOWN);
		}

		public void show(ViewGroup parent) {
			banner = placeholder(parent.getContext(), 0xFF1565C0);
			parent.addView(banner);
			callback(SHOWN);
		}

		public void destory() {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (banner != null && banner.getParent() != null) {
				((ViewGroup) banner.getParent()).removeView(banner);
				callback(CLOSED);
			}
		}

		private TextView placeholder(Context context, int colour) {
			TextView view = new TextView(context);
			view.setText(name + " ad " + placementId + " (app " + appId + ")");
			view.setTextColor(Color.WHITE);
			view.setBackgroundColor(colour);
			view.setPadding(16, 16, 16, 16);
			return view;
		}

		private void callback(int actionId) {
			if (listener != null) {
				listener.AdCallback(actionId, placementId);
			}
		}
	}
}
