package com.ralnevio.engine;

/**
 * Queue priority of a download; HIGH goes first.
 */
public enum Priority {
	HIGH, LOW
}
