package com.ralnevio.response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The ad server's reply: {"result":true,"err":0,"plpd":3600,"displayScale":"80","ori":"0",
 * "url":"http://...","mbBanner":"1","mbButton":"1"}. result false comes with the error code in err; plpd is how many seconds
 * the ad stays fresh, displayScale the share of the screen in percent, ori the orientation the ad
 * wants ("0" any, "1" portrait, "2" landscape) and url the page of the ad itself. A more-games ad
 * has the types of its banner and its button: "1" shows the ad, another starts the market's
 * download.
 */
public class AdResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean result;
	private int err;
	private long plpd;
	private String displayScale;
	private String ori;
	private String url;
	private String mbBanner;
	private String mbButton;

	public void parse(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		result = object.optBoolean("result");
		err = object.optInt("err");
		plpd = object.optLong("plpd");
		displayScale = object.optString("displayScale", null);
		ori = object.optString("ori", "0");
		url = object.optString("url", null);
		mbBanner = object.optString("mbBanner", null);
		mbButton = object.optString("mbButton", null);
	}

	public boolean isResult() {
		return result;
	}

	public int getErr() {
		return err;
	}

	public long getPlpd() {
		return plpd;
	}

	public String getDisplayScale() {
		return displayScale;
	}

	public String getOri() {
		return ori;
	}

	public String getUrl() {
		return url;
	}

	public String getMbBanner() {
		return mbBanner;
	}

	public String getMbButton() {
		return mbButton;
	}
}
