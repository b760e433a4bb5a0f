/*
 * Runs the home screen, where a bottom radio group switches four tab fragments that share one
 * container and are hidden and shown rather than replaced. On each resume it reads the cached user
 * from disk, updates the score view, and may show an invite dialog, a guide screen, a
 * yesterday-income screen or an income notification. It then uploads device info on a background
 * thread; the response saves the cookie and user, and refreshes the score through uiHandler. On
 * create it opens a news detail when launched from a notification, asks the server for a channel
 * switch that sets a preference, and starts the notification service. mCurrentFragment tracks the
 * visible tab, and mIsFirstCome links the radio group's check and click callbacks so that tapping
 * the news tab again refreshes it.
 */
package com.ralnevio.richread.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralnevio.ad.ChanceInit;
import com.ralnevio.richread.NotificationBroadcast;
import com.ralnevio.richread.NotificationService;
import com.ralnevio.richread.R;
import com.ralnevio.richread.RRAlarmManager;
import com.ralnevio.richread.RichReader;
import com.ralnevio.richread.api.BaseApi;
import com.ralnevio.richread.api.NewsApi;
import com.ralnevio.richread.api.UserApi;
import com.ralnevio.richread.data.ChannelOnResult;
import com.ralnevio.richread.data.Result;
import com.ralnevio.richread.data.UserData;
import com.ralnevio.richread.fragment.DisplayWebFragment;
import com.ralnevio.richread.fragment.FavFragment;
import com.ralnevio.richread.fragment.MeFragment;
import com.ralnevio.richread.fragment.NewsCategoryFragment;
import com.ralnevio.richread.utils.NotificationUtils;
import com.ralnevio.richread.utils.Preferences;
import com.ralnevio.richread.utils.RLog;
import com.ralnevio.richread.utils.SerializableDiskCache;
import com.ralnevio.richread.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The suppression covers the SimpleDateFormat instances built without an explicit locale in
 * isYesterdayCome.
 */
