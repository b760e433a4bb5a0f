/*
 * Collects user feedback. A counter shows how many of 500 characters remain, and the send view
 * submits the text through UserApi.submitFeedback while a progress dialog is shown. FeedbackResult
 * closes the dialog on every outcome. Success shows a message and finishes the activity; a failed
 * result or a network error shows a failure message and keeps the typed text for another try.
 */
package com.ralnevio.richread.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralnevio.richread.R;
import com.ralnevio.richread.RichReader;
import com.ralnevio.richread.api.BaseApi;
import com.ralnevio.richread.api.UserApi;
import com.ralnevio.richread.data.Result;
import com.chukong.android.stats.CocoData;

public class NewAdviceActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener {
    private UserApi mApi = new UserApi();
    private EditText mEditText;
    private TextView mWordText;
    private View mSubmitView;
    private ProgressDialog mProgressDialog;
    private TextView mSendView;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mApi.stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_advice);

        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.feedback_title);

        // Created once here and reused for every submission.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.submiting));

        mEditText = (EditText) findViewById(R.id.feedback_edit);
        mWordText = (TextView) findViewById(R.id.feedback_word_length);
        mSendView = (TextView)findViewById(R.id.feedback_send);
        mWordText.setText("500/500字");
        mEditText.addTextChangedListener(this);
        CocoData.onEvent(RichReader.S_CTX, "FeedbackPage");
        // The send view is wired directly to doSubmit; the activity's own onClick does nothing.
        mSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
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

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Remaining characters are 500 minus the current length, so 120 typed characters give 380.
        // Nothing in this method stops the value from going negative.
        int num = 500 - s.toString().length();
        mWordText.setText(num + "/500\ufffd\ufffd");
    }

    @Override
    public void onClick(View v) {
    }

    private void doSubmit() {
        String content = mEditText.getText().toString();
        // Text shorter than 5 characters, spaces included, is rejected with a toast before any
        // request is made.
        if (content.length() < 5) {
            Toast.makeText(this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0771\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd5\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is shown before the call so that both paths of FeedbackResult can dismiss it.
        mProgressDialog.show();
        mApi.submitFeedback(
                mEditText.getText().toString(), new FeedbackResult());
    }

    private class FeedbackResult implements BaseApi.ResponseListener<Void> {

        @Override
        public void onResponse(Result<Void> resp) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // Success needs a non-null result whose isSuccess is true; a null result counts as
            // failure.
            if (resp != null && resp.isSuccess()) {
                Toast.makeText(NewAdviceActivity.this, R.string.succ_feedback, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(NewAdviceActivity.this, R.string.err_feedback_failed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onErrorResponse(VolleyError err) {
            // Same cleanup as onResponse, so the dialog never stays up after a network error.
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            Toast.makeText(NewAdviceActivity.this, R.string.err_feedback_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
