package com.ralnevio.richread.data;

import java.io.Serializable;

/** One earning of the day: the task that paid and its coins. */
public class EarningData implements Serializable {
	private static final long serialVersionUID = 7409183164233510736L;

	public String title;
	public int coins;
}
