package com.ralnevio.v4.request;

import android.content.Context;

import org.json.JSONObject;

/**
 * Records of one type posted together; each record goes as JSON (a map as an object).
 */
public class BatchUploadRequest extends UploadRequest {

	public BatchUploadRequest(String type, Context context, Object[] datas) {
		JSONObject body = new JSONObject();
		for (Object data : datas) {
			addRecord(body, type, JSONObject.wrap(data));
		}
		setBatch(body);
	}
}
