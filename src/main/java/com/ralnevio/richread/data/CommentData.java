package com.ralnevio.richread.data;

import java.io.Serializable;

/**
 * One comment; also the reply of a posted comment, then with the reward task. reply is the
 * comment it answers.
 */
public class CommentData implements Serializable {
	private static final long serialVersionUID = -2874101452275389023L;

	public String _id;
	public String uname;
	public String content;
	public String ctime;
	public String face;
	public String cdn;
	public int praise;
	public int ispraise;
	public int replyCount;
	public TasksData tasks;
	public CommentData reply;
}
