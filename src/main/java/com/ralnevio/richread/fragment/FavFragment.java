/*
 * Hosts two FavItemFragment pages, favourite and archive, in a ViewPager and keeps them in step
 * with a pair of radio buttons. A button click moves the pager, and a page change checks the
 * matching button. insertIntoArchive forwards a new item to the archive page. fragments is only
 * created in onCreateView, so that call must come after the view exists.
 */
package com.ralnevio.richread.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralnevio.richread.R;
import com.ralnevio.richread.data.NewsData;

import java.util.ArrayList;
import java.util.List;

public class FavFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private RadioGroup mRadioGroup;
	private RadioButton btnFav, btnArchive;
	private ViewPager mPager;
	private int prePosition = 0;
	private List<RadioButton> rbList;
	private List<FavItemFragment> fragments;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fav_layout, null, false);
		mRadioGroup = (RadioGroup) rootView.findViewById(R.id.fav_radio_group);
		mPager = (ViewPager) rootView.findViewById(R.id.view_pager);
		btnFav = (RadioButton) rootView.findViewById(R.id.radio_favrote);
		btnArchive = (RadioButton) rootView.findViewById(R.id.raido_archive);
		btnFav.setOnClickListener(this);
		btnArchive.setOnClickListener(this);
		// rbList order must match page order, since onPageSelected indexes it by page position.
		rbList = new ArrayList<RadioButton>();
		rbList.add(btnFav);
		rbList.add(btnArchive);
		// A limit of 2 keeps both pages' views alive, so the archive page keeps its view while the
		// favourite page is shown.
		mPager.setOffscreenPageLimit(2);
		mPager.setOnPageChangeListener(this);
		initFragment();
		return rootView;
	}

	private void initFragment() {
		fragments = new ArrayList<FavItemFragment>();
		fragments.add(FavItemFragment.newInstance("favourite",this));
		fragments.add(FavItemFragment.newInstance("archive",this));
		System.out.println("fragments 1: "+fragments.get(0));
		System.out.println("fragments 1: "+fragments.get(1));
		FragmentAdapter adapter = new FragmentAdapter(fragments);
		mPager.setAdapter(adapter);
	}
	public void insertIntoArchive(NewsData data,String imageHost) {
		Log.i("idhao", "deid"+data.newsId);
		// Index 1 is the archive page created in initFragment.
		fragments.get(1).insertSingle(data,imageHost);
	}
	private class FragmentAdapter extends FragmentStatePagerAdapter {
		
		private final List<FavItemFragment> fragments;
		
		public FragmentAdapter(List<FavItemFragment> fragments) {
			// The child manager ties the page fragments to this fragment's lifecycle instead of
			// the activity's.
			super(getChildFragmentManager());
			// This is the same list object as the outer field, so instantiateItem's replacements
			// are seen by insertIntoArchive.
			this.fragments = fragments;
		}

		@Override
		public FavItemFragment getItem(int pos) {
			return fragments.get(pos);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int pos) {
			// A recreated pager hands back its restored page, not the list's: the list keeps the
			// page shown, so insertIntoArchive reaches it.
			fragments.set(pos, (FavItemFragment) super.instantiateItem(container, pos));
			return fragments.get(pos);
		}
		
	}

	@Override
	public void onClick(View v) {
		// Button ids map to fixed pages, favourite to 0 and archive to 1; the resulting page
		// change then checks the button through onPageSelected.
		switch (v.getId()) {
		case R.id.radio_favrote:
			mPager.setCurrentItem(0);
			break;
		case R.id.raido_archive:
			mPager.setCurrentItem(1);
			break;
		default:
			break;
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
		prePosition = pos;
		rbList.get(pos).setChecked(true);
	}
}
