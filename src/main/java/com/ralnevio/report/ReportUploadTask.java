/*
 * Uploads one caller-supplied batch of report objects of a given type in a single
 * BatchUploadRequest; validation builds the request and buildRequest just returns it, so
 * validation must run first, as SubmitRunnable does.
 */
package com.ralnevio.report;

import android.text.TextUtils;

import com.ralnevio.util.PBLog;
import com.ralnevio.v4.db.ReportStorage;
import com.ralnevio.v4.request.BatchUploadRequest;
import com.ralnevio.v4.response.ReportResponseHandler;
import com.ralnevio.v4.response.ResponseHandler;

public class ReportUploadTask extends ReportTask {

	private static final String tag = ReportUploadTask.class.getSimpleName();
	private String type;
	private BatchUploadRequest request;
	
	public ReportUploadTask(String type) {
		this.type = type;
	}
	
	private boolean prepareUpload(String type, Object... listData) {

		request = new BatchUploadRequest(type, context, listData);
		PBLog.d(tag, "prepare upload  list  count : " + listData.length);
		return true;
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
		return new ReportResponseHandler(response, new ReportStorage());
	}


	@Override
	protected boolean validateParams(Object... params) {
		boolean ret = false;
		// A missing or empty parameter array, or an empty type, returns false so nothing is sent.
		if(params == null || params.length==0){
			PBLog.w(tag, "update datas can't be empty ");
		}else{
			if(TextUtils.isEmpty(type)){
				PBLog.w(tag, "type can't be null ");
			}else{
				// params[0] must itself be an Object[]; its elements, not params, become the batch
				// list.
				Object[] obj = (Object[]) params[0];
				PBLog.d(tag, "execute post upload  datas");
				ret = prepareUpload(type, obj);
			}
		}
		return ret;
	}
	
	
}
