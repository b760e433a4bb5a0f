/*
 * Shows the app version and, when the bottom view is tapped, asks an update service for the newest
 * package. request builds a query from version and device data through commonUpgradeParams and
 * paramsToString, sends it with VolleyHttp, and reads the first entry of the returned list. That
 * entry's url goes to checkVersion, which offers to open it in a browser through a dialog. An
 * empty list, a JSON error or a failed request each end in the same short toast.
 */
package com.ralnevio.richread.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.richread.R;
import com.ralnevio.richread.RichReader;
import com.ralnevio.richread.api.BaseApi;
import com.ralnevio.richread.net.ResponseBase;
import com.ralnevio.richread.net.VolleyHttp;
import com.ralnevio.richread.net.VolleyResponseListener;
import com.ralnevio.richread.utils.DeviceUtil;
import com.chukong.android.stats.CocoData;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAboutActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView mVersionView;
    CheckVersionApi mApi = new CheckVersionApi();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_about);
        mVersionView = (TextView) findViewById(R.id.about_version_string);
        // The label is the about_version string with the package version name appended directly,
        // with no separator added here.
        String str = getResources().getString(R.string.about_version);
        str += DeviceUtil.getPkgVersionName();
        mVersionView.setText(str);

        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.about);
        findViewById(R.id.about_botton_view).setOnClickListener(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.about);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        CocoData.onEvent(RichReader.S_CTX, "AboutPage");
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
    public void onClick(View v) {

        // Only the bottom view starts the update check.
        if (v.getId() == R.id.about_botton_view) {
            request();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("about");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("about");
        MobclickAgent.onPause(this);
    }

    private void request() {
        // VolleyHttp is initialised with the application context before each request this activity
        // makes.
        VolleyHttp.init(getApplicationContext());
        String baseUrl = "http://update.example/v1/update/";
        // The final URL is the base plus a query string that starts with "?", for example base +
        // "?dt=Android&pktype=23&..."; the key order follows the Bundle's key set.
        VolleyHttp.get(getApplicationContext(), baseUrl + commonUpgradeParams(NewAboutActivity.this), ResponseBase.class, new VolleyResponseListener<ResponseBase>() {
            @Override
            public void onReturnSuccess(ResponseBase response) {
                try {
                    JSONArray array = response.list;
                    // Only the first list entry is used. getString throws JSONException when "ver"
                    // or "url" is missing, so reading ver here makes a missing ver fall through to
                    // the toast just like a missing url.
                    if (array != null && array.length() > 0) {
                        JSONObject obj = array.getJSONObject(0);
                        obj.getString("ver");
                        String url = obj.getString("url");
                        // The return skips the toast, which is reached only for a null or empty
                        // list or a JSON error.
                        checkVersion(url);
                        return;
                    }
                } catch (JSONException e) {

                }
                Toast.makeText(NewAboutActivity.this, "\u013f\u01f0\ufffd\ufffd\ufffd\ufffd\ufffd\u00b0\u6c7e", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReturnError(int status, String message) {
                // Server and network errors show the same toast as an unusable response; status
                // and message are not used.
                Toast.makeText(NewAboutActivity.this, "\u013f\u01f0\ufffd\ufffd\ufffd\ufffd\ufffd\u00b0\u6c7e", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * A null url shows no dialog. The positive button opens the url with ACTION_VIEW, letting the
     * system pick a handler such as a browser; the negative button only dismisses the dialog.
     */
    private void checkVersion(final String url) {
        Log.i("", "onresponse2");
        if (url != null) {
            new AlertDialog.Builder(this)
                    .setTitle("\ufffd\ufffd\u02be")
                    .setMessage("\u0237\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00f4")
                    .setPositiveButton("\ufffd\ufffd\ufffd\ufffd", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intentToWeb = new Intent();
                            intentToWeb.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(url);
                            intentToWeb.setData(content_url);
                            startActivity(intentToWeb);
                        }
                    })
                    .setNegativeButton("\u0221\ufffd\ufffd", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * version_code stays 0 when the package lookup fails. rnd is the current time in milliseconds,
     * so each query string differs from the one before.
     */
    private String commonUpgradeParams(Context context) {
        Bundle params = new Bundle();
        int version_code = 0;
        try {
            version_code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        params.putString("version_code", String.valueOf(version_code));
        params.putString("dt", "Android");
        params.putString("os", DeviceUtil.getOs());
        params.putString("osv", DeviceUtil.getOsVersion());
        params.putString("wmac", DeviceUtil.getMacAddress());
        params.putString("pktype", "23");
        params.putString("rnd", String.valueOf(System.currentTimeMillis()));
        return paramsToString(params);
    }

    /**
     * Turns each key into "&key=value", URL-encoding non-empty values and leaving empty or null
     * ones blank, then swaps the first "&" for "?". For example {dt=Android, pktype=23} gives
     * "?dt=Android&pktype=23". A null or empty bundle gives "".
     */
    private String paramsToString(Bundle params) {
        if (params != null) {
            Set<String> keys = params.keySet();
            StringBuilder bf = new StringBuilder();
            for (String key : keys) {
                String p = params.getString(key);
                if (!TextUtils.isEmpty(p)) {
                    bf.append("&").append(key).append("=").append(URLEncoder.encode(p));
                } else {
                    bf.append("&").append(key).append("=").append("");
                }
            }
            String result = bf.toString();
            if (!TextUtils.isEmpty(result)) {
                // Only the leading "&" can be replaced, because URLEncoder turns any "&" inside a
                // value into %26.
                result = result.replaceFirst("&", "?");
            }
            return result;
        }
        return "";
    }


    /**
     * Serializable wrapper holding a list of update entries.
     */
    public class VersionData implements Serializable {
        private static final long serialVersionUID = 8652699031275332688L;
        public List<VersionInfoData> list;
    }

    /**
     * One update entry. Its field names match the entry keys, including the ver and url that
     * request reads.
     */
    public static class VersionInfoData implements Serializable {
        private static final long serialVersionUID = 6237105025593655819L;
        private String desc;
        private String icon;
        private String id;
        private String name;
        private String packagename;
        private String size;
        private String url;
        private String ver;
        private String version_code;
    }

    /**
     * Sends the same update URL as request, but through BaseApi, parsing the body as an array of
     * VersionInfoData.
     */
    private class CheckVersionApi extends BaseApi {

        public void getNewsVersion(ResponseListener<VersionInfoData[]> listener) {
            performGetRequest("http://update.example/v1/update/" + commonUpgradeParams(NewAboutActivity.this), listener, VersionInfoData[].class);
        }

        public void getMyWalletFromCache(ResponseListener<VersionInfoData> listener) {
        }
    }
}
