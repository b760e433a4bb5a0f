/*
 * Adapts a list of NewsData to four row layouts: advert, single image, three images and no image.
 * getItemViewType picks the type and getViewRes maps it to a layout. getView reuses or inflates
 * the row, builds its ViewHolder once per row view, then fill binds the item, while the click
 * handlers read the bound NewsData back from view tags. Row clicks open the advert link or
 * NewsDetailActivity, and the swipe buttons pass their item to an OnSliderClickListener set by the
 * caller. The insert, append and delete methods edit mDatas in place and call
 * notifyDataSetChanged; insertNews and insertNewsRead also set lastReadPos, which places the
 * refresh separator.
 */
package com.ralnevio.richread.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.richread.R;
import com.ralnevio.richread.activity.NewsDetailActivity;
import com.ralnevio.richread.data.ImageData;
import com.ralnevio.richread.data.NewsData;
import com.ralnevio.richread.net.ReflashListener;
import com.ralnevio.richread.utils.Utils;
import com.ralnevio.richread.view.EmptyView;
import com.ralnevio.richread.view.MaterialRippleLayout;
import com.daimajia.swipe.SwipeLayout;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 新闻列表迭配置器
 * 
 */
public class NewsAdapter extends BaseAdapter {

	SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
	/**
	 * Passed in by the caller and edited in place; getCount and most methods use it without a null
	 * check.
	 */
	public List<NewsData> mDatas;
	private String imageHost;
	private boolean enableSlider;
	private boolean enableSpearator;
	private LayoutInflater mInflater;
	private Activity ctx;
	/**
	 * The items read, added in OnNewsItemClick. NewsData matches by newsId, so a mark follows its
	 * item when rows are inserted or deleted.
	 */
	private Set<NewsData> mReadItems = new HashSet<NewsData>(); // 新闻是否已经读过判断
	private int listType= 0;
	/**
	 * Size of the last batch given to insertNews or insertNewsRead, counted before duplicates are
	 * skipped; fill shows the separator on the row at that position, e.g. after 5 new items, on
	 * row 5.
	 */
	private int lastReadPos;

	/**
	 * Single listeners created lazily in getView and shared by all rows; each click finds its item
	 * through the button's tag.
	 */
	private ItemArchiveListener mArchiveListener;
	private ItemDeleteListener mDeleteListener;

	private OnSliderClickListener mOnSliderClickListener;
	private static EmptyView mEmpty;
	/**
	 * Matches the type values 0 to 3 that getItemViewType returns, so the list view hands back
	 * only views of the same layout as convertView.
	 */
	private static final int VIEW_TYPE_COUNT = 4;
	private ReflashListener mReflashListener;

	public void setOnSliderClickListener(OnSliderClickListener listener) {
		mOnSliderClickListener = listener;
	}

	public void setReflashListener(ReflashListener listener) {
		mReflashListener = listener;
	}

	public NewsAdapter(Activity ctx, List<NewsData> datas, String imgHost,
			boolean enableSlider,boolean enableSpearator) {
		mDatas = datas;
		mInflater = LayoutInflater.from(ctx);
		imageHost = imgHost;
		this.ctx = ctx;
		this.enableSlider = enableSlider;
		this.enableSpearator=enableSpearator;
	}
	
