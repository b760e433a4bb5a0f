/*
 * Shows a list of RelatedData items as relative_item rows and opens the detail screen for a tapped
 * row. getView reuses rows through a ViewHolder kept in the view tag. It fills in the title, the
 * source name and an icon that Picasso loads from the image host joined with the item's icon path.
 * It then sets a click listener that packs the item into a NewsData and starts NewsDetailActivity.
 * Call setImageHost before any row is drawn, because both the icon load and the detail screen read
 * the host.
 */
package com.ralnevio.richread.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralnevio.richread.R;
import com.ralnevio.richread.RichReader;
import com.ralnevio.richread.activity.NewsDetailActivity;
import com.ralnevio.richread.api.BaseApi;
import com.ralnevio.richread.api.NewsApi;
import com.ralnevio.richread.data.NewsData;
import com.ralnevio.richread.data.RelatedData;
import com.ralnevio.richread.data.Result;
import com.ralnevio.richread.utils.RLog;
import com.chukong.android.stats.CocoData;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class RelativeAdapter extends ArrayAdapter<RelatedData> {

	private NewsApi mApi = new NewsApi();
	private LayoutInflater mInflater;
	private Context ctx;
	private List<RelatedData> list;
	private String host;

	public RelativeAdapter(Context c , List<RelatedData> objects) {
		super(c, 0, objects);
		mInflater = LayoutInflater.from(c);
		ctx = c;
		// getItem reads this same list object, so positions match the list the adapter was built
		// with.
		list = objects;

	}

	public void setImageHost(String host) {
		this.host = host;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated once and then recycled, and the holder stored in its tag saves the
		// view lookups on reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.relative_item, null);
			holder = new ViewHolder();
			holder.init(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final RelatedData  data = getItem(position);

		holder.title.setText(data.title);
		holder.news_item_source.setText(data.sname);

		// The URL is plain concatenation with no separator added, so a host of "h/" and an icon of
		// "a.png" give "h/a.png". An unset host puts the text "null" in front.
		Picasso.with(ctx).load(host+data.icon).into(holder.new_item_image_1);
		
		Log.i("info===", "image=="+host+data.icon);
		// The listener is set again on every bind, so a recycled row opens the item it now shows,
		// not the one it was first built for.
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the id, title, source name and icon path reach the detail screen. The id
				// travels both inside NewsData and as extra_id.
				NewsData nData = new NewsData();
				nData.newsId = data._id;
				nData.title = data.title;
				nData.sname = data.sname;
				nData.imageOnely = data.icon;
				CocoData.onEvent(RichReader.S_CTX,"RelatedNews");
				Intent intent = new Intent(ctx, NewsDetailActivity.class);
				intent.putExtra("extra_id", data._id);
				intent.putExtra("data", nData);
				intent.putExtra("host", host);
				ctx.startActivity(intent);
				MobclickAgent.onEvent(RichReader.S_CTX, "relate");
			}
		});

		return convertView;
	}

	private class PraiseResult implements BaseApi.ResponseListener<Void> {

		@Override
		public void onResponse(Result<Void> resp) {
			if (resp != null && resp.isSuccess()) {
				RLog.d("praise comment succ");
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}
	}

	private static class ViewHolder {
		private TextView title;
		private TextView news_item_source;
		private ImageView new_item_image_1;
		private RelativeLayout layout;
		
		private void init(View v) {
			this.title = (TextView) v.findViewById(R.id.relative_item_title);
			news_item_source = (TextView) v.findViewById(R.id.news_item_source);
			new_item_image_1 = (ImageView) v.findViewById(R.id.new_item_image_1);
			layout = (RelativeLayout) v.findViewById(R.id.new_item_layout);
		}
	}

	@Override
	public RelatedData getItem(int position) {
		return list.get(position);
	}

}
