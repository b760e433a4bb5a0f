package com.ralnevio.richread.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A ScrollView around one content view (setView) with XListView's pull-to-refresh header and
 * load-more footer. HaftListener hears once when the bottom of the visible part first passes the
 * middle of the content. The scroll-changed listener hears each scroll as onScroll(null, top,
 * visible height, content height), in pixels, and the scroll states as a list reports them.
 */
public class XScrollView extends ScrollView {
	private static final int IDLE_DELAY = 100;

	private final LinearLayout mLayout;
	private final FrameLayout mContent;
	private final PullRefresh mPull;
	private HaftListener mHaftListener;
	private boolean mHaftReached;
	private AbsListView.OnScrollListener mScrollListener;
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private final Runnable mIdle = new Runnable() {
		@Override
		public void run() {
			setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
	};

	/** onRefresh and onLoadMore, as XListView calls them. */
	public interface IXScrollViewListener extends XListView.IXListViewListener {
	}

	public interface HaftListener {
		void onScrollHaft();
	}

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPull = new PullRefresh(context) {
			@Override
			boolean atTop() {
				return getScrollY() == 0;
			}

			@Override
			boolean atBottom() {
				return getScrollY() + getHeight() >= mLayout.getHeight();
			}
		};
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mContent = new FrameLayout(context);
		mLayout.addView(mPull.header);
		mLayout.addView(mContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mLayout.addView(mPull.footer);
		addView(mLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setView(View content) {
		mContent.removeAllViews();
		mContent.addView(content);
	}

	public void setIXScrollViewListener(IXScrollViewListener l) {
		mPull.listener = l;
	}

	public void setHaftListener(HaftListener l) {
		mHaftListener = l;
	}

	public void setXScrollViewOnScrollChangedListener(AbsListView.OnScrollListener l) {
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

	public void stopLoadMore() {
		mPull.stopLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mPull.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		}
		// a release with speed flings (see fling); one without ends the scroll here
		boolean handled = super.onTouchEvent(ev);
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
		return handled;
	}

	@Override
	public void fling(int velocityY) {
		super.fling(velocityY);
		setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		postIdle();
	}

	/** A fling has ended once the scroll stays still for IDLE_DELAY. */
	private void postIdle() {
		removeCallbacks(mIdle);
		postDelayed(mIdle, IDLE_DELAY);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			postIdle();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(null, t, getHeight(), mLayout.getHeight());
		}
		if (mHaftListener != null && !mHaftReached
				&& t + getHeight() >= mContent.getTop() + mContent.getHeight() / 2) {
			mHaftReached = true;
			mHaftListener.onScrollHaft();
		}
		if (mPull.atBottom()) {
			mPull.scrolledToEnd();
		}
	}

	private void setScrollState(int state) {
		if (mScrollState != state) {
			mScrollState = state;
			if (mScrollListener != null) {
				mScrollListener.onScrollStateChanged(null, state);
			}
		}
	}
}
