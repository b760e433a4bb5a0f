package com.ralnevio.richread.data;

import java.util.Map;

/**
 * Envelope of every reply of the app's server, {"code":0,"message":"","data":...}: code 0 is
 * success. header holds the reply's HTTP headers.
 */
public class Result<T> {
	public int code;
	public String msg;
	public Map<String, String> header;
	public T data;

	public boolean isSuccess() {
		return code == 0;
	}

	@Override
	public String toString() {
		return "Result [code=" + code + ", msg=" + msg + ", data=" + data + "]";
	}
}
