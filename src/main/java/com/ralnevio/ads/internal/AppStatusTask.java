package com.ralnevio.ads.internal;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Builds the apps' status (installed, downloaded, downloading) off the main thread and hands it
 * to the more-games page on show.
 */
class AppStatusTask extends AsyncTask<Void, Void, JSONObject> {

	private final MoreGameAd owner;

	AppStatusTask(MoreGameAd owner) {
		this.owner = owner;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return owner.buildExtraJson();
	}

	@Override
	protected void onPostExecute(JSONObject status) {
		if (owner.mView != null) {
			owner.mView.loadAppStatus(status.toString());
		}
	}
}
