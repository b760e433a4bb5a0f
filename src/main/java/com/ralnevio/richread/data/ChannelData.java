package com.ralnevio.richread.data;

import java.io.Serializable;

/**
 * A news channel. top 1 is one of the user's channels. Equality uses only id, so a stored channel
 * matches the server's copy whatever its top flag.
 */
public class ChannelData implements Serializable {
	private static final long serialVersionUID = 4218375620194617205L;

	public int id;
	public String name;
	public int top;

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ChannelData && ((ChannelData) obj).id == id;
	}
}
