/*
 * Shows the user's invite code and a QR code for the download link, and shares an invitation
 * through SharedDialog. Each resume starts a background thread that sends the WebView user agent
 * through mUserApi. Its listener saves the returned session cookie and user to Preferences and to
 * the disk cache under "user". The same resume then reads that cache and builds the views from it,
 * so data saved by the thread can show only on a later resume. The invite button shares only when
 * the cached user has both an invite code and a download URL.
 */
package com.ralnevio.richread.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralnevio.richread.R;
import com.ralnevio.richread.RichReader;
import com.ralnevio.richread.api.BaseApi;
import com.ralnevio.richread.api.UserApi;
import com.ralnevio.richread.data.NewsDetailData;
import com.ralnevio.richread.data.Result;
import com.ralnevio.richread.data.UserData;
import com.ralnevio.richread.sns.shared.SharedDialog;
import com.ralnevio.richread.utils.Preferences;
import com.ralnevio.richread.utils.RLog;
import com.ralnevio.richread.utils.SerializableDiskCache;
import com.chukong.android.stats.CocoData;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.squareup.picasso.Picasso;

import java.util.Hashtable;

public class NewYaoqinActivity extends PickImageActivity implements
		View.OnClickListener {

	/**
	 * One instance per screen: the upload thread calls it, and onDestroy stops it.
	 */
	private UserApi mUserApi = new UserApi();
	private ImageView mAvatar;
	private TextView mUserNameView;
	private LinearLayout mSocialLayout;
	private TextView mInviteCodeView;
	/**
	 * Cached user read in onResume; it is null when nothing is cached, so initViews and onClick
	 * check it before reading its fields.
	 */
	private UserData mData;
	private SharedDialog mSharedDialog;

	private Handler uiHandler = new Handler();


	private ImageView sweepIV;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_yaoqin);
		mSharedDialog = new SharedDialog(this);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		CocoData.onEvent(RichReader.S_CTX, "InvitationPage");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The user agent is read here on the main thread because a WebView must be created there;
		// only the network call moves to the new thread, and a new thread starts on every resume.
		UploadDeviceInfoTask task = new UploadDeviceInfoTask(getUserAgent());
		task.start(); 
		// This read does not wait for the thread, so it may see the user saved by an earlier
		// upload rather than the one now in flight.
		mData = (UserData) SerializableDiskCache.readObject("user", this);
		initViews();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mUserApi.stop();
	}
	private String getUserAgent() {
		// A throwaway WebView exists only to read the platform's default user agent string, and it
		// is destroyed before returning.
		WebView webview = new WebView(this);
		webview.layout(0, 0, 0, 0);
		WebSettings settings = webview.getSettings();
		String ua = settings.getUserAgentString();
		webview.destroy();
		return ua;
	}
	private void initViews() {
		findViewById(R.id.invite_button).setOnClickListener(this);

		mInviteCodeView = (TextView) findViewById(R.id.invite_friend_code);

		if (mData != null && mData.innId != null) {
			mInviteCodeView.setText(mData.innId);
		}
		
		mQRImageView = (ImageView) findViewById(R.id.invite_qr);

		// With no download URL the QR view is made invisible rather than gone, so the layout keeps
		// its space. An empty URL still makes it visible, but createQRImage then returns without
		// setting an image.
		if(mData != null && mData.download != null) {
			createQRImage(mData.download);
			mQRImageView.setVisibility(View.VISIBLE);
		} else {
			mQRImageView.setVisibility(View.INVISIBLE);
		}
		
	
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// The toolbar's home arrow closes the screen, and the item is still passed on to the
		// superclass.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Handles the device upload response. Errors are ignored, so a failed upload leaves the stored
	 * cookie and cached user as they were.
	 */
	private class UpDeviceInfoResult implements
			BaseApi.ResponseListener<UserData> {

		@Override
		public void onErrorResponse(VolleyError error) {

		}

		@Override
		public void onResponse(Result<UserData> resp) {
			if (resp == null || resp.header == null) {
				RLog.d("cookie get cookie failed");
				return;
			}
			String cookie = resp.header.get("Set-Cookie");
			
			if (!TextUtils.isEmpty(cookie)) {
				// Only the part before the first ';' is kept, so "sid=abc; Path=/" is saved as
				// "sid=abc" and the cookie attributes are dropped.
				String parts[] = cookie.split(";");
				Preferences.saveCookie(parts[0]);
			}
			
			// The returned user replaces the "user" disk entry that onResume reads on the next
			// resume.
			if(resp.data != null) {
				Preferences.saveUserInfo(resp.data);
				SerializableDiskCache.saveObject(resp.data, "user", getApplicationContext() );
			}
			
			RLog.d("cookie " + cookie);
			

		}

	}


	/**
	 * Runs uploadDeviceInfo off the main thread; the user agent is passed in because it has to be
	 * computed on the main thread first.
	 */
	private class UploadDeviceInfoTask extends Thread {
		private String ua;

		public UploadDeviceInfoTask(String ua) {
			this.ua = ua;
		}

		@Override
		public void run() {
			mUserApi.uploadDeviceInfo(ua,
					new UpDeviceInfoResult());
		}
	}

	@Override
	public void onClick(View v) {
		
	
		if(v.getId() == R.id.invite_sina) {
			Toast.makeText(this, "invite_sina", Toast.LENGTH_SHORT).show();
		}

		if(v.getId() == R.id.invite_qq) {
			Toast.makeText(this, "invite_qq", Toast.LENGTH_SHORT).show();
		}

		if(v.getId() == R.id.invite_wechat) {
			Toast.makeText(this, "invite_wechat", Toast.LENGTH_SHORT).show();
		}
		

		if(v.getId() == R.id.invite_button) {
			
		}
		
		// The invite code and download URL are embedded in both title and subtitle, and the URL is
		// also the shared link, so the dialog opens only when the user, code and URL all exist.
		if(v.getId() == R.id.invite_button && mData != null && mData.download != null && mData.innId != null) {
			NewsDetailData data = new NewsDetailData();
			data.subtitle ="\ufffd\ufffd\ufffd\ufffd\u05ec\ufffd\ufffd\ufffd\u00a1\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u017e\ufffd\ufffd\ufffd\u05ec\ufffd\u05bd\ufffd\ufffdAPP!\ufffd\ufffd\ufffd\u0630\ufffd\u05f0\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ub87e" + mData.innId +"\ufffd\ufffd\ufffd\ufffd\ufffd\u03fe\u0378\ufffd\u01ee\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:" + mData.download ;
			data.articleurl = mData.download;
			data.title = "\ufffd\ufffd\ufffd\ufffd\u05ec\ufffd\ufffd\ufffd\u00a1\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u017e\ufffd\ufffd\ufffd\u05ec\ufffd\u05bd\ufffd\ufffdAPP!\ufffd\ufffd\ufffd\u0630\ufffd\u05f0\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ub87e" + mData.innId +"\ufffd\ufffd\ufffd\ufffd\ufffd\u03fe\u0378\ufffd\u01ee\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:" + mData.download ;
			mSharedDialog.setNewsData(data, "", true, false);
			mSharedDialog.show();
		}

		
	}
	

	private void displayAvatar() {
		if (mData != null) {

			if (!TextUtils.isEmpty(mData.localAvatar)) {
				Bitmap bitmap = BitmapFactory.decodeFile(mData.localAvatar);
				if (bitmap != null) {
					mAvatar.setImageBitmap(bitmap);
					return;
				}
			}

			if (!TextUtils.isEmpty(mData.face)) {
				Picasso.with(this).load(mData.face).into(mAvatar);
			}
		}
	}

	@Override
	protected void onImageResult(String path) {
	}

	@Override
	protected String getImageName() {
		return null;
	}

	private ImageView mQRImageView;

	private int QR_WIDTH = 200, QR_HEIGHT = 200;

	/**
	 * Encodes url as a QR code and puts it on mQRImageView, which initViews looks up before
	 * calling this.
	 */
	public void createQRImage(String url) {
		try {
			// 判断URL合法性
			if (url == null || "".equals(url) || url.length() < 1) {
				return;
			}
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
			BitMatrix matrix = new QRCodeWriter().encode(url,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);

			int width = QR_WIDTH;
			int height = QR_HEIGHT;
			// 二维矩阵转为一维像素数组,也就是一直横着排了
			int[] pixels = new int[width * height];

			// Pixels are laid out row by row: the module at x=5, y=2 lands at index 2*200+5 = 405.
			// Set modules become opaque black and the rest opaque white.
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						pixels[y * width + x] = 0xff000000;
					}

					else {
						pixels[y * width + x] = 0xffffffff;
					}
				}
			}

			// ARGB_8888 keeps the full 0xAARRGGBB values written above, and setPixels takes width
			// as the stride because each row fills exactly width entries.
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			mQRImageView.setImageBitmap(bitmap);

		} catch (WriterException e) {
			// On an encoding failure the stack trace is printed and the view keeps whatever image
			// it had.
			e.printStackTrace();
		}
	}
}
