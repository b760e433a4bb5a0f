/*
 * Shows one placeholder at a time (loading, failed, no data, empty_nonachive, no comments, network
 * error or server error) over a content area, by switching the visibility of child views that come
 * from layout XML. Callers pass one of the EMPTY_ constants to switchView. Only the failed and
 * network-error children accept taps. Those taps go through onClick to an optional
 * OnReloadListener, so the owner can retry whatever it was loading.
 */
package com.ralnevio.richread.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralnevio.richread.R;

/**
 * 
 * EmptyView 空数据填充视图
 */
public class EmptyView extends RelativeLayout implements View.OnClickListener{

	/**
	 * 加载
	 */
	public static final int EMPTY_LOADING = 0x0000;

	/**
	 * 加载失败
	 */
	public static final int EMPTY_FAILED = 0x0001;

	/**
	 * 空数据占位
	 */
	public static final int EMPTY_NON = 0x0002;

	/**
	 * Selects the empty_nonachive child in switchView.
	 */
	public static final int EMPTY_NACH = 0x0003;

	/**
	 * 评论为空占位
	 */
	public static final int EMPTY_NON_CONMMENT = 0x0004;
	
	/**
	 * 网络异常
	 */
	public static final int EMPTY_NON_network = 0x0005;
	
	/**
	 * 服务器异常
	 */
	public static final int EMPTY_NON_FUWUQI = 0x0006;
	
	/**
	 * 失败
	 */
	private View mFailedView;

	/**
	 * 为空
	 */
	private View mNondataView;

	/**
	 * 加载
	 */
	private View mLoadingView;

	private  View mNonachView;
	/**
	 * 评论为空视图
	 */
	private  View mNonCommentView;


	/**
	 * Both constructors take an AttributeSet, so the view is built from layout XML, after which
	 * onFinishInflate runs and wires the click targets.
	 */
	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/***
	 * 重新加载监听
	 */
	private OnReloadListener onReloadListener;

