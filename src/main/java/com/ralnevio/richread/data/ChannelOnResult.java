package com.ralnevio.richread.data;

/** Reply of the channel switch: sw 1 opens the channel. */
public class ChannelOnResult {
	public int sw;
}
