package com.ralnevio.richread.sns.shared;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralnevio.richread.R;
import com.ralnevio.richread.data.NewsDetailData;
import com.ralnevio.richread.sns.SimpleShared;

import java.util.ArrayList;
import java.util.List;

/**
 * The share sheet: the apps that take a text share. A pick hands the news to that app, which
 * finishes the share; with notifyShared set, the local broadcast ACTION_SHARED then tells it with
 * int extra "code" 0 and the news id as "id" (the detail page claims its share reward on it).
 */
public class SharedDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {
	public static final String ACTION_SHARED = "com.ralnevio.richread.ACTION_SHARED";
	private final Activity mActivity;
	private final ListView mListView;
	private final List<ResolveInfo> mTargets = new ArrayList<ResolveInfo>();
	private NewsDetailData mData;
	private String mNewsId;
	private boolean useSubtitle;
	private boolean notifyShared;

	public SharedDialog(Activity activity) {
		super(activity);
		mActivity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shared_dialog);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mListView = (ListView) findViewById(R.id.shared_targets);
		mListView.setEmptyView(findViewById(R.id.shared_none));
		mListView.setOnItemClickListener(this);
		findViewById(R.id.shared_cancel).setOnClickListener(this);
	}

	/**
	 * useSubtitle: the subtitle is the text to send instead of the link; notifyShared: a finished
	 * share sends ACTION_SHARED.
	 */
	public void setNewsData(NewsDetailData data, String newsId, boolean useSubtitle, boolean notifyShared) {
		mData = data;
		mNewsId = newsId;
		this.useSubtitle = useSubtitle;
		this.notifyShared = notifyShared;
	}

	@Override
	public void show() {
		PackageManager pm = mActivity.getPackageManager();
		mTargets.clear();
		mTargets.addAll(pm.queryIntentActivities(SimpleShared.intent(mData, useSubtitle), 0));
		List<CharSequence> labels = new ArrayList<CharSequence>();
		for (ResolveInfo info : mTargets) {
			labels.add(info.loadLabel(pm));
		}
		mListView.setAdapter(new ArrayAdapter<CharSequence>(mActivity, R.layout.shared_item, labels));
		super.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		ActivityInfo target = mTargets.get(pos).activityInfo;
		Intent intent = SimpleShared.intent(mData, useSubtitle);
		intent.setClassName(target.packageName, target.name);
		mActivity.startActivity(intent);
		dismiss();
		if (notifyShared) {
			Intent shared = new Intent(ACTION_SHARED).putExtra("code", 0).putExtra("id", mNewsId);
			LocalBroadcastManager.getInstance(mActivity).sendBroadcast(shared);
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
