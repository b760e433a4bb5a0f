package com.ralnevio.v4.response;

/**
 * The report server's reply {"err":..,"result":..,"ver":..}.
 */
public class ResponseResult {

	public final int err;
	public final boolean result;

	public ResponseResult(int err, boolean result) {
		this.err = err;
		this.result = result;
	}

	public boolean isSuccess() {
		// Both must hold: err 0 with result false, or err 3 with result true, counts as a failure.
		return err == 0 && result;
	}
}
