/*
 * Holds a reply's code, message and list, which parse fills from a JSON object; code stays -1
 * before parse and when the reply has no code key.
 */
package com.ralnevio.richread.net;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply read by VolleyHttp: {"code":0,"message":"","list":[...]}; code 0 is success.
 */
public class ResponseBase {
	public int code = -1;
	public String message;
	public JSONArray list;

	public ResponseBase() {
	}

	public void parse(JSONObject json) {
		code = json.optInt("code", -1);
		message = json.optString("message");
		list = json.optJSONArray("list");
	}

	public boolean isResultOK() {
		return code == 0;
	}

	public int getErrorCode() {
		return code;
	}

	public String getErrorInfo() {
		return message;
	}
}
