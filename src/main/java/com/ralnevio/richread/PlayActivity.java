package com.ralnevio.richread;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralnevio.richread.fragment.OpenwebFragment;

/** 玩啊 积分夺宝: hosts OpenwebFragment as PlayZhuanPanActivity hosts ZhuanPanFragment. */
public class PlayActivity extends FragmentActivity {

	private OpenwebFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		// a recreated screen gets its fragment back from the fragment manager
		mFragment = (OpenwebFragment) getSupportFragmentManager().findFragmentById(R.id.playzero_fram);
		if (mFragment == null) {
			mFragment = new OpenwebFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.playzero_fram, mFragment).commit();
		}
		findViewById(R.id.play_iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back goes back a page inside the fragment; the back image closes the screen.
		mFragment.onBackPressed();
	}
}
