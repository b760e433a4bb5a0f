package com.ralnevio.richread.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView with a pull-to-refresh header and a load-more footer. Pulling the list down at its
 * top past the header's height and letting go calls onRefresh; pulling it up at its end, or (with
 * auto-load) scrolling to its end, calls onLoadMore. The hints stay until stopRefresh or
 * stopLoadMore. Loading more needs at least one row, and auto-load follows the user's scrolling
 * only, so a load that adds nothing does not start the next one.
 */
public class XListView extends ListView {
	private OnScrollListener mScrollListener;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	final PullRefresh mPull;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPull = new PullRefresh(context) {
			@Override
			boolean atTop() {
				return getFirstVisiblePosition() == 0;
			}

			@Override
			boolean atBottom() {
				return getLastVisiblePosition() == getCount() - 1 && hasRows();
			}
		};
		addHeaderView(mPull.header, null, false);
		addFooterView(mPull.footer, null, false);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
				if (mScrollListener != null) {
					mScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (mScrollState != SCROLL_STATE_IDLE && first + visible >= total && hasRows()) {
					mPull.scrolledToEnd();
				}
				if (mScrollListener != null) {
					mScrollListener.onScroll(view, first, visible, total);
				}
			}
		});
	}

	private boolean hasRows() {
		return getCount() > getHeaderViewsCount() + getFooterViewsCount();
	}

	public void setXListViewListener(IXListViewListener l) {
		mPull.listener = l;
	}

	/** The list keeps its own scroll listener and hands every call on to this one. */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPull.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mPull.setPullLoadEnable(enable);
	}

	public void setAutoLoadEnable(boolean enable) {
		mPull.setAutoLoadEnable(enable);
	}

	public void stopRefresh() {
		mPull.stopRefresh();
	}

	public void stopLoadMore() {
		mPull.stopLoadMore();
	}

	/** Opens the header and calls onRefresh, as a pull would; nothing while pull-refresh is off. */
	public void autoRefresh() {
		mPull.autoRefresh();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mPull.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
