/*
 * Data of a read reply: the reward task it reports.
 */
package com.ralnevio.richread.data;

public class ReadResult {
	public TasksData tasks;
}
