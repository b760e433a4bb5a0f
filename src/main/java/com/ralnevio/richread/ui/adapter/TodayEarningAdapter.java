/*
 * Feeds a list view one row per earning of the array it was built with, showing its title and
 * coins.
 */
package com.ralnevio.richread.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnevio.richread.R;
import com.ralnevio.richread.data.EarningData;

/**
 * One row per earning: its title and the coins it paid.
 */
public class TodayEarningAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private EarningData[] mDatas;

	public TodayEarningAdapter(Context context, EarningData[] datas) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mDatas = datas;
	}

	@Override
	public int getCount() {
		// The row count is the array's length, and a null array throws here.
		return mDatas.length;
	}

	@Override
	public EarningData getItem(int position) {
		return mDatas[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, and both texts are set on every call, so a reused row never keeps
		// another earning's text.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.today_earning_item, parent, false);
		}
		EarningData data = getItem(position);
		((TextView) convertView.findViewById(R.id.earning_title)).setText(data.title);
		((TextView) convertView.findViewById(R.id.earning_coins)).setText(
				mContext.getString(R.string.earning_coins, data.coins));
		return convertView;
	}
}
