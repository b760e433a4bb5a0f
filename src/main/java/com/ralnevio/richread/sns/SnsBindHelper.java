package com.ralnevio.richread.sns;

/** The social account bound to the reader. */
public class SnsBindHelper {

	public static class SnsInfo {
		public String nickName;
		public String avatar;
		public String id;

		public SnsInfo(String nickName, String avatar, String id) {
			this.nickName = nickName;
			this.avatar = avatar;
			this.id = id;
		}
	}
}
