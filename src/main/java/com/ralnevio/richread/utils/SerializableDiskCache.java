/*
 * Stores one Serializable object per file in the app's private files directory using Java
 * serialization. readObject returns null when the file is missing or cannot be read. When the
 * stored class no longer matches, it also deletes the file so the next read misses cleanly.
 * saveObject overwrites the file and reports success as a boolean.
 */
package com.ralnevio.richread.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class SerializableDiskCache {
	private SerializableDiskCache(){
		
	}

	public static Serializable readObject(String file, Context ctx) {
		if (!isExistDataCache(file, ctx))
			return null;
		Serializable data = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = ctx.openFileInput(file);
			ois = new ObjectInputStream(fis);
			data = (Serializable) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			// the stored class no longer matches, drop the stale cache file
			if (e instanceof InvalidClassException) {
				File staleFile = ctx.getFileStreamPath(file);
				staleFile.delete();
			}
		} finally {
			try {
				if (ois != null)
					ois.close();
				fis.close();
			} catch (Exception e) {
			}
		}
		return data;
	}

	/**
	 * MODE_PRIVATE replaces any earlier content of the file. Any exception is swallowed and yields
	 * false.
	 */
	public static boolean saveObject(Serializable ser, String fileName, Context ctx) {
		boolean result = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			result = true;
		} catch (Exception e) {
		} finally {
			try {
				if (oos != null)
					oos.close();
				fos.close();
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	/**
	 * Does nothing when the file is absent.
	 */
	public static void deleteObject(Context ctx, String filePath) {
		File data = ctx.getFileStreamPath(filePath);
		if (data != null && data.exists()) {
			data.delete();
		}
	}

	

	/**
	 * The name resolves inside the app's private files directory, the same place openFileInput and
	 * openFileOutput use.
	 */
	private static boolean isExistDataCache(String cachefile, Context ctx) {
		boolean exist = false;
		File data = ctx.getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}

}
