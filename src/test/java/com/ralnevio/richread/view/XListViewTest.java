/*
 * Robolectric tests of XListView's pull gestures on a 480x800 list of three rows, with
 * pull-to-load on and a listener that counts onRefresh and onLoadMore calls. Each drag is a touch
 * down, one move and an up, followed by a fresh layout. A short pull must do nothing, a long one
 * must fire once until it is stopped, and a disabled pull must never fire.
 */
package com.ralnevio.richread.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
	private XListView mList;
	/**
	 * Counts of listener calls; JUnit makes a new instance for every test, so each test starts at
	 * 0.
	 */
	private int mRefreshes;
	private int mLoads;

	@Before
	public void setUp() {
		mList = new XListView(RuntimeEnvironment.getApplication(), null);
		mList.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"}));
		mList.setPullLoadEnable(true);
		mList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				mRefreshes++;
			}

			@Override
			public void onLoadMore() {
				mLoads++;
			}
		});
		layout();
	}

	private void layout() {
		mList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		mList.layout(0, 0, 480, 800);
	}

	/**
	 * The whole distance comes in a single move event: drag(100, 300) pulls 200 px down, and
	 * drag(500, 200) pushes 300 px up.
	 */
	private void drag(float fromY, float toY) {
		mList.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		mList.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
		mList.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, toY, 0));
		layout();
	}

	@Test
	public void aPullPastTheHeaderRefreshesOnceUntilStopped() {
		drag(100, 150);
		assertEquals(0, mRefreshes);
		drag(100, 300);
		// A second long pull before stopRefresh must not fire again, so the count stays at 1.
		drag(100, 300);
		assertEquals(1, mRefreshes);
		mList.stopRefresh();
		drag(100, 300);
		assertEquals(2, mRefreshes);
		assertEquals(0, mLoads);

		mList.stopRefresh();
		mList.setPullRefreshEnable(false);
		drag(100, 300);
		mList.autoRefresh();
		assertEquals(2, mRefreshes);
	}

	@Test
	public void aPullUpAtTheEndLoadsMoreOnceUntilStopped() {
		drag(500, 470);
		assertEquals(0, mLoads);
		drag(500, 200);
		drag(500, 200);
		assertEquals(1, mLoads);
		mList.stopLoadMore();
		drag(500, 200);
		assertEquals(2, mLoads);

		mList.stopLoadMore();
		mList.setPullLoadEnable(false);
		drag(500, 200);
		assertEquals(2, mLoads);
		assertEquals(0, mRefreshes);
	}
}