	/***
	 * 设置重新加载监听
	 * @param onReloadListener OnReloadListener
	 */
	public void setOnReloadListener(OnReloadListener onReloadListener){
		// Passing null clears the listener; taps on the failed or network views then do nothing.
		this.onReloadListener = onReloadListener;
	}
	/**
	 * Callback the owner implements to restart loading; it gets no hint of which placeholder was
	 * tapped.
	 */
	public interface OnReloadListener{
		/**
		 * 点击重新加载执行的事件
		 */
		void onReload();
	}
	/**
	 * Children are not cached after inflation; switchView finds them by id each time it runs. A tap
	 * on the failed or network-error placeholder reaches onClick, which asks to reload.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// findViewById returns null if the layout lacks either id, and this line would then throw
		// a NullPointerException.
		findViewById(R.id.empty_failed).setOnClickListener(this);
		findViewById(R.id.empty_nonnetwork).setOnClickListener(this);
	}

	/**
	 * Each known status makes one child VISIBLE and the other six GONE, so at most one placeholder
	 * is shown. An unknown status hits default and leaves all visibility as it was. Every call
	 * looks all seven ids up again, so each id must exist among the children or the call throws on
	 * a null view.
	 */
	public void switchView(int status) {
		switch (status) {
		case EMPTY_LOADING:
			// The container is made VISIBLE again because an earlier EMPTY_NON call may have
			// hidden it.
			setVisibility(View.VISIBLE);
			findViewById(R.id.empty_loading).setVisibility(View.VISIBLE);
			findViewById(R.id.empty_failed).setVisibility(View.GONE);
			findViewById(R.id.empty_nondata).setVisibility(View.GONE);
			findViewById(R.id.empty_nonachive).setVisibility(View.GONE);
			findViewById(R.id.empty_noncomment).setVisibility(View.GONE);
			findViewById(R.id.empty_nonnetwork).setVisibility(View.GONE);
			findViewById(R.id.empty_nonfuwuqi).setVisibility(View.GONE);
			break;
		case EMPTY_FAILED:
			setVisibility(View.VISIBLE);
			findViewById(R.id.empty_failed).setVisibility(View.VISIBLE);								 
			findViewById(R.id.empty_loading).setVisibility(View.GONE);
			findViewById(R.id.empty_nondata).setVisibility(View.GONE);
			findViewById(R.id.empty_nonachive).setVisibility(View.GONE);
			findViewById(R.id.empty_noncomment).setVisibility(View.GONE);
			findViewById(R.id.empty_nonnetwork).setVisibility(View.GONE);
			findViewById(R.id.empty_nonfuwuqi).setVisibility(View.GONE);
			break;

		case EMPTY_NON:
			// Unlike the other cases, this one hides the container itself, so nothing of EmptyView
			// is shown even though empty_nondata is marked VISIBLE among its children.
			setVisibility(View.GONE);
			findViewById(R.id.empty_nondata).setVisibility(View.VISIBLE);
			findViewById(R.id.empty_loading).setVisibility(View.GONE);
			findViewById(R.id.empty_failed).setVisibility(View.GONE);							
			findViewById(R.id.empty_nonachive).setVisibility(View.GONE);
			findViewById(R.id.empty_noncomment).setVisibility(View.GONE);
			findViewById(R.id.empty_nonnetwork).setVisibility(View.GONE);
			findViewById(R.id.empty_nonfuwuqi).setVisibility(View.GONE);
			break;	
		case EMPTY_NACH:
			setVisibility(View.VISIBLE);
			findViewById(R.id.empty_nonachive).setVisibility(View.VISIBLE);
			findViewById(R.id.empty_loading).setVisibility(View.GONE);
			findViewById(R.id.empty_nondata).setVisibility(View.GONE);
			findViewById(R.id.empty_failed).setVisibility(View.GONE);												 
			findViewById(R.id.empty_noncomment).setVisibility(View.GONE);
			findViewById(R.id.empty_nonnetwork).setVisibility(View.GONE);
			findViewById(R.id.empty_nonfuwuqi).setVisibility(View.GONE);
			break;
		case EMPTY_NON_CONMMENT:
			setVisibility(View.VISIBLE);
			findViewById(R.id.empty_noncomment).setVisibility(View.VISIBLE);
			findViewById(R.id.empty_nonachive).setVisibility(View.GONE);
			findViewById(R.id.empty_loading).setVisibility(View.GONE);
			findViewById(R.id.empty_nondata).setVisibility(View.GONE);
			findViewById(R.id.empty_failed).setVisibility(View.GONE);		
			findViewById(R.id.empty_nonnetwork).setVisibility(View.GONE);
			findViewById(R.id.empty_nonfuwuqi).setVisibility(View.GONE);
			break;
		case EMPTY_NON_network:
			setVisibility(View.VISIBLE);
			findViewById(R.id.empty_nonnetwork).setVisibility(View.VISIBLE);
			findViewById(R.id.empty_noncomment).setVisibility(View.GONE);
			findViewById(R.id.empty_nonachive).setVisibility(View.GONE);
			findViewById(R.id.empty_loading).setVisibility(View.GONE);
			findViewById(R.id.empty_nondata).setVisibility(View.GONE);
			findViewById(R.id.empty_failed).setVisibility(View.GONE);		
			findViewById(R.id.empty_nonfuwuqi).setVisibility(View.GONE);
			break;
		case EMPTY_NON_FUWUQI:
			setVisibility(View.VISIBLE);
			findViewById(R.id.empty_nonfuwuqi).setVisibility(View.VISIBLE);
			findViewById(R.id.empty_nonnetwork).setVisibility(View.GONE);
			findViewById(R.id.empty_noncomment).setVisibility(View.GONE);
			findViewById(R.id.empty_nonachive).setVisibility(View.GONE);
			findViewById(R.id.empty_loading).setVisibility(View.GONE);
			findViewById(R.id.empty_nondata).setVisibility(View.GONE);
			findViewById(R.id.empty_failed).setVisibility(View.GONE);		
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		// The clicked view is not checked, so taps on either wired child trigger the same
		// onReload.
		if (onReloadListener != null) {
			onReloadListener.onReload();
		}
		
	}

}
