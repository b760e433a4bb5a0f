package com.ralnevio.exception;

/**
 * An error of the ad SDK: a numeric code and a message.
 */
public class PBException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;
	private final String errorMsg;

	public PBException(int errorCode, String errorMsg) {
		super(errorCode + ":" + errorMsg);
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
