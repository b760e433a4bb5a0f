package com.ralnevio.richread.data;

import java.io.Serializable;

/** One picture of a news item, relative to the image host. */
public class ImageData implements Serializable {
	private static final long serialVersionUID = 3348756913462785921L;

	public String url;
}
