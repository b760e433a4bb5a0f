package com.ralnevio.richread.api;

import com.ralnevio.richread.data.EarningData;

/** Today's earnings, cached under "earnings", and the history: each day with its coins. */
public class EarningsApi extends BaseApi {

	public void getEarningsFromCache(ResponseListener<EarningData[]> listener) {
		performCacheRequest("earnings", listener);
	}

	public void getEarningsFromNet(ResponseListener<EarningData[]> listener) {
		performGetRequest(url("/person/earnings"), new CacheResultListener<EarningData[]>("earnings", listener),
				EarningData[].class);
	}

	public void getHistoryFromNet(ResponseListener<EarningData[]> listener) {
		performGetRequest(url("/person/history"), listener, EarningData[].class);
	}
}
