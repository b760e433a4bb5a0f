package com.ralnevio.richread.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The comment list: an XListView whose one listener hears a refresh as status 0 and a load-more
 * as status 1. Loading more, by pulling up or by scrolling to the end, is on from the start.
 */
public class CustomAppListView extends XListView {

	public interface OnRefreshListener {
		void onRefresh(int status);
	}

	public CustomAppListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullLoadEnable(true);
		setAutoLoadEnable(true);
	}

	public void setOnRefreshListener(final OnRefreshListener l) {
		setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				l.onRefresh(0);
			}

			@Override
			public void onLoadMore() {
				l.onRefresh(1);
			}
		});
	}

	/** Drops the pull-down header, so list positions are the adapter's own. */
	public void removeRefreshHeaderView() {
		setPullRefreshEnable(false);
		removeHeaderView(mPull.header);
	}

	/** Ends the load-more (status 1) or the refresh (any other status). */
	public void onRefreshComplete(int status) {
		if (status == 1) {
			stopLoadMore();
		} else {
			stopRefresh();
		}
	}
}
