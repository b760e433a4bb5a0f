/*
 * Two constants naming the ad kinds: banner and interstitial.
 */
package com.ralnevio.ad;

public enum AdEnum {
	BANNER,
	INTERSTITIAL
}
