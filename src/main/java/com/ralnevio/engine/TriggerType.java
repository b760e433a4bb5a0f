package com.ralnevio.engine;

/**
 * Why the next download is started: by the SDK itself (the DB reload, a retry) or by a user's
 * click.
 */
public enum TriggerType {
	TYPE_AUTO, TYPE_USERCLICK
}
