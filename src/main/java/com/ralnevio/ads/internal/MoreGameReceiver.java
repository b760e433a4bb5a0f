package com.ralnevio.ads.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * While a more-games ad shows, a download finished or started, or an app installed, queries the
 * apps again, so its page gets their new status.
 */
class MoreGameReceiver extends BroadcastReceiver {

	private final MoreGameAd owner;

	MoreGameReceiver(MoreGameAd owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		owner.startAppQuery();
	}
}
