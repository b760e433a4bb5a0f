package com.ralnevio.richread.data;

import java.io.Serializable;
import java.util.List;

/** A page of favourites or archive; page is the next page to ask for, -1 when none is left. */
public class NewsResultList implements Serializable {
	private static final long serialVersionUID = 8862097135290313617L;

	public List<NewsData> list;
	public String imageHost;
	public int page;
}