	public NewsAdapter(Activity ctx, List<NewsData> datas, String imgHost,
			boolean enableSlider,boolean enableSpearator, int listType) {
		mDatas = datas;
		mInflater = LayoutInflater.from(ctx);
		imageHost = imgHost;
		this.ctx = ctx;
		this.enableSlider = enableSlider;
		this.enableSpearator=enableSpearator;
		this.listType= listType;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public NewsData getItem(int pos) {
		return mDatas.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Adds count to the reply total of the first item whose newsId matches, so a negative count
	 * lowers it; with no match nothing changes and no redraw is asked.
	 */
	public void refreshCommentCount(String newsId, int count) {
		for (NewsData data : mDatas) {
			if (data.newsId.equals(newsId)) {
				data.reply += count;
				this.notifyDataSetChanged();
				break;
			}
		}

	}

	/**
	 * Raises praise by one on the first matching item only.
	 */
	public void refreshPraise(String newsId) {
		for (NewsData data : mDatas) {
			if (data.newsId.equals(newsId)) {
				data.praise++;
				this.notifyDataSetChanged();
				break;
			}
		}

	}

	public void refresh(String newsId) {
		for (NewsData data : mDatas) {
			if (data.newsId.equals(newsId)) {
				data.praise++;
				this.notifyDataSetChanged();
				break;
			}
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		int viewRes = getViewRes(type);
		NewsData data=mDatas.get(position);
		// obtainView returns convertView as is; since recycling is per view type, the view already
		// has the layout chosen by viewRes.
		View view = obtainView(convertView, viewRes);
		ViewHolder holder = (ViewHolder) view.getTag();
		// The ViewHolder is built once per row view, so its lookups and archive-button visibility
		// follow listType at the moment that view was inflated.
		if (holder == null) {
			holder = new ViewHolder();
			holder.initViews(view, data);
			view.setTag(holder);
		}

		fill(getItem(position), holder, position);
		if (mDeleteListener == null) {
			mDeleteListener = new ItemDeleteListener();
		}

		if (mArchiveListener == null) {
			mArchiveListener = new ItemArchiveListener();
			
		}

		holder.archiveBtn.setOnClickListener(mArchiveListener);
		holder.deleteBtn.setOnClickListener(mDeleteListener);
		holder.swipelayout.setSwipeEnabled(enableSlider);
		holder.newsContent.setTag(data);
		// A new listener per bind; it reads the item from the tag set just below rather than using
		// its position.
		holder.newsContent.setOnClickListener(new OnNewsItemClick(position));
		holder.newsContent.setTag(getItem(position));
		holder.archiveBtn.setTag(getItem(position));
		holder.deleteBtn.setTag(getItem(position));
		return view;
	}

	private int getViewRes(int type) {
		int viewRes;
		switch (type) {
		case 2:
			viewRes = R.layout.news_item_ad;
			break;
		case 0:
			viewRes = R.layout.news_item_single;
			break;
		case 3:
			viewRes = R.layout.news_item_none;
			break;
		default:
			viewRes = R.layout.news_item_thr;
			break;
		}
		return viewRes;
	}

	/**
	 * The cast is unchecked; T is taken from the assignment, View in getView.
	 */
	private <T extends View> T obtainView(View converView, int res) {
		T t;
		if (converView == null) {
			t = (T) mInflater.inflate(res, null);
		} else {
			t = (T) converView;
		}
		return t;
		
	}

	private void fill(final NewsData data, final ViewHolder holder,final int pos) {

		// Row 0 never gets the separator. Clicking the separator calls mReflashListener, so
		// setReflashListener must be called whenever separators are enabled.
		if(pos>0&&pos==lastReadPos&&enableSpearator){
			holder.spearator.setVisibility(View.VISIBLE);
			holder.spearator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mReflashListener.autoRefresh();
				}
			});
		}else{
			holder.spearator.setVisibility(View.GONE);
			
		}

		// Advert rows set only the title and the banner image; the other views are not touched.
		if (data.adtype != null) {
			holder.title.setText(data.title);
			Picasso.with(ctx).load(data.banner).into(holder.image1);
		} 
		else {
			// Mirrors getItemViewType. At an even position, every non-null picture among the first
			// three is loaded into image1, image2 and image3, skipping null image views. Otherwise
			// imageOnely goes into image1. Example: position 3 with three pictures gets the single
			// layout and imageOnely.
			if (pos%2 == 0&&data.picList!=null&&data.picList.size()>0) {
				for (int i = 0; i < data.picList.size(); i++) {
					ImageData img=data.picList.get(i);
					if (i == 0 && holder.image1 != null&&img!=null) {
						Picasso.with(ctx).load(imageHost+img.url).into(holder.image1);
					}
					if (i == 1&&holder.image2!=null&&img!=null) {
						Picasso.with(ctx).load(imageHost+img.url).into(holder.image2);
					}
					if (i == 2&&holder.image3!=null&&img!=null) {
						Picasso.with(ctx).load(imageHost+img.url).into(holder.image3);
					}
				}
				
			} else {
				Picasso.with(ctx).load(imageHost + data.imageOnely).into(holder.image1);
			}

			String source=null;
			// An empty or null sname shows a fixed fallback source label.
			if(TextUtils.isEmpty(data.sname)){
				source="网络";
				
			}else{
				source=data.sname;
			}
			
			if(holder.time!=null){
				Log.d("", "holder.time != null" );
				// utime is turned into a long by Utils.dateToLong and formatted by
				// Utils.formatTime; a null utime clears the text so a recycled row shows no stale
				// time.
				if(data.utime != null){
					holder.time.setText(Utils.formatTime(Utils.dateToLong(data.utime)));
				}
				else{
					Log.d("", "holder date == null" );
					holder.time.setText("");
				}
			}
			else{
				Log.d("", "holder.time = null" );
			}
			
			
			holder.source.setText(source);
			holder.title.setText(data.title);
		
			// contains relies on NewsData equals and hashCode; both colours are set because rows
			// are recycled.
			if (mReadItems.contains(data)) {
				holder.title.setTextColor(Color.parseColor("#909090"));
			} else {
				holder.title.setTextColor(Color.parseColor("#000000"));
			}

			holder.commentCount.setText(data.reply + "");
			holder.readCount.setText(data.read + "");
			
		}
		
	}