@SuppressLint("SimpleDateFormat")
public class NewHomePage extends AppCompatActivity 
	implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{

	private RadioGroup mRadioGroup;
	
	/**
	 * Tab fragments are created lazily by the enter methods or recovered by tag in onCreate; null
	 * means the fragment is not yet added to the container.
	 */
	private NewsCategoryFragment mCategoryFragment;
	private FavFragment mFavFragment;
	private MeFragment meFragment;
	
	/**
	 * The fragment showFragment last made visible; the next switch hides it.
	 */
	private Fragment mCurrentFragment;
	
	private TextView mScoreView;
	
	/**
	 * Read from the disk cache in onResume and replaced when the device-info upload answers, so it
	 * may be null before the first successful upload.
	 */
	private UserData mUser;
	
	/**
	 * Set by isGuide; when true, onResume skips the yesterday-income screen so that two screens
	 * are not started together.
	 */
	private boolean isGuideStarted = false;
	
	// Handler
	private Handler uiHandler = new Handler();
	
	
	private UserApi mApi = new UserApi();
	private NewsApi mNewsApi = new NewsApi();
	
	private DisplayWebFragment mDisplayWebFragment;
	
	/**
	 * Reset both in onResume and when the news tab is selected, so the first click after either
	 * event does not refresh.
	 */
	private boolean mIsFirstCome = true;
	
	/**
	 * Visible only on the news tab; the other tabs hide it after entering.
	 */
	private Toolbar bar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_home);
		bar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        
		initWidgets();
		
		
		// Paired with ChanceInit.deinit in onDestroy.
		ChanceInit.init(this, "YOUR_CHANCE_APP_ID", "wandoujia");
		Intent intent = getIntent();
		// A notification launch opens the detail with request code 888; its result comes back
		// through onActivityResult to the news fragment. Checking "from" for null first keeps
		// equalsIgnoreCase from running on a missing extra.
		if (intent.getStringExtra("from") != null && intent.getStringExtra("from").equalsIgnoreCase("notification")) {
			String newsid = intent.getStringExtra("extra_id");
			if(newsid != null){
				Intent i = new Intent(this, NewsDetailActivity.class);
				i.putExtra("extra_id", newsid);
				startActivityForResult(i, 888);
			}
		}
		checkChannelSW();
		/** 开启通知栏服务 **/
		Intent i = new Intent(this,NotificationService.class);
		startService(i);
		
		// A recreated page gets its tabs' fragments back from the fragment manager, under the tags
		// showFragment gave them: reuse those, so none is added twice.
		FragmentManager fm = getSupportFragmentManager();
		mCategoryFragment = (NewsCategoryFragment) fm.findFragmentByTag("NewsCategoryFragment");
		mFavFragment = (FavFragment) fm.findFragmentByTag("FavFragment");
		mDisplayWebFragment = (DisplayWebFragment) fm.findFragmentByTag("DisplayWebFragment");
		meFragment = (MeFragment) fm.findFragmentByTag("MeFragment");
		enterNewsFragment();
	}


	/**
	 * Shows the income screen at most once per date of uData.utime. The formatted date is stored
	 * under "date_home", and a later call with the same date returns early.
	 */
	private void showYesterdayIncome(UserData uData) {
		if ( null == uData) {
			return;
		}
		// Nothing is shown when the amount is zero or there is no timestamp to key the
		// once-per-date check.
		if ( 0 == uData.yestoday || null == uData.utime) {
			return;
		}
		SharedPreferences sp = getSharedPreferences("date_memory", Context.MODE_PRIVATE);
		String date = sp.getString("date_home", null);
		if (null != date ) {
			if (Utils.formatDateYYMMDD(uData.utime).equalsIgnoreCase(date)) {
				return;
			}
		}
		// commit writes synchronously before the screen starts, so the onResume that follows its
		// closing already sees this date and does not reopen it.
		sp.edit().putString("date_home", Utils.formatDateYYMMDD(uData.utime)).commit();
		Intent i = new Intent(this, YesterDayIncomeActivity.class);
		i.putExtra(YesterDayIncomeActivity.MONEY, uData.yestoday);
		startActivity(i);
	}
	
	/**
	 * Sets the score text from data.income. The click listener is attached only when data is
	 * non-null, so a missing user leaves the view without a way to reach the earnings screen.
	 */
	private void initScoreView(UserData data) {
		if (Preferences.isYingYongBaoChannelOpen()) {
			mScoreView.setVisibility(View.VISIBLE);
		} else {
			mScoreView.setVisibility(View.VISIBLE);
		}
		if (null ==  data) {
			return;
		}
		try {
			setTextToTextView(String.valueOf(data.income), "分", mScoreView);
		} catch (Exception e) {
		}
		mScoreView.setOnClickListener(this);
	}
	
	/**
	 * The last character, the unit, gets size 40 px and the rest 62 px. For "120分", span 0–3 is 62
	 * and span 3–4 is 40. This assumes the unit is exactly one character.
	 */
	private void setTextToTextView(String num, String unit, TextView textView) {
		SpannableString sp = new SpannableString(num + unit);
		sp.setSpan(new AbsoluteSizeSpan(62), 0, sp.length() -1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new AbsoluteSizeSpan(40), sp.length() -1, sp.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(sp);
	}
	
	/**
	 * Starts the guide only when "guide_home" is false, then sets it to true so it runs once. The
	 * default of true means no guide until isFirstIn has written false; because isFirstIn runs
	 * after this in onResume, its value takes effect on the next resume.
	 */
	private void isGuide() {
		SharedPreferences sp = getSharedPreferences("guide", Context.MODE_PRIVATE);
		boolean isguide = sp.getBoolean("guide_home", true);
		if (!isguide) {
			isGuideStarted = true;
			sp.edit().putBoolean("guide_home", true).commit();
			startActivity(new Intent(this, GuideHomeActivity.class));
		} else {
			isGuideStarted = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After returning to this page, the first tap on an already shown news tab only clears the
		// flag instead of refreshing.
		mIsFirstCome = true;
		// The user agent must be read here because getUserAgent builds a WebView, which is done on
		// this thread before the upload thread starts.
		UploadDeviceInfoTask task = new UploadDeviceInfoTask(this.getUserAgent());
		task.start();
		
		mUser = (UserData)SerializableDiskCache.readObject("user", this);
		if ( null != mScoreView && null != mUser) {
			try {
				setTextToTextView(String.valueOf(mUser.income), "分", mScoreView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		showHintInviteView(mUser);
		
		// The guide depends on the channel switch that checkChannelSW stores.
		if (Preferences.isYingYongBaoChannelOpen()) {
			isGuide();
		}
		if ( !isGuideStarted) {
			showYesterdayIncome(mUser);
		}
		isFirstIn();
		isYesterdayCome();
		
		initScoreView(mUser);
		RRAlarmManager.getInstance(this.getApplicationContext());
	}
	
	/**
	 * Compares the stored date with yesterday and today in yyyyMMdd form. If it matches neither,
	 * the user skipped at least one day: an income notification is posted and false is returned.
	 * For example, a stored date two days back matches neither. Every path ends with today stored,
	 * and a null cache on the first run just stores today and returns true.
	 */
	private boolean isYesterdayCome(){
		boolean yesterdayCome = true;
		String yesterdayDateCache = Preferences.getYesterdayDate();
		if(null == yesterdayDateCache){
			Date today = new Date(System.currentTimeMillis());
			SimpleDateFormat todayFormat = new SimpleDateFormat("yyyyMMdd");
			String todayDate = todayFormat.format(today);
			Preferences.setDateToYesterdayCache(todayDate);
			RLog.d("isYesterdayCome yesterdayDateCache:null");
		}else{
			RLog.d("isYesterdayCome yesterdayDateCache:"+yesterdayDateCache);
			Date yesterday = new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
			SimpleDateFormat yesterdayFormat = new SimpleDateFormat("yyyyMMdd");
			String yesterdayDate = yesterdayFormat.format(yesterday);
			Date today = new Date(System.currentTimeMillis());
			SimpleDateFormat todayFormat = new SimpleDateFormat("yyyyMMdd");
			String todayDate = todayFormat.format(today);
			if(!yesterdayDateCache.equalsIgnoreCase(yesterdayDate)&&!yesterdayDateCache.equalsIgnoreCase(todayDate)){
				RLog.d("isYesterdayCome todayDate:"+todayDate);
				String title = "读赚资讯 畅享人生";
				String content = "您昨天没有来领工资，今天不要再忘记啦！";
				NotificationBroadcast.showNotification(RichReader.S_CTX, title, content, "", NotificationUtils.NOTIFICATION_INCOME);
				
				Preferences.setDateToYesterdayCache(todayDate);
				yesterdayCome = false;
			}else{
				RLog.d("isYesterdayCome todayDate:"+yesterdayDate);
				RLog.d("isYesterdayCome todayDate:"+todayDate);
				Preferences.setDateToYesterdayCache(todayDate);
			}
		}
		return yesterdayCome;
	}
	 
	
		
	/**
	 * The add flag tells showFragment whether to add a new fragment or show one that is already
	 * attached.
	 */
	private void enterNewsFragment(){
		boolean add = false;
		if ( null == mCategoryFragment ) {
			mCategoryFragment = new NewsCategoryFragment();
			add = true;
		}
		bar.setVisibility(View.VISIBLE);
		showFragment(mCategoryFragment, add);
	}
	
	private void enterFavFragment(){
		boolean add = false;
		if ( null == mFavFragment ) {
			mFavFragment = new FavFragment();
			add = true;
		}
		showFragment(mFavFragment, add);
	}
	
	private void enterHappyFragment(){
		boolean add = false;
		if ( null == mDisplayWebFragment ) {
			mDisplayWebFragment = new DisplayWebFragment();
			// The credits argument is set only when the fragment is first created, so later income
			// changes are not passed to it.
			if(null != mScoreView && null != mUser){
				Bundle bundle = new Bundle();
				bundle.putString("credits", String.valueOf(mUser.income));
				mDisplayWebFragment.setArguments(bundle);
			}
			
			add = true;
		}
		showFragment(mDisplayWebFragment, add);
	}
	
	private void enterMeFragment(){
		boolean add = false;
		if ( null == meFragment ) {
			meFragment = new MeFragment();
			add = true;
		}
		showFragment(meFragment, add);
	}
	
	/**
	 * Hides the previous fragment. A new fragment is added with its simple class name as tag,
	 * which is what onCreate looks up after recreation. commitAllowingStateLoss lets a tab switch
	 * after the state is saved, at the cost of that change being lost on restore.
	 */
	private void showFragment(Fragment f, boolean add) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		if( null != mCurrentFragment){
			ft.hide(mCurrentFragment);
		}
		
		if ( add ) {
			ft.add(R.id.home_content, f, f.getClass().getSimpleName());
		} else {
			ft.show(f);
		}
		ft.commitAllowingStateLoss();
		mCurrentFragment = f;
	}
	
	
	/**
	 * 第一次登陆
	 */
	private void isFirstIn() {
		// A value of 1 in each of mUser.fl, fr and fs writes true to its guide keys, and any other
		// value writes false. Each key is committed separately.
		if (null != mUser) {
			SharedPreferences sp = getSharedPreferences("guide", Context.MODE_PRIVATE);
			if (1 == mUser.fl) {
				sp.edit().putBoolean("guide_home", true).commit();
			} else {
				sp.edit().putBoolean("guide_home", false).commit();
			}
			if (1 == mUser.fr) {
				sp.edit().putBoolean("guide_news_show", true).commit();
				sp.edit().putBoolean("guide_news_bottom", true).commit();
			} else {
				sp.edit().putBoolean("guide_news_show", false).commit();
				sp.edit().putBoolean("guide_news_bottom", false).commit();
			}
			if (1 == mUser.fs) {
				sp.edit().putBoolean("guide_news_share", true).commit();
			} else {
				sp.edit().putBoolean("guide_news_share", false).commit();
			}
		}
	}

	private void showHintInviteView(final UserData userData) {
		if (null == userData ) {
			return;
		}
		// Only isnew equal to exactly 1 reaches the dialog; 0 returns here and other values return
		// below.
		if ( 0 == userData.isnew ) {
			return;
		}
		//标识邀请界面是否显示过
		boolean isguide;
		SharedPreferences sp = getSharedPreferences("guide", Context.MODE_PRIVATE);
		isguide = sp.getBoolean("guide_invite", false);
		if ( isguide || userData.isnew != 1) {
			return;
		}
		// The flag is written before the dialog shows, so the dialog appears once even if it is
		// dismissed without choosing.
		sp.edit().putBoolean("guide_invite", true).commit();
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("邀请")
				.setMessage(R.string.invite_dialog_content)
				.setPositiveButton("现在就去", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						startActivity(new Intent(NewHomePage.this, ProfileActivity.class));
					}
				})
				.setNegativeButton("以后再说\ue1e9", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		dialog.show();
	}
	
	private void initWidgets() {
		mRadioGroup = (RadioGroup) findViewById(R.id.home_page_radio_group);
		mScoreView = (TextView) findViewById(R.id.home_menu);
		mRadioGroup.setOnCheckedChangeListener(this);
		// A re-tap on the already checked news button fires no checked-change event, so this click
		// listener is what lets onClick refresh the list.
		findViewById(R.id.radio_news).setOnClickListener(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The earnings item opens TodayEarningActivity and the home item finishes this page;
		// either way the item still passes to super.
		int id = item.getItemId();
		switch (id) {
			case R.id.menu_id_today_earning:
				Intent i = new Intent(this, TodayEarningActivity.class);
				startActivity(i);
				break;
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// a news row starts the detail on this activity: its counts go back to the news tab
		if (null != mCategoryFragment) {
			mCategoryFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApi.stop();
		mNewsApi.stop();
		ChanceInit.deinit();
	}

	@Override
	public void onClick(View v) {
		if ( v == mScoreView ) {
			Intent i = new Intent(this, TodayEarningActivity.class);
			startActivity(i);
		}else if(v.getId()==R.id.radio_news && mCurrentFragment==mCategoryFragment){
			// Selecting the news tab sets mIsFirstCome to true, so the click that selected it only
			// clears the flag. A later tap on the news tab while it is already shown refreshes the
			// list.
			if(!mIsFirstCome){
				mCategoryFragment.refresh();
			}
			
			if(mIsFirstCome) mIsFirstCome = false;
		}
	}
	
	
	private String getUserAgent() {
		// A throwaway WebView is used only to read the default user agent and is destroyed right
		// away.
		WebView webview = new WebView(this);
		webview.layout(0, 0, 0, 0);
		WebSettings settings = webview.getSettings();
		String ua = settings.getUserAgentString();
		webview.destroy();
		return ua;
	}

	/**
	 * Carries the user agent into the background upload; the answer is handled by
	 * UpDeviceInfoResult.
	 */
	private class UploadDeviceInfoTask extends Thread {
		private String ua;
		
		public UploadDeviceInfoTask(String ua) {
			this.ua = ua;
		}

		@Override
		public void run() {
			mApi.uploadDeviceInfo(ua, new UpDeviceInfoResult());
		}
	}
	
	private class UpDeviceInfoResult implements BaseApi.ResponseListener<UserData> {

		@Override
		public void onResponse(final Result<UserData> resp) {
			if (resp != null && resp.header != null) {
				String cookie = resp.header.get("Set-Cookie");
				if (!TextUtils.isEmpty(cookie)) {
					Preferences.saveCookie(cookie.split(";")[0]);
				}
				if ( null != resp.data) {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							if ( null != mScoreView ) {
								setTextToTextView(String.valueOf(mUser.credits), "分", mScoreView);
								try {
									setTextToTextView(String.valueOf(resp.data.income), "分", mScoreView);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
					// The user is stored in memory, in preferences, and under the disk cache key
					// "user" that the next onResume reads.
					mUser = resp.data;
					Preferences.saveUserInfo(resp.data);
					SerializableDiskCache.saveObject(resp.data, "user", getApplicationContext());
				}

				RLog.d("cookie " + cookie);
			} else {
				RLog.d("cookie get cookie failed");
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {

		}
	}
	
	
	/**
	 * Sends the UMENG_CHANNEL manifest meta-data and the version code to the server. If the
	 * package lookup fails, no request is sent and the stored switch keeps its previous value.
	 */
	private void checkChannelSW(){
		try {
			ApplicationInfo appInfo = RichReader.S_CTX.getPackageManager()
					.getApplicationInfo(RichReader.S_CTX.getPackageName(),
							PackageManager.GET_META_DATA);
			String channel = appInfo.metaData.getString("UMENG_CHANNEL");
			PackageInfo pi=RichReader.S_CTX.getPackageManager().
					getPackageInfo(RichReader.S_CTX.getPackageName(), PackageManager.GET_META_DATA);
			String version = String.valueOf(pi.versionCode);
			mNewsApi.channel(channel, version, new ChannelSWResult());
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
	
	private class ChannelSWResult implements BaseApi.ResponseListener<ChannelOnResult> {

		@Override
		public void onResponse(Result<ChannelOnResult> resp) {
			// sw equal to 1 turns the channel preference on, and any other value turns it off. A
			// failed or empty response leaves the preference unchanged.
			if ( resp != null && resp.isSuccess() && resp.data != null) {
				if ( null == resp.data ) {
					RLog.d("resp.data==null");
				} else {
					RLog.d("resp.data.sw==" + resp.data.sw);
					if ( 1 == resp.data.sw) {
						Preferences.setYingYongBaoChannelOpen(true);
					} else {
						Preferences.setYingYongBaoChannelOpen(false);
					}
				}
			}
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			
		}
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId) {
			case R.id.radio_news:
				mIsFirstCome = true;
				enterNewsFragment();
				break;
			case R.id.radio_fav:
				enterFavFragment();
				bar.setVisibility(View.GONE);
				break;
			case R.id.radio_happy:
				enterHappyFragment();
				bar.setVisibility(View.GONE);
				break;
			case R.id.radio_me:
				enterMeFragment();
				bar.setVisibility(View.GONE);
				break;
		}
	}
	
	
	

}
