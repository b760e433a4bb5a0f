/*
 * Shows one news article by id and lets the user praise it, comment or reply, favourite it and
 * share it. onCreate asks the cache for the detail, and that request's NewsDetailResult then asks
 * the network whether the cache call succeeds or fails; onResume also asks the network, and every
 * response goes through fillData. fillData stores the detail in mNewsDetailData, which the share
 * actions need before they do anything. commentCount and mIsPraise collect what the user did here,
 * and setDetailResult hands them to the caller as the activity result. switchView swaps the bottom
 * bar and the comment editor. Favourite taps are debounced for 300 ms into FavouriteOpt, which
 * calls the API and sends a local broadcast.
 */
package com.ralnevio.richread.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralnevio.ad.AdEnum;
import com.ralnevio.ad.AdFactory;
import com.ralnevio.richread.R;
import com.ralnevio.richread.RichReader;
import com.ralnevio.richread.api.BaseApi;
import com.ralnevio.richread.api.NewsApi;
import com.ralnevio.richread.data.CommentData;
import com.ralnevio.richread.data.NewsData;
import com.ralnevio.richread.data.NewsDetailResultData;
import com.ralnevio.richread.data.PraiseResultData;
import com.ralnevio.richread.data.RelatedData;
import com.ralnevio.richread.data.Result;
import com.ralnevio.richread.data.UserData;
import com.ralnevio.richread.fragment.FavItemFragment;
import com.ralnevio.richread.sns.SimpleShared;
import com.ralnevio.richread.sns.shared.SharedDialog;
import com.ralnevio.richread.ui.adapter.CommentAdapter;
import com.ralnevio.richread.ui.adapter.NewsAdapter;
import com.ralnevio.richread.ui.adapter.RelativeAdapter;
import com.ralnevio.richread.utils.Preferences;
import com.ralnevio.richread.utils.RLog;
import com.ralnevio.richread.utils.SerializableDiskCache;
import com.ralnevio.richread.utils.Utils;
import com.ralnevio.richread.view.XScrollView;
import com.chancelib.ad.IAd;
import com.chukong.android.stats.CocoData;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.sso.UMSsoHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class NewsDetailActivity extends AppCompatActivity implements XScrollView.IXScrollViewListener,
        XScrollView.HaftListener, DialogInterface.OnCancelListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Intent key for the news id. onCreate finishes at once when this extra is missing or empty.
     */
    public static final String EXTRA_ID = "extra_id";
    private static final String APP_CACHE_DIRNAME = "/webcache";
    private static final int SWITCH_COMMENT = 1;// 回复评论
    /**
     * switchView treats any value other than SWITCH_COMMENT the same as this one.
     */
    private static final int SWITCH_BOTTOM = 2;// 切换底部显示栏
    private ListView mRelativeList;
    private ListView mCommentsList;
    private TextView mTime;
    private TextView mSource;
    private WebView mContent;
    /**
     * Serializable "data" extra, which may be null. It is only forwarded in the favourite
     * broadcasts sent by FavouriteOpt.
     */
    private NewsData mData;
    private View mBottomBarView;
    // 评论
    private View mCommentView;
    private EditText mCommentInput;
    private CheckBox mFavourite;
    private TextView mSendBtn;
    // 取消
    private View mCancel;
    private NewsApi mApi = new NewsApi();
    /**
     * Null until fillData accepts a result that has info, so the share actions in the menu and the
     * bottom bar do nothing before then.
     */
    private NewsDetailResultData mNewsDetailData;
    /**
     * Shown only by prepareSend while a comment is being submitted. Cancelling it reaches
     * onCancel, which cancels the comment request.
     */
    private ProgressDialog mProgressDialog;
    private XScrollView mScrollView;
    private String mNewsId;
    private NewsAdapter madapter;
    private RelativeAdapter mRelativeAdapter;
    private CommentAdapter mCommentAdapter;
    private TextView mCommentCount;
    /**
     * Number of comments published from this screen and from the comment screen it opens. It is
     * added to info.reply for display and reported back by setDetailResult.
     */
    private int commentCount;
    private TextView mPraiseCount;
    /**
     * "0" marks a top-level comment. onItemClick sets it to the tapped comment's _id, and it goes
     * back to "0" after a successful publish.
     */
    private String replyId = "0";
    // 分享
    private SimpleShared mShared;
    private SharedReceiver mReceiver;
    private SharedDialog mSharedDialog;
    /**
     * Image host for the related list, taken from the "host" extra. It is also sent in the
     * favourite broadcasts.
     */
    private String host = "";
    /**
     * Becomes true once the praise button is tapped on this screen and is returned as the "praise"
     * result extra.
     */
    private boolean mIsPraise;

    private String placementID;
    private TextView mTitle;

    // 收藏
    private Handler mDelayHandler = new Handler();
    /**
     * One shared Runnable instance, so removeCallbacks in onClick can cancel a favourite update
     * that is still pending.
     */
    private FavouriteOpt mFavouriteOptTask;
    private IAd banner;
    /**
     * Read from the "type" int extra, with 0 when the key is absent. A value of 1 disables the
     * favourite checkbox in initViews.
     */
    private int type;
    /**
     * Created on the first showToast call and reused after that.
     */
    private Toast mFavToast;
    private FavItemFragment mOtherFavFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail);

        mNewsId = getIntent().getStringExtra(EXTRA_ID);
        mData = (NewsData) getIntent().getSerializableExtra("data");
        host = getIntent().getStringExtra("host");
        // type must be read here, before initViews, because initViews uses it to enable or disable
        // the favourite checkbox.
        type = getIntent().getExtras().getInt("type");
        Log.i("type---hou", "tp" + type);
        Log.i("info===", "host:" + host);
        // An early finish skips all setup below, so views, receiver and banner stay unset.
        // onDestroy checks the banner for null for this reason.
        if (TextUtils.isEmpty(mNewsId)) {
            finish();
            return;
        }

        mFavouriteOptTask = new FavouriteOpt();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading));
        // Lets a back press on the loading dialog cancel the comment being sent.
        mProgressDialog.setOnCancelListener(this);
        initReceiver();

        Toolbar bar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(bar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        bar.setTitle("返回");
        // initViews has to run before initWebView, since mContent is only looked up in initViews.
        initViews();
        mSharedDialog = new SharedDialog(this);
        initWebView();

        // Cached detail first. Its listener sends a network request whether the cache lookup
        // succeeds or fails.
        mApi.getNewsDetailFromCache(mNewsId, new NewsDetailResult(true));
        // Shows guide page 1 only the first time any detail screen opens.
        isGuidePageShow(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("detail");

        MobclickAgent.onResume(this);

        // Runs on every resume, the first one included. On first open the network is therefore
        // asked from here and also from the cache callback, and each reply refills the views.
        mApi.getNewsDetailFromNet(mNewsId, new NewsDetailResult(false));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("detail");

        MobclickAgent.onPause(this);
    }

    /**
     * Listens on the local broadcast manager for the share action. SharedReceiver decides whether
     * a share counts as done.
     */
    private void initReceiver() {
        mReceiver = new SharedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralnevio.richread.ACTION_SHARED");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    /**
     * Needs mNewsDetailData to be non-null. It sends the title as subject and the article URL as
     * text through the system chooser.
     */
    private void systemShared() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT,
                mNewsDetailData.info.title);
        intent.putExtra(Intent.EXTRA_TEXT,
                mNewsDetailData.info.articleurl);
        startActivity(Intent.createChooser(intent, "选择分享"));
    }

    /**
     * Each page number from 1 to 3 has its own flag in the "guide" preferences. On the first call
     * for a page, the flag is set and GuideNewsActivity opens with that page. Other numbers do
     * nothing.
     */
    private void isGuidePageShow(int page) {
        SharedPreferences sp = getSharedPreferences("guide", MODE_PRIVATE);
        switch (page) {
            case 1:
                boolean isNewsgide = sp.getBoolean("guide_news_show", false);
                if (!isNewsgide) {
                    // commit writes the flag synchronously, so a quick second call already sees it
                    // and the guide opens only once.
                    sp.edit().putBoolean("guide_news_show", true).commit();
                    Intent intent = new Intent(NewsDetailActivity.this, GuideNewsActivity.class);
                    intent.putExtra("page", 1);
                    startActivity(intent);
                }
                break;
            case 2:

                boolean isNewbottom = sp.getBoolean("guide_news_bottom", false);
                if (!isNewbottom) {
                    sp.edit().putBoolean("guide_news_bottom", true).commit();
                    Intent intent = new Intent(NewsDetailActivity.this, GuideNewsActivity.class);
                    intent.putExtra("page", 2);
                    startActivity(intent);
                }
                break;
            case 3:
                boolean isNewshare = sp.getBoolean("guide_news_share", false);
                if (!isNewshare) {
                    sp.edit().putBoolean("guide_news_share", true).commit();
                    Intent intent = new Intent(NewsDetailActivity.this, GuideNewsActivity.class);
                    intent.putExtra("page", 3);
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Uses the same "guide_news_share" flag as page 3 of isGuidePageShow, so the share guide
     * appears once, whichever path reaches it first.
     */
    private void displaySharedGuide() {
        SharedPreferences sp = getSharedPreferences("guide", MODE_PRIVATE);
        boolean isguide = sp.getBoolean("guide_news_share", false);
        if (!isguide) {
            sp.edit().putBoolean("guide_news_share", true).commit();
            Intent intent = new Intent(NewsDetailActivity.this, GuideNewsActivity.class);
            intent.putExtra("page", 3);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The share item is added with no id, so it is recognised by its title. This string must
        // match the one passed to menu.add in onCreateOptionsMenu. Until a detail has loaded there
        // is nothing to share.
        if ((item.getTitle() != null) && ((String) item.getTitle()).equalsIgnoreCase("share")
                && mNewsDetailData != null) {
            if (mSharedDialog == null) {
                mSharedDialog = new SharedDialog(this);
            }
            mSharedDialog.setNewsData(mNewsDetailData.info, mNewsId,
                    false, true);
            mSharedDialog.show();
            MobclickAgent.onEvent(RichReader.S_CTX, "share-right");
        } else {
            switch (id) {
                case android.R.id.home:
                    // The toolbar's home arrow closes the screen.
                    finish();
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The title "share" is how onOptionsItemSelected recognises this item, so the two strings
        // must change together.
        MenuItem actionItem = menu.add("share");
        actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        actionItem.setIcon(R.drawable.ic_actionbar_share);

        return true;
    }

    /**
     * The article body is inflated as its own view and handed to mScrollView.setView. Title, time,
     * source, WebView and both lists are looked up on that view, while the bottom bar, favourite
     * box and comment editor are looked up on the activity layout.
     */
    private void initViews() {
        mBottomBarView = findViewById(R.id.news_detail_bottom_bar);
        mCommentView = findViewById(R.id.news_detail_comment_edit_layout);

        mScrollView = (XScrollView) findViewById(R.id.detail_scroll_view);
        mScrollView.setHaftListener(this);
        View content = getLayoutInflater().inflate(R.layout.news_detail_content, null);

        mTitle = (TextView) content.findViewById(R.id.news_detail_title);
        mTime = (TextView) content.findViewById(R.id.news_detail_time);
        mSource = (TextView) content.findViewById(R.id.news_detail_source);
        mContent = (WebView) content.findViewById(R.id.news_detail_content);

        mCommentsList = (ListView) content.findViewById(R.id.news_detail_comments);
        mRelativeList = (ListView) content.findViewById(R.id.news_detail_relative);

        mFavourite = (CheckBox) findViewById(R.id.btn_favourite);
        mFavourite.setOnClickListener(this);
        Log.i("type-=-", "type===" + type);
        // A type of 1 leaves the favourite box greyed out and untappable.
        if (type == 1) {
            mFavourite.setEnabled(false);
        }

        mCommentsList.setOnItemClickListener(this);

        mScrollView.setView(content);
        // Of the two setPullLoadEnable calls below, the later one wins, so load-more is on.
        // onLoadMore turns it off after it first fires.
        mScrollView.setPullRefreshEnable(false);
        mScrollView.setPullLoadEnable(false);
        mScrollView.setAutoLoadEnable(true);
        mScrollView.setPullLoadEnable(true);
        mScrollView.setIXScrollViewListener(this);
        mScrollView.setXScrollViewOnScrollChangedListener(this);

        findViewById(R.id.bottom_bar_write_comment).setOnClickListener(this);
        findViewById(R.id.bottom_bar_comment).setOnClickListener(this);
        findViewById(R.id.bottom_bar_praise).setOnClickListener(this);
        findViewById(R.id.bottom_bar_shared).setOnClickListener(this);

        mPraiseCount = (TextView) findViewById(R.id.bottom_bar_praise_count);
        mCommentCount = (TextView) findViewById(R.id.bottom_bar_comment_count);

        LinearLayout layout = (LinearLayout) findViewById(R.id.news_detail_ad);
        // Banner ad placed in the news_detail_ad layout. onDestroy releases it.
        banner = AdFactory.getAd(AdEnum.BANNER, this);
        banner.setPlacementID("864779118o35ehk");
        banner.show(layout);
        CocoData.onEvent(RichReader.S_CTX, "NewsDetailPage");
        initCommentView();
    }

    /**
     * Wires the comment editor. CommentWatcher recolours the send button as text changes, and the
     * send and cancel buttons are handled in onClick.
     */
    private void initCommentView() {
        mCommentInput = (EditText) findViewById(R.id.publish_comment_edit);
        mSendBtn = (TextView) findViewById(R.id.publish_comment_send);
        mCancel = findViewById(R.id.publish_comment_cancel);

        mCommentInput.addTextChangedListener(new CommentWatcher());
        mSendBtn.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        mApi.cancelComment();
    }

    @SuppressWarnings("unused")
    private void initWebView() {
        mContent.getSettings().setJavaScriptEnabled(true);
        mContent.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mContent.getSettings().setUseWideViewPort(false);
        mContent.getSettings().setLoadWithOverviewMode(true);
        mContent.getSettings().setBlockNetworkImage(false);
        mContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    @SuppressLint("SimpleDateFormat")
    private void fillData(NewsDetailResultData data) {
        if (data == null || data.info == null) {
            return;
        }


        mNewsDetailData = data;
        // DateFormat.format treats a Number as epoch milliseconds. For a utime of 14:05 on 3 March
        // it prints "03-03 14:05".
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        mTitle.setText(data.info.title);
        mSource.setText(data.info.sname);
        mTime.setText(format.format(Utils.dateToLong(data.info.utime)));
        // The HTML is trimmed and loaded with an empty base URL, so only absolute links and image
        // URLs resolve.
        mContent.loadDataWithBaseURL("", data.info.content.trim(), "text/html", "utf-8", "");
        // The icon becomes a full URL by prefixing data.cdn. The ImageView below is never added to
        // a layout, so Picasso just fetches the image into it.
        data.info.icon = data.cdn + data.info.icon;
        ImageView iv = new ImageView(this);
        Picasso.with(this).load(data.info.icon).into(iv);

        // A favorite value of 1 means the user already has this article favourited. Any other
        // value unchecks the box.
        if (data.favorite == 1) {
            mFavourite.setChecked(true);
        } else {
            mFavourite.setChecked(false);
        }
        // Counts are shown only when positive. The praise tag holds the number that onClick adds
        // one to.
        if (data.info.praise > 0) {
            mPraiseCount.setText(data.info.praise + "");
            mPraiseCount.setVisibility(View.VISIBLE);
            mPraiseCount.setTag(data.info.praise);
        }
        if (data.info.reply > 0) {
            mCommentCount.setText(data.info.reply + "");
            mCommentCount.setVisibility(View.VISIBLE);
            mCommentCount.setTag(data.info.reply);
        }

        // An article the user already praised shows the pressed icon and ignores taps.
        if (data.ispraise == 1) {
            ImageView praiseIv = (ImageView) findViewById(R.id.bottom_bar_praise);
            Drawable d = getResources().getDrawable(R.drawable.ic_praise_large_pressed);
            praiseIv.setImageDrawable(d);
            praiseIv.setClickable(false);
        }

        // A new adapter is built on each call, replacing the old list. When the result has no
        // comments, the previous adapter stays, and so can still be null.
        if ((data != null) && (data.comment != null) && (data.comment.length > 0)) {
            ArrayList<CommentData> comments = new ArrayList<CommentData>();
            comments.addAll(Arrays.asList(data.comment));
            mCommentAdapter = new CommentAdapter(this, comments);
            mCommentAdapter.setImageHost(data.cdn);
            mCommentsList.setAdapter(mCommentAdapter);
            mCommentAdapter.notifyDataSetChanged();

        }

        if ((data != null) && (data.related != null) && (data.related.length > 0)) {
            ArrayList<RelatedData> relatives = new ArrayList<RelatedData>();
            relatives.addAll(Arrays.asList(data.related));
            mRelativeAdapter = new RelativeAdapter(this, relatives);
            // Related items use the host extra for images, while comments use data.cdn.
            mRelativeAdapter.setImageHost(host);
            mRelativeList.setAdapter(mRelativeAdapter);
        }

        // Ends the footer's loading state, which may have been started by auto-load before the
        // data arrived.
        mScrollView.stopLoadMore();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mApi.stop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        // the banner is only created when onCreate did not finish early
        if (banner != null) {
            banner.destory();
        }
        banner = null;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        isGuidePageShow(2);
        mScrollView.stopLoadMore();
        mScrollView.setPullLoadEnable(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 999 is PublishCommentActivity, started from bottom_bar_comment. If that
        // screen returns a count of 3 while the counter reads "12", the counter becomes "15" and
        // commentCount grows by 3.
        if ((resultCode == RESULT_OK) && (requestCode == 999)) {
            int count = data.getIntExtra("count", 0);
            if (count > 0) {
                RLog.d("comment count " + mCommentCount.getText());
                String commCount = mCommentCount.getText().toString();
                // The current count is parsed back from the TextView text rather than taken from
                // the detail data.
                mCommentCount.setText((Integer.valueOf(commCount) + count) + "");
                mCommentCount.setVisibility(View.VISIBLE);
                commentCount += count;
                setDetailResult();
            }
        }

        // Every result is also passed to the social SDK's SSO handler for this request code, so
        // login flows started from the share dialog can finish.
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig()
                .getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on the bottom bar buttons, the editor's cancel and send buttons, and the
        // favourite checkbox all come through here.
        if (v.getId() == R.id.bottom_bar_write_comment) {
            switchView(SWITCH_COMMENT);
        } else if (v.getId() == R.id.bottom_bar_praise) {
            // The pressed icon and the new count are shown before the server replies, and clicks
            // are turned off as for a praised detail. A failed request leaves them as they are.
            Drawable d = v.getContext().getResources().getDrawable(R.drawable.ic_praise_large_pressed);
            ((ImageView) v).setImageDrawable(d);
            // Turning off clicks stops a second praise request from this screen.
            v.setClickable(false);
            mApi.praise(mNewsId, "", new PraiseResult());
            // The tag is set by fillData only when praise was positive. With no tag the count
            // starts at 0, so the counter shows "1". A tag of 7 shows "8".
            Integer count = (Integer) mPraiseCount.getTag();
            if (count == null) {
                count = 0;
            }
            mPraiseCount.setText((count + 1) + "");
            mPraiseCount.setVisibility(View.VISIBLE);
            mIsPraise = true;
            MobclickAgent.onEvent(RichReader.S_CTX,"item-good");
        } else if (v.getId() == R.id.bottom_bar_comment) {

            Intent i = new Intent(NewsDetailActivity.this, PublishCommentActivity.class);
            i.putExtra("id", mNewsId);
            // 999 is the request code that onActivityResult checks for when this screen returns.
            startActivityForResult(i, 999);
            MobclickAgent.onEvent(RichReader.S_CTX,"all-reply");
        } else if (v.getId() == R.id.bottom_bar_shared && mNewsDetailData != null) {
            mSharedDialog.setNewsData(mNewsDetailData.info, mNewsId,
                    false, true);
            mSharedDialog.show();
            MobclickAgent.onEvent(RichReader.S_CTX,"share-bottom");
        } else if (v == mCancel) {
            switchView(SWITCH_BOTTOM);
        } else if (v == mSendBtn) {
            prepareSend();
        } else if (v == mFavourite) {
            // A second tap within 300 ms cancels the pending run. FavouriteOpt then sends only the
            // checkbox state present when it finally runs.
            mDelayHandler.removeCallbacks(mFavouriteOptTask);
            mDelayHandler.postDelayed(mFavouriteOptTask, 300);
        }
    }

    /**
     * Builds an icon-only toast centred on screen the first time, then shows that same toast on
     * later calls.
     */
    private void showToast(boolean isChecked) {
        if (mFavToast == null) {
            ImageView iv = new ImageView(this);
            iv.setImageResource(R.drawable.ic_fav_success);
            iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            mFavToast = new Toast(this);
            mFavToast.setGravity(Gravity.CENTER, 0, 0);
            mFavToast.setView(iv);
        }

        mFavToast.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the comment editor is visible, back closes it and brings back the bottom bar
        // instead of leaving the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mCommentView.isShown()) {
            switchView(SWITCH_BOTTOM);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * SWITCH_COMMENT hides the bottom bar, shows the editor and forces the keyboard up after first
     * hiding it. Any other value does the reverse and hides the keyboard.
     */
    private void switchView(int which) {
        if (which == SWITCH_COMMENT) {
            mBottomBarView.setVisibility(View.GONE);
            mCommentView.setVisibility(View.VISIBLE);

            mCommentInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCommentInput.getWindowToken(), 0);
            imm.showSoftInput(mCommentInput, InputMethodManager.SHOW_FORCED);

            MobclickAgent.onEvent(RichReader.S_CTX,"reply");
        } else {
            mBottomBarView.setVisibility(View.VISIBLE);
            mCommentView.setVisibility(View.GONE);

            mCommentInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCommentInput.getWindowToken(), 0);

        }
    }

    @Override
    public void onScrollHaft() {
        mApi.read(mNewsId, new ReadResult());
    }

    private void prepareSend() {
        // Trimmed first, so text made only of spaces is rejected as empty.
        String content = mCommentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(NewsDetailActivity.this, R.string.err_comment_empty, Toast.LENGTH_SHORT).show();
        } else {
            mProgressDialog.show();
            // The reply event is logged only when a comment is being answered. The submit call is
            // the same either way, with replyId telling the two cases apart.
            if ((replyId != null) && !replyId.equalsIgnoreCase("0")) {
                MobclickAgent.onEvent(RichReader.S_CTX,"reply-reply");
            } 
            mApi.submitComment(mNewsId, content, replyId, new PublishResult());
        }
    }

    /**
     * Sets the activity result with the current totals and is called again after each success, so
     * the latest values go back when the screen closes. Two comments sent and one praise give
     * count 2 and praise true.
     */
    public void setDetailResult() {
        Intent i = new Intent();
        i.putExtra("count", commentCount);
        i.putExtra("id", mNewsId);
        i.putExtra("praise", mIsPraise);
        setResult(RESULT_OK, i);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        switchView(SWITCH_COMMENT);
        CommentData data = mCommentAdapter.getItem(pos);
        replyId = data._id;
        mCommentInput.setHint("回复 " + data.uname + " : ");
        mCommentInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mCommentInput, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Any scroll callback while the editor is open closes it and brings back the bottom bar.
        if (mBottomBarView.isShown() != true) {
            switchView(SWITCH_BOTTOM);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a fling closes the editor here. Touch scrolling is handled by onScroll.
        if ((scrollState == SCROLL_STATE_FLING) && (mBottomBarView.isShown() != true)) {
            switchView(SWITCH_BOTTOM);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * Handles the praise reply. On success it updates the activity result and shows any task
     * reward. Errors are ignored and the UI stays in its praised state.
     */
    private class PraiseResult implements BaseApi.ResponseListener<PraiseResultData> {

        @Override
        public void onResponse(Result<PraiseResultData> resp) {
            if ((resp != null) && resp.isSuccess()) {
                setDetailResult();
                if (null != resp.data && null != resp.data.tasks) {
                    Toast.makeText(NewsDetailActivity.this, resp.data.tasks.title + " 获得" + resp.data.tasks.coins
                            + "分", Toast.LENGTH_SHORT).show();
                } else {
                    if (resp.data == null) {
                        RLog.d("PraiseResult resp.data == null");
                    } else if (resp.data.tasks == null) {
                        RLog.d("PraiseResult resp.data.tasks == null");
                    }
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }
    }

    /**
     * Handles the share broadcast. Bundle.getInt returns 0 for a missing key, so a broadcast that
     * has extras but no "code" also counts as a successful share.
     */
    private class SharedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            if (b != null) {
                int code = b.getInt("code");
                if (code == 0) {
                    displaySharedGuide();
                    // Shows the share guide once and reports the share to the server.
                    mApi.shared(mNewsId, new SharedResult());
                    RLog.d("resp code " + code);
                }
            }
        }
    }

    /**
     * Handles the server's reply to a reported share. Errors are ignored.
     */
    private class SharedResult implements BaseApi.ResponseListener<Void> {

        @Override
        public void onErrorResponse(VolleyError error) {

        }

        @Override
        public void onResponse(Result<Void> response) {

            // The 30 credits are added to the cached user, if one is cached, only for a successful
            // reply and while Preferences.isShared() is false.
            if (response != null && response.isSuccess() && !Preferences.isShared()) {
                UserData data = (UserData) SerializableDiskCache.readObject(
                        "user", NewsDetailActivity.this.getApplicationContext());
                if (data != null) {
                    data.credits = data.credits + 30;
                    SerializableDiskCache.saveObject(data, "user", getApplicationContext());
                }
            }
            // Logged for every response, including failures.
            RLog.d(" api shared suceess ");
        }
    }

    /**
     * Adds the coins from a read task to the cached user, saves it back to disk, and shows a toast
     * when the coins are not zero.
     */
    private class ReadResult implements BaseApi.ResponseListener<com.ralnevio.richread.data.ReadResult> {

        @Override
        public void onErrorResponse(VolleyError error) {

        }

        @Override
        public void onResponse(Result<com.ralnevio.richread.data.ReadResult> resp) {
            if ((resp != null) && resp.isSuccess() && (resp.data != null)) {
                UserData data = (UserData) SerializableDiskCache.readObject("user",
                        NewsDetailActivity.this.getApplicationContext());
               
               
                if (resp.data.tasks != null) {
                    data.credits = data.credits + resp.data.tasks.coins;
                    RLog.d("read resut coins : " + resp.data.tasks.coins + " total coins "
                            + data.credits);
                    if(resp.data.tasks.coins!=0){
                        Toast.makeText(NewsDetailActivity.this, resp.data.tasks.title + ",你获得了"+ resp.data.tasks.coins + "积分", Toast.LENGTH_SHORT).show();
                    }
                    SerializableDiskCache.saveObject(data, "user", (NewsDetailActivity.this.getApplicationContext()));
                }
            }
        }
    }

    /**
     * Handles one detail response. isFromCache says whether this listener belongs to the cache
     * lookup, which then chains exactly one network request. The network listener chains nothing,
     * so the loop stops there.
     */
    private class NewsDetailResult implements BaseApi.ResponseListener<NewsDetailResultData> {
        private final boolean isFromCache;

        public NewsDetailResult(boolean isFromCache) {
            this.isFromCache = isFromCache;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // If the cache lookup fails, the article is still loaded from the network.
            if (isFromCache) {
                mApi.getNewsDetailFromNet(mNewsId, new NewsDetailResult(false));
            }
        }

        @Override
        public void onResponse(Result<NewsDetailResultData> resp) {
            // Responses without data or info leave the screen as it was.
            if ((resp != null) && (resp.data != null)) {
                if (resp.data.info != null) {
                    fillData(resp.data);
                }
            }

            if (isFromCache) {
                mApi.getNewsDetailFromNet(mNewsId, new NewsDetailResult(false));
            }
        }
    }

    private class CommentWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            // Checks the untrimmed length, so input made only of spaces turns the button black
            // even though prepareSend rejects it.
            if (s.toString().length() == 0) {
                mSendBtn.setTextColor(Color.parseColor("#a6a6a6"));
            } else {
                mSendBtn.setTextColor(Color.BLACK);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    /**
     * Handles the reply to a submitted comment, closing the dialog and updating the counter, the
     * list and the activity result.
     */
    private class PublishResult implements BaseApi.ResponseListener<CommentData> {

        @Override
        public void onErrorResponse(VolleyError error) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            Toast.makeText(NewsDetailActivity.this, R.string.err_comment_failed, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(Result<CommentData> resp) {
            // The dialog and keyboard are dismissed before the success check. After a failure the
            // editor stays open with its text kept.
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCommentInput.getWindowToken(), 0);

            if ((resp == null) || !resp.isSuccess()) {
                return;
            }

            // Counter example: with info.reply at 10, a second comment sent from here shows 12.
            // commentCount also includes counts returned by the comment screen.
            commentCount++;
            RLog.d("new comment count " + commentCount);
            if (mNewsDetailData != null && mNewsDetailData.info != null) {
                mCommentCount.setText((mNewsDetailData.info.reply + commentCount) + "");
            }
            mCommentCount.setVisibility(View.VISIBLE);
            switchView(SWITCH_BOTTOM);
            setDetailResult();
            // The next comment goes back to being top-level, and the reply hint is cleared.
            replyId = "0";
            mCommentInput.getText().clear();
            mCommentInput.setHint("");

            if (resp.data != null) {
                String localAvatar = Preferences.getLocalAvatar();
                if (!TextUtils.isEmpty(localAvatar)) {
                    // Once a local avatar is set, the new comment shows that file rather than the
                    // server's face URL.
                    resp.data.face = "file://" + localAvatar;
                }

                RLog.d("insert avatar " + resp.data.face);
                // When the article had no comments, the first one builds the adapter. Otherwise
                // the new comment goes to the top of the list.
                if (mCommentAdapter == null) {
                    ArrayList<CommentData> comments = new ArrayList<CommentData>();
                    comments.add(resp.data);
                    mCommentAdapter = new CommentAdapter(NewsDetailActivity.this, comments);
                    mCommentAdapter.setImageHost(resp.data.cdn);
                    mCommentsList.setAdapter(mCommentAdapter);
                } else {
                    mCommentAdapter.setImageHost(resp.data.cdn);
                    mCommentAdapter.insert(resp.data, 0);
                }
            }
            // A reward toast is shown when the task gives coins. Otherwise the plain success
            // message is shown.
            if ((resp != null) && (resp.data != null) && (resp.data.tasks != null)
                    && (resp.data.tasks.coins != 0)) {
                Toast.makeText(NewsDetailActivity.this,
                        resp.data.tasks.title + ",获得" + resp.data.tasks.coins + "积分",
                        Toast.LENGTH_SHORT).show();
                // resp.data is the object just placed in the adapter, so this change applies to
                // the listed comment.
                resp.data.replyCount = resp.data.replyCount + 1;
            } else {
                Toast.makeText(NewsDetailActivity.this, R.string.succ_publish_comment,
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Receives the favourite API reply. Neither success nor error changes the UI, which was
     * already updated by FavouriteOpt.
     */
    private class FavouriteResultListener implements BaseApi.ResponseListener<Void> {

        @Override
        public void onErrorResponse(VolleyError error) {

        }

        @Override
        public void onResponse(Result<Void> resp) {
            if (resp != null) {
                resp.isSuccess();
            }
        }

    }

    /**
     * Runs 300 ms after the last favourite tap and reads the checkbox at that moment. It shows a
     * toast, sends the favourite state to the server, and broadcasts an insert or remove action
     * locally with mData and host.
     */
    private class FavouriteOpt implements Runnable {

        @Override
        public void run() {
            boolean isFav = mFavourite.isChecked();

            if (isFav) {
                showToast(isFav);
            } else {
                Toast.makeText(getApplicationContext(), "取消收藏", Toast.LENGTH_SHORT).show();
            }
            mApi.favouriteNews(mNewsId, isFav ,new FavouriteResultListener());

            // The action string follows the checkbox state: checked inserts the favourite,
            // unchecked removes it.
            String action = isFav ? "com.ralnevio.lucky_ACTION_INSERT_FAVOURITE"
                    : "com.ralnevio.lucky_ACTION_REMOVE_FAVOURITE";
            Intent i = new Intent(action);
            i.putExtra("instance", mData);
            i.putExtra("host", host);

            LocalBroadcastManager.getInstance(NewsDetailActivity.this)
                    .sendBroadcast(i);
        }

    }
}
