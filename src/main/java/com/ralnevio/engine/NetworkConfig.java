package com.ralnevio.engine;

/**
 * Timeouts of the SDK's HTTP connections, in milliseconds.
 */
public class NetworkConfig {
	public static final int connectTimeout = 15 * 1000;
	public static final int readTimeout = 30 * 1000;
}
