/*
 * Sends one report given as a URL. Validation turns the URL's query string into JSON, saves a
 * ReportData row when a connection exists, and keeps a SingleUploadRequest tagged with the row id;
 * buildRequest then returns that request, and the response handler, sharing the same storage and
 * the caller's callback, records the outcome. Counter reports are saved as FAILED instead of
 * PROGRESS, so when run only through prepareAsync they wait for the failed-data upload.
 */
package com.ralnevio.report;

import android.text.TextUtils;
import android.util.Pair;

import com.ralnevio.util.ConnectionUtil;
import com.ralnevio.util.PBLog;
import com.ralnevio.util.UrlParams;
import com.ralnevio.v4.db.ReportStorage;
import com.ralnevio.v4.request.SingleUploadRequest;
import com.ralnevio.v4.response.ReportResponseHandler;
import com.ralnevio.v4.response.ResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleReportTask extends ReportTask {
	
	private static final String tag = SingleReportTask.class.getSimpleName();		
	private SingleUploadRequest request;
	ReportStorage storage = new ReportStorage();
	private ReportRequest builder;
	
	SingleReportTask(ReportRequest builder) {
		super();
		this.builder = builder;
		setContext(this.builder.context);
	}

	/**
	 * With no connection nothing is stored and -1 is returned; data.id is set only after an actual
	 * insert.
	 */
	private long insertReport(ReportData data) {
		long id = -1;
		if(!ConnectionUtil.isAvailable()){
			return id;
		}
		id = storage.insert(data);
		data.id = id;
		return id;
	}

	private ReportData buildAndInsert(String url, String json) {
		ReportData report = buildReport(url, json, builder.type);
		insertReport(report);
		return report;
	}
	
	
	private ReportData buildReport(String url, String json,
			 String type) {
		ReportData data = new ReportData();
		data.url = url;
		data.createTime = System.currentTimeMillis();
		data.reportJsonData = json;
		// Marking counter reports FAILED lets the failed-data retry pick them up, since it queries
		// FAILED rows only.
		if(type.equals(ReportData.REPORT_TYPE_COUNTER_LIST)){
			data.status = ReportData.REPORT_STATUS_FAILED;
		}else{
			data.status = ReportData.REPORT_STATUS_PROGRESS;
		}
		data.type = type;
		return data;
	}

	
	private boolean saveReport(String url) {
		boolean ret = false;
		if (TextUtils.isEmpty(url)) {
			PBLog.e(tag, "url can't be null");
			return ret;
		}
		// The parsed query and the stored url both come from request.getUrl(), not the raw
		// argument.
		request = new SingleUploadRequest(
				url, context);
		String json = buildJsonFromQuery(request.getUrl());
		ReportData data = buildAndInsert(request.getUrl(), json);
		PBLog.d(tag, "save report to DB : " + data.toString());
		if(data.id != -1){
			request.setReportId(data.id);
		}
		ret = true;
		return ret;
	}
	
	/**
	 * Each &-separated parameter is split by UrlParams.splitParam, its value URL-decoded as UTF-8
	 * and stored under its key; an ofl key is always stored as 1. On a parse or decode error the
	 * JSON holds the parameters put so far, or {} if none.
	 */
	private String buildJsonFromQuery(String url) {
		JSONObject json = new JSONObject();
		try {
			URL u = new URL(url);
			String query = u.getQuery();
			String[] strs = query.split("&");
			for (String str : strs) {
				Pair<String, String> pair = UrlParams.splitParam(str);
				String v = URLDecoder.decode(pair.second, "UTF-8");
				if("ofl".equals(pair.first)){
					v = "1";
				}
				json.put(pair.first, v);
			}
		} catch (JSONException e) {
			PBLog.e(tag, "gen json error ", e);
		} catch (MalformedURLException e) {
			PBLog.e(tag, "gen url query error", e);
		} catch (UnsupportedEncodingException e) {
			PBLog.e(tag, "Decode time string fail");
		}
		String rst = json.toString();
		PBLog.d(tag, "json.toString():" + rst);
		return json.toString();
	}


	@Override
	protected com.ralnevio.v4.request.UploadRequest buildRequest(Object... params) {
		return request;
	}


	@Override
	protected ResponseHandler createHandler(String response) {
		return createUploadHandler(response);
	}


	protected ReportResponseHandler createUploadHandler(String response) {
		ReportResponseHandler handler = new ReportResponseHandler(response, storage);
		handler.setCallback(builder.callback);
		return handler;
	}


	@Override
	protected boolean validateParams(Object... params) {
		return saveReport(builder.url);
	}

}
