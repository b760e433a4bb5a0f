package com.ralnevio.v4.db;

/**
 * The file records of a download are its parts: the same table as DownloadSubDao's.
 */
public class DownloadFileDao extends DownloadSubDao {
}
