package com.ralnevio.lucky.sdk;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The exchange page in a WebView. Its arguments give either a custom url, opened as it is, or the
 * partner's user id, credits, partner code and private key, which open EXCHANGE_URL with the id,
 * credits, code, a timestamp and a sign: the MD5 of those four and the key (the key itself is not
 * sent). Links open inside the page. The page reports through the JavaScript object "lucky":
 * lucky.onResult(status, credits, coins, decrement) after an exchange and lucky.onClose() to be
 * closed; both reach the ExchangeResultListener on the main thread.
 */
public class LuckyFragment extends Fragment {
	public static final String EXTRA_PARTNER_USER_ID = "com.ralnevio.lucky.EXTRA_PARTNER_USER_ID";
	public static final String EXTRA_CREDITS = "com.ralnevio.lucky.EXTRA_CREDITS";
	public static final String EXTRA_PARTNER_CODE = "com.ralnevio.lucky.EXTRA_PARTNER_CODE";
	public static final String EXTRA_PARTNER_PRIVATE_KEY = "com.ralnevio.lucky.EXTRA_PARTNER_PRIVATE_KEY";
	public static final String EXTRA_CUSTOM_URL = "com.ralnevio.lucky.EXTRA_CUSTOM_URL";
	private static final String EXCHANGE_URL = "http://lucky.example/exchange";

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Bundle mArgs = new Bundle();
	private ExchangeResultListener mListener;
	private WebView mWebView;

	public interface ExchangeResultListener {
		void onResult(boolean status, String credits, String coins, String decrement);

		void onClose();
	}

	public void setExchangeResultListener(ExchangeResultListener l) {
		mListener = l;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mArgs.putAll(getArguments());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mWebView = new WebView(getActivity());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.addJavascriptInterface(new PageBridge(), "lucky");
		mWebView.loadUrl(pageUrl());
		return mWebView;
	}

	/**
	 * Opens the page again with these arguments. A custom url replaces the partner's page; without
	 * one, the given values replace the earlier ones and the others (code, key) stay.
	 */
	public void reload(Bundle arg) {
		mArgs.remove(EXTRA_CUSTOM_URL);
		mArgs.putAll(arg);
		if (mWebView != null) {
			mWebView.loadUrl(pageUrl());
		}
	}

	/** Goes back one page inside the WebView; false when there is no page to go back to. */
	public boolean onPageBackPressed() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}

	private String pageUrl() {
		String custom = mArgs.getString(EXTRA_CUSTOM_URL);
		if (custom != null) {
			return custom;
		}
		String uid = mArgs.getString(EXTRA_PARTNER_USER_ID, "");
		String credits = mArgs.getString(EXTRA_CREDITS, "");
		String code = mArgs.getString(EXTRA_PARTNER_CODE, "");
		String timestamp = String.valueOf(System.currentTimeMillis());
		return Uri.parse(EXCHANGE_URL).buildUpon()
				.appendQueryParameter("uid", uid)
				.appendQueryParameter("credits", credits)
				.appendQueryParameter("partner", code)
				.appendQueryParameter("timestamp", timestamp)
				.appendQueryParameter("sign", md5(uid + credits + code + timestamp
						+ mArgs.getString(EXTRA_PARTNER_PRIVATE_KEY, "")))
				.build().toString();
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8")));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** What the page calls; the WebView calls it on its own thread. */
	private class PageBridge {
		@JavascriptInterface
		public void onResult(final boolean status, final String credits, final String coins, final String decrement) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mListener != null) {
						mListener.onResult(status, credits, coins, decrement);
					}
				}
			});
		}

		@JavascriptInterface
		public void onClose() {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mListener != null) {
						mListener.onClose();
					}
				}
			});
		}
	}
}
