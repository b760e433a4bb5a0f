/*
 * Builds a centred confirm dialog with an optional title, message and up to two buttons, through a
 * chained builder. The constructor only reads the display; builder() must run next, because it
 * inflates the layout and creates the Dialog that every setter touches. The setters store text and
 * raise show-flags. show() then calls setLayout, which turns those flags into visibility and
 * button backgrounds before the dialog appears.
 */
package com.ralnevio.richread.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.richread.R;

/**
 * 自定义对话框
 */
public class DeleteAlertDialog {

	private Context context;
	private Dialog dialog;
	private LinearLayout layout_bgLayout;
	private TextView text_title;
	private TextView text_msg;
	private Button btn_neg;
	private Button btn_pos;
	private ImageView img_line;
	private Display display;

	private boolean showTitle = false;
	private boolean showMsg = false;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;

	/**
	 * Keeps the context and default Display; calling a setter before builder() throws, since the
	 * views are still null.
	 */
	public DeleteAlertDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}
	
	/**
	 * All five parts start GONE so only what setters request appears later. The card width is 85%
	 * of the display width; for example, a 1080 px screen gives (int)(1080 * 0.85) = 918 px.
	 */
	public DeleteAlertDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(R.layout.delete_alertdialog, null);

		// 获取自定义Dialog布局中的控件
		layout_bgLayout = (LinearLayout) view
				.findViewById(R.id.layout_bgLayout);
		text_title = (TextView) view.findViewById(R.id.txt_title);
		text_title.setVisibility(View.GONE);
		text_msg = (TextView) view.findViewById(R.id.txt_msg);
		text_msg.setVisibility(View.GONE);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_neg.setVisibility(View.GONE);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		btn_pos.setVisibility(View.GONE);
		img_line = (ImageView) view.findViewById(R.id.img_line);
		img_line.setVisibility(View.GONE);

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);

		// 调整dialog背景大小
		layout_bgLayout.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));

		return this;
	}

	/**
	 * Only the empty string is swapped for the default text; any other value, null included, goes
	 * straight to setText.
	 */
	public DeleteAlertDialog setTitle(String title) {
		showTitle = true;
		if ("".equals(title)) {
			text_title.setText("标题");
		} else {
			text_title.setText(title);
		}
		return this;
	}

	public DeleteAlertDialog setMsg(String msg) {
		showMsg = true;
		if ("".equals(msg)) {
			text_msg.setText("内容");
		} else {
			text_msg.setText(msg);
		}
		return this;
	}

	public DeleteAlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	/**
	 * The wrapper runs the caller's listener first and then dismisses; a null listener makes the
	 * click throw.
	 */
	public DeleteAlertDialog setPositiveButton(String text, final View.OnClickListener listener){
		showPosBtn = true;
		if ("".equals(text)) {
			btn_pos.setText("确定");
		} else {
			btn_pos.setText(text);
		}
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public DeleteAlertDialog setNegativeButton(String text,	final View.OnClickListener listener) {
		showNegBtn = true;
		if ("".equals(text)) {
			btn_neg.setText("取消");
		} else {
			btn_neg.setText(text);
		}
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	/**
	 * With neither title nor message, the title shows a default hint. With no buttons set, a lone
	 * positive button appears that only dismisses. With both, they get left and right backgrounds
	 * and the divider line. With one, it gets the single-button background.
	 */
	private void setLayout() {
		
		if(!showTitle && !showMsg){
			text_title.setText("提示");
			text_title.setVisibility(View.VISIBLE);
		}
		
		if (showTitle) {
			text_title.setVisibility(View.VISIBLE);
		}
		
		if (showMsg) {
			text_msg.setVisibility(View.VISIBLE);
		}

		if (!showPosBtn && !showNegBtn) {
			btn_pos.setText("确定");
			btn_pos.setVisibility(View.VISIBLE);
			btn_pos.setBackgroundResource(R.drawable.alertdialog_single_selector);
			btn_pos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

		if (showPosBtn && showNegBtn) {
			btn_pos.setVisibility(View.VISIBLE);
			btn_pos.setBackgroundResource(R.drawable.alertdialog_right_selector);
			btn_neg.setVisibility(View.VISIBLE);
			btn_neg.setBackgroundResource(R.drawable.alertdialog_left_selector);
			img_line.setVisibility(View.VISIBLE);
		} 
		
		if (showPosBtn && !showNegBtn) {
			btn_pos.setVisibility(View.VISIBLE);
			btn_pos.setBackgroundResource(R.drawable.alertdialog_single_selector);
		}
		
		if (!showPosBtn && showNegBtn) {
			btn_neg.setVisibility(View.VISIBLE);
			btn_neg.setBackgroundResource(R.drawable.alertdialog_single_selector);
		}
		
	}
	
	/**
	 * Layout is settled here, so all setters should be called before show.
	 */
	public void show() {
		setLayout();
		dialog.show();
	}
	

}
