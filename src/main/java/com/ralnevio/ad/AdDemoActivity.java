/*
 * Demo screen that sets up the ad loader in onCreate, shows an interstitial on a button click, and
 * adds or removes a banner with a toggle. Each ad gets its placement ID from a field, and a fixed
 * placeholder ID is used when that field is empty. ChanceInit.init must run in onCreate before any
 * click handler, because AdFactory reads the static loader it creates, and onDestroy tears that
 * loader down again.
 */
package com.ralnevio.ad;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.ralnevio.richread.R;
import com.chancelib.ad.IAd;
import com.chukong.android.stats.CocoData;

public class AdDemoActivity extends Activity {
	
	/**
	 * Non-null only while a banner is shown; onBannerToggle uses it both to avoid creating a
	 * second banner and to know what to destroy.
	 */
	IAd bannerAd;
	EditText interstitialPlacementInput;
	EditText bannerPlacementInput;
	EditText downloadUrlInput;
	String downloadUrl = "http://a4.pc6.com/cx2/iReader_jf.apk";
	String interstitialPlacementId = "";
	String bannerPlacementId = "";
	
	public void onInterstitialClick(final View v) {
		// A fresh interstitial is fetched on every click; AdFactory returns null when the loader
		// holds no ad class, and setPlacementID then throws NullPointerException.
		IAd interstitialAd = AdFactory.getAd(AdEnum.INTERSTITIAL, this);
		//每次取到广告后需要用唯一的第三方广告位ID帮定到Ad
		if(TextUtils.isEmpty(interstitialPlacementId))
			interstitialAd.setPlacementID("YOUR_INTERSTITIAL_PLACEMENT_ID");
		else
			interstitialAd.setPlacementID(interstitialPlacementId);
		//设置广告监听器
		interstitialAd.setAdListener(new AdCallbackListener(this));
		//插屏广告指定有Activity上下文
		interstitialAd.show(this);
		//log event
		CocoData.onEvent(this, "onClickInterstitial");
	}
	
	public void onBannerToggle(final View v) {
		final boolean toggled = ((ToggleButton) v).isChecked();
		if (toggled) {
			// An existing banner is left in place, so repeated checked states never stack a second
			// banner into the container.
			if (bannerAd == null) {
				bannerAd = AdFactory.getAd(AdEnum.BANNER, this);
				//每次取到广告后需要用唯一的第三方广告位ID帮定到Ad
				if(TextUtils.isEmpty(bannerPlacementId))
					bannerAd.setPlacementID("YOUR_BANNER_PLACEMENT_ID");
				else
					bannerAd.setPlacementID(bannerPlacementId);
				//banner广告必须指定广告根容器
				final ViewGroup parent = (ViewGroup) findViewById(R.string.com_facebook_like_button_not_liked);
				bannerAd.show(parent);
			}
		} else {
			if (bannerAd != null) {
				bannerAd.destory();
				// Clearing the field after destory lets the next toggle-on fetch and show a new
				// banner instead of hitting the null check above.
				bannerAd = null;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_action_bar_title_item);
		//底层init方法
		ChanceInit.init(this, "YOUR_APP_ID","test");
		//监听器
		interstitialPlacementInput = (EditText) findViewById(R.string.com_facebook_loginview_log_in_button_long);
		bannerPlacementInput = (EditText) findViewById(R.string.com_facebook_loginview_logged_in_as);
		downloadUrlInput = (EditText) findViewById(R.string.com_facebook_loginview_logged_in_using_facebook);
		interstitialPlacementInput.addTextChangedListener(new InterstitialPlacementWatcher(this));
		bannerPlacementInput.addTextChangedListener(new BannerPlacementWatcher(this));
		// Each watcher is built with this activity, so it can reach the fields above.
		downloadUrlInput.addTextChangedListener(new DownloadUrlWatcher(this));
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
        System.out.println("/////////onDestroy/////////" );
        // Nulls the static ChanceInit.loader, so any AdFactory call made after this would
        // dereference null.
        ChanceInit.deinit();
    }
	
	@Override
	protected void onStop()
	{
	        super.onStop();
	        System.out.println("/////////onStop/////////" );
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with CocoData.onResume below to bracket the stats session while the screen is
		// visible.
		CocoData.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CocoData.onResume(this);
	}
	
}
