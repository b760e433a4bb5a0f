/*
 * Loads a JSON array from LIST_URL through the shared Volley queue and keeps each element in apps,
 * which the adapter shows as rows. This activity is the request's listener and error listener, and
 * it also handles row taps. Each tap hands the row's pkg and url to a DownloadClient created in
 * onCreate, which is told the ad was shown before the list request goes out.
 */
package com.ralnevio.recommend;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.ralnevio.ads.internal.DownloadClient;
import com.ralnevio.recommend.util.VolleyRequestQueue;
import com.ralnevio.richread.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps the ad server recommends, each with its name and icon; a tap downloads the
 * app's APK through the SDK's download client. The list's empty view tells loading, none or
 * failed.
 */
public class RecommendActivity extends Activity implements Response.Listener<JSONArray>,
		Response.ErrorListener, AdapterView.OnItemClickListener {

	private static final String LIST_URL = "http://ad.example/recommend";

	/** The ad type a recommended app's download is reported under: the more-games list. */
	private static final int AD_TYPE = 3;

	/**
	 * Kept in reply order, so a row's position indexes both the adapter and the tap handler; only
	 * onResponse replaces its contents.
	 */
	private final List<JSONObject> apps = new ArrayList<JSONObject>();

	private AppAdapter adapter;

	private TextView stateView;

	private DownloadClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		ListView list = (ListView) findViewById(R.id.recommend_list);
		stateView = (TextView) findViewById(R.id.recommend_state);
		adapter = new AppAdapter();
		// The state view shows only while apps is empty, so its text tells loading, none or
		// failed.
		list.setEmptyView(stateView);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		client = new DownloadClient(this);
		client.notifyAdShown();
		VolleyRequestQueue.getInstance(this).add(new JsonArrayRequest(LIST_URL, this, this));
	}

	@Override
	public void onResponse(JSONArray response) {
		apps.clear();
		for (int i = 0; i < response.length(); i++) {
			apps.add(response.optJSONObject(i));
		}
		// Set after a reply, so an empty array shows the empty text; a non-empty one hides the
		// view.
		stateView.setText(R.string.recommend_empty);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A failure leaves apps as it was and only changes the state text.
		stateView.setText(R.string.recommend_failed);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject app = apps.get(position);
		// optString gives an empty string when pkg or url is missing.
		client.startDownload(app.optString("pkg"), null, app.optString("url"), null, AD_TYPE, true);
	}

	@Override
	protected void onDestroy() {
		// Releases the queue shared through VolleyRequestQueue when the activity goes away.
		VolleyRequestQueue.destroyInstance();
		super.onDestroy();
	}

	private class AppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row's position serves as its id, since the items carry no id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused; only its name and icon are set again.
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.recommend_item, parent, false);
			((TextView) view.findViewById(R.id.recommend_name)).setText(apps.get(position).optString("name"));
			((NetworkImageView) view.findViewById(R.id.recommend_icon)).setImageUrl(
					apps.get(position).optString("icon"), VolleyRequestQueue.getImageLoader(RecommendActivity.this));
			return view;
		}
	}
}
