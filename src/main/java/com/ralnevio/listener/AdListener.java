package com.ralnevio.listener;

import com.ralnevio.exception.PBException;

/**
 * Hears what happens to an ad: loaded, failed, shown and closed.
 */
public interface AdListener {

	void onReceiveAd();

	void onFailedToReceiveAd(PBException exception);

	void onPresentScreen();

	void onDismissScreen();
}
