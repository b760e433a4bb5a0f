/*
 * Full-screen host for the spinner fragment, with an image in the layout that closes the screen
 * when tapped; the toolbar is looked up but gets no title or action bar role here.
 */
package com.ralnevio.richread.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.ralnevio.richread.R;
import com.ralnevio.richread.fragment.ZhuanPanFragment;

/** 玩啊 转盘 */
public class PlayZhuanPanActivity extends FragmentActivity{

	private ImageView mBackView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_zone);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The spinner content lives entirely in ZhuanPanFragment, placed in playzero_fram; a
        // recreated screen gets it back from the fragment manager.
        if (savedInstanceState == null) {
            ft.add(R.id.playzero_fram, new ZhuanPanFragment());
        }
        // The transaction is committed even when nothing was added; an empty commit changes
        // nothing on a recreated screen.
        ft.commit(); 
        mBackView = (ImageView) findViewById(R.id.play_iv_back);
        // The layout's own back image plays the role of the home arrow and simply finishes the
        // activity.
        mBackView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
