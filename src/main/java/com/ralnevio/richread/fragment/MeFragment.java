/*
 * Builds the personal tab: a header with avatar and name, plus rows that each open another screen.
 * When the view is created it reads the WebView user agent on the main thread, and a background
 * thread then uploads it through UserApi. The response saves the session cookie and user data into
 * Preferences and into the disk cache under "user". onResume reads that cached user back into
 * mData, and the avatar and name display depend on it, so the header fills only once a cached user
 * exists.
 */
package com.ralnevio.richread.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralnevio.recommend.RecommendActivity;
import com.ralnevio.richread.R;
import com.ralnevio.richread.activity.MyWalletActivity;
import com.ralnevio.richread.activity.NewAboutActivity;
import com.ralnevio.richread.activity.NewAdviceActivity;
import com.ralnevio.richread.activity.NewYaoqinActivity;
import com.ralnevio.richread.activity.ProfileActivity;
import com.ralnevio.richread.api.BaseApi;
import com.ralnevio.richread.api.UserApi;
import com.ralnevio.richread.data.Result;
import com.ralnevio.richread.data.UserData;
import com.ralnevio.richread.utils.NetWorkUtils;
import com.ralnevio.richread.utils.Preferences;
import com.ralnevio.richread.utils.RLog;
import com.ralnevio.richread.utils.SerializableDiskCache;
import com.squareup.picasso.Picasso;
import com.zcw.togglebutton.ToggleButton;

