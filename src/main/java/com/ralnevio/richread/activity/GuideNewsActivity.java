package com.ralnevio.richread.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnevio.richread.R;

/**
 * The detail page's guide over the page: int extra "page" 1 (reading), 2 (the bottom bar) or 3
 * (sharing) picks its hint. A tap anywhere closes it.
 */
public class GuideNewsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_news);
		int page = getIntent().getIntExtra("page", 1);
		TextView hint = (TextView) findViewById(R.id.guide_news_hint);
		hint.setText(getResources().getStringArray(R.array.guide_news)[page - 1]);
		findViewById(R.id.guide_news_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
