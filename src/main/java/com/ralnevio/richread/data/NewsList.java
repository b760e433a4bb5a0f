package com.ralnevio.richread.data;

import java.io.Serializable;
import java.util.List;

/** A page of a channel's news and the time window it covers. */
public class NewsList implements Serializable {
	private static final long serialVersionUID = -3301972467385719044L;

	public List<NewsData> list;
	public String imageHost;
	public NewsTimeData page;
}
