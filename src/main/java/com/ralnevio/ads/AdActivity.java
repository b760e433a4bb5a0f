package com.ralnevio.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralnevio.ads.internal.AdDisplayView;
import com.ralnevio.response.AdResponse;

/**
 * Shows the ad of its "response" extra full screen, waiting until its page has loaded, and
 * closes with the ad. Without a response it shows the error view. The more-games ad ("adtype" 3)
 * shows as one.
 */
public class AdActivity extends Activity implements Handler.Callback {

	private AdDisplayView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdResponse response = (AdResponse) getIntent().getSerializableExtra("response");
		view = new AdDisplayView(this, getIntent().getIntExtra("adtype", 3) == 3 ? 8 : 5,
				new Handler(this));
		view.showInActivity(this, 1.0, response != null);
		if (response != null) {
			view.loadResponse(response);
		} else {
			view.showError();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == AdDisplayView.MSG_PAGE_LOADED) {
			view.onPageLoaded();
		} else if (msg.what == AdDisplayView.MSG_CLOSE) {
			finish();
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		view.release();
		super.onDestroy();
	}
}
