package com.ralnevio.engine;

/**
 * Kinds of download reports.
 */
public enum ReportType {
	DOWNLOAD, APP_UPGRADE_MONITOR
}
