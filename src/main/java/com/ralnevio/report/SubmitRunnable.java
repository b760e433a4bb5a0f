/*
 * Drives one full task run on the executor thread: validate, build, send, create the handler,
 * deliver; a failed validation stops before any network call.
 */
package com.ralnevio.report;

import com.ralnevio.v4.response.ResponseHandler;

class SubmitRunnable implements Runnable {

	final ReportTask task;
	private Object[] params;
	
	
	public SubmitRunnable(ReportTask task, Object... params) {
		super();
		this.task = task;
		this.params = params;
	}

	@Override
	public void run() {
		if(!task.validateParams(params)){
			return;
		}
		
		com.ralnevio.v4.request.UploadRequest request = task.buildRequest(params);
		
		String response = task.submitToServer(request);
		
		ResponseHandler handler = task.createHandler(response);
		
		task.deliverResult(request, handler);
		
	}

}
