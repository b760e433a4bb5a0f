/*
 * Returns one id per device and keeps it stable across runs by storing a JSON record in two
 * places: SharedPreferences, and "clog" files under Context folders. The first call in a process
 * reads both stored records and the current Android ID, IMEI and MAC. It keeps a stored id whose
 * record matches the device on at least one of those three values, or makes a new one, and
 * rewrites any store that was missing or out of step. The result goes into static fields, so later
 * calls in the same process skip all storage and device lookups.
 */
package com.ralnevio.richread.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Produces one id per device and keeps it both in SharedPreferences and in a "clog" file. The file
 * goes in two of the app's private folders, or in the app cache dir when storage is not mounted.
 */
public class ChukongUniqueID {
	
	private static final String KEY_UNIQ_ID = "uniqid";
	private static final String KEY_ANDROID_ID = "anid";
	private static final String KEY_IMEI = "imei";
	private static final String KEY_MAC = "mac";
	private static final String KEY_TIME = "time";
	private static final String COCO_SHAREDPREF_NAME = "coco_pref";
	private static final String COCO_UNIQUE_ID = "cocouid";
	private static final String ID_FILE_NAME = "/clog";
	/**
	 * These fields are static, so a non-empty id found by any instance is returned by every
	 * instance for the rest of the process.
	 */
	private static String mUniqId = null;
	private static String mAnid = null;
	private static String mImei = null;
	private static String mMac = null;
	private static final String TAG = ChukongUniqueID.class.getName();
	private SharedPreferences mPref = null;
	/**
	 * The order matters for reading: the first folder whose file holds a non-empty record wins,
	 * while writes go to both folders.
	 */
	private String[] mDirectories = {Environment.DIRECTORY_DCIM,
										 Environment.DIRECTORY_MUSIC};

	/**
	 * Choosing between the stores works on four cases: neither store has a record, only the file
	 * has one, only the preferences have one, or both do.
	 */
	public String getUniqId(Context context) {
		String uniqId = "";
		if(!TextUtils.isEmpty(mUniqId))
		{
			uniqId = mUniqId;
		}else{
			String strFileCache = getDeviceInfoFromPreference(context);
			String strSDcardCache = getDeviceInfoFromSdcard(context);
			// The device values must be loaded before any comparison or composeJsonString call,
			// because those methods read them from these static fields rather than from
			// parameters.
			mAnid = getAndroidID(context);
			mImei = getIMEI(context);
			mMac = getMacAddress(context);
			if(TextUtils.isEmpty(strFileCache) && TextUtils.isEmpty(strSDcardCache))
			{
				// With no stored record, a new id is made. It is saved to both stores only if the
				// JSON record could be built.
				mUniqId = deviceUniqueIdentifier(mAnid,mImei);
				String deviceInfo = composeJsonString();
				if(!TextUtils.isEmpty(deviceInfo))
				{
					saveDeviceInfoToPreference(context,deviceInfo);
					saveDeviceInfoToSDCard(context,deviceInfo);
				}

			}else if(TextUtils.isEmpty(strFileCache)){
				// When only the file has a record, its id is kept if it matches this device, and
				// the preferences receive a fresh record with the current values and time.
				// Otherwise a new id is written to both stores.
				String oldUniqID = compareSingleCache(strSDcardCache);
				if(!TextUtils.isEmpty(oldUniqID))
				{
					mUniqId = oldUniqID;
					String composeJson = composeJsonString(); 
					saveDeviceInfoToPreference(context,composeJson);
				}else{
					mUniqId = deviceUniqueIdentifier(mAnid,mImei);
					String composeJson = composeJsonString();
					saveDeviceInfoToPreference(context,composeJson);
					saveDeviceInfoToSDCard(context,composeJson);
				}
			}else if(TextUtils.isEmpty(strSDcardCache)){
				// This mirrors the file-only branch, with the two stores swapped.
				String oldUniqID = compareSingleCache(strFileCache);
				if(!TextUtils.isEmpty(oldUniqID))
				{
					mUniqId = oldUniqID;
					String composeJson = composeJsonString(); 
					saveDeviceInfoToSDCard(context,composeJson);
				}else{
					mUniqId = deviceUniqueIdentifier(mAnid,mImei);
					String composeJson = composeJsonString(); 
					saveDeviceInfoToPreference(context,composeJson);
					saveDeviceInfoToSDCard(context,composeJson);
				}
			}else{
				compareBothCache(context,strSDcardCache,strFileCache);
			}
			// This can still be empty when both stored records parse and neither has a uniqid. An
			// empty result leaves the cache unset, so the next call repeats the whole lookup.
			uniqId = mUniqId;
		}
	
		return uniqId;
	}

