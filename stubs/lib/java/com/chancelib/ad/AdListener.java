/*
 * Stand-in for the Chance ad SDK's callback interface (the SDK can't be had here): the
 * stand-in ad calls it with 1 when it is shown, 2 when it is closed, and its placement id.
 */
package com.chancelib.ad;

public interface AdListener {

	void AdCallback(int actionId, String params);
}
