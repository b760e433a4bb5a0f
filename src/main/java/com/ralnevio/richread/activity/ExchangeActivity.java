/*
 * Reads three string extras: two colours that style the toolbar and a url passed to a
 * LuckyFragment. Back is offered to that fragment first, and the screen closes only when it
 * declines.
 */
package com.ralnevio.richread.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ralnevio.lucky.sdk.LuckyFragment;
import com.ralnevio.richread.R;

/** 兑换/抽奖: the page at the "url" extra in a LuckyFragment, under a bar in "navColor" titled in "titleColor". */
public class ExchangeActivity extends AppCompatActivity {

	/**
	 * Kept so onBackPressed can ask the page before closing the screen.
	 */
	private LuckyFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Both colour extras must be strings Color.parseColor accepts, such as "#3F51B5"; an
		// unknown colour string throws.
		toolbar.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("navColor")));
		toolbar.setTitleTextColor(Color.parseColor(getIntent().getStringExtra("titleColor")));
		toolbar.setTitle(R.string.play_exchange);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mFragment = new LuckyFragment();
		Bundle arg = new Bundle();
		// The url goes in as an argument under LuckyFragment's own key, set before the fragment is
		// added.
		arg.putString(LuckyFragment.EXTRA_CUSTOM_URL, getIntent().getStringExtra("url"));
		mFragment.setArguments(arg);
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back goes back inside the page first.
		if (!mFragment.onPageBackPressed()) {
			// Only when onPageBackPressed returns false does Back reach the activity and close it.
			super.onBackPressed();
		}
	}
}
