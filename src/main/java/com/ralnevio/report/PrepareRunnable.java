/*
 * Runs only the first two steps of a report task, validation then request building, on the task
 * executor, sending nothing.
 */
package com.ralnevio.report;

class PrepareRunnable implements Runnable {

	final ReportTask task;
	private Object[] params;
	
	
	public PrepareRunnable(ReportTask task, Object... params) {
		super();
		this.task = task;
		this.params = params;
	}

	@Override
	public void run() {
		if(!task.validateParams(params)){
			return;
		}
		
		task.buildRequest(params);
		
	}

}
