package com.ralnevio.richread;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralnevio.richread.fragment.OpenwebFragment;

/** 玩啊 积分夺宝: hosts OpenwebFragment as PlayZhuanPanActivity hosts ZhuanPanFragment. */
public class PlayActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		getSupportFragmentManager().beginTransaction().add(R.id.playzero_fram, new OpenwebFragment()).commit();
		findViewById(R.id.play_iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
