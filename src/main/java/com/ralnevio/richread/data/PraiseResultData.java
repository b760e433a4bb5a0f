/*
 * Data of a praise reply: the reward task it reports.
 */
package com.ralnevio.richread.data;

public class PraiseResultData {
	public TasksData tasks;
}
