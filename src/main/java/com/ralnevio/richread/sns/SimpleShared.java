package com.ralnevio.richread.sns;

import android.content.Intent;

import com.ralnevio.richread.data.NewsDetailData;

/**
 * A plain text share of a news item, handed to another app: the title as the subject and the
 * link as the text, or the subtitle where that carries the whole message (the invitation).
 */
public class SimpleShared {

	public static Intent intent(NewsDetailData data, boolean useSubtitle) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, data.title);
		intent.putExtra(Intent.EXTRA_TEXT, useSubtitle ? data.subtitle : data.articleurl);
		return intent;
	}
}
