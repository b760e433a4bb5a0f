package com.ralnevio.v4.request;

import android.content.Context;

import com.ralnevio.report.ReportFieldMapper;

import org.json.JSONObject;

import java.util.Map;

/**
 * Records of one type posted together; a map goes as its JSON object, any other record as the
 * object of its ReportColumn fields.
 */
public class BatchUploadRequest extends UploadRequest {

	public BatchUploadRequest(String type, Context context, Object[] datas) {
		JSONObject body = new JSONObject();
		ReportFieldMapper mapper = new ReportFieldMapper();
		for (Object data : datas) {
			addRecord(body, type, data instanceof Map ? JSONObject.wrap(data) : mapper.toJson(data));
		}
		setBatch(body);
	}
}
