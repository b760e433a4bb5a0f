package com.ralnevio.richread;

import android.app.Application;
import android.content.Context;

/**
 * The reader app's Application: keeps the process-wide context.
 */
public class RichReader extends Application {

	public static Context S_CTX;

	@Override
	public void onCreate() {
		super.onCreate();
		S_CTX = getApplicationContext();
	}
}
