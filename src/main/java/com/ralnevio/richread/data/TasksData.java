package com.ralnevio.richread.data;

import java.io.Serializable;

/** A reward task a reply reports: what was done and the coins it paid. */
public class TasksData implements Serializable {
	private static final long serialVersionUID = -1507046652193447415L;

	public String title;
	public int coins;
}
