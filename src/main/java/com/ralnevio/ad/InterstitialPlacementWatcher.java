/*
 * Keeps an activity's interstitial placement id in step with a text field by copying the whole
 * text after every edit. Subclasses override only that last step to fill other activity fields.
 */
package com.ralnevio.ad;

import android.text.Editable;
import android.text.TextWatcher;

class InterstitialPlacementWatcher implements TextWatcher {
	final AdDemoActivity activity;
	
	InterstitialPlacementWatcher(AdDemoActivity activity){
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// An emptied field gives an empty id, never null.
		activity.interstitialPlacementId = s.toString();
	}
	
}
