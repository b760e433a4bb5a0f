package com.ralnevio.report;

import com.ralnevio.util.PBLog;
import com.ralnevio.v4.db.ReportStorage;
import com.ralnevio.v4.request.HistoryUploadRequest;
import com.ralnevio.v4.response.ReportResponseHandler;
import com.ralnevio.v4.response.ResponseHandler;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Re-uploads rows that were stored with FAILED status.
 */
public class HistoryUploadTask extends ReportTask {

	private static final String tag = HistoryUploadTask.class.getSimpleName();
	private ReportStorage storage = new ReportStorage();
	private HistoryUploadRequest request;
	private List<ReportData> failedDatas;
	
	public HistoryUploadTask(List<ReportData> failedDatas) {
		this.failedDatas = failedDatas;
	}
	
	
	/**
	 * The rows are marked PROGRESS before sending, so a later loadFailedData, which queries FAILED
	 * only, cannot pick them up again. The same ids in list order go to the request, so the
	 * response can update exactly these rows.
	 */
	private boolean prepareUpload(List<ReportData> datas) {
		if(datas == null || datas.size()==0){
			PBLog.d(tag, "No failure datas ");
			return false;
		}
		Long[] ids = new Long[datas.size()];
		for(int i=0; i < datas.size();i++){
			ids[i] = datas.get(i).id;
		}	
		storage.updateStatus(ReportData.REPORT_STATUS_PROGRESS, ids);
		request = new HistoryUploadRequest(datas, context);
		request.setReportIds(ids);
		return true;
	}

	/**
	 * params must really be a Void[], as the handler passes with new Void[0]; any other array type
	 * throws on the cast.
	 */
	@Override
	protected com.ralnevio.v4.request.UploadRequest buildRequest(Object[] params) {
		return getRequest((Void[]) params);
	}

	protected com.ralnevio.v4.request.UploadRequest getRequest(Void[] params) {
		return request;
	}


	@Override
	protected ResponseHandler createHandler(String response) {
		return createUploadHandler(response);
	}


	protected ReportResponseHandler createUploadHandler(String response) {
		return new ReportResponseHandler(response, storage);
	}


	@Override
	protected boolean validateParams(Object[] params) {
		return validateData((Void[]) params);
	}


	/**
	 * A null or empty list returns false without touching storage.
	 */
	protected boolean validateData(Void[] params) {
		boolean ret = false;
		if(failedDatas == null || failedDatas.size()==0){
			PBLog.d(tag, "No failure datas ");
			return ret;
		}
		// A retry queued earlier from the same rows may have sent them since they were loaded:
		// only the rows still FAILED go.
		Set<Long> stillFailed = new HashSet<Long>();
		for (ReportData data : storage.queryByStatus(ReportData.REPORT_STATUS_FAILED)) {
			stillFailed.add(data.id);
		}
		for (Iterator<ReportData> it = failedDatas.iterator(); it.hasNext();) {
			if (!stillFailed.contains(it.next().id)) {
				it.remove();
			}
		}
		ret = prepareUpload(failedDatas);
		return ret;
	}
	
}
