/*
 * Copies ChannelManage's two lists into this screen's own lists, which back the two grid adapters.
 * onItemClick moves the tapped channel between those lists, writes both back to ChannelManage in
 * full and sets isChanged. finish reads that flag to pick the result.
 */
package com.ralnevio.richread.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ralnevio.richread.R;
import com.ralnevio.richread.data.ChannelData;
import com.ralnevio.richread.fragment.NewsCategoryFragment;
import com.ralnevio.richread.utils.ChannelManage;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel management: a tap moves a channel between the user's channels and the others, and the
 * two lists are saved through ChannelManage. The recommend channel always stays a user channel.
 * Leaving after a change answers NewsCategoryFragment.CHANNELRESULT, so the pages are rebuilt.
 */
public class ChannelActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
	/**
	 * These two lists are the adapters' backing data, so a move shows on screen once
	 * notifyDataSetChanged runs.
	 */
	private List<ChannelData> userChannel = new ArrayList<ChannelData>();
	private List<ChannelData> otherChannel = new ArrayList<ChannelData>();
	private ArrayAdapter<ChannelData> mUserAdapter;
	private ArrayAdapter<ChannelData> mOtherAdapter;
	private GridView mUserGrid;
	/**
	 * Set by any move and never reset, so one move and its reverse still count as a change.
	 */
	private boolean isChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.manage_channel);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The stored channels are copied into local lists, so a tap edits these before anything is
		// saved.
		userChannel.addAll(ChannelManage.getInstance().getUserChannel());
		otherChannel.addAll(ChannelManage.getInstance().getOtherChannel());
		mUserAdapter = new ChannelAdapter(userChannel);
		mOtherAdapter = new ChannelAdapter(otherChannel);
		mUserGrid = (GridView) findViewById(R.id.channel_user_grid);
		GridView otherGrid = (GridView) findViewById(R.id.channel_other_grid);
		mUserGrid.setAdapter(mUserAdapter);
		otherGrid.setAdapter(mOtherAdapter);
		mUserGrid.setOnItemClickListener(this);
		otherGrid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The tapped grid picks the source list and the other list is always the target. For
		// example, tapping position 2 in the other grid moves otherChannel[2] to the end of
		// userChannel.
		List<ChannelData> from = parent == mUserGrid ? userChannel : otherChannel;
		List<ChannelData> to = from == userChannel ? otherChannel : userChannel;
		ChannelData data = from.get(pos);
		// The recommend channel returns here before anything is removed, saved or flagged.
		if (data.id == ChannelManage.USER_DEFAULT_REC_CHANNEL_ID) {
			return;
		}
		from.remove(pos);
		to.add(data);
		// NewsCategoryFragment keeps each stored channel's own top flag when it merges the server list
		data.top = to == userChannel ? 1 : 0;
		ChannelManage manage = ChannelManage.getInstance();
		// The stored lists are cleared and both saved whole, so each tap writes the full state.
		// The new ArrayList copies are separate from the lists the adapters keep editing.
		manage.clearAllChannelData();
		manage.saveUserChannels(new ArrayList<ChannelData>(userChannel));
		manage.saveOtherChannels(new ArrayList<ChannelData>(otherChannel));
		mUserAdapter.notifyDataSetChanged();
		mOtherAdapter.notifyDataSetChanged();
		isChanged = true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		// The up arrow and Back both end in finish, so the result is set on either path.
		if (isChanged) {
			setResult(NewsCategoryFragment.CHANNELRESULT);
		}
		super.finish();
	}

	private class ChannelAdapter extends ArrayAdapter<ChannelData> {

		public ChannelAdapter(List<ChannelData> datas) {
			super(ChannelActivity.this, R.layout.channel_item, datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ArrayAdapter inflates channel_item as a TextView; its text is replaced with the
			// channel's name.
			TextView view = (TextView) super.getView(position, convertView, parent);
			view.setText(getItem(position).name);
			return view;
		}
	}
}
