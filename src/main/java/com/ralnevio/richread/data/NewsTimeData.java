package com.ralnevio.richread.data;

import java.io.Serializable;

/** Time window of a news page: its oldest and newest item and the server's time. */
public class NewsTimeData implements Serializable {
	private static final long serialVersionUID = -5195003127390467712L;

	public String stime;
	public String etime;
	public String utime;
}
