/*
 * Wraps several private SharedPreferences files of the application context RichReader.S_CTX.
 * user_info holds profile fields and the cookie, sns_info the bound social account and share flag,
 * config_info the MAC, time_info the news time stamps, yyb_channel a channel switch, and
 * "yesterday" and "date_memory" hold day markers. Every write is committed synchronously with
 * commit(), so a read right after a save sees the value. Getters return "", 0, "0" or false for
 * keys never written, except the three date getters and getSnsInfo, which return null and let
 * callers such as NotificationUtils detect a first run.
 */
package com.ralnevio.richread.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ralnevio.richread.RichReader;
import com.ralnevio.richread.data.NewsTimeData;
import com.ralnevio.richread.data.UserData;
import com.ralnevio.richread.sns.SnsBindHelper;

public class Preferences {

	/**
	 * VALUE_NICKNAME and VALUE_AVATAR are used in both user_info and sns_info; these are separate
	 * files, so the values do not collide.
	 */
	private static final String CONFIG_INFO = "config_info";
	private static final String VALUE_UID = "uid";
	private static final String VALUE_AVATAR = "avatar";
	private static final String VALUE_NICKNAME = "nickname";
	private static final String VALUE_SEX = "sex";
	private static final String VALUE_CREDITS = "credits";
	private static final String VALUE_COOKIE = "cookie";
	private static final String VALUE_LOCAL_AVATAR = "local_avatar";
	private static final String VALUE_SNS_UID = "sns_uid";
	private static final String VALUE_MAC = "mac";
	private static final String VALUE_SHARED = "shared_coins";
	private static final String VALUE_ETIME = "etime";
	private static final String VALUE_STIME = "stime";
	private static final String VALUE_UTIME = "utime";
	
	private static final String VALUE_PERMISSION = "permission";
	private static String USER_INFO = "user_info";
	private static String SNS_INFO = "sns_info";
	private static String TIME_INFO = "time_info";
	private static String YINGYONGBAO = "yyb_channel";
	private static String VALUE_YINGYONGBAO = "yyb_onoff";
	private static final String VALUE_INVITECODE = "inviteCode";

	
	/**
	 * A null info writes nothing. The local avatar goes in a second commit only when it is
	 * non-empty, so saving a profile without one keeps the previously stored local avatar.
	 * info.idfa is stored under the "uid" key.
	 */
	public static void saveUserInfo(UserData info) {
		if (null != info) {
			SharedPreferences sp = getSharedPreferences(USER_INFO);
			sp.edit().putString(VALUE_AVATAR, info.face)
					.putString(VALUE_NICKNAME, info.name)
					.putString(VALUE_SEX, info.sex)
					.putInt(VALUE_CREDITS, info.credits)
					.putString(VALUE_UID, info.idfa).commit();
			if (!TextUtils.isEmpty(info.localAvatar)) {
				sp.edit().putString(VALUE_LOCAL_AVATAR, info.localAvatar)
						.commit();
			}
		}
	}
	
	/**
	 * Never returns null; missing keys become "" and credits becomes 0. The stored avatar fills
	 * both avatar and face, mirroring saveUserInfo, which writes face into that key. The cookie is
	 * not included.
	 */
	public static UserData getUserInfo() {
		SharedPreferences sp = getSharedPreferences(USER_INFO);
		String avatar = sp.getString(VALUE_AVATAR, "");
		String nickName = sp.getString(VALUE_NICKNAME, "");
		String localAvatar = sp.getString(VALUE_LOCAL_AVATAR, "");
		String uid = sp.getString(VALUE_UID, "");
		String sex = sp.getString(VALUE_SEX, "");
		int credits = sp.getInt(VALUE_CREDITS, 0);

		UserData info = new UserData();
		info.avatar = avatar;
		info.idfa = uid;
		info.sex = sex;
		info.name = nickName;
		info.localAvatar = localAvatar;
		info.face = avatar;
		info.credits = credits;
		return info;
	}

	public static String getUserNickName() {
		return getSharedPreferences(USER_INFO).getString(VALUE_NICKNAME, "");
	}

	public static void setUserNickName(String nickName) {
		SharedPreferences sp = getSharedPreferences(USER_INFO);
		sp.edit().putString(VALUE_NICKNAME, nickName).commit();
	}
	
	/**
	 * Clears the whole user_info file, which also removes the cookie and local avatar, not only
	 * the profile fields.
	 */
	public static void clearUserInfo() {
		SharedPreferences sp = getSharedPreferences(USER_INFO);
		sp.edit().clear().commit();
	}

	/**
	 * MODE_PRIVATE keeps the file readable only by this application.
	 */
	private static SharedPreferences getSharedPreferences(String name) {
		return RichReader.S_CTX.getSharedPreferences(name, Activity.MODE_PRIVATE);
	}

	public static String getLocalAvatar() {
		return getSharedPreferences(USER_INFO).getString(VALUE_LOCAL_AVATAR, "");
	}

	public static void saveLocalAvatar(String avatar) {
		getSharedPreferences(USER_INFO).edit()
				.putString(VALUE_LOCAL_AVATAR, avatar).commit();
	}

	public static String getSex() {
		return getSharedPreferences(USER_INFO).getString(VALUE_SEX, "");
	}

	public static void saveSex(String sex) {
		getSharedPreferences(USER_INFO).edit().putString(VALUE_SEX, sex)
				.commit();
	}

	public static String getId() {
		return getSharedPreferences(USER_INFO).getString(VALUE_UID, "");
	}

	public static void saveId(String id) {
		getSharedPreferences(USER_INFO).edit().putString(VALUE_UID, id)
				.commit();
	}


