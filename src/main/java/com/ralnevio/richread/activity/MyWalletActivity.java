/*
 * Shows the user's wallet figures (credit balance, today's earnings and total earnings) with the
 * avatar, and sends four buttons to earnings, recommendation and exchange screens. In onCreate,
 * MyWalletApi first reads the cached wallet. Its GetMyWalletResult(true) fills the views, saves
 * the exchange link in the private "my_wallet" preferences, and then starts the network request.
 * That request's GetMyWalletResult(false) fills the views again but starts nothing further. The
 * wallet button later reads the saved link and passes it to ExchangeActivity.
 */
package com.ralnevio.richread.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralnevio.recommend.RecommendActivity;
import com.ralnevio.richread.R;
import com.ralnevio.richread.RichReader;
import com.ralnevio.richread.api.BaseApi;
import com.ralnevio.richread.api.CacheResultListener;
import com.ralnevio.richread.data.MyWalletData;
import com.ralnevio.richread.data.Result;
import com.ralnevio.richread.data.UserData;
import com.ralnevio.richread.utils.NetWorkUtils;
import com.ralnevio.richread.utils.Preferences;
import com.ralnevio.richread.utils.SerializableDiskCache;
import com.ralnevio.richread.utils.Utils;
import com.chukong.android.stats.CocoData;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

