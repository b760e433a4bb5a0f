package com.ralnevio.v4.text;

/**
 * Texts of the download notifications.
 */
public class NotificationText {
	public static final String starting = "开始下载";
	public static final String downloading = "正在下载";
	public static final String finished = "下载完成，点击安装";
}
