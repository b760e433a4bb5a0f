/*
 * Binds CommentData items to comment_item rows. Each row shows the author and an optional
 * replied-to name, the text, the reply and praise counts, a formatted time and a Picasso avatar.
 * The adapter is the click listener for every row's praise view: getView stores the row position
 * in that view's tag, and onClick reads it back, updates the item and sends the praise request
 * through NewsApi. PraiseResult handles the reply and shows a toast when the server reports coins
 * earned. getView puts host in front of every avatar path that does not start with "file", so
 * setImageHost has to run before those rows are bound.
 */
package com.ralnevio.richread.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralnevio.richread.R;
import com.ralnevio.richread.RichReader;
import com.ralnevio.richread.api.BaseApi;
import com.ralnevio.richread.api.NewsApi;
import com.ralnevio.richread.data.CommentData;
import com.ralnevio.richread.data.PraiseResultData;
import com.ralnevio.richread.data.Result;
import com.ralnevio.richread.utils.RLog;
import com.ralnevio.richread.utils.Utils;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CommentAdapter extends ArrayAdapter<CommentData> implements View.OnClickListener{

	private LayoutInflater mInflater;
	private String host;
	public Context ctx;
	private	NewsApi mApi=new NewsApi();
	
	/**
	 * The same list object handed to the ArrayAdapter superclass, so changing it changes what the
	 * adapter shows.
	 */
	private List<CommentData> datas;

	public CommentAdapter(Context context, List<CommentData> objects) {
		super(context, 0, objects);
		mInflater = LayoutInflater.from(context);
		ctx = context;
		datas=objects;
	}
	
	public void setImageHost(String host) {
		this.host = host;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_item, null);
			holder = new ViewHolder();
			holder.init(convertView);
			convertView.setTag(holder);
			
		} else {
			// A recycled row already carries the ViewHolder made in the inflate branch, so the
			// findViewById lookups run once per row view.
			holder = (ViewHolder) convertView.getTag();
		}

		CommentData data = getItem(position);
		if (data.reply != null) {
			holder.name.setText(data.uname + " 回复: " + data.reply.uname);
		} else {
			holder.name.setText(data.uname);
		}
		holder.content.setText(data.content);
		holder.reply.setText(data.replyCount+"");
	        // The listener and the position tag are set on every bind because recycled views move
	        // between positions, and setEnabled(true) undoes a disable that onClick left on the
	        // view while it showed another comment.
	        holder.praise.setOnClickListener(this);
	        holder.praise.setEnabled(true);
	        holder.praise.setTag(Integer.valueOf(position));
		holder.praise.setText(data.praise +"");
		holder.time.setText(Utils.formatDateComment(data.ctime));
		if(data.ispraise==1){
			Drawable d=ctx.getResources().getDrawable(R.drawable.ic_praise_pressed);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// intrinsic size first; ispraise 1 picks the pressed icon, any other value the normal
			// one.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			holder.praise.setCompoundDrawables(d, null, null, null); 
		}else{
			Drawable d=ctx.getResources().getDrawable(R.drawable.ic_praise_normal);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			holder.praise.setCompoundDrawables(d, null, null, null);
		}
		// local files load directly, other avatars are relative to the image host
		String url=data.face;
		int res=R.drawable.ic_user_comment_avatar_default;
		if (!TextUtils.isEmpty(url)) {
			// Paths starting with "file" are loaded as given, and any other value is appended to
			// host; both cases show the default avatar while loading and on error.
			if(url.startsWith("file")){
				Picasso.with(ctx).load(data.face).placeholder(res).error(res).into(holder.avatar);
			}else{
				Picasso.with(ctx).load(host + data.face).error(res).placeholder(res).into(holder.avatar);
			}
		} else {
			// no avatar: a null path cancels a recycled row's load and shows the default picture
			Picasso.with(ctx).load((String) null).placeholder(res).into(holder.avatar);
		}
		
		return convertView;
	}

	/**
	 * Appends to the list shared with the superclass, then asks the list view to rebind.
	 */
	private void append(List<CommentData> datas) {
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}

	/**
	 * The local count and flag change before the server answers. A click on a comment already
	 * praised only disables the clicked view; otherwise the pressed icon, the count text and the
	 * praise request are applied to it.
	 */
	@Override
	public void onClick(View v) {
		TextView praise=(TextView) v;
		// The tag holds the position stored in getView, so this finds the comment the row shows at
		// click time.
		int pos = (Integer) v.getTag();
		CommentData data=getItem(pos);
		if(data.ispraise==0){
			Log.i("data.isparse===", "data.isparse==="+data.ispraise);
			Log.i("data.parse===", "data.parse==="+data.praise);
			// Example: praise 4 and ispraise 0 become 5 and 1 here, and the pressed icon and "5"
			// are drawn before the request below is sent.
			data.praise ++;
			data.ispraise=1;
		}else{
			if(praise!=null&&data.ispraise==1){
				praise.setEnabled(false);
				return;
			}
		}
		Drawable d=v.getContext().getResources().getDrawable(R.drawable.ic_praise_pressed);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		praise.setCompoundDrawables(d, null, null, null);

		praise.setText(data.praise +"");
		// The request names the comment by its _id; PraiseResult keeps the item.
		mApi.praise("", data._id, new PraiseResult(data));
		MobclickAgent.onEvent(RichReader.S_CTX, "reply-good");
	}

	private class PraiseResult implements BaseApi.ResponseListener<PraiseResultData>{
		
		private CommentData data = null;
		
		public PraiseResult(CommentData data) {
			this.data = data;
		}
		
		@Override
		public void onResponse(Result<PraiseResultData> resp) {
			if(resp == null) return;
			if(resp.isSuccess()){
				RLog.d("praise comment succ");
				// A toast shows the task title and the coin count only when coins is non-zero;
				// otherwise a missing data or tasks part is logged.
				if(resp.data != null && resp.data.tasks != null && resp.data.tasks.coins != 0){
					Toast.makeText(ctx, resp.data.tasks.title+" 获得"+resp.data.tasks.coins+"分", Toast.LENGTH_SHORT).show();
				}else{
					if(resp.data == null)
						RLog.d("PraiseResult resp.data == null");
					if(resp.data != null && resp.data.tasks == null)
						RLog.d("PraiseResult resp.data.tasks == null");
				}
			}
		}
		/**
		 * The body is empty, so an error leaves the count and flag that onClick changed as they
		 * are.
		 */
		@Override
		public void onErrorResponse(VolleyError error) {
			
		}
		
	}

	/**
	 * Holds the six views of one comment_item row; static, so it keeps no reference to the
	 * adapter.
	 */
	private static class ViewHolder {
		private ImageView avatar;
		private TextView name;
		private TextView content;
		private TextView reply;
		private TextView time;
		private TextView praise;
		
		public TextView getPraise(){
			return praise;
		}
		private void init(View v) {
			avatar = (ImageView) v.findViewById(R.id.comment_avatar);
			name = (TextView) v.findViewById(R.id.comment_item_name);
			content = (TextView) v.findViewById(R.id.comment_item_content);
			time = (TextView) v.findViewById(R.id.comment_item_time);
			praise = (TextView) v.findViewById(R.id.comment_item_praise);
			reply = (TextView) v.findViewById(R.id.comment_item_reply);
		}

	}


	}
