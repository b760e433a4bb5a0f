package com.ralnevio.v4.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The packages whose APK was downloaded, with the adInfo of their ad.
 */
public class PackageDao {

	private static final String TABLE = "package";

	/**
	 * The package's adInfo, or null when the package has no record.
	 */
	public String query(String packageName) {
		Cursor cursor = DbHelper.db().query(TABLE, new String[] { "adInfo" }, "pkg_name=?",
				new String[] { String.valueOf(packageName) }, null, null, null);
		try {
			return cursor.moveToFirst() ? String.valueOf(cursor.getString(0)) : null;
		} finally {
			cursor.close();
		}
	}

	public void saveAdInfo(String packageName, String adInfo) {
		ContentValues values = new ContentValues();
		values.put("pkg_name", packageName);
		values.put("adInfo", adInfo);
		DbHelper.db().replace(TABLE, null, values);
	}
}