	/**
	 * Builds the record that every store receives. The time in milliseconds is what
	 * compareBothCache later uses to prefer the older record. On a JSONException this returns "",
	 * and the save methods then skip the preferences while the file write goes ahead with that
	 * text.
	 */
	private String composeJsonString() {
		String json = "";
		Long time = System.currentTimeMillis();
		
		try {
		    JSONObject deviceInfo = new JSONObject();
		    deviceInfo.put(KEY_ANDROID_ID, mAnid);
		    deviceInfo.put(KEY_IMEI, mImei);
		    deviceInfo.put(KEY_UNIQ_ID, mUniqId);
		    deviceInfo.put(KEY_MAC, mMac);
		    deviceInfo.put(KEY_TIME, time);
		    json = deviceInfo.toString();
		} catch (JSONException ex) {
		    Log.d(TAG,"compose json string error:" + (ex.getMessage()!=null?ex.getMessage():""));
		}
		
		return json;
	}

	/**
	 * A record matches when any one of the three stored values equals the current one, and an
	 * empty value counts as equal. For example, stored {anid:"a1", imei:""} against a current anid
	 * "a2" with no IMEI permission (imei "") matches through the empty IMEI. An unparsable record
	 * or one without a uniqid yields "".
	 */
	private String compareSingleCache(String cacheData) {
		String oldUniqId="";
		try {
			String oldAndroidID="";
			String oldIMEI = "";
			String oldMac = "";
			JSONObject oldDeviceInfo = new JSONObject(cacheData);
			oldAndroidID = oldDeviceInfo.optString(KEY_ANDROID_ID,"");
			oldIMEI = oldDeviceInfo.optString(KEY_IMEI,"");
			oldMac = oldDeviceInfo.optString(KEY_MAC,"");
			oldUniqId = oldDeviceInfo.optString(KEY_UNIQ_ID,"");

			if((oldAndroidID.equals(mAnid) || oldIMEI.equals(mImei) || oldMac.equals(mMac))
				&& !TextUtils.isEmpty(oldUniqId))
			{
				if(!TextUtils.isEmpty(oldUniqId))
				{
					return oldUniqId;
				}
			}
		} catch (JSONException ex) {
			Log.d(TAG,"cache data can not be changed to invalid json, error:" + (ex.getMessage()!=null?ex.getMessage():""));
		}
		
		return "";
	}

	private void compareBothCache(Context context, String strSDcardCache,
			String strFileCache) {
		try {
			JSONObject jsonSdcard = new JSONObject(strSDcardCache);
			JSONObject jsonFile = new JSONObject(strFileCache);
			//check if the uniq id of each catch same then return it
			String sdcardUniqID = jsonSdcard.optString(KEY_UNIQ_ID,"");
			String fileUniqID = jsonFile.optString(KEY_UNIQ_ID,"");
			// Equal ids in both stores are taken as they are, and nothing is rewritten.
			if(!sdcardUniqID.equals(fileUniqID))
			{
				String anidSdcard = jsonSdcard.optString(KEY_ANDROID_ID,"");
				String imeiSdcard = jsonSdcard.optString(KEY_IMEI ,"");
				String macSdcard = jsonSdcard.optString(KEY_MAC, "");
				// optLong gives 0 for a missing time, so a record without one counts as the
				// oldest.
				Long timeSdcard = jsonSdcard.optLong(KEY_TIME);
				String anidFile = jsonFile.optString(KEY_ANDROID_ID,"");
				String imeiFile = jsonFile.optString(KEY_IMEI ,"");
				String macFile = jsonFile.optString(KEY_MAC, "");
				long timeFile = jsonFile.optLong(KEY_TIME);
				
				//check who is equal to current platform device info
				if((anidSdcard.equals(mAnid) || imeiSdcard.equals(mImei) || macSdcard.equals(mMac)) 
						&& (anidFile.equals(mAnid) || imeiFile.equals(mImei) || macFile.equals(mMac)))
				{
					//check who is the older one and it's uniqid will be used
					if(timeSdcard<timeFile)
					{
						// When both records match, the older one wins. For example, file time 1000
						// and preference time 2000 keep the file id and copy the file record, with
						// its original time, into the preferences. Equal times fall to the
						// preference record.
						mUniqId= jsonSdcard.optString(KEY_UNIQ_ID,"");
						//update sharedpreference
						saveDeviceInfoToPreference(context,strSDcardCache);
					}else{
						mUniqId= jsonFile.optString(KEY_UNIQ_ID,"");
						//update sdcard cache
						saveDeviceInfoToSDCard(context,strFileCache);
					}
					
				}else if(anidSdcard.equals(mAnid) || imeiSdcard.equals(mImei) || macSdcard.equals(mMac))//check if any one equal to current info
				{
					//use the uniqid cache from SDcard
					mUniqId= jsonSdcard.optString(KEY_UNIQ_ID,"");
					//update sharedpreference
					saveDeviceInfoToPreference(context,strSDcardCache);
				}else if(anidFile.equals(mAnid) || imeiFile.equals(mImei) || macFile.equals(mMac))
				{
					//use the uniqid cache from sharedpreference
					mUniqId= jsonFile.optString(KEY_UNIQ_ID,"");
					//update sdcard cache 
					saveDeviceInfoToSDCard(context,strFileCache);
				}else{
					//create a new uniqid
					mUniqId = deviceUniqueIdentifier(mAnid,mImei);
					//update cache
					String deviceInfo = composeJsonString();
					saveDeviceInfoToPreference(context,deviceInfo);
					saveDeviceInfoToSDCard(context,deviceInfo);
				}
			}else{
				// Reached when the ids match, including when both are empty.
				mUniqId = sdcardUniqID;
			}
			
			
		} catch (JSONException ex) {
			Log.d(TAG,"compare both cache data error:" + (ex.getMessage()==null?"":ex.getMessage()));
			// an unparsable store counts as missing: the other's id is kept if it matches this
			// device, else a new id is made, and both stores are rewritten
			String oldUniqID = compareSingleCache(strSDcardCache);
			// Only the two JSONObject constructors can throw here, so at most one of the two
			// strings parses. Whichever one parses and matches supplies the id, and the file text
			// is tried first.
			if(TextUtils.isEmpty(oldUniqID))
			{
				oldUniqID = compareSingleCache(strFileCache);
			}
			mUniqId = TextUtils.isEmpty(oldUniqID) ? deviceUniqueIdentifier(mAnid,mImei) : oldUniqID;
			String deviceInfo = composeJsonString();
			saveDeviceInfoToPreference(context,deviceInfo);
			saveDeviceInfoToSDCard(context,deviceInfo);
		}
	}

