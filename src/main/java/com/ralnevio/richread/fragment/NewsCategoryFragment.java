/*
 * Hosts the news channel tabs: a tab strip over a ViewPager whose pages are one NewsFragment per
 * user channel. Channels are requested from the server when the view is created, and again when
 * the fragment becomes visible while alreadyLoadData is false. GetChannelResult merges the reply
 * into ChannelManage's stored lists and then rebuilds the pages through initFragments. When the
 * channel screen opened from the manage button returns CHANNELRESULT, the same rebuild runs. Other
 * activity results and refresh requests go to the selected page, tracked in mCurrentFragment.
 */
package com.ralnevio.richread.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.ralnevio.richread.R;
import com.ralnevio.richread.activity.ChannelActivity;
import com.ralnevio.richread.api.BaseApi;
import com.ralnevio.richread.api.NewsApi;
import com.ralnevio.richread.data.ChannelData;
import com.ralnevio.richread.data.Result;
import com.ralnevio.richread.utils.ChannelManage;
import com.ralnevio.richread.utils.RLog;
import com.ralnevio.richread.view.EmptyView;
import com.ralnevio.richread.widgets.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class NewsCategoryFragment extends Fragment implements View.OnClickListener,ViewPager.OnPageChangeListener {
	private PagerSlidingTabStrip mTabStrip;
	private ViewPager mViewPager;
	private EmptyView mEmptyView;
	/**
	 * The page shown after each rebuild. Nothing here changes it from 0, so a rebuild always
	 * returns to the first tab.
	 */
	private int mCurrentSelectPos = 0;
	private HomeFragmentAdapter mAdapter;
	private NewsApi mApi = new NewsApi();
	private boolean alreadyLoadData;

	/**
	 * Receives refresh() calls and forwarded activity results. It is set to page 0 on each rebuild
	 * and updated in onPageSelected.
	 */
	private NewsFragment mCurrentFragment;
	
	@SuppressLint("InflateParams") @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.news_category, null);
		initWidgets(root);
		// A request goes out on every view creation, so a recreated view fetches channels again.
		mApi.getNewsChannel(new GetChannelResult());
		return root;
	}

	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (!alreadyLoadData && isVisibleToUser) {
			mApi.getNewsChannel(new GetChannelResult());
		}
		super.setUserVisibleHint(isVisibleToUser);
		
	}
	
	private void initFragments() {
		// With no stored channels, the current pages are left untouched and the method returns.
		int size = ChannelManage.getInstance().getAllChannelSize();
		RLog.d("news fragment size "+size);
		if (size == 0) {
			return;
		}
		// Old pages are removed and the removal runs at once. FragmentPagerAdapter reattaches a
		// fragment it finds under the same position tag instead of calling getItem, so without
		// this step it would keep showing the old page instances. commitAllowingStateLoss lets the
		// rebuild go ahead even after state has been saved, for example when a network reply
		// arrives late.
		if (mAdapter != null) {
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				ft.remove(mAdapter.getItem(i));
			}
			ft.commitAllowingStateLoss();
			getChildFragmentManager().executePendingTransactions();
		}
		
		// Pages come only from the user channel list, in its stored order. Each page gets its id
		// and title both as arguments and through setters, because NewsFragment.onCreate reads
		// them again from the arguments.
		List<ChannelData> channel = ChannelManage.getInstance().getUserChannel();
		List<NewsFragment> fragments = new ArrayList<NewsFragment>();
		for (ChannelData data : channel) {
			Bundle arg = new Bundle();
			arg.putInt(NewsFragment.EXTRA_ID, data.id);
			arg.putString(NewsFragment.EXTRA_TITLE, data.name);
			NewsFragment fragment = new NewsFragment();
			fragment.setChannelId(data.id);
			fragment.setArguments(arg);
			fragment.setTitle(data.name);
			fragments.add(fragment);
		}
		mAdapter = new HomeFragmentAdapter(fragments);
		mViewPager.setAdapter(mAdapter);
		// Setting the offscreen limit to the channel count keeps every page alive, so swiping away
		// never destroys a page's view or its loaded list.
		mViewPager.setOffscreenPageLimit(channel.size());
		mTabStrip.setViewPager(mViewPager);
		mTabStrip.disableEqualWeight();
		mTabStrip.setOnPageChangeListener(this);
		// With zero user channels, mCurrentFragment is not reassigned here.
		if (mAdapter.getCount() > 0) {
			mCurrentFragment = mAdapter.getItem(0);
		}
		mViewPager.setCurrentItem(mCurrentSelectPos);
		mEmptyView.switchView(EmptyView.EMPTY_NON);
	}

	private void initWidgets(View v) {
		mEmptyView = (EmptyView)v.findViewById(R.id.empty_view);
		mViewPager = (ViewPager)v.findViewById(R.id.view_pager);
		mTabStrip = (PagerSlidingTabStrip)v.findViewById(R.id.slide_tip);
		v.findViewById(R.id.manage_channel).setOnClickListener(this);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		mApi.stop();
	}

	/**
	 * Serves the fixed page list built by initFragments; the tab strip takes its labels from each
	 * page's title.
	 */
	private class HomeFragmentAdapter extends FragmentPagerAdapter {
		private final List<NewsFragment> fragments;
		
		public HomeFragmentAdapter(final List<NewsFragment> fragments) {
			super(getChildFragmentManager());
			this.fragments = fragments;
		}

		@Override
		public NewsFragment getItem(int pos) {
			return fragments.get(pos);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return fragments.get(position).getTitle();
		}
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.manage_channel) {//频道管理
			Intent intent_channel = new Intent(getActivity(),ChannelActivity.class);
			// Started from the fragment, so the result comes back to this fragment's
			// onActivityResult with CHANNELREQUEST.
			startActivityForResult(intent_channel, CHANNELREQUEST);
			getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		} 
	}
	
	//请求创建频道代码
	public final static int CHANNELREQUEST = 1;
	//修改频道后返回代码
	public final static int CHANNELRESULT = 10;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		switch (requestCode) {
		case CHANNELREQUEST:
			// Any other result code from the channel screen leaves the pages as they are.
			if (resultCode == CHANNELRESULT) {
				initFragments();
			}
			break;
		default:
			// the detail opened from a news row answers the activity, which hands it on here
			if (mCurrentFragment != null) {
				mCurrentFragment.onActivityResult(requestCode, resultCode, data);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Merges the server list into the stored channels. Server items not yet stored are appended,
	 * stored items the server no longer returns are dropped, and the rest are split by top == 1
	 * into user and other lists. Example: stored [A, B] and server [B, C] give [A, B, C], then [B,
	 * C]. A channel that was already stored keeps its stored fields, including top, because the
	 * server copy of it is never added.
	 */
	private void saveChannel(ChannelData[] data) {
		ArrayList<ChannelData> userChannel = new ArrayList<ChannelData>();
		ArrayList<ChannelData> otherChannel = new ArrayList<ChannelData>();

		List<ChannelData> serverChannel = new ArrayList<ChannelData>();
		serverChannel.addAll(Arrays.asList(data));
		List<ChannelData> allChannelDatas = new ArrayList<ChannelData>();
		allChannelDatas.addAll(ChannelManage.getInstance().getUserChannel());
		allChannelDatas.addAll(ChannelManage.getInstance().getOtherChannel());
		appendChannel(serverChannel, allChannelDatas);
		removeChannel(allChannelDatas, serverChannel);
		for (ChannelData cd : allChannelDatas) {
			if (cd.top == 1) {
				userChannel.add(cd);
			} else {
				otherChannel.add(cd);
			}
		}
		// The stored lists are cleared before saving, so the two saved lists replace the old ones
		// completely.
		ChannelManage.getInstance().clearAllChannelData();
		ChannelManage.getInstance().saveUserChannels(userChannel);
		ChannelManage.getInstance().saveOtherChannels(otherChannel);
	}

	/**
	 * Matching uses ChannelData.equals through contains. A value that appears twice in src is
	 * added only once, because the first copy is already in dest when the second is checked.
	 */
	private void appendChannel(List<ChannelData> src,List<ChannelData> dest) {
		for (ChannelData data : src) {
			if (!dest.contains(data)) {
				dest.add(data);
			}
		}
	}

	/**
	 * Removes through the iterator, so deleting while looping does not throw
	 * ConcurrentModificationException.
	 */
	private void removeChannel(List<ChannelData> src,List<ChannelData> dest) {
		Iterator<ChannelData> iter = src.iterator();
		while (iter.hasNext()) {
			ChannelData data = iter.next();
			if (!dest.contains(data)) {
				iter.remove();
			}
		}
	}
	
	private class GetChannelResult implements BaseApi.ResponseListener<ChannelData[]> {

		@Override
		public void onResponse(Result<ChannelData[]> resp) {
			// A null or empty reply keeps the stored channels. The failure view is shown only when
			// nothing is stored to fall back on.
			if (resp == null || resp.data == null || resp.data.length == 0) {
				int size = ChannelManage.getInstance().getAllChannelSize();
				if (size <=0) {
					mEmptyView.switchView(EmptyView.EMPTY_FAILED);
				}
				return;
			}
			// Saving must come first, because initFragments builds its pages from ChannelManage.
			saveChannel(resp.data);
			initFragments();
			mEmptyView.switchView(EmptyView.EMPTY_NON);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// On a network error, stored channels still count as content, so the empty view is
			// hidden when any exist.
			int size = ChannelManage.getInstance().getAllChannelSize();
			if (size <= 0) {
				mEmptyView.switchView(EmptyView.EMPTY_FAILED);
			} else {
				mEmptyView.switchView(EmptyView.EMPTY_NON);
			}
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {

		
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		
	}

	@Override
	public void onPageSelected(int pos) {
		// Keeps refresh() and forwarded results aimed at the page the user is looking at.
		mCurrentFragment = mAdapter.getItem(pos);
	}
	
	/**
	 * Does nothing until a rebuild or page selection has set a current page.
	 */
	public void refresh() {
		if (mCurrentFragment != null) {
			mCurrentFragment.autoRefresh();
		}
	}
}
