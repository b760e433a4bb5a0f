/*
 * Shows the comment list for one news item and lets the user post a new comment or a reply to an
 * existing one. The news id comes from the launching intent; the first page loads on create, and
 * further pages load from the list's refresh callback using the oldest shown comment's time as the
 * cursor. Two panels take turns: a bottom bar and an edit panel, swapped by switchView or
 * switchViewsing. replyId holds the target of the next post, and each successful post is inserted
 * at the top of the list and reported back to the caller as a running count.
 */
package com.ralnevio.richread.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralnevio.richread.R;
import com.ralnevio.richread.RichReader;
import com.ralnevio.richread.api.BaseApi;
import com.ralnevio.richread.api.NewsApi;
import com.ralnevio.richread.data.CommentData;
import com.ralnevio.richread.data.CommentDataResult;
import com.ralnevio.richread.data.Result;
import com.ralnevio.richread.ui.adapter.CommentAdapter;
import com.ralnevio.richread.utils.RLog;
import com.ralnevio.richread.view.CustomAppListView;
import com.ralnevio.richread.view.EmptyView;
import com.chukong.android.stats.CocoData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PublishCommentActivity extends AppCompatActivity implements View.OnClickListener,
                                                                        DialogInterface.OnCancelListener,
                                                                        AdapterView.OnItemClickListener,
                                                                        CustomAppListView.OnRefreshListener,
                                                                        TextWatcher, AbsListView.OnScrollListener {


    /**
     * Choices for switchView and switchViewsing: SWITCH_COMMENT shows the edit panel, and any
     * other value shows the bottom bar.
     */
    private static final int SWITCH_COMMENT = 1;
    private static final int SWITCH_BOTTOM = 2;
    /**
     * A single api instance serves both list loads and submits, so stopping it in onDestroy covers
     * every request this screen starts.
     */
    private NewsApi mApi = new NewsApi();

    private CustomAppListView mListView;
    private EmptyView mEmptyView;

    private String newsId;
    /**
     * Holds the id of the comment being replied to, with "0" meaning a top-level comment; an item
     * click sets it and a successful post resets it.
     */
    private String replyId = "0";
    private CommentAdapter mCommentAdapter;

    private ProgressDialog mProgressDialog;

    private EditText mCommentInput;
    private TextView mSendBtn;
    private View mCancel;
    private LinearLayout empty_noncomment;

    private View mCommentView;
    private View mBottomBarView;
    private TextView ic_comment_pen;
    /**
     * Counts comments posted successfully in this activity, handed back by setCommentResult.
     */
    private int commentCount;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mApi.stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before loadCommentNet, because the list callbacks touch mListView,
        // mEmptyView and both panels through switchView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_comment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mCommentView = findViewById(R.id.comment_layout_edit);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setOnCancelListener(PublishCommentActivity.this);

        newsId = getIntent().getStringExtra("id");
        initView();

        loadCommentNet();
        toolbar.setTitle(R.string.comment);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        CocoData.onEvent(RichReader.S_CTX, "PublishCommentPage");
    }

    // "type" only identifies the caller in the log
    private void switchView(int which, int type) {
        RLog.i("type =" + type);
        // The keyboard is hidden first and then force-shown for the edit panel, so it ends up open
        // whatever its earlier state.
        if (which == SWITCH_COMMENT) {
            mBottomBarView.setVisibility(View.GONE);
            mCommentView.setVisibility(View.VISIBLE);
            mCommentInput.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mCommentInput.getWindowToken(), 0);
            inputManager.showSoftInput(mCommentInput, InputMethodManager.SHOW_FORCED);
            MobclickAgent.onEvent(RichReader.S_CTX, "reply-reply");
        } else {
            mBottomBarView.setVisibility(View.VISIBLE);
            mCommentView.setVisibility(View.GONE);
            mCommentInput.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mCommentInput.getWindowToken(), 0);
        }
    }

    /**
     * Works the same as switchView and differs only in the analytics event it records when opening
     * the edit panel.
     */
    private void switchViewsing(int which) {
        if (which == SWITCH_COMMENT) {
            mBottomBarView.setVisibility(View.GONE);
            mCommentView.setVisibility(View.VISIBLE);
            mCommentInput.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mCommentInput.getWindowToken(), 0);
            inputManager.showSoftInput(mCommentInput, InputMethodManager.SHOW_FORCED);
            MobclickAgent.onEvent(RichReader.S_CTX, "reply");
        } else {
            mBottomBarView.setVisibility(View.VISIBLE);
            mCommentView.setVisibility(View.GONE);
            mCommentInput.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mCommentInput.getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("reply");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("reply");
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        mListView = (CustomAppListView) findViewById(R.id.comment_list);
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
        mCommentInput = (EditText) findViewById(R.id.publish_comment_edit);
        mSendBtn = (TextView) findViewById(R.id.publish_comment_send);
        mCancel = findViewById(R.id.publish_comment_cancel);
        mCommentInput.addTextChangedListener(this);

        mListView.setEmptyView(mEmptyView);

        findViewById(R.id.bottom_bar_write_comment).setOnClickListener(this);

        mBottomBarView = findViewById(R.id.publish_comment_bottom);
        mListView.setOnItemClickListener(this);
        mSendBtn.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        mListView.setOnScrollListener(this);

        // The list keeps only its load-more behaviour; onRefresh reacts to status 1 alone.
        mListView.removeRefreshHeaderView();
        mListView.setOnRefreshListener(this);
    }

    private void loadCommentNet() {
        mApi.getCommentList(newsId, "", new CommentListResult());
    }

    private void loadMoreComment(String time) {
        mApi.getCommentList(newsId, time, new CommentListAppendResult());
    }

    /**
     * Builds a fresh adapter on each call, so a second first-page load replaces the list rather
     * than adding to it; an empty comment list switches the empty view to its no-comment state.
     */
    private void fillData(CommentDataResult result) {
        if (result != null && result.comments != null) {
            mCommentAdapter = new CommentAdapter(this, result.comments);
            mCommentAdapter.setImageHost(result.cdn);
            mListView.setAdapter(mCommentAdapter);
            mCommentAdapter.notifyDataSetChanged();
            mEmptyView.switchView(result.comments.isEmpty() ? EmptyView.EMPTY_NON_CONMMENT : EmptyView.EMPTY_NON);

        }
    }

    /**
     * Relies on fillData or PublishResult having created mCommentAdapter; it adds the page to the
     * end and clears any empty-view message.
     */
    private void appendData(CommentDataResult result) {
        if (result != null && result.comments != null) {
            mCommentAdapter.setImageHost(result.cdn);
            mCommentAdapter.addAll(result.comments);
            mEmptyView.switchView(EmptyView.EMPTY_NON);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mSendBtn) {
            prepareSend();
        } else if (v == mCancel) {
            switchView(SWITCH_BOTTOM, 6);
        } else if (v.getId() == R.id.bottom_bar_write_comment) {
            switchViewsing(SWITCH_COMMENT);
        }

    }

    private void prepareSend() {
        // Content is trimmed, so input of only spaces gets the empty-comment toast and is never
        // sent.
        String content = mCommentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.err_comment_empty, Toast.LENGTH_SHORT).show();
        } else {
            mProgressDialog.show();
            // A reply-specific analytics event is recorded only when replyId points at a real
            // comment rather than "0".
            if (replyId != null && !replyId.equalsIgnoreCase("0")) {
                MobclickAgent.onEvent(RichReader.S_CTX, "reply-reply");
            }
            mApi.submitComment(newsId, content, replyId, new PublishResult());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    /**
     * Handles the submit response: it always closes the progress dialog and the keyboard, and on
     * success updates the count, clears the reply state and puts the new comment at the top of the
     * list.
     */
    private class PublishResult implements BaseApi.ResponseListener<CommentData> {

        @Override
        public void onResponse(Result<CommentData> resp) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            InputMethodManager inputManager = (InputMethodManager) PublishCommentActivity.this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mCommentInput.getWindowToken(), 0);
            if (resp != null && resp.isSuccess()) {
                // The running total is written into the activity result on every success, so the
                // caller sees the latest count; after two posts it receives 2.
                commentCount++;
                setCommentResult(commentCount);
                RLog.d("new comment count " + commentCount);
                RLog.d("new comment " + resp.toString());
                replyId = "0";
                mCommentInput.getText().clear();
                mCommentInput.setHint("");
                switchView(SWITCH_BOTTOM, 1);
                if (resp.data != null) {
                    RLog.d("insert avatar " + resp.data.face);
                    // If the first page never loaded there is no adapter yet, so one is built
                    // around just the new comment.
                    if (mCommentAdapter == null) {
                        ArrayList<CommentData> comments = new ArrayList<CommentData>();
                        comments.add(resp.data);
                        mCommentAdapter = new CommentAdapter(PublishCommentActivity.this, comments);
                        mCommentAdapter.setImageHost(resp.data.cdn);
                        mListView.setAdapter(mCommentAdapter);
                    } else {
                        mCommentAdapter.setImageHost(resp.data.cdn);
                        // Position 0 puts the new comment first, matching the newest-first order
                        // that load-more relies on when it reads the last item's time.
                        mCommentAdapter.insert(resp.data, 0);
                        mCommentAdapter.notifyDataSetChanged();
                    }

                }
                // A plain success toast is shown unless the response carries a task with a nonzero
                // coin reward; for example, 5 coins gives the task title followed by the reward
                // message for 5.
                if (resp == null || resp.data == null || resp.data.tasks == null || resp.data.tasks.coins == 0) {
                    Toast.makeText(PublishCommentActivity.this, R.string.succ_publish_comment, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(
                            PublishCommentActivity.this,
                            resp.data.tasks.title + ",获得" + resp.data.tasks.coins + "积分",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            Toast.makeText(PublishCommentActivity.this, R.string.err_comment_failed, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Loads the first page: a failed or empty response shows the server-error empty state, while a
     * transport error shows the network empty state.
     */
    private class CommentListResult implements BaseApi.ResponseListener<CommentDataResult> {

        @Override
        public void onResponse(Result<CommentDataResult> resp) {
            if (resp != null && resp.isSuccess() && resp.data != null) {
                fillData(resp.data);
                switchView(SWITCH_BOTTOM, 2);
            } else {
                mEmptyView.switchView(EmptyView.EMPTY_NON_FUWUQI);
            }

        }

        @Override
        public void onErrorResponse(VolleyError error) {
            mEmptyView.switchView(EmptyView.EMPTY_NON_network);
        }
    }

    /**
     * Appends a later page; the list's refresh state is completed on success, failure and error
     * alike, so the load-more indicator never stays stuck.
     */
    private class CommentListAppendResult implements BaseApi.ResponseListener<CommentDataResult> {

        @Override
        public void onResponse(Result<CommentDataResult> resp) {
            if (resp != null && resp.isSuccess() && resp.data != null) {
                appendData(resp.data);
            }

            mListView.onRefreshComplete(1);

        }

        @Override
        public void onErrorResponse(VolleyError error) {
            mListView.onRefreshComplete(1);
        }
    }

    /**
     * Builds a new intent on each call; the "count" extra carries the number of comments posted
     * since this screen opened.
     */
    public void setCommentResult(int commentCount) {
        setResult(Activity.RESULT_OK, new Intent().putExtra("count", commentCount));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        // Clicking a comment makes it the reply target and puts the author's name in the hint.
        CommentData data = mCommentAdapter.getItem(pos);
        replyId = data._id;
        mCommentInput.setHint("回复 " + data.uname + " : ");
        mCommentInput.requestFocus();
        switchView(SWITCH_COMMENT, 3);
        InputMethodManager inputManager = (InputMethodManager) PublishCommentActivity.this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mCommentInput, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onRefresh(int status) {
        // load more from the oldest comment shown
        if (status == 1) {
            // The last adapter item is the oldest comment shown, and its ctime becomes the cursor
            // for the next page.
            CommentData data = mCommentAdapter.getItem(mCommentAdapter.getCount() - 1);
            loadMoreComment(data.ctime);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Uses the untrimmed length, so whitespace turns the button black even though prepareSend
        // rejects it.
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

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mBottomBarView.isShown()) {
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A fling while the edit panel is open folds it back to the bottom bar and hides the
        // keyboard.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            if (!mBottomBarView.isShown()) {
                switchView(SWITCH_BOTTOM, 5);
            }
        }

    }

}