public class MyWalletActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * A single API object serves both the cache read and the network request, and onDestroy stops
     * it.
     */
    private MyWalletApi mApi = new MyWalletApi();
    private TextView mTodayText;
    private TextView mTotalText;
    private TextView mSurplus;
    /**
     * Private "my_wallet" preferences, holding the last exchange link that GetMyWalletResult
     * wrote.
     */
    private SharedPreferences mSharePreferences;
    private ImageView mAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wallet);
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        findViewById(R.id.my_wallet_daily_income_button).setOnClickListener(this);
        findViewById(R.id.my_wallet_history_income_button).setOnClickListener(this);
        findViewById(R.id.my_wallet_more_button).setOnClickListener(this);
        findViewById(R.id.my_wallet_button).setOnClickListener(this);
        mAvatar = (ImageView) findViewById(R.id.avatar);
        // Reading the cache first lets saved figures appear before the network replies; the true
        // flag makes the callback go on to the network request.
        mApi.getMyWalletFromCache(new GetMyWalletResult(true));
        mTodayText = (TextView) findViewById(R.id.wallet_today_earnings);
        mTotalText = (TextView) findViewById(R.id.wallet_total_earnings);
        mSurplus = (TextView) findViewById(R.id.wallet_surplus);
        mSharePreferences = getSharedPreferences("my_wallet", MODE_PRIVATE);
        CocoData.onEvent(RichReader.S_CTX, "MyWalletPage");
        displayAvatar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("money");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("money");
        MobclickAgent.onPause(this);
    }

    /**
     * Runs only when a UserData object is cached on disk under "user". A local avatar file wins if
     * it decodes; otherwise a non-empty face URL is loaded into the view by Picasso in the
     * background. If neither applies, the ImageView keeps whatever the layout gave it.
     */
    private void displayAvatar() {
        UserData user = (UserData) SerializableDiskCache.readObject("user", getApplicationContext());
        if (user != null) {
            String fileName = Preferences.getLocalAvatar();
            if (!TextUtils.isEmpty(fileName)) {
                // decodeFile returns null for a missing or unreadable file, and that case falls
                // through to the remote image.
                Bitmap bmp = BitmapFactory.decodeFile(fileName);
                if (bmp != null) {
                    mAvatar.setImageBitmap(bmp);
                    return;
                }
            }

            if (user != null && !TextUtils.isEmpty(user.face)) {
                Picasso.with(getApplicationContext()).load(user.face)
                        .into(mAvatar);
            }
        }
    }

    /**
     * The home (up) button closes the screen; every item still goes on to the default handling.
     */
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
     * Both requests use the cache key "mywallet". The network listener is wrapped in a
     * CacheResultListener under that same key, which is the key getMyWalletFromCache reads.
     */
    public class MyWalletApi extends BaseApi {
        public void getMyWalletFromCache(ResponseListener<MyWalletData> listener) {
            performCacheRequest("mywallet", listener);
        }

        public void getMyWalletFromNet(ResponseListener<MyWalletData> listener) {
            CacheResultListener<MyWalletData> cacheListener = new CacheResultListener<MyWalletData>("mywallet", listener);
            performGetRequest("http://app.example/person/info", cacheListener, MyWalletData.class);
            Result<MyWalletData> r = new Result<MyWalletData>();
            MyWalletData data = new MyWalletData();
            r.data = data;
            listener.onResponse(r);
        }

    }


    /**
     * Handles one wallet result. isFromCache decides whether a network refresh follows, so the
     * chain is cache then network and never goes further.
     */
    private class GetMyWalletResult implements BaseApi.ResponseListener<MyWalletData> {

        private boolean isFromCache;

        public GetMyWalletResult(boolean isFromCache) {
            this.isFromCache = isFromCache;
        }

        @Override
        public void onResponse(Result<MyWalletData> resp) {
            // A null response or null data leaves the views and the stored link unchanged, but the
            // cache-to-network step below still runs.
            if (resp != null && resp.data != null) {
                fillData(resp.data);
                if(resp.data.exchange != null){
                    // commit writes synchronously. The wallet button's click handler reads this
                    // value later, so it always reflects the latest response that carried an
                    // exchange link.
                    mSharePreferences.edit().putString("exchange",resp.data.exchange).commit();
                }
            }

            if (isFromCache) {
                mApi.getMyWalletFromNet(new GetMyWalletResult(false));
            }
        }

        /**
         * Errors are ignored, so the views keep whatever the cache or an earlier response put
         * there.
         */
        @Override
        public void onErrorResponse(VolleyError err) {

        }
    }

    /**
     * Each value is set in its own try block, so an exception on one, for example inside
     * Utils.changeF2Y, doesn't stop the others. Credits and total pass through Utils.changeF2Y,
     * while today is shown as received. A null info or a null field leaves that view unchanged.
     */
    private void fillData(MyWalletData datas) {
        if (null != datas) {
            try {

                if (null != datas.info && null != datas.info.credits) {
                    mSurplus.setText(Utils.changeF2Y(datas.info.credits));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                if (null != datas.info && null != datas.info.today) {
                    mTodayText.setText(datas.info.today);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                if (null != datas.info && null != datas.info.total) {
                    mTotalText.setText(Utils.changeF2Y(datas.info.total));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onClick(View v) {

        // Taps that NetWorkUtils.isFastDoubleClick reports as too quick are dropped, so a single
        // double tap can't open a screen twice.
        if (NetWorkUtils.isFastDoubleClick()) {
            return;
        }

        if (v.getId() == R.id.my_wallet_daily_income_button) {
            startActivity(new Intent(this, TodayEarningActivity.class));

        } else if (v.getId() == R.id.my_wallet_history_income_button) {
            if (v.getId() == R.id.earnings_level) {
                startActivity(new Intent(this, EarningsHistoryActivity.class));
            } else {
                startActivity(new Intent(this, EarningsHistoryActivity.class));
            }
        } else if (v.getId() == R.id.my_wallet_more_button) {
            // FLAG_ACTIVITY_NEW_TASK starts the recommendation screen in a new task rather than on
            // this activity's stack.
            Intent intent = new Intent(this, RecommendActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (v.getId() == R.id.my_wallet_button) {
            // Reads the link that GetMyWalletResult stored. Until some response has carried one,
            // url is null and ExchangeActivity receives a null "url" extra.
            SharedPreferences prefs = getSharedPreferences("my_wallet", MODE_PRIVATE);
            String url = prefs.getString("exchange",null);
            Intent intent = new Intent();
            intent.setClass(this, ExchangeActivity.class);
            // 导航栏颜色和标题颜色
            intent.putExtra("navColor", "#2b99f8");
            intent.putExtra("titleColor", "#ffffff");
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mApi.stop();
    }

}