	@Override
	public int getItemViewType(int position) {
		// Order matters: adverts give 2, a null picList 3, exactly one picture 0, and an even
		// position with two or more pictures 1. Anything else stays 0, such as an empty list or an
		// odd position with three pictures.
		NewsData data = getItem(position);
		int type=0;
		if(data.adtype!=null){
			type = 2;
		}else if(data.picList==null){
			type = 3;
		}else if (data.picList!=null&&data.picList.size() == 1) {
			type = 0;
		}else if (position%2==0&&data.picList!=null&&data.picList.size()>0){
			type = 1;
		}
		return type;
	}

	

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	public void setImageHost(String imageHost) {
		// Null or empty hosts are ignored and the current one is kept.
		if (!TextUtils.isEmpty(imageHost))
			this.imageHost = imageHost;
	}

	public void appendNews(List<NewsData> datas) {
		if (datas != null) {
			mDatas.addAll(datas);
			notifyDataSetChanged();
		}
	}

	/**
	 * Only hides the view when there are items; it never shows it again.
	 */
	public void isShowViewGone(EmptyView mView) {
		if (mDatas != null && mDatas.size() != 0) {
			mView.setVisibility(View.GONE);
		}
	}

	
	public void inserthou(Collection<? extends NewsData> data) {
		// Appends at the end, and only when the list already has items; on an empty list the data
		// is not added.
		if (data != null && mDatas.size() > 0) {
			mDatas.addAll(data);
			notifyDataSetChanged();
		}
	}

	
	public void insertSingle(NewsData data) {
		// Adds at the top only if equals finds no such item already.
		if (data != null && mDatas != null && !mDatas.contains(data)) {
			mDatas.add(0, data);
			notifyDataSetChanged();
		}
	}

	public void insertNews(List<NewsData> datas) {
		if (datas != null) {
			lastReadPos = datas.size();
			// Each item goes to index 0 in turn, so the batch appears reversed: [a, b, c] ends as
			// c, b, a above the old rows.
			for (NewsData data : datas) {
				if (!mDatas.contains(data)) {
					mDatas.add(0, data);
				}
			}
			notifyDataSetChanged();
		}
	}

	public void insertNewsRead(List<NewsData> datas) {
		if (datas != null) {
			lastReadPos = datas.size();
			// Walking backwards keeps the batch order: [a, b, c] ends as a, b, c above the old
			// rows.
			for (int i = datas.size()-1 ; i>=0 ; i--) {
				if (!mDatas.contains(datas.get(i))) {
					mDatas.add(0,datas.get(i));
				}
			}
			notifyDataSetChanged();
		}
	}

	public void deleteNews(NewsData data) {
		if ((data != null)&&(mDatas != null)) {
			Log.i("info", "mDatas:" + data.toString());
			mDatas.remove(data);
			notifyDataSetChanged();
		}
	}

	public void deleteNewsById(String newsId) {
		if ((newsId != null)) {
			boolean flag = false;
			int position = 0;
			// Only the first match is removed; an unknown id changes nothing and skips the redraw.
			for (int i = 0; i < mDatas.size(); i++) {
				Log.i("info", "newsId" + mDatas.get(i).newsId);
				if (mDatas.get(i).newsId.equals(newsId)) {
					flag = true;
					position = i;
					break;
				}
			}
			if (flag) {
				mDatas.remove(position);
				notifyDataSetChanged();
			}

		}
	}

	public void add(NewsData data) {
		if (data != null) {
			mDatas.add(data);
			notifyDataSetChanged();
		}

	}

	public static interface OnSliderClickListener {
		public void onArchive(NewsData data);

		public void onDelete(NewsData data);
	}

	private class ViewHolder {
		public TextView title;
		public TextView readCount;
		public TextView commentCount;
		public TextView source, time;
		private View newsContent;
		private ImageView image1;
		private ImageView image2;
		private ImageView image3;
		private View spearator;
		private View archiveBtn;
		private View deleteBtn;
		private TextView tv_separator;
		private SwipeLayout swipelayout;
		private MaterialRippleLayout layout;
		private MaterialRippleLayout layout_other;

