package com.ralnevio.engine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The download queue: at most capacity requests, ordered by the comparator and then by arrival.
 * Its head is the request being downloaded. Two requests of the same uri are one download.
 */
public class DownloadQueue implements Iterable<DownloadRequest> {

	private final int capacity;
	private final PriorityComparator comparator;
	private final List<DownloadRequest> requests = new ArrayList<DownloadRequest>();

	public DownloadQueue(int capacity, PriorityComparator comparator) {
		this.capacity = capacity;
		this.comparator = comparator;
	}

	/**
	 * Adds the request in its place. A request already queued is put in its place again, after a
	 * change of priority. False when another request of its uri is queued, or the queue is full.
	 */
	public synchronized boolean enqueue(DownloadRequest request) {
		if (!requests.remove(request) && (find(request) != null || requests.size() >= capacity)) {
			return false;
		}
		int index = 0;
		while (index < requests.size() && comparator.compare(requests.get(index), request) <= 0) {
			index++;
		}
		requests.add(index, request);
		return true;
	}

	public synchronized DownloadRequest find(DownloadRequest request) {
		for (DownloadRequest queued : requests) {
			if (queued.getUri().equals(request.getUri())) {
				return queued;
			}
		}
		return null;
	}

	public synchronized DownloadRequest peek() {
		return requests.isEmpty() ? null : requests.get(0);
	}

	public synchronized void remove() {
		if (!requests.isEmpty()) {
			requests.remove(0);
		}
	}

	public synchronized void remove(DownloadRequest request) {
		requests.remove(request);
	}

	public synchronized void clear() {
		requests.clear();
	}

	public synchronized int size() {
		return requests.size();
	}

	@Override
	public synchronized Iterator<DownloadRequest> iterator() {
		return new ArrayList<DownloadRequest>(requests).iterator();
	}
}
