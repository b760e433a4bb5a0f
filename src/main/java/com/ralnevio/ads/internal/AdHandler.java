package com.ralnevio.ads.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;
import com.ralnevio.listener.AdRequestCallback;
import com.ralnevio.response.AdResponse;

/**
 * A controller's main-thread handler. It takes the request's answer from the executor (10000 the
 * response, 10001 the error) and the view's events (page loaded, close), and tells the listener
 * of 10004 page finished, 10005 shown, 10006 dismissed and 10007 an error.
 */
class AdHandler extends Handler implements AdRequestCallback {

	private static final int MSG_RESPONSE = 10000;

	private static final int MSG_REQUEST_ERROR = 10001;

	final AdController owner;

	AdHandler(AdController owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void onResponse(AdResponse response) {
		obtainMessage(MSG_RESPONSE, response).sendToTarget();
	}

	@Override
	public void onError(PBException exception) {
		obtainMessage(MSG_REQUEST_ERROR, exception).sendToTarget();
	}

	@Override
	public void handleMessage(Message msg) {
		AdListener listener = owner.mListener;
		switch (msg.what) {
		case MSG_RESPONSE:
			AdResponse response = (AdResponse) msg.obj;
			owner.mbBanner_MoreGameType = response.getMbBanner();
			owner.mbButton_MoreGameType = response.getMbButton();
			owner.onRequestReturnSuccess();
			owner.loadAdWithWebview(response);
			break;
		case AdDisplayView.MSG_PAGE_LOADED:
			owner.setRefresh(false);
			owner.onPageFinished((String) msg.obj);
			break;
		case AdDisplayView.MSG_CLOSE:
			owner.dismiss();
			break;
		case MSG_REQUEST_ERROR:
			owner.onRequestReturnError((PBException) msg.obj);
			// falls through: the listener hears the error
		case 10007:
			if (listener != null) {
				listener.onFailedToReceiveAd((PBException) msg.obj);
			}
			break;
		case 10004:
			if (listener != null) {
				listener.onReceiveAd();
			}
			break;
		case 10005:
			if (listener != null) {
				listener.onPresentScreen();
			}
			break;
		case 10006:
			if (listener != null) {
				listener.onDismissScreen();
			}
			break;
		default:
			break;
		}
	}
}
