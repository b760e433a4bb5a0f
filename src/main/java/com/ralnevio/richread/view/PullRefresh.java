package com.ralnevio.richread.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ralnevio.richread.R;

/**
 * The pull rule that XListView and XScrollView share. Pulling down at the top opens the header;
 * letting go once it is taller than its full height starts a refresh, which holds the header open
 * until stopRefresh. Pulling up at the end stretches the footer; letting go past PULL_LOAD_DELTA,
 * or reaching the end with auto-load on, starts loading more, which shows the loading hint until
 * stopLoadMore. A refresh or a load already running is not started again. Both go to listener.
 */
abstract class PullRefresh {
	/** A pull moves the header or footer by the finger's travel divided by this. */
	private static final float OFFSET_RATIO = 1.8f;
	private static final int HEADER_HEIGHT_DP = 60;
	private static final int FOOTER_HEIGHT_DP = 40;
	private static final int PULL_LOAD_DELTA_DP = 50;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	final TextView header;
	final TextView footer;
	XListView.IXListViewListener listener;
	private final int mHeaderHeight;
	private final int mFooterHeight;
	private final int mPullLoadDelta;
	private int mHeaderState;
	private int mFooterState;
	private int mFooterPull;
	private boolean mPullRefresh = true;
	private boolean mPullLoad;
	private boolean mAutoLoad;
	private float mLastY = -1;

	PullRefresh(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mHeaderHeight = (int) (HEADER_HEIGHT_DP * density);
		mFooterHeight = (int) (FOOTER_HEIGHT_DP * density);
		mPullLoadDelta = (int) (PULL_LOAD_DELTA_DP * density);
		header = hintView(context);
		footer = hintView(context);
		setHeaderState(STATE_NORMAL);
		setPullLoadEnable(false);
	}

	private static TextView hintView(Context context) {
		TextView v = new TextView(context);
		v.setGravity(Gravity.CENTER);
		v.setTextColor(Color.GRAY);
		v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		return v;
	}

	/** Whether the first row or the top of the content is showing. */
	abstract boolean atTop();

	/** Whether the footer is showing below at least one row of content. */
	abstract boolean atBottom();

	private void onRefresh() {
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void onLoadMore() {
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
		if (!enable) {
			setHeaderState(STATE_NORMAL);
			setHeight(header, 0);
		}
	}

	void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		mFooterPull = 0;
		setFooterState(STATE_NORMAL);
		footer.setVisibility(enable ? View.VISIBLE : View.GONE);
		setHeight(footer, enable ? mFooterHeight : 0);
	}

	void setAutoLoadEnable(boolean enable) {
		mAutoLoad = enable;
	}

	void stopRefresh() {
		if (mHeaderState == STATE_LOADING) {
			setHeaderState(STATE_NORMAL);
			setHeight(header, 0);
		}
	}

	void stopLoadMore() {
		if (mFooterState == STATE_LOADING) {
			setFooterState(STATE_NORMAL);
		}
	}

	/** Opens the header and refreshes, as a full pull would. */
	void autoRefresh() {
		if (mPullRefresh && mHeaderState != STATE_LOADING) {
			setHeight(header, mHeaderHeight);
			setHeaderState(STATE_LOADING);
			onRefresh();
		}
	}

	/** Called by the host when the end was scrolled to. */
	void scrolledToEnd() {
		if (mAutoLoad) {
			startLoadMore();
		}
	}

	private void startLoadMore() {
		if (mPullLoad && mFooterState != STATE_LOADING) {
			setFooterState(STATE_LOADING);
			onLoadMore();
		}
	}

	/** Follows a touch; the host still hands the event to its own scrolling. */
	void onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = (ev.getRawY() - mLastY) / OFFSET_RATIO;
			mLastY = ev.getRawY();
			if (mPullRefresh && atTop() && (header.getLayoutParams().height > 0 || deltaY > 0)) {
				setHeight(header, (int) (header.getLayoutParams().height + deltaY));
				if (mHeaderState != STATE_LOADING) {
					setHeaderState(header.getLayoutParams().height > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				}
			} else if (mPullLoad && atBottom() && (mFooterPull > 0 || deltaY < 0)) {
				mFooterPull = Math.max(0, (int) (mFooterPull - deltaY));
				setHeight(footer, mFooterHeight + mFooterPull);
				if (mFooterState != STATE_LOADING) {
					setFooterState(mFooterPull > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
				}
			}
			break;
		default:
			mLastY = -1;
			if (mHeaderState == STATE_READY) {
				setHeaderState(STATE_LOADING);
				onRefresh();
			}
			setHeight(header, mHeaderState == STATE_LOADING ? mHeaderHeight : 0);
			if (mFooterState == STATE_READY) {
				startLoadMore();
			}
			if (mFooterPull > 0) {
				mFooterPull = 0;
				setHeight(footer, mFooterHeight);
			}
			break;
		}
	}

	private void setHeaderState(int state) {
		mHeaderState = state;
		header.setText(state == STATE_LOADING ? R.string.xlistview_hint_loading
				: state == STATE_READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	private void setFooterState(int state) {
		mFooterState = state;
		footer.setText(state == STATE_LOADING ? R.string.xlistview_hint_loading
				: state == STATE_READY ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	private static void setHeight(View v, int height) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.height = Math.max(0, height);
		v.setLayoutParams(lp);
	}
}
