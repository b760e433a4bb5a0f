/*
 * Shows a web page in a WebView. The page's URL is a base URL plus a query from
 * ZhuanPanUtils.getADUrl, and the request carries a DEVICE-KEY header from DeviceKey.generate.
 * Both are derived from the same millisecond timestamp. initWebView runs before the load. It
 * enables JavaScript, storage, zoom and caching, and replaces every cookie in the shared
 * CookieManager with the cookie stored in Preferences. It also keeps all link navigation inside
 * the view.
 */
package com.ralnevio.richread.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnevio.d.DeviceKey;
import com.ralnevio.richread.R;
import com.ralnevio.richread.RichReader;
import com.ralnevio.richread.utils.Preferences;
import com.ralnevio.richread.utils.RLog;
import com.ralnevio.richread.utils.ZhuanPanUtils;

import java.util.HashMap;

public class ZhuanPanFragment extends Fragment {
    protected WebView mWebView;
    /**
     * Holds the cookie string applied by the most recent initWebView call. It starts empty.
     */
    private String lastCookie = "";
    private long lastLoad = 0;
    private Object lock = new Object();
	/**
	 * Assigned in onCreateView before initViews runs. initWebView reads this field as the cookie's
	 * URL, so the order matters.
	 */
	private String url;

    @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.zerofragment_one, null);
		Log.i("info===", "oncreteview======");
		url = "http://wheel.example/?";
		initViews(v, url);
		return v;
	}
	
	/**
	 * Needs R.id.zerofragmen_wv in the inflated layout. The final URL is url + "1" + the getADUrl
	 * result, so the base ending in "?" becomes "?1" followed by whatever getADUrl returns.
	 */
	public void initViews(View v, String url) {
		mWebView = (WebView) v.findViewById(R.id.zerofragmen_wv);
		initWebView();
		HashMap<String, String> header = new HashMap<String, String>();
		// This one timestamp string feeds both DeviceKey.generate and getADUrl.
		String time = System.currentTimeMillis() + ""; // 时间戳
        String deviceKey = DeviceKey.generate(RichReader.S_CTX, time);
        header.put("DEVICE-KEY", deviceKey);
        String finalUrl = url +"1"+ ZhuanPanUtils.getADUrl(mWebView.getSettings().getUserAgentString(), time);
		// The header map applies to this load only. Pages reached later through
		// shouldOverrideUrlLoading are loaded without the DEVICE-KEY header.
		mWebView.loadUrl(finalUrl,header);
		RLog.d("url = " + finalUrl);
		Log.i("info===" , "finalurl---" + finalUrl);
	}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initWebView() {


        WebSettings ws = mWebView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setLoadsImagesAutomatically(true);
        ws.setUseWideViewPort(true);
        ws.setSaveFormData(true);
        ws.setSavePassword(true);
        ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        ws.setSupportZoom(true);
        // FROYO is API level 8, so plugin state is only set on later versions.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            ws.setPluginState(WebSettings.PluginState.ON_DEMAND);
        }
        ws.setSupportMultipleWindows(true);
        mWebView.setLongClickable(true);
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setDrawingCacheEnabled(true);

        ws.setAppCacheEnabled(true);
        ws.setDatabaseEnabled(true);
        ws.setDomStorageEnabled(true);

        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);


        // Cookie
        String cookie = Preferences.getCookie();
        // Every cookie is removed first, so afterwards only the stored cookie, if any, remains. An
        // empty or null stored cookie leaves the jar empty. The cookie is registered for the base
        // url field, not for the final URL with its query.
        lastCookie = cookie;
        CookieSyncManager.createInstance(RichReader.S_CTX);
        CookieManager manager = CookieManager.getInstance();
        manager.removeAllCookie();
        if (TextUtils.isEmpty(cookie)) {
            manager.removeAllCookie();
        } else {
            manager.setAcceptCookie(true);
            manager.setCookie(url, cookie);
            // CookieSyncManager.sync writes the in-memory cookie to persistent storage on older
            // Android versions.
            CookieSyncManager.getInstance().sync();
        }




        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                RLog.d("shouldOverrideUrlLoading Url >>>>>   " + url);
                // Each link is loaded in this same WebView. Returning true stops the system from
                // handing the link to another app.
                view.loadUrl(url);
                return true;
            }

        });
    }



}