public class MeFragment extends Fragment implements View.OnClickListener{
	private TextView home_me_tonhuashun;
	private RelativeLayout home_me_LLwallet;
	private RelativeLayout home_me_LLyaoqin;
	private RelativeLayout home_me_LLlean;
	private RelativeLayout home_me_LLjinpin;
	private RelativeLayout home_me_LLkaiguan;
	private RelativeLayout home_me_LLabout;
	private RelativeLayout home_me_LLadvice;
	private ToggleButton mToggleButton;
	private UserApi mUserApi = new UserApi();
	private Handler uiHandler = new Handler();
	private UserData mData;
	private ImageView home_me_iv_touxiang; 
	private Boolean isReturn =false;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.home_me, null);
		// The user agent is read here on the main thread, where a WebView has to be created; only
		// the upload runs on the new thread.
		new UploadDeviceInfoTask(getUserAgent()).start();
		initViews(root);
		// Until onResume sets mData, this call and the one in initViews leave the avatar
		// unchanged.
		displayAvatar();
		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mUserApi.stop();
	}

	/**
	 * Creates a throwaway WebView only to read its default user-agent string, and destroys it
	 * right after.
	 */
	private String getUserAgent() {
		// 为了webView加载网页的时候 获取ua值
		WebView webview = new WebView(getActivity());
		webview.layout(0, 0, 0, 0);
		WebSettings settings = webview.getSettings();
		String ua = settings.getUserAgentString();
		webview.destroy();
		return ua;
	}

	private void initViews(View root) {
		mToggleButton = (ToggleButton)root.findViewById(R.id.menu_toggle_button);
		// The switch starts on, and the row click toggles it; no shown code reads its state.
		mToggleButton.toggleOn();
		home_me_iv_touxiang = (ImageView) root.findViewById(R.id.home_me_iv_touxiang);
		home_me_tonhuashun = (TextView) root.findViewById(R.id.home_me_tonhuashun);
		home_me_LLwallet = (RelativeLayout) root.findViewById(R.id.home_me_LLwallet);
		home_me_LLyaoqin = (RelativeLayout) root.findViewById(R.id.home_me_LLyaoqin);
		home_me_LLlean = (RelativeLayout) root.findViewById(R.id.home_me_LLlean);
		home_me_LLjinpin = (RelativeLayout) root.findViewById(R.id.home_me_LLjinpin);
		home_me_LLkaiguan = (RelativeLayout) root.findViewById(R.id.home_me_LLkaiguan);
		home_me_LLabout = (RelativeLayout) root.findViewById(R.id.home_me_LLabout);
		home_me_LLadvice = (RelativeLayout) root.findViewById(R.id.home_me_LLadvice);
		home_me_iv_touxiang.setOnClickListener(this);
		displayAvatar();
		home_me_LLwallet.setOnClickListener(this);
		home_me_LLyaoqin.setOnClickListener(this);
		home_me_LLlean.setOnClickListener(this);
		home_me_LLjinpin.setOnClickListener(this);
		home_me_LLkaiguan.setOnClickListener(new View.OnClickListener() {  
			@Override 
			public void onClick(View v) {
				mToggleButton.toggle();
			}
		});
		home_me_LLabout.setOnClickListener(this);
		home_me_LLadvice.setOnClickListener(this);
	}

	@Override
	public void onResume() {  
		super.onResume();
		// The cached user is read again on every resume, so a user saved by UpDeviceInfoResult
		// after the view was built appears on the next resume.
		mData = (UserData) SerializableDiskCache.readObject(
				"user", getActivity()); 
		
		displayAvatar();
		if(mData!=null){
			if(TextUtils.isEmpty(mData.name)){
				// An empty name returns early and keeps whatever text the label already shows.
				return;
			}else{
				this.home_me_tonhuashun.setText(mData.name);
			}	
		}
	}

	/**
	 * Prefers the local avatar file path from Preferences. If that path is unset or the file won't
	 * decode, it loads mData.face with Picasso. Without mData it does nothing.
	 */
	private void displayAvatar() {
		if (mData != null) {
			String localAvatar = Preferences.getLocalAvatar();
			if (!TextUtils.isEmpty(localAvatar)) {  
				Bitmap bitmap = BitmapFactory.decodeFile(localAvatar);
				if (bitmap != null) {
					home_me_iv_touxiang.setImageBitmap(bitmap);
					return;
				}
			}

			if (!TextUtils.isEmpty(mData.face)) {
				Picasso.with(getActivity()).load(mData.face).into(home_me_iv_touxiang);
			}
		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Refreshes the avatar each time the tab becomes visible in its pager.
		if(isVisibleToUser){
			displayAvatar();
		}
	}
	@Override
	public void onClick(View view) {
		Intent intent = null;
		// Clicks that NetWorkUtils reports as a fast double click are ignored completely.
		if(!NetWorkUtils.isFastDoubleClick()){
		switch (view.getId()) {
		case R.id.home_me_iv_touxiang: 
			isReturn =true;
			intent = new Intent(getActivity(), ProfileActivity.class);
			break;
		case R.id.home_me_LLwallet:
			intent = new Intent(getActivity(), MyWalletActivity.class);//我的钱包
			break;
		case R.id.home_me_LLyaoqin:
			intent = new Intent(getActivity(), NewYaoqinActivity.class);//邀请码
			break;
		case R.id.home_me_LLlean: 
			 intent = new Intent();
			 intent.setAction(Intent.ACTION_VIEW);   
			 Uri content_url = Uri.parse("http://homepage.example");
			 intent.setData(content_url);
			break;
		case R.id.home_me_LLjinpin:
			intent= new Intent(getActivity(),RecommendActivity.class);
			// The recommend screen is started with FLAG_ACTIVITY_NEW_TASK, unlike the other rows.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			break;
		case R.id.home_me_LLabout:
	        intent = new Intent(getActivity(), NewAboutActivity.class);
			break;
		case R.id.home_me_LLadvice:
			intent = new Intent(getActivity(), NewAdviceActivity.class);
			break;
		}
		startActivity(intent);
		}
	}
	
	/**
	 * Keeps only the cookie text before the first ';', so "sid=abc; Path=/" is saved as "sid=abc".
	 * The user data goes to both Preferences and the disk cache that onResume reads; errors are
	 * ignored.
	 */
	private class UpDeviceInfoResult implements BaseApi.ResponseListener<UserData> {
		@Override
		public void onResponse(Result<UserData> resp) {
			if (resp != null && resp.header != null) {
				String cookie = resp.header.get("Set-Cookie");
				if (!TextUtils.isEmpty(cookie)) {
					Preferences.saveCookie(cookie.split(";")[0]);
				}

				if (resp.data != null) {
					Preferences.saveUserInfo(resp.data);
					SerializableDiskCache.saveObject(resp.data, "user", getActivity());
				}

				RLog.d("cookie "+cookie);
			} else {
				RLog.d("cookie get cookie failed");
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {

		}
	}
	
	/**
	 * Runs the device-info upload off the main thread with the user agent read beforehand; the
	 * reply arrives through UpDeviceInfoResult.
	 */
	private class UploadDeviceInfoTask extends Thread {
		private String ua;
		
		public UploadDeviceInfoTask(String ua) {
			this.ua = ua;
		}
		
		@Override
		public void run() {
			mUserApi.uploadDeviceInfo(this.ua, new UpDeviceInfoResult());
		}
	}
}
