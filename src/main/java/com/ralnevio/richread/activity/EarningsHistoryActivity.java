/*
 * Loads the history once, on creation, with one network request. A reply with data puts its array
 * into a TodayEarningAdapter. An error or a reply without data leaves the list empty.
 */
package com.ralnevio.richread.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.ralnevio.richread.R;
import com.ralnevio.richread.api.BaseApi;
import com.ralnevio.richread.api.EarningsApi;
import com.ralnevio.richread.data.EarningData;
import com.ralnevio.richread.data.Result;
import com.ralnevio.richread.ui.adapter.TodayEarningAdapter;

/**
 * The earnings history: the coins of each day, newest first.
 */
public class EarningsHistoryActivity extends AppCompatActivity {
	/**
	 * Its tag covers only the requests this screen starts, so stop in onDestroy ends them and
	 * nothing else.
	 */
	private EarningsApi mApi = new EarningsApi();
	private ListView mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.earnings_history);
		mList = (ListView) findViewById(R.id.earnings_list);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.earnings_history);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mApi.getHistoryFromNet(new BaseApi.ResponseListener<EarningData[]>() {
			@Override
			public void onResponse(Result<EarningData[]> resp) {
				// A null reply or null data sets no adapter, so the list stays blank.
				if (resp != null && resp.data != null) {
					mList.setAdapter(new TodayEarningAdapter(EarningsHistoryActivity.this, resp.data));
				}
			}

			// Errors show nothing and are not retried.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The up arrow finishes the screen, then still falls through to super for the return
			// value.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the pending request keeps its reply from setting an adapter on a destroyed
		// screen.
		mApi.stop();
	}
}
