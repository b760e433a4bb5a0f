package com.ralnevio.data;

import com.ralnevio.report.ReportData;

import java.util.ArrayList;
import java.util.List;

/**
 * Up to a fixed number of reports that are uploaded together.
 */
public class ReportBatch {

	private final int capacity;
	private final List<ReportData> reports = new ArrayList<ReportData>();

	public ReportBatch(int capacity) {
		this.capacity = capacity;
	}

	public boolean isFull() {
		return reports.size() >= capacity;
	}

	public void addReport(ReportData data) {
		reports.add(data);
	}

	public List<ReportData> getReports() {
		return reports;
	}
}
