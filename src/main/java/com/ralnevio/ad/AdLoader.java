/*
 * Prepares and loads an ad implementation that ships as a jar and a native library in the app
 * assets. The constructor reuses a jar already in files/chance/jar, or copies the asset jar and
 * the ABI-specific libad.so there when that directory is empty, and then builds a process-wide
 * DexClassLoader over the chosen jar. invokeInit loads com.chancelib.ad.ChanceInit through that
 * loader and calls its static init by reflection. getAd and invokeSetAppId call further static
 * methods on that class and do nothing until invokeInit has loaded it.
 */
package com.ralnevio.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.chancelib.ad.IAd;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class AdLoader {

	/**
	 * Starts as the name the asset jar is copied under; findExistingJar may replace it with a jar
	 * name that sorts later.
	 */
	String jarFileName = "ad-0.jar";
	private String jarDir = "chance/jar";
	Activity activity;
	/**
	 * Static, so the loader built by the first AdLoader, and the jar path it was built with, serve
	 * every later instance in the process.
	 */
	static DexClassLoader dexLoader;
	Class<?> adClass;
	Object adObject;
	final String packagePrefix = "com.chancelib.ad.";
	final String internalPackagePrefix = "com.chancelib.ad.internal.";
	
	public AdLoader(Activity activity) {
		this.activity = activity;
		
		final String ABI = Build.CPU_ABI;
		// Copying happens only when the jar directory is empty; if it holds any file, even just
		// libad.so, nothing is copied.
		if (!findExistingJar()) {
			copyAsset("lib/ad.jar", null, jarFileName);
			// The library path follows the primary ABI, e.g. lib/armeabi-v7a/libad.so; a missing
			// asset is caught and logged inside copyAsset.
			copyAsset("lib/" + ABI + "/libad.so", null, "libad.so");
		}
		
		initClassLoader();
	}
	
	/**
	 * Streams an asset into the jar directory, or into a subdirectory of it when dir is non-empty,
	 * in 1024-byte chunks. An existing target file is never overwritten, and an IOException is
	 * logged instead of thrown.
	 */
	private void copyAsset(String source, String dir, String filename) {
		try {
			InputStream is = activity.getAssets().open(source);
			String dirLocal = getDir(jarDir);
			if (!TextUtils.isEmpty(dir)) {
				File file = new File(dirLocal, dir);
				if (!file.exists()) {
					file.mkdirs();
				}
				dirLocal = file.getAbsolutePath();
			}
			File file = new File(dirLocal, filename);
			if (!file.exists()) {
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				int len = -1;
				byte[] buffer = new byte[1024];
				while ((len = is.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}
				fos.close();
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void deleteFile(String filename) {
		File file = new File(getDir(jarDir), filename);
		if (file != null && file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Among names ending in .jar, keeps the one that compares greatest ignoring case, e.g.
	 * ad-1.jar beats ad-0.jar, but ad-10.jar loses to ad-9.jar. It returns true for any non-empty
	 * directory, even one without a jar, and then jarFileName is left unchanged.
	 */
	private boolean findExistingJar() {
		boolean find = false;
		final File file = new File(getDir(jarDir));
		if (file.exists()) {
			final String[] list = file.list();
			if (list != null && list.length > 0) {
				String max = jarFileName;
				for (String filename : list) {
					if (filename.endsWith(".jar") && filename.compareToIgnoreCase(max) > 0) {
						max = filename;
					}
				}
				jarFileName = max;
				System.out.println("mFileName: " + jarFileName);
				find = true;
			}
		}
		return find;
	}
	
	private void verifyJar(String filename) throws IOException {
		
	}
	
	/**
	 * Calls the loaded class's static getAd(String, HashMap) with the option map. It returns null
	 * if invokeInit never loaded the class, if the reflective call fails, or if the result is not
	 * an IAd.
	 */
	public IAd getAd(String adname,AdOption options) {
		if (adClass != null) {
			Object o;
			try {
				o = adClass.getMethod("getAd", new Class[]{String.class,HashMap.class}).invoke(null, new Object[]{adname,options.mOptions});
				System.out.println("o: " + o);
				if (o instanceof IAd) {
					final IAd ad = (IAd) o;
					System.out.println("ad: " + ad);
					return ad;
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@SuppressLint("NewApi")
	public Class<?> loadClass(String classFullName) {
		Class<?> clazz = null;
		try {
			clazz = dexLoader.loadClass(classFullName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return clazz;
	}
	
	/**
	 * Optimized dex goes to the files directory, and native libraries are looked up in the jar
	 * directory where libad.so was copied, with the app class loader as parent; only the first
	 * call in the process builds the loader.
	 */
	public void initClassLoader() {
		final File file = new File(getDir(jarDir), jarFileName);
		try {
			verifyJar(file.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (dexLoader == null) {
			dexLoader = new DexClassLoader(file.getAbsolutePath(), activity.getFilesDir().getAbsolutePath(), getDir(jarDir), activity.getClassLoader());
		}
	}
	
	public void invokeInit(Activity activity, String returnCodeUrl,
			String chanceId, String baseVersion) {
		// adClass is assigned before init runs, so later getAd calls still reach the class even if
		// its init throws.
		adClass = loadClass(packagePrefix + "ChanceInit");
		if (adClass == null) {
			return;
		}
		try {
			adClass.getMethod("init", new Class[]{Activity.class, String.class, String.class, String.class}).invoke(null, activity, returnCodeUrl, chanceId, baseVersion);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing adClass disables getAd and invokeSetAppId; the static dexLoader is kept.
	 */
	public void reset() {
		adClass = null;
	}


	public void invokeSetAppId(String chanceId) {
		if (adClass != null) {
			try {
				adClass.getMethod("setAppId", new Class[]{String.class}).invoke(null, chanceId);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the absolute path of a subdirectory of the app files directory, creating it, with
	 * parents on the second attempt, when missing; the path is returned even if creation fails.
	 */
	public String getDir(String name) {
		final File filesDir = activity.getFilesDir();
		final File dest = new File(filesDir, name);
		if (!dest.exists()) {
			dest.mkdir();
		}
		if (!dest.exists() || !dest.isDirectory()) {
			dest.mkdirs();
		}
		return dest.getAbsolutePath();
	}
	
	/**
	 * True when either reported ABI is armeabi-v7a, or when a line of /proc/cpuinfo contains
	 * ARMv7. On API 8 and up, a failure reading CPU_ABI2 by reflection returns false without
	 * checking cpuinfo, and an IOException also yields false.
	 */
	public boolean isArmv7() {
		String CPU_ABI = Build.CPU_ABI;
		String CPU_ABI2 = "none";
		if (android.os.Build.VERSION.SDK_INT >= 8) {
			try {
				CPU_ABI2 = (String) Build.class.getDeclaredField("CPU_ABI2").get(null);
			} catch (Exception ignored) {
				return false;
			}
		}
		if (CPU_ABI.equals("armeabi-v7a") || CPU_ABI2.equals("armeabi-v7a")) {
			return true;
		} else {
			FileReader fileReader;
			BufferedReader bufferedReader;
			try {
				fileReader = new FileReader("/proc/cpuinfo");
				bufferedReader = new BufferedReader(fileReader);
				while (true) {
					String line = bufferedReader.readLine();
					if (line != null) {
						if (line.contains("ARMv7")) {
							bufferedReader.close();
							return true;
						}
					} else {
						bufferedReader.close();
						fileReader.close();
						return false;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
	}
	
}