	/**
	 * The preferences are opened on first use and shared with saveDeviceInfoToPreference. A
	 * missing entry reads as "".
	 */
	private String getDeviceInfoFromPreference(Context context) {
		if(mPref == null)
		{
			mPref = context.getSharedPreferences(COCO_SHAREDPREF_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getString(COCO_UNIQUE_ID, "");
	}
	
	/**
	 * Empty input writes nothing. commit writes synchronously before returning.
	 */
	private void saveDeviceInfoToPreference(Context context,String deviceInfo){
		if(!TextUtils.isEmpty(deviceInfo))
		{
			if(mPref == null)
			{
				mPref = context.getSharedPreferences(COCO_SHAREDPREF_NAME, Context.MODE_PRIVATE);
			}
	
			SharedPreferences.Editor edit = mPref.edit();
			edit.putString(COCO_UNIQUE_ID, deviceInfo);
			edit.commit();
		}
	}
	
	/**
	 * The mounted check only chooses where to look, so a record written to the cache folder while
	 * storage was not mounted is not found later once it is mounted. In that case a new or other
	 * record gets used.
	 */
	private String getDeviceInfoFromSdcard(Context context) {
		String deviceInfo = "";
		String state = Environment.getExternalStorageState();  
	    // 取得目前外部储存设备的状态  
	    if(state.equals(Environment.MEDIA_MOUNTED))  
        {
	        //check if the sdcard has the file
	    	for(String directory : mDirectories)
            {
	        	// the app's private folder of that name, which other apps can't read
	    		File file = context.getDir(directory, Context.MODE_PRIVATE);  
            	String path =  file.getAbsolutePath(); 
            	//check if the file could read
            	File f = new File(path +ID_FILE_NAME);
            	if(f.exists())
            	{
            		deviceInfo = readDeviceInfoFromFile(f);
            		if(!TextUtils.isEmpty(deviceInfo))
            			return deviceInfo;
            	}
            }
        }else {  
        	//mounted failed,check if the file exist in apps dictionary 
        	String path = context.getCacheDir().getAbsolutePath();
        	File f = new File(path+ID_FILE_NAME);
        	if(f.exists())
        	{
        		deviceInfo = readDeviceInfoFromFile(f);
        		if(!TextUtils.isEmpty(deviceInfo))
        			return deviceInfo;
        	}
        } 
	    
		return "";
	}
	
	/**
	 * The file is read one byte at a time and decoded with the platform default charset, which
	 * matches String.getBytes in the write. Any read error gives "", which callers treat as no
	 * record.
	 */
	private String readDeviceInfoFromFile(File f) {
		FileInputStream fis = null;
	    try {  
	    	fis = new FileInputStream(f);  
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	        int byteread = 0;  
	        while((byteread=fis.read())!=-1) {  
	            baos.write(byteread);  
	        }
	        return new String(baos.toByteArray());  
	    } catch (FileNotFoundException e) {  
	        Log.d(TAG,"File:"+f.getName()+" not found");
	    }catch (IOException e) {  
	        Log.d(TAG,"IOException:"+(TextUtils.isEmpty(e.getMessage())?"unknow exception":e.getMessage()));
	    }finally{
	    	try {
				if(fis!=null)
				{
					fis.close();
				}
			} catch (Exception e) {
				Log.d(TAG,TextUtils.isEmpty(e.getMessage())?"unknow exception":e.getMessage());
			}
	    }
		
		return "";
	}

	/**
	 * The same record is written to every location chosen by the mounted check. Each write
	 * replaces the file's whole content.
	 */
	private void saveDeviceInfoToSDCard(Context context,String deviceInfo){
		String state = Environment.getExternalStorageState();  
	    // 取得目前外部储存设备的状态  
	    if(state.equals(Environment.MEDIA_MOUNTED))  
        {
	        //write device info to file
	    	for(String directory : mDirectories)
            {
	        	// the app's private folder of that name, which other apps can't read
	    		File file = context.getDir(directory, Context.MODE_PRIVATE);  
            	String path =  file.getAbsolutePath(); 
            	writeDeviceInfoToSDcard(path,deviceInfo);
            }
        }else {  
        	//mounted failed,save to apps dictionary
        	String path = context.getCacheDir().getAbsolutePath();
        	writeDeviceInfoToSDcard(path,deviceInfo);
        }
	    
	}

	/**
	 * If the file cannot be created, nothing is written. Write and close failures are only logged,
	 * so callers never learn that a save failed.
	 */
	private void writeDeviceInfoToSDcard(String path, String deviceInfo) {
		File f = new File(path+ID_FILE_NAME);
    	if(!f.exists())
    	{
    		try {
				f.createNewFile();
			} catch (IOException e) {
				Log.d(TAG,"create new file failed.");
				return;
			}
    	}
    	FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			fos.write(deviceInfo.getBytes());
		} catch (Exception e) {
			Log.d(TAG,"write file failed.");
		}finally{
			if(fos != null)
			{
				try {
					fos.close();
				} catch (Exception e) {
					Log.d(TAG,"close FileOutPutStream failed.");
				}
			}
		}
	}

	private String getAndroidID(Context context) {
		String anId = Settings.System.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		Log.d(TAG,"Settings.Secure.ANDROID_ID: "+anId);
		// A null becomes "", so the equals comparisons elsewhere never receive null.
		return anId==null?"":anId;
	}

	/**
	 * Without READ_PHONE_STATE or the telephony service this returns "". Such an empty value can
	 * still count as a match in the record comparisons.
	 */
	private String getIMEI(Context context) {
		String imei = "";
		//check permission
		int perm = context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
		if (perm != PackageManager.PERMISSION_GRANTED) {
		    return "";
		}
		
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		if(tm==null){
			Log.d(TAG, "get TELEPHONY_SERVICE failed.");
			return "";
		}
		
		imei = tm.getDeviceId();
		
		return imei==null?"":imei;
	}

	private String getMacAddress(Context context) {
		String macAddress = "";
		int perm = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE);
		if (perm != PackageManager.PERMISSION_GRANTED) {
		    return "";
		}
		
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		 
		if (info != null) {
	    	macAddress = info.getMacAddress();
		}
		
		// The colons are stripped, so "aa:bb:cc:dd:ee:ff" is stored as "aabbccddeeff". A missing
		// connection info or address becomes "".
		macAddress = macAddress==null?"":macAddress.replaceAll(":", "");
		
		return macAddress;
	}

	private String deviceUniqueIdentifier(String anid,String imei) {
	    String tmDevice, androidId;
	    tmDevice = "" + imei;
	    androidId = "" + anid;
	    // The high 64 bits join the Android ID hash, shifted up 32, with the IMEI hash masked to
	    // 32 bits. The mask stops a negative hash from sign-extending over the upper half: a hash
	    // of -1 adds 0x00000000FFFFFFFF, not all ones. The low bits hold the current time, so two
	    // calls on one device give different ids, and stability depends on the stores.
	    UUID deviceUuid = new UUID(((long) androidId.hashCode() << 32) | (tmDevice.hashCode() & 0xffffffffL), System.currentTimeMillis());
	    return deviceUuid.toString();
	}
	
}
