/*
 * Builds the side menu. Inflating the layout registers this fragment as the click listener for the
 * avatar area and each menu row, and onClick picks the action by view id: open a browser, start
 * another activity, or flip the notification switch. Each time the fragment resumes, the cached
 * user record is read back from disk and drives the nickname and avatar, so changes made on other
 * screens show on return. The avatar prefers a locally saved image file and otherwise loads the
 * user's remote face address through Picasso.
 */
package com.ralnevio.richread.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.recommend.RecommendActivity;
import com.ralnevio.richread.R;
import com.ralnevio.richread.activity.ExchangeActivity;
import com.ralnevio.richread.activity.MyWalletActivity;
import com.ralnevio.richread.activity.NewAboutActivity;
import com.ralnevio.richread.activity.NewAdviceActivity;
import com.ralnevio.richread.activity.NewYaoqinActivity;
import com.ralnevio.richread.data.UserData;
import com.ralnevio.richread.utils.Preferences;
import com.ralnevio.richread.utils.SerializableDiskCache;
import com.ralnevio.richread.view.MaterialRippleLayout;
import com.squareup.picasso.Picasso;
import com.zcw.togglebutton.ToggleButton;

public class MenuFragment extends Fragment implements View.OnClickListener {
	private ToggleButton mToggleButton;
	private ImageView mAvatar;
	private TextView mNickName;
	/**
	 * Reloaded on every onResume. It is null when no user record is cached; then the nickname
	 * keeps its layout text and the avatar can only come from a local file.
	 */
	private UserData mData;
	private MaterialRippleLayout myWalletLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the view comes back unattached and the fragment manager
		// adds it to the container.
		View root = inflater.inflate(R.layout.home_menu, null);
		initViews(root);
		return root;
	}

	private void initViews(View root) {
		mToggleButton = (ToggleButton)root.findViewById(R.id.menu_toggle_button);
		// The notification switch always starts in the on position. It is not read from any stored
		// setting here, and later taps only flip it in onClick.
		mToggleButton.toggleOn();
		mAvatar = (ImageView)root.findViewById(R.id.menu_avatar);
		mNickName = (TextView)root.findViewById(R.id.menu_nickname);
		root.findViewById(R.id.avatar_layout).setOnClickListener(this);
		myWalletLayout = (MaterialRippleLayout) root.findViewById(R.id.menu_my_wallet_layout);
		// The wallet row is hidden unless Preferences reports this channel open. Its click
		// listener is still attached below, but a GONE view gets no taps.
		if(!Preferences.isYingYongBaoChannelOpen()){
			myWalletLayout.setVisibility(View.GONE);
		}
		root.findViewById(R.id.menu_more_money).setOnClickListener(this);
		root.findViewById(R.id.menu_feedback).setOnClickListener(this);
		root.findViewById(R.id.menu_my_wallet).setOnClickListener(this);
		root.findViewById(R.id.menu_about).setOnClickListener(this);
		root.findViewById(R.id.menu_notifycation).setOnClickListener(this);
		root.findViewById(R.id.menu_recommend_ad).setOnClickListener(this);
		root.findViewById(R.id.menu_lucky).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Log.i("", "v.id:"+v.getId());
		Log.i("", "R.id.menu_more_money:"+R.id.menu_more_money);
		// Each branch matches one registered id; an id not listed here falls through with no
		// effect.
		if (v.getId()==R.id.menu_more_money) {
			Intent intentToWeb=new Intent();
			// A VIEW intent with an http URI lets the system choose a browser to open the page.
			intentToWeb.setAction(Intent.ACTION_VIEW);  
			Uri content_url = Uri.parse("http://news-portal.example");  
			intentToWeb.setData(content_url);
			startActivity(intentToWeb);
		}else if (v.getId()==R.id.menu_recommend_ad) { //广告推荐
			Intent intent = new Intent(getActivity(),RecommendActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if (v.getId()==R.id.avatar_layout) {
			startActivity(new Intent(getActivity(), NewYaoqinActivity.class));
		} else if (v.getId()==R.id.menu_feedback) {
			startActivity(new Intent(getActivity(), NewAdviceActivity.class));
		} else if (v.getId()==R.id.menu_my_wallet) {
			startActivity(new Intent(getActivity(), MyWalletActivity.class));
		} else if (v.getId()==R.id.menu_about) {
			startActivity(new Intent(getActivity(), NewAboutActivity.class));
		} else if (v.getId()==R.id.menu_lucky) {//抽奖
			Intent intent = new Intent();
			// ExchangeActivity gets its page address and toolbar colours as string extras, with
			// the colours written as hex strings.
			intent.setClass(getActivity(), ExchangeActivity.class);
			intent.putExtra("navColor", "#2b99f8");
			intent.putExtra("titleColor", "#ffffff");
			intent.putExtra("url", "http://news-portal.example/news/duobao");
			startActivity(intent);
		} else if (v.getId()==R.id.menu_notifycation) {
			// Tapping the notification row only flips the switch on screen; nothing in this class
			// stores the new state.
			mToggleButton.toggle();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The object stored under "user" is cast to UserData; a missing entry leaves mData null.
		mData = (UserData)SerializableDiskCache.readObject("user", getActivity());
		// Called before the null check because displayAvatar handles a null mData itself and can
		// still show a local file.
		displayAvatar();
		if (mData != null && !TextUtils.isEmpty(mData.name)) {
			mNickName.setText(mData.name);
		}
	}

	/**
	 * Tries the local avatar path first and returns once a bitmap decodes. An empty path, a file
	 * that does not decode, or an OutOfMemoryError during decoding all fall through to the remote
	 * face image. If neither source is available, the image view keeps what it showed before.
	 */
	private void displayAvatar() {
		String localAvatar = Preferences.getLocalAvatar();
		try {
			if (!TextUtils.isEmpty(localAvatar)) {
				Bitmap bitmap = BitmapFactory.decodeFile(localAvatar);
				if (bitmap != null) {
					mAvatar.setImageBitmap(bitmap);
					return;
				}
			}
		} catch (OutOfMemoryError error) {
			
		}
		if (mData != null && !TextUtils.isEmpty(mData.face)) {
			Picasso.with(getActivity()).load(mData.face).into(mAvatar);
		}

	}

}
