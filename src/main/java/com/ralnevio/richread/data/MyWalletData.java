package com.ralnevio.richread.data;

import java.io.Serializable;

/** The wallet: the exchange page's url and the amounts, in fen. */
public class MyWalletData implements Serializable {
	private static final long serialVersionUID = -6128816315470942233L;

	public String exchange;
	public Info info;

	public static class Info implements Serializable {
		private static final long serialVersionUID = 2604113760523480141L;

		public String credits;
		public String today;
		public String total;
	}
}
