package com.ralnevio.richread.data;

import java.io.Serializable;

/** Detail reply: the article, its first comments, related items and the user's flags. */
public class NewsDetailResultData implements Serializable {
	private static final long serialVersionUID = 1934471283659921530L;

	public NewsDetailData info;
	public String cdn;
	public int favorite;
	public int ispraise;
	public CommentData[] comment;
	public RelatedData[] related;
}
