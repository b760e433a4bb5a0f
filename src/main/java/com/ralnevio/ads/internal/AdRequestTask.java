/*
 * Performs one ad fetch as a Runnable. It copies the controller's placement id into the request,
 * builds a GET URL, fetches the body through HttpRequester, parses it into an AdResponse, and
 * reports either onResponse or onError to the callback. Failure paths clear the controller's
 * refresh flag with setRefresh(false), while success leaves that flag for the callback side to
 * handle.
 */
package com.ralnevio.ads.internal;

import android.content.Context;
import android.text.TextUtils;

import com.ralnevio.ads.AdRequest;
import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdRequestCallback;
import com.ralnevio.response.AdResponse;
import com.ralnevio.util.PBLog;
import com.ralnevio.v4.http.HttpRequester;

public class AdRequestTask implements Runnable {
	private static final String TAG = AdRequestTask.class.getName();

	private AdController adController;

	private Context context;

	private AdRequest request;

	private AdRequestCallback callback;

	public AdRequestTask(Context context, AdRequest request,
			AdController adController, AdRequestCallback callback) {
		this.context = context;
		this.request = request;
		this.adController = adController;
		this.callback = callback;
	}

	@Override
	public void run() {
		// An empty placement id leaves whatever id the request already carries.
		String placementId = adController.getPlacementId();
		if (!TextUtils.isEmpty(placementId)) {
			request.setPlacementID(placementId);
		}

		// The full GET URL is the request's base URL followed directly by the string that
		// getGetMethodUrl builds from the context.
		String url = request.getUrl() + request.getGetMethodUrl(context);

		String response = null;
		try {
			response = HttpRequester.getInstance(context
					).request(String.class, url, "GET", null);
			// A null or empty body is reported as error 2002, and the refresh flag is cleared only
			// when a callback is set.
			if (TextUtils.isEmpty(response)) {
				PBLog.i(TAG, "[[response]]: null");
				if (callback != null) {
					callback.onError(new PBException(
							2002, "return null"));
					adController.setRefresh(false);
				}
			} else {
				PBLog.i(TAG, "[[response]]:" + response);
				AdResponse adResponse = new AdResponse();
				adResponse.parse(response);

				// isResult decides success from the parsed body; otherwise its error code goes to
				// onError with an empty message, and again the refresh flag is cleared only when a
				// callback exists.
				if (adResponse.isResult()) {
					if (callback != null) {
						callback.onResponse(adResponse);
					}
				} else {
					if (callback != null) {
						callback.onError(new PBException(adResponse.getErr(),
								""));
						adController.setRefresh(false);
					}
				}
			}

		} catch (PBException e) {
			e.printStackTrace();
			adController.setRefresh(false);
			if (callback != null) {
				callback.onError(e);
			}
		} catch (Exception e) {
			adController.setRefresh(false);
			e.printStackTrace();
		}
	}
}
