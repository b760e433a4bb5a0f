package com.ralnevio.engine;

import java.util.Comparator;

/**
 * Orders download requests by priority, HIGH first.
 */
public class PriorityComparator implements Comparator<DownloadRequest> {

	@Override
	public int compare(DownloadRequest a, DownloadRequest b) {
		return a.getPriority().compareTo(b.getPriority());
	}
}
