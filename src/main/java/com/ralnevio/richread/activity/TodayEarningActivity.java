/*
 * Shows today's earnings list together with the user's name and avatar. Earnings load in two
 * steps: the cached copy is requested first, and its callback then starts one network request
 * whose result replaces the cached list. Name and avatar come from the user object saved on disk,
 * and a tap on the level area opens the earnings history.
 */
package com.ralnevio.richread.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralnevio.richread.R;
import com.ralnevio.richread.RichReader;
import com.ralnevio.richread.api.BaseApi;
import com.ralnevio.richread.api.EarningsApi;
import com.ralnevio.richread.data.EarningData;
import com.ralnevio.richread.data.Result;
import com.ralnevio.richread.data.UserData;
import com.ralnevio.richread.ui.adapter.TodayEarningAdapter;
import com.ralnevio.richread.utils.Preferences;
import com.ralnevio.richread.utils.SerializableDiskCache;
import com.chukong.android.stats.CocoData;
import com.squareup.picasso.Picasso;

public class TodayEarningActivity extends AppCompatActivity implements View.OnClickListener {
    private EarningsApi mApi = new EarningsApi();
    private ListView mList;
    private ImageView mAvatar;
    private TextView mName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.today_earnings);
        // mList is bound before the cache request because the callback's fillData uses it.
        mList = (ListView) findViewById(R.id.earnings_list);
        mApi.getEarningsFromCache(new GetTodayEarningResult(true));
        findViewById(R.id.earnings_level).setOnClickListener(this);
        mAvatar = (ImageView) findViewById(R.id.earnings_avatar);
        mName = (TextView) findViewById(R.id.earnings_name);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.today_surplus_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        CocoData.onEvent(RichReader.S_CTX, "TodayEarningPage");
        displayAvatar();
    }

    // prefers the locally saved avatar file, falls back to the remote one
    private void displayAvatar() {
        // When no user object is stored, neither the name nor the avatar is set.
        UserData user = (UserData) SerializableDiskCache.readObject("user",
                getApplicationContext());
        if (user != null) {
            mName.setText(user.name);
            String localAvatar = Preferences.getLocalAvatar();
            Bitmap bitmap;
            // Decoding happens only when a local path is set, and a file that fails to decode
            // falls through to the remote image.
            if (!TextUtils.isEmpty(localAvatar) && (bitmap = BitmapFactory.decodeFile(localAvatar)) != null) {
                mAvatar.setImageBitmap(bitmap);
                return;
            }
            if (user != null && !TextUtils.isEmpty(user.face)) {
                Picasso.with(getApplicationContext()).load(user.face).into(mAvatar);
            }
        }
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

    /**
     * The flag decides whether a response triggers a follow-up request; the network listener is
     * built with false, so the chain stops after one network load.
     */
    private class GetTodayEarningResult implements BaseApi.ResponseListener<EarningData[]> {
        private boolean isFromCache;

        public GetTodayEarningResult(boolean isFromCache) {
            this.isFromCache = isFromCache;
        }

        @Override
        public void onResponse(Result<EarningData[]> resp) {
            // The network request is started even when the cache response is null or empty, but an
            // error callback starts nothing, so a cache error leaves the list unfilled.
            if (resp != null && resp.data != null) {
                fillData(resp.data);
            }
            // after showing cached data, refresh from the network
            if (isFromCache) {
                mApi.getEarningsFromNet(new GetTodayEarningResult(false));
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }

    }

    private void fillData(EarningData[] datas) {
        if (null != datas) {
            // A new adapter is set on every response, so network data replaces the cached rows
            // rather than adding to them.
            TodayEarningAdapter adapter = new TodayEarningAdapter(this, datas);
            mList.setAdapter(adapter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mApi.stop();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.earnings_level) {
            startActivity(new Intent(this, EarningsHistoryActivity.class));
        }
    }
}
