package com.ralnevio.richread.utils;

import com.ralnevio.richread.RichReader;
import com.ralnevio.richread.data.ChannelData;

import java.util.ArrayList;
import java.util.List;

/** 频道数据管理类 **/
public final class ChannelManage {

	public static final int USER_DEFAULT_REC_CHANNEL_ID = 99999;

	/**
	 * Lazily created by getInstance on first call. The constructor reads both lists from disk.
	 */
	private static ChannelManage sChannelManage;
	/** 用户选择的频道列表 **/
	private List<ChannelData> userChannelList;
	/** 其他的频道列表 **/
	private List<ChannelData> otherChannelList;

	/**
	 * Persists the given list off the calling thread under cacheName.
	 */
	private class SaveThread extends Thread {

		private List<ChannelData> datas;
		private String cacheName;

		public SaveThread(List<ChannelData> datas, String cacheName) {
			this.datas = datas;
			this.cacheName = cacheName;
		}

		@Override
		public void run() {
			// The whole list is written, not just the items that were added last. The lock keeps
			// the lists unchanged while one is written, and lets one write run at a time.
			synchronized (ChannelManage.this) {
				SerializableDiskCache.saveObject((ArrayList<ChannelData>) this.datas, this.cacheName,
						RichReader.S_CTX);
			}
		}

	}

	public ChannelManage() {
		// These cache names must match the ones passed to SaveThread, or a saved list is never
		// read back.
		userChannelList = (List<ChannelData>) SerializableDiskCache.readObject("user_channel_list",
				RichReader.S_CTX);
		otherChannelList = (List<ChannelData>) SerializableDiskCache.readObject("other_channe_llist",
				RichReader.S_CTX);

		// 缓存不存在时使用空列表
		if (userChannelList == null) {
			userChannelList = new ArrayList<ChannelData>();
		}
		if (otherChannelList == null) {
			otherChannelList = new ArrayList<ChannelData>();
		}
	}

	private void genDefaultData() {

	}

	public static ChannelManage getInstance() {
		if (sChannelManage == null) {
			sChannelManage = new ChannelManage();
		}
		return sChannelManage;
	}

	/**
	 * 获取用户频道
	 * 
	 * @return
	 */
	public List<ChannelData> getUserChannel() {
		return userChannelList;
	}

	/**
	 * 获取其他的频道
	 * 
	 * @return
	 */
	public List<ChannelData> getOtherChannel() {
		return otherChannelList;
	}

	/**
	 * Clears memory only. The disk caches keep their old contents until the next save overwrites
	 * them.
	 */
	public synchronized void clearAllChannelData() {
		otherChannelList.clear();
		userChannelList.clear();
	}

	/**
	 * 保存用户选择的频道
	 * 
	 * @param datas
	 */
	public synchronized void saveUserChannels(List<ChannelData> datas) {
		// Null input changes nothing and starts no save. An empty list is saved too, so a list
		// cleared by clearAllChannelData is cleared on disk as well.
		if (datas == null) {
			return;
		}
		// Appends to the current list rather than replacing it, then writes the combined list.
		userChannelList.addAll(datas);
		new SaveThread(userChannelList, "user_channel_list").start();
	}

	/**
	 * 保存用户未选择的频道
	 * 
	 * @param datas
	 */
	public synchronized void saveOtherChannels(List<ChannelData> datas) {
		if (datas == null) {
			return;
		}
		otherChannelList.addAll(datas);
		new SaveThread(otherChannelList, "other_channe_llist").start();
	}

	/**
	 * 获取所有频道个数
	 * 
	 * @return
	 */
	public int getAllChannelSize() {
		return userChannelList.size() + otherChannelList.size();
	}
}
