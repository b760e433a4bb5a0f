/*
 * Checks that SerializableDiskCache.readObject treats a file whose serialized class no longer
 * matches as a miss. The test serializes a Cached, rewrites the stream's serialVersionUID and
 * stores the bytes as the private file "stale". It then expects readObject to give null and the
 * file to be deleted.
 */
package com.ralnevio.richread.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ralnevio.richread.RichReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

@RunWith(RobolectricTestRunner.class)
public class SerializableDiskCacheTest {

	static class Cached implements Serializable {
		/**
		 * The stream is written with 1; the patch below turns the stream's copy into 2, so reading
		 * it fails Java's version check with an InvalidClassException.
		 */
		private static final long serialVersionUID = 1L;
	}

	@Test
	public void dropsAFileWrittenByAnotherVersionOfTheClass() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bytes);
		oos.writeObject(new Cached());
		oos.close();
		byte[] data = bytes.toByteArray();
		// the 8 bytes after the class name are its serialVersionUID: make it an older one
		byte[] name = Cached.class.getName().getBytes("UTF-8");
		int at = indexOf(data, name) + name.length;
		// The UID is a big-endian long, so offset 7 is its lowest byte: 1 becomes 2.
		data[at + 7] = 2;
		FileOutputStream fos = RichReader.S_CTX.openFileOutput("stale", Context.MODE_PRIVATE);
		fos.write(data);
		fos.close();

		assertNull(SerializableDiskCache.readObject("stale", RichReader.S_CTX));
		assertFalse(RichReader.S_CTX.getFileStreamPath("stale").exists());
	}

	/**
	 * Gives the first offset at which part occurs in data, or -1 when it doesn't occur.
	 */
	private static int indexOf(byte[] data, byte[] part) {
		for (int i = 0; i + part.length <= data.length; i++) {
			int j = 0;
			while (j < part.length && data[i + j] == part[j]) {
				j++;
			}
			if (j == part.length) {
				return i;
			}
		}
		return -1;
	}
}
