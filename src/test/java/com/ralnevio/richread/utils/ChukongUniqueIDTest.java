/*
 * Robolectric tests that ChukongUniqueID gives back the same id after its in-memory copy is
 * dropped and one store is damaged: either the "coco_pref" preferences are cleared, or their
 * "cocouid" value is made unparsable. The first test also expects no "clog" file in the public
 * DCIM or Music folders.
 */
package com.ralnevio.richread.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Environment;

import com.ralnevio.richread.RichReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ChukongUniqueIDTest {

	/**
	 * Nulls the static mUniqId (set with a null target) so that the next getUniqId must read its
	 * stores again instead of returning the id it already holds.
	 */
	@Before
	public void forgetTheResolvedId() throws Exception {
		Field id = ChukongUniqueID.class.getDeclaredField("mUniqId");
		id.setAccessible(true);
		id.set(null, null);
	}

	@Test
	public void theIdIsKeptInPrivateStoresAndNoneInThePublicFolders() throws Exception {
		// With storage mounted, the public-folder checks below mean something, because the id
		// could have been written there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String id = new ChukongUniqueID().getUniqId(RichReader.S_CTX);
		forgetTheResolvedId();
		RichReader.S_CTX.getSharedPreferences("coco_pref", Context.MODE_PRIVATE).edit().clear().commit();
		assertEquals(id, new ChukongUniqueID().getUniqId(RichReader.S_CTX));
		assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "clog").exists());
		assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "clog").exists());
	}

	@Test
	public void anUnparsableStoreGivesWayToTheOther() throws Exception {
		String id = new ChukongUniqueID().getUniqId(RichReader.S_CTX);
		forgetTheResolvedId();
		RichReader.S_CTX.getSharedPreferences("coco_pref", Context.MODE_PRIVATE).edit().putString("cocouid", "{").commit();
		assertEquals(id, new ChukongUniqueID().getUniqId(RichReader.S_CTX));
	}
}
