package com.ralnevio.richread.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The channel tabs over a ViewPager: one tab per page, titled with the page title. A tap shows
 * that page; the shown page's tab is coloured and underlined, the line follows the pager's
 * scrolling, and the strip scrolls to keep the shown tab in the middle. Tabs share the width
 * equally until disableEqualWeight.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private static final int TEXT_COLOR = 0xff666666;
	private static final int SELECTED_COLOR = 0xff2b99f8;
	private static final int INDICATOR_HEIGHT_DP = 2;
	private static final int TAB_PADDING_DP = 12;

	private final LinearLayout mTabs;
	private final Paint mPaint = new Paint();
	private final int mIndicatorHeight;
	private final int mTabPadding;
	private ViewPager.OnPageChangeListener mDelegate;
	private boolean mEqualWeight = true;
	private int mPosition;
	private float mOffset;

	private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
			mPosition = position;
			mOffset = offset;
			scrollToTab();
			invalidate();
			if (mDelegate != null) {
				mDelegate.onPageScrolled(position, offset, offsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectTab(position);
			if (mDelegate != null) {
				mDelegate.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mDelegate != null) {
				mDelegate.onPageScrollStateChanged(state);
			}
		}
	};

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		float density = getResources().getDisplayMetrics().density;
		mIndicatorHeight = (int) (INDICATOR_HEIGHT_DP * density);
		mTabPadding = (int) (TAB_PADDING_DP * density);
		mPaint.setColor(SELECTED_COLOR);
		mTabs = new LinearLayout(context);
		addView(mTabs, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/** Builds one tab per page of the pager's adapter and follows the pager from now on. */
	public void setViewPager(final ViewPager pager) {
		pager.removeOnPageChangeListener(mPageListener);
		pager.addOnPageChangeListener(mPageListener);
		mTabs.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			mTabs.addView(tab, tabParams());
		}
		mPosition = pager.getCurrentItem();
		mOffset = 0;
		selectTab(mPosition);
	}

	/** Lets each tab take the width of its title instead of an equal share. */
	public void disableEqualWeight() {
		mEqualWeight = false;
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			mTabs.getChildAt(i).setLayoutParams(tabParams());
		}
	}

	/** The listener hears the pager's page changes after the strip has followed them. */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
		mDelegate = l;
	}

	private LinearLayout.LayoutParams tabParams() {
		return mEqualWeight
				? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
				: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			((TextView) mTabs.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : TEXT_COLOR);
		}
		scrollToTab();
	}

	private void scrollToTab() {
		View tab = mTabs.getChildAt(mPosition);
		if (tab != null) {
			int x = tab.getLeft() + (int) (mOffset * tab.getWidth());
			scrollTo(x - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = mTabs.getChildAt(mPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = mTabs.getChildAt(mPosition + 1);
		if (next != null && mOffset > 0) {
			left += mOffset * (next.getLeft() - left);
			right += mOffset * (next.getRight() - right);
		}
		canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mPaint);
	}
}
