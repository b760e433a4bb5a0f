package com.ralnevio.richread.net;

/** A file sent as one part of a multipart request, under the form field name. */
public class UploadParam {
	public final String name;
	public final String path;
	public final String mimeType;

	public UploadParam(String name, String path, String mimeType) {
		this.name = name;
		this.path = path;
		this.mimeType = mimeType;
	}
}
