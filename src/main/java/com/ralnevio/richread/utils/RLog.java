/*
 * Logs to logcat under the single tag "reader" and, when WRITE_LOCAL_FILE is true, appends the
 * same entries to reader.log in external storage. Two-argument methods prefix the given tag and
 * the current thread name via genMsg. One-argument methods build the tag from the calling frame's
 * class, method and line via genMsgTag. Every method checks LOG_ENABLED first; write then opens
 * the file lazily through init and reopens it after a stream error.
 */
package com.ralnevio.richread.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Locale;

public class RLog {

	/** Log level flags */
	static final int LOG_LEVEL_ERROR = (1 << 4);
	static final int LOG_LEVEL_WARN = (1 << 3);
	static final int LOG_LEVEL_INFO = (1 << 2);
	static final int LOG_LEVEL_DEBUG = (1 << 1);
	static final int LOG_DISABLE = (1 << 5);
	static final int LOG_LEVEL = 0;
	static final String LOG_FILE_NAME = "reader.log";
	static final String LOG_ENTRY_FORMAT = "[%tF %tT][%s][%s]%s";
	private static final String LOG_TAG_STRING = "reader";

	private static final String TAG = RLog.class.getName();

	/**
	 * Shared by all callers; init creates it in append mode with auto-flush.
	 */
	private static PrintStream logStream;
	
	public static boolean LOG_ENABLED = true;
	
	public static boolean WRITE_LOCAL_FILE = false;

	private static boolean initialized = false;

	public static void d(String tag, String msg) {
		if (LOG_ENABLED) {
			String s = genMsg(tag, msg);
			android.util.Log.d(LOG_TAG_STRING, s);
			// The file entry gets the tag twice: once in its own column and once inside s.
			write("D", tag, s, null);
		}
	}

	public static void d(String msg) {
		if (LOG_ENABLED) {
			
			String tag = genMsgTag();

			String log = tag + " | " + msg;
			android.util.Log.d(LOG_TAG_STRING, log);
			// Here the file entry gets the raw msg, while logcat gets the tag and msg joined with
			// " | ".
			write("D", tag, msg, null);
		}
	}

	public static void i(String tag, String msg) {
		if (LOG_ENABLED) {
			String s = genMsg(tag, msg);
			android.util.Log.i(LOG_TAG_STRING, s);
			write("I", tag, s, null);
		}
	}

	public static void i(String msg) {
		if (LOG_ENABLED) {

			String tag = genMsgTag();

			String log = tag + " | " + msg;
			android.util.Log.i(LOG_TAG_STRING, log);
			write("I", tag, msg, null);
		}
	}

	public static void w(String tag, String msg) {
		if (LOG_ENABLED) {
			String s = genMsg(tag, msg);
			android.util.Log.w(LOG_TAG_STRING, s);
			write("W", tag, s, null);
		}
	}

	public static void w(String msg) {
		if (LOG_ENABLED) {

			String tag = genMsgTag();

			String log = tag + " | " + msg;
			android.util.Log.w(LOG_TAG_STRING, log);
			write("W", tag, msg, null);
		}
	}

	public static void e(String tag, String msg) {
		if (LOG_ENABLED) {
			String s = genMsg(tag, msg);
			android.util.Log.e(LOG_TAG_STRING, s);
			write("E", tag, s, null);
		}
	}

	public static void e(String msg) {
		if (LOG_ENABLED) {

			String tag = genMsgTag();

			String log = tag + " | " + msg;
			android.util.Log.e(LOG_TAG_STRING, log);
			write("E", tag, msg, null);
		}
	}

	public static void e(String tag, String msg, Throwable err) {
		if (LOG_ENABLED) {
			String s = genMsg(tag, msg);
			android.util.Log.e(LOG_TAG_STRING, s, err);
			write("E", tag, s, err);
		}
	}

	public static void e(String msg, Throwable err) {
		if (LOG_ENABLED) {

			String tag = genMsgTag();

			String log = tag + " | " + msg;
			android.util.Log.e(LOG_TAG_STRING, log, err);
			write("E", tag, msg, err);
		}
	}

	private static void write(String level, String tag, String msg,
			Throwable err) {
		// Opening is lazy. A failed init leaves logStream null, so the else branch runs and the
		// next write tries init again.
		if(WRITE_LOCAL_FILE) {
			if (!initialized) {
				init();
			}
			if (null != logStream && !logStream.checkError()) {
				Date now = new Date();
				// The same Date fills both %tF (ISO date) and %tT (time), followed by the level,
				// tag and message.
				logStream.printf(LOG_ENTRY_FORMAT, now, now, level, tag, msg);
				logStream.println();
				if (null != err) {
					err.printStackTrace(logStream);
					logStream.println();
				}
			} else {
				// Clearing the flag makes the next write call init, which closes the errored
				// stream and opens a fresh one on the same file.
				initialized = false;
			}
		}
	}

	/**
	 * Being synchronized and rechecking initialized, concurrent first calls open the stream once.
	 * createNewFile leaves an existing log in place, and the true flag to FileOutputStream appends
	 * to it. Exceptions such as missing storage access are logged and leave file logging off until
	 * the next attempt.
	 */
	public static synchronized void init() {
		if (!initialized) {
			try {
				File path = Environment.getExternalStorageDirectory()
						.getAbsoluteFile();
				if (null == path)
					return;
				File logFile = new File(path, LOG_FILE_NAME);
				logFile.createNewFile();
				android.util.Log.d(LOG_TAG_STRING, TAG + " : Log to file : "
						+ logFile);
				if (null != logStream) {
					logStream.close();
				}
				logStream = new PrintStream(new FileOutputStream(logFile, true),
						true);
				initialized = true;
			} catch (Exception e) {
				android.util.Log.e(LOG_TAG_STRING, "init log stream failed", e);
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (null != logStream) {
			logStream.close();
		}
	}

	private static String genMsg(String tag, String msg) {
		return tag + ": [" + Thread.currentThread().getName() + "] " + " : "
				+ msg;
	}

	private static String genMsgTag() {

		String threadName = Thread.currentThread().getName();
		// Index 4 assumes the fixed call depth of a one-argument logging method calling this
		// helper, so the frame picked is that method's caller; calling genMsgTag from any other
		// depth would report a different frame.
		StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
		String callerClazzName = ste.getClassName();
		String callerMethodName = ste.getMethodName();
		int callerLineNumber = ste.getLineNumber();
		// get method base info
		final int pIndex = callerClazzName.lastIndexOf(".");
		// Keeps only the simple class name. For "a.b.C", lastIndexOf gives 3 and substring(4) is
		// "C"; with no dot, -1 + 1 = 0 keeps the whole name.
		callerClazzName = callerClazzName.substring(pIndex + 1, callerClazzName.length());
		return String.format(Locale.getDefault(), "%s [%s] [%s %d]", callerClazzName, threadName, callerMethodName, callerLineNumber);
	}
}
