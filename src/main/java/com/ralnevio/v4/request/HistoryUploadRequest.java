package com.ralnevio.v4.request;

import android.content.Context;

import com.ralnevio.report.ReportData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Stored reports posted again, each under its own type.
 */
public class HistoryUploadRequest extends UploadRequest {

	public HistoryUploadRequest(List<ReportData> datas, Context context) {
		JSONObject body = new JSONObject();
		for (ReportData data : datas) {
			Object record = data.reportJsonData;
			try {
				record = new JSONObject(data.reportJsonData);
			} catch (JSONException e) {
				// sent as the stored text
			}
			addRecord(body, data.type, record);
		}
		setBatch(body);
	}
}
