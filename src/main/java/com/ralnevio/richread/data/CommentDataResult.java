package com.ralnevio.richread.data;

import java.util.List;

/** A page of comments and the host their avatars are relative to. */
public class CommentDataResult {
	public List<CommentData> comments;
	public String cdn;
}