	public static String getCookie() {
		return getSharedPreferences(USER_INFO).getString(VALUE_COOKIE, "");
	}

	/**
	 * An empty or null cookie is ignored, so the previous cookie stays in place.
	 */
	public static void saveCookie(String cookie) {
		if (!TextUtils.isEmpty(cookie))
			getSharedPreferences(USER_INFO).edit()
					.putString(VALUE_COOKIE, cookie).commit();
	}


	public static void saveSnsInfo(SnsBindHelper.SnsInfo info) {
		if (null != info) {
			SharedPreferences sp = getSharedPreferences(SNS_INFO);
			sp.edit().putString(VALUE_NICKNAME, info.nickName)
					.putString(VALUE_AVATAR, info.avatar)
					.putString(VALUE_SNS_UID, info.id).commit();
		}
	}

	/**
	 * Returns null unless both nickname and id are non-empty; an empty avatar alone still yields
	 * an object.
	 */
	public static SnsBindHelper.SnsInfo getSnsInfo() {
		SharedPreferences sp = getSharedPreferences(SNS_INFO);
		String nickName = sp.getString(VALUE_NICKNAME, "");
		String avatar = sp.getString(VALUE_AVATAR, "");
		String uid = sp.getString(VALUE_SNS_UID, "");
		return (!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(uid)) ? new SnsBindHelper.SnsInfo(
				nickName, avatar, uid) : null;
	}

	public static void clearSnsInfo() {
		SharedPreferences sp = getSharedPreferences(SNS_INFO);
		sp.edit().clear().commit();
	}

	public static void saveMac(String mac) {
		SharedPreferences sp = getSharedPreferences(CONFIG_INFO);
		sp.edit().putString(VALUE_MAC, mac).commit();
	}

	public static String getMac() {
		return getSharedPreferences(CONFIG_INFO).getString(VALUE_MAC, "");
	}

	/**
	 * The share flag lives in sns_info, so clearSnsInfo also resets it to false.
	 */
	public static boolean isShared() {
		return getSharedPreferences(SNS_INFO).getBoolean(VALUE_SHARED, false);
	}

	public static void markShared() {
		getSharedPreferences(SNS_INFO).edit().putBoolean(VALUE_SHARED, true)
				.commit();
	}
	
	/**
	 * Missing time stamps default to the string "0" rather than null.
	 */
	public static NewsTimeData getNewsTimeData() {
		SharedPreferences sp = getSharedPreferences(TIME_INFO);
		NewsTimeData data = new NewsTimeData();
		data.stime = sp.getString(VALUE_STIME, "0");
		data.utime = sp.getString(VALUE_UTIME,"0");
		data.etime = sp.getString(VALUE_ETIME,"0");
		return data;
	}
	
	/**
	 * data must not be null. A null field passed to putString removes that key, so the next
	 * getNewsTimeData reads it back as "0".
	 */
	public static void saveNewsTimeData(NewsTimeData data) {
		SharedPreferences sp = getSharedPreferences(TIME_INFO);
		sp.edit().putString(VALUE_STIME, data.stime)
				.putString(VALUE_UTIME, data.utime)
				.putString(VALUE_ETIME, data.etime)
				.commit();
	}
	
	/**
	 * Returns true outright when the UMENG_CHANNEL meta-data value is anything other than
	 * "yingyongbao" (case-insensitive). For that channel, or when the package lookup fails, the
	 * answer is the stored switch, which is false until setYingYongBaoChannelOpen writes it.
	 */
	public static boolean isYingYongBaoChannelOpen(){
		try {
			ApplicationInfo aInfo = RichReader.S_CTX.getPackageManager().getApplicationInfo(
					RichReader.S_CTX.getPackageName(), PackageManager.GET_META_DATA);
			if(!aInfo.metaData.get("UMENG_CHANNEL").toString().equalsIgnoreCase("yingyongbao")){
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		SharedPreferences sp = getSharedPreferences(YINGYONGBAO);
		return sp.getBoolean(VALUE_YINGYONGBAO, false);
	}
	
	public static void setYingYongBaoChannelOpen(boolean bool){
		SharedPreferences sp = getSharedPreferences(YINGYONGBAO);
		sp.edit().putBoolean(VALUE_YINGYONGBAO, bool)
				.commit();
	}
	
	
	/**
	 * The "yesterday" file holds two independent day markers: "yesterday_come" here and
	 * "yesterday_come_noti", which NotificationUtils uses.
	 */
	public static void setDateToYesterdayCache(String date) {
		SharedPreferences sp = getSharedPreferences("yesterday");
		sp.edit().putString("yesterday_come", date).commit();

	}

	public static String getYesterdayDate() {
		SharedPreferences sp = getSharedPreferences("yesterday");
		return sp.getString("yesterday_come", null);
	}
	
	public static void setDateToYesterdayNotiCache(String date) {
		SharedPreferences sp = getSharedPreferences("yesterday");
		sp.edit().putString("yesterday_come_noti", date).commit();

	}

	/**
	 * Null means no notification date has been stored yet; NotificationUtils treats that as the
	 * first run and seeds it with today's yyyyMMdd.
	 */
	public static String getYesterdayDateNoti() {
		SharedPreferences sp = getSharedPreferences("yesterday");
		return sp.getString("yesterday_come_noti", null);
	}
	
	
	public static void setRedBagDate(String date) {
		SharedPreferences sp = getSharedPreferences("date_memory");
		sp.edit().putString("date_home", date).commit();

	}

	/**
	 * Null until setRedBagDate has been called.
	 */
	public static String getRedBagDate() {
		SharedPreferences sp = getSharedPreferences("date_memory");
		return sp.getString("date_home", null);
	}
}
