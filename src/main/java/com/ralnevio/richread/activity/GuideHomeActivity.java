package com.ralnevio.richread.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ralnevio.richread.R;

/**
 * The home page's first-run guide over the page. A tap anywhere closes it.
 */
public class GuideHomeActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_home);
		findViewById(R.id.guide_home_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