		/**
		 * Views missing from this layout stay null, which fill checks for image2, image3 and time.
		 * listType 0 shows the archive button and the delete layout; other types hide the archive
		 * button and the other slider layout.
		 */
		private void initViews(View v, NewsData data) {
			title = (TextView) v.findViewById(R.id.news_item_title);
			newsContent = v.findViewById(R.id.news_content);
			readCount = (TextView) v.findViewById(R.id.news_item_forward_count);
			commentCount = (TextView) v
					.findViewById(R.id.news_item_read_count);
			time = (TextView) v.findViewById(R.id.news_item_time);
			source = (TextView) v.findViewById(R.id.news_item_source);
			image1 = (ImageView) v.findViewById(R.id.new_item_image_1);
			image2 = (ImageView) v.findViewById(R.id.new_item_image_2);
			image3 = (ImageView) v.findViewById(R.id.new_item_image_3);
			spearator = v.findViewById(R.id.news_item_spearator);
			tv_separator = (TextView) v.findViewById(R.id.tv_separator);
			swipelayout = (SwipeLayout) v.findViewById(R.id.item_swipeLayout);
			swipelayout.setShowMode(SwipeLayout.ShowMode.LayDown);
			// item_silder is attached to the right edge, and LayDown keeps it in place while the
			// content slides off it.
			swipelayout.addDrag(SwipeLayout.DragEdge.Right,
					v.findViewById(R.id.item_silder));

			archiveBtn = v.findViewById(R.id.slider_archive);
			deleteBtn = v.findViewById(R.id.slider_delete);
			layout = (MaterialRippleLayout) v.findViewById(R.id.slider_delete_layout);
			layout_other = (MaterialRippleLayout) v.findViewById(R.id.slider_other_layout);
			if(listType == 0){
				archiveBtn.setVisibility(View.VISIBLE);
				layout.setVisibility(View.VISIBLE);
			}else{
				archiveBtn.setVisibility(View.GONE);
				layout_other.setVisibility(View.GONE);
			}
		}
	}

	private class OnNewsItemClick implements View.OnClickListener {

		private int pos;

		public OnNewsItemClick(int pos) {
			super();
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			NewsData data = (NewsData) v.getTag();
			if (data.adtype != null) {
				// Adverts open data.url through any app that handles ACTION_VIEW.
				Uri uri = Uri.parse(data.url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				ctx.startActivity(it);
			} else {
				MobclickAgent.onEvent(ctx, "item");
				Intent i = new Intent(ctx, NewsDetailActivity.class);
				i.putExtra("extra_id", data.newsId);
				i.putExtra("data", data);
				i.putExtra("host", imageHost);
				i.putExtra("type", listType);
				// Started for result with request code 888; the extras carry the id, the item, the
				// image host and listType.
				ctx.startActivityForResult(i, 888);

				// The read count is raised locally, and the item is marked so its title turns grey
				// on rebind.
				data.read++;
				notifyDataSetChanged();

				mReadItems.add(data);
			}

		}

	}

	/**
	 * Row click handler that colours the given title view directly with title_readed, instead of
	 * recording the item in mReadItems; onClick reads only title and the tag, not set, position or
	 * newsContent.
	 */
	class TitleListener implements View.OnClickListener {

		private BitSet set;
		private View newsContent;
		private TextView title;
		private int position;

		public TitleListener(BitSet set, int position, View newsContent,
				TextView title) {
			this.set = set;
			this.newsContent = newsContent;
			this.title = title;
			this.position = position;

		}

		@Override
		public void onClick(View v) {
			NewsData data = (NewsData) v.getTag();
			if (data.adtype != null) {

				Uri uri = Uri.parse(data.url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				ctx.startActivity(it);

			} else {

				MobclickAgent.onEvent(ctx, "item");
				Intent i = new Intent(ctx, NewsDetailActivity.class);
				i.putExtra("extra_id", data.newsId);
				i.putExtra("data", data);
				i.putExtra("host", imageHost);
				i.putExtra("type", listType);
				ctx.startActivityForResult(i, 888);

				data.read++;
				notifyDataSetChanged();

				title.setTextColor(ctx.getResources().getColor(R.color.title_readed));
			}

		}

	}

	/**
	 * Passes the tagged item to onArchive; with no listener set the click does nothing.
	 */
	private class ItemArchiveListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			NewsData data = (NewsData) v.getTag();
			if (mOnSliderClickListener != null) {
				mOnSliderClickListener.onArchive(data);
			}
		}

	}

	private class ItemDeleteListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			NewsData data = (NewsData) v.getTag();
			if (mOnSliderClickListener != null) {
				mOnSliderClickListener.onDelete(data);
			}
		}
	}

	

}
