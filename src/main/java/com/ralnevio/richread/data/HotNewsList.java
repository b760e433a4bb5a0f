/*
 * Holds one list of hot news items, with no image host or page.
 */
package com.ralnevio.richread.data;

import java.util.List;

public class HotNewsList {
	public List<NewsData> list;
}
