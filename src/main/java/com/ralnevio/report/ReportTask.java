/*
 * Base for report uploads that runs each task's pipeline on one shared background thread:
 * subclasses validate their parameters and build an UploadRequest, the base posts it through
 * HttpHelper, and the subclass's response handler parses the reply and is given the request's
 * report ids.
 */
package com.ralnevio.report;

import android.content.Context;
import android.text.TextUtils;

import com.ralnevio.util.PBLog;
import com.ralnevio.v4.http.HttpHelper;
import com.ralnevio.v4.response.ResponseHandler;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public abstract class ReportTask<T extends ResponseHandler, Params> {

	private static final String tag = ReportTask.class.getSimpleName();
	protected  Context context;
	/**
	 * Static and single-threaded, so all tasks of every subclass run one at a time in submission
	 * order.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();
	
	/**
	 * A fixed failure reply with err -1 and result false, so the handler always gets parseable
	 * JSON even when the call fails or returns nothing.
	 */
	private String buildErrorResponse(int code) {
		JSONObject json = new JSONObject();
		try {
			json.put("err", -1);
			json.put("result", false);
			json.put("ver", -1);
		} catch (Exception e) {
			// no way , won't happen
		}
		return json.toString();
	}
	
	String submitToServer(com.ralnevio.v4.request.UploadRequest request) {
		PBLog.d(tag, "submit to server url "
				+ request.getUrl());
		
		HttpHelper client = HttpHelper.getInstance(context);
		String response = null;
		HashMap<String, String> headers = request.getHeaders();
		String content = request.getContent();
		try {
			response = client.request(String.class,
					request.getUrl(), content,
					request.getContentType(), headers);
			if (TextUtils.isEmpty(response)) {
				response = buildErrorResponse(-1);
			}
		} catch (Exception e) {
			response = buildErrorResponse(-1);
		}
		return response;
	}

	void deliverResult(com.ralnevio.v4.request.UploadRequest request,
			T handler) {
		com.ralnevio.v4.response.ResponseResult result = handler.parse();
		if(result != null){
			handler.handleResult(result, request.getReportIds());
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * Only validates and builds, with no network call.
	 */
	public void prepareAsync(final Params... params){
		executor.execute(new PrepareRunnable(this, params));
	}
	
	/**
	 * Enqueues the full validate, build, submit and handle sequence.
	 */
	public void executeAsync(final Params... params) {
		executor.execute(new SubmitRunnable(this, params));
	}
	
	protected abstract boolean validateParams(final Params... params);
	protected abstract com.ralnevio.v4.request.UploadRequest buildRequest(Params... params);
	protected abstract T createHandler(String response);

}
