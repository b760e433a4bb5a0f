/*
 * Hosts a LuckyFragment exchange page as a child fragment and turns its exchange results into
 * toasts. On a first creation, onCreateView builds the child's argument Bundle from the stored
 * user info and fixed partner settings. It then places the child in R.id.fragment_container and
 * registers itself as the exchange listener. The two buttons and the public refresh methods pass
 * new argument Bundles to the same child through reload. mFragment must therefore be set before
 * any of them run.
 */
package com.ralnevio.richread.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralnevio.lucky.sdk.LuckyFragment;
import com.ralnevio.richread.R;
import com.ralnevio.richread.data.UserData;
import com.ralnevio.richread.utils.Preferences;

public class OpenwebFragment extends Fragment implements LuckyFragment.ExchangeResultListener{
    /**
     * Set in onCreateView on both the fresh and the restored path. refresh and onBackPressed use
     * it without a null check.
     */
    private LuckyFragment mFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.take_money, null);
        if (savedInstanceState == null) {
            mFragment = new LuckyFragment();
            mFragment.setExchangeResultListener(this); // "提现兑换结果" 回调
            Bundle arg = new Bundle();
            UserData info = Preferences.getUserInfo();
            Log.i("info",info.toString());
            // Appending an empty string puts each value in the Bundle as a String. A null
            // reference would become the text "null".
            arg.putString("com.ralnevio.lucky.EXTRA_PARTNER_USER_ID", info.idfa + ""); // 合作者id
            Log.i("info===", "idfa=="+info.idfa);
            arg.putString("com.ralnevio.lucky.EXTRA_CREDITS", info.credits + ""); // 合作者分配的积分总额
            arg.putString("com.ralnevio.lucky.EXTRA_PARTNER_CODE", "YOUR_PARTNER_CODE");
            arg.putString("com.ralnevio.lucky.EXTRA_PARTNER_PRIVATE_KEY", "YOUR_PARTNER_PRIVATE_KEY"); // 接入方私钥
            // Fragment arguments have to be attached before the child is added, which is why this
            // comes before the transaction.
            mFragment.setArguments(arg);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, mFragment);
            ft.commit();
            mFragment.setUserVisibleHint(true);
        } else {
            // recreated: the child manager restored the exchange page, which needs its listener again
            mFragment = (LuckyFragment) getChildFragmentManager().findFragmentById(R.id.fragment_container);
            mFragment.setExchangeResultListener(this);
        }

        v.findViewById(R.id.btn_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the child through refresh(String, String), so only the user id and
                // credits keys reach it.
                refresh("your user id", "your credits");
            }
        });

        v.findViewById(R.id.btn_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh("your custom url");
            }
        });
        return v;
    }

    @Override
    public void onResult(boolean status, String credits, String coins, String decrement) {
        if (status) {
            Intent i = new Intent();
            i.putExtra("com.ralnevio.lucky.EXTRA_EXCHANGE_STATUS", true);
            i.putExtra("com.ralnevio.lucky.EXTRA_CREDITS", credits);
            i.putExtra("com.ralnevio.lucky.EXTRA_EXCHANGE_COINS", coins);
            i.putExtra("com.ralnevio.lucky.EXTRA_EXTRA_EXCHANGE_DECREMENT", decrement);
            Toast.makeText(getActivity(),
                    "兑换成功  此次使用 " + credits + " 积分进行兑换。 兑换了 " + coins + " 夺宝币  消耗了 " + decrement + " 积分",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClose() {
    }

    /**
     * This Bundle carries only the user id and credits keys. The partner code and key from the
     * first load are not included.
     */
    public void refresh(String id, String credits) {
        Bundle arg = new Bundle();
        arg.putString("com.ralnevio.lucky.EXTRA_PARTNER_USER_ID", id); // 合作者id
        arg.putString("com.ralnevio.lucky.EXTRA_CREDITS", credits); // 合作者分配的积分总额
        mFragment.reload(arg);
    }

    /**
     * The custom URL is the only key in this Bundle.
     */
    public void refresh(String url) {
        Bundle arg = new Bundle();
        arg.putString("com.ralnevio.lucky.EXTRA_CUSTOM_URL", url);
        mFragment.reload(arg);
    }

    public void onBackPressed() {
        if (mFragment.onPageBackPressed()) {
        }

    }
}
