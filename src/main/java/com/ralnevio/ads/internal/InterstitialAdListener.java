/*
 * Wraps the app's listener for an InterstitialAd and reads it from owner.userListener on every
 * event, so replacing the app's listener needs no new wrapper. Before forwarding an event, it
 * starts a new load on failure, and when an ad arrives it completes any show deferred through
 * owner.requestType.
 */
package com.ralnevio.ads.internal;

import android.app.Activity;

import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;

class InterstitialAdListener implements AdListener {

	final InterstitialAd owner;

	InterstitialAdListener(InterstitialAd owner) {
		this.owner = owner;
	}

	@Override
	public void onDismissScreen() {
		if (owner.userListener != null) {
			owner.userListener.onDismissScreen();
		}
	}

	@Override
	public void onFailedToReceiveAd(PBException exception) {
		// A failed load triggers another loadAd(null) before the app is told about the failure.
		owner.loadAd(null);

		if (owner.userListener != null) {
			owner.userListener.onFailedToReceiveAd(exception);
		}
	}

	@Override
	public void onPresentScreen() {
		if (owner.userListener != null) {
			owner.userListener.onPresentScreen();
		}
	}

	/**
	 * Finishes a show deferred by showInView or showAd, once. A PBException from it is printed,
	 * and the user still gets onReceiveAd.
	 */
	@Override
	public void onReceiveAd() {
		try {
			if (owner.requestType == 0) {
				owner.showInView(owner.mParent);
			} else if (owner.requestType == 1) {
				owner.showAd((Activity) owner.mContext);
			}
		} catch (PBException e) {
			e.printStackTrace();
		}
		owner.requestType = -1;

		if (owner.userListener != null) {
			owner.userListener.onReceiveAd();
		}
	}
}
