/*
 * Full-screen, untitled notice of yesterday's income, read as an int from the "money" extra and
 * shown as one sentence with the amount enlarged; tapping the background closes it.
 */
package com.ralnevio.richread.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.richread.R;

public class YesterDayIncomeActivity extends Activity implements View.OnClickListener {
    private RelativeLayout mBg;
    private RelativeLayout mBg2;
    public static final String MONEY = "money";
    int mPage = 2;
    private ImageView mImageButton;
    private TextView mButton;
    private TextView mTextView;
    private ImageView mImageView;
    private TextView mMainText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.yesterday);
        mBg = (RelativeLayout) findViewById(R.id.yesterday_bg);
        mImageView = (ImageView) findViewById(R.id.yesterday_redbag);
        mImageView.setImageResource(R.drawable.ic_yesterday_income);
        mTextView = (TextView) findViewById(R.id.yesterday_text);
        mBg.setOnClickListener(this);
        // getExtras() must be non-null, so the launching intent has to carry the MONEY extra.
        int money = getIntent().getExtras().getInt(MONEY);
        setTextToTextView(String.valueOf(money), "分", mTextView);

    }

    // prefix and unit in small text, the amount in large text
    private void setTextToTextView(String num, String unit, TextView textView) {
        SpannableString sp = new SpannableString("您昨天获得收益" + num + unit);
        sp.setSpan(new AbsoluteSizeSpan(32), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The spans assume a seven-character prefix and a one-character unit: for 125 the text has
        // 11 characters, so 0–7 is size 32, 7–10 (the digits) is size 64, and 10–11 is size 32.
        sp.setSpan(new AbsoluteSizeSpan(64), 7, sp.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(32), sp.length() - 1, sp.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(sp);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.yesterday_bg) {
            finish();
        }

    }

}
