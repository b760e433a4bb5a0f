/*
 * Holds a public, initially empty, string-to-string map of options.
 */
package com.ralnevio.ad;

import java.util.HashMap;

public class AdOption {
	//传给广告SDK的自定义参数
	public HashMap<String, String> mOptions = new HashMap<String, String>();
}
