/*
 * Stores app settings in Android SharedPreferences through static helpers that keep no state of
 * their own. The *Operate methods use the private "config" file and take an operate code (select,
 * save or clear), which a switch maps to a read, a write or a reset of a fixed group of keys:
 * language, app version, firmware info, share switches and QQ account values. The remaining
 * put/get/del helpers use the separate PRENAME file with keys the caller supplies, so a key with
 * the same name in the two files is a separate entry. Every write goes through commit, so it is
 * applied before the method returns.
 */
package com.evroren.www.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.evroren.www.entity.AppFirmwareEntity;
import com.evroren.www.entity.AppVersionEntity;
import com.evroren.www.util.log.LogUtils;

public class SharePreferencesUtil {
	protected static final String TAG = "SharePreferencesUtil";
	
	/**
	 * Operate codes for the *Operate methods; any other value matches no switch case, so nothing
	 * is read or written and the method returns its starting value (0, null or true).
	 */
	public static final int SP_SELECT_OPERATE=0;
	public static final int SP_SAVE_OPERATE=1;
	public static final int SP_CLEAR_OPERATE=2;
	
	/**
	 * Name of the preference file used by the key/value helpers further down; the *Operate methods
	 * use "config" instead.
	 */
	protected static final String PRENAME = "prefer_evroren_name";
	
	/*保存程序版本信息*/
	protected static final String SP_APP_VERSION           = "SP_APP_VERSION";
	protected static final String SP_APP_VERSIONNAME       = "SP_APP_VERSIONNAME";
	protected static final String SP_APP_DOWNLOADURL       = "SP_APP_DOWNLOADURL";
	protected static final String SP_APP_CONTENT           = "SP_APP_CONTENT";
	protected static final String SP_APP_DATATIME          = "SP_APP_DATATIME";
	
	/*分享平台配置*/
	protected static final String SP_APP_ACCOUNT_OPENID        = "SP_APP_ACCOUNT_OPENID";
	protected static final String SP_APP_ACCOUNT_TOKEN         = "SP_APP_ACCOUNT_TOKEN";
	protected static final String SP_APP_ACCOUNT_TOKEN_EXPIRES = "SP_APP_ACCOUNT_TOKEN_EXPIRES";
	
	
	/*下载固件版本信息*/
	protected static final String SP_APP_FIRMWARE_CVERSION = "SP_APP_FIRMWARE_CVERSION";
	protected static final String SP_APP_FIRMWARE_VERSION = "SP_APP_FIRMWARE_VERSION";
	protected static final String SP_APP_FIRMWARE_MD5 = "SP_APP_FIRMWARE_MD5";
	protected static final String SP_APP_FIRMWARE_DOWNLOAD_FILE = "SP_APP_FIRMWARE_DOWNLOAD_FILE";
	protected static final String SP_APP_FIRMWARE_SIZE = "SP_APP_FIRMWARE_SIZE";
	protected static final String SP_APP_FIRMWARE_DOWNLOAD_SERVER = "SP_APP_FIRMWARE_DOWNLOAD_SERVER";
	
	/**
	 * Shared by appFirmwareContentOperate, which reads and writes it, and the clear case of
	 * appFirmwareVersionOperate, which resets it.
	 */
	protected static final String SP_UPDATE_FIRMWARE_CONTENT = "SP_UPDATE_FIRMWARE_CONTENT";
	
	/*语言信息配置*/
	protected static final String SP_APP_LANGUAGE = "SP_APP_LANGUAGE";
	
	/**
	 * 语言信息相关配置
	 * @param context        上下文
	 * @param operate        Int 0:查询  1:修改   2:清除
	 * @param position       Int 修改值
	 * @return */
	public static int appLanguageOperate(Context context,int operate,int position){
		// Only the select case changes this, so save and clear always return 0.
		int dataInt = 0;
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);			
		Editor editor=null;
		try {
			switch (operate) {
			case SP_SELECT_OPERATE:
				// The default of 0 means a language that was never saved and one that was cleared
				// read back the same way.
				dataInt = sp.getInt( SP_APP_LANGUAGE, 0);
				break;
			case SP_SAVE_OPERATE:
				editor=sp.edit();
				editor.putInt(SP_APP_LANGUAGE, position);
				editor.commit();
				break;
			case SP_CLEAR_OPERATE:
				editor=sp.edit();
				// Clear writes 0 instead of removing the key; because the select default is also
				// 0, the result is the same.
				editor.putInt(SP_APP_LANGUAGE, 0);
				editor.commit();
				break;
			}
		} catch (Exception e) {e.printStackTrace();}
		return dataInt;	
	}
	
	/**
	 *@param context        上下文
	 *@param operate        Int 0:查询  1:修改   2:清除
	 *@param avEntity       在更新时必要的更新对象
	 *@return AppVersionEntity  appVEntifity  更新版本 
	 */
	public static AppVersionEntity appVersionOperate(Context context,int operate,AppVersionEntity avEntity) {
		// Stays null for save, for clear and for an incomplete stored record.
		AppVersionEntity appVEntifity = null;
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);			
		Editor editor=null;
		try {
			switch (operate) {
			case SP_SELECT_OPERATE:
				String cVersion = null;
				String versionName = null;
				String downloadurl = null;
				String content = null;
				String datatime = null;
				
				cVersion = sp.getString(SP_APP_VERSION, null);
				versionName = sp.getString(SP_APP_VERSIONNAME, null);
				downloadurl = sp.getString(SP_APP_DOWNLOADURL, null);
				content = sp.getString(SP_APP_CONTENT, null);
				datatime = sp.getString(SP_APP_DATATIME, null);
				
			    // versionName is not checked, so a record missing only versionName still builds an
			    // entity with a null name; if any other field is missing the result is null.
			    if( cVersion!=null && downloadurl!=null && content!=null && datatime!=null ) {
			    	appVEntifity = new AppVersionEntity(cVersion, versionName, downloadurl, content, datatime);
			    }
				
				break;
			case SP_SAVE_OPERATE:
				editor=sp.edit();
				// avEntity must be non-null here; a null entity throws inside the try before
				// commit, so nothing is written and the method returns null.
				editor.putString(SP_APP_VERSION, avEntity.cVersion);
				editor.putString(SP_APP_VERSIONNAME, avEntity.versionName);
				editor.putString(SP_APP_DOWNLOADURL, avEntity.downloadurl);
				editor.putString(SP_APP_CONTENT, avEntity.content);
				editor.putString(SP_APP_DATATIME, avEntity.datatime);
				editor.commit();
				break;
			case SP_CLEAR_OPERATE:
				editor=sp.edit();
				// Writing null to each key means the next select sees null fields and returns
				// null.
				editor.putString(SP_APP_VERSION, null);
				editor.putString(SP_APP_VERSIONNAME, null);
				editor.putString(SP_APP_DOWNLOADURL, null);
				editor.putString(SP_APP_CONTENT, null);
				editor.putString(SP_APP_DATATIME, null);
				editor.commit();
				break;
			}
		} catch (Exception e) {e.printStackTrace();}
		return appVEntifity;
	}
	
	/**
	 *@param context         上下文
	 *@param operate         Int 0:查询  1:修改   2:清除
	 *@param aFEntity        在更新时必要的更新对象
	 *@param isOperate       true：只新版固件本版本cVersion  false:全部信息操作
	 *@return AppFirmwareEntity  appFirmweEntity  固件版本 
	 */
	public static AppFirmwareEntity appFirmwareVersionOperate(Context context, int operate, AppFirmwareEntity aFEntity, boolean isOperate) {
		// Select always assigns a new entity, so the result is null only for save, for clear or
		// after a caught exception.
		AppFirmwareEntity appFirmweEntity = null;
		
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		Editor editor = null;
		try {
			switch (operate) {
			case SP_SELECT_OPERATE:
				String cVersion = null;
				String version = null;
				String md5 = null;
				String download_file = null;
				String size = null;
				String download_server = null;

				// With isOperate true only the cached cVersion is read, and the entity is built
				// even when that value is null.
				if (isOperate) {
					// 返回最新版本查询
					cVersion = sp.getString(SP_APP_FIRMWARE_CVERSION, null);
					appFirmweEntity = new AppFirmwareEntity(cVersion);
				} else {
					// 返回完整固件信息
					cVersion = sp.getString(SP_APP_FIRMWARE_CVERSION, null);
					version = sp.getString(SP_APP_FIRMWARE_VERSION, null);
					md5 = sp.getString(SP_APP_FIRMWARE_MD5, null);
					download_file = sp.getString(SP_APP_FIRMWARE_DOWNLOAD_FILE, null);
					size = sp.getString(SP_APP_FIRMWARE_SIZE, null);
					download_server = sp.getString(SP_APP_FIRMWARE_DOWNLOAD_SERVER, null);
					appFirmweEntity = new AppFirmwareEntity(cVersion, version, md5,
							download_file, size, download_server);
				}
				break;
			case SP_SAVE_OPERATE:
				// A null aFEntity turns save into a no-op.
				if (aFEntity != null) {
					editor = sp.edit();
					// With isOperate true only cVersion is updated; the other stored firmware
					// fields keep their earlier values.
					if (isOperate) {
						// 保存固件最新版本
						editor.putString(SP_APP_FIRMWARE_CVERSION, aFEntity.cVersion);
						editor.commit();
					} else {
						// 保存固件全部信息
						editor.putString(SP_APP_FIRMWARE_CVERSION, aFEntity.cVersion);
						editor.putString(SP_APP_FIRMWARE_VERSION, aFEntity.version);
						editor.putString(SP_APP_FIRMWARE_MD5, aFEntity.md5);
						editor.putString(SP_APP_FIRMWARE_DOWNLOAD_FILE, aFEntity.download_file);
						editor.putString(SP_APP_FIRMWARE_SIZE, aFEntity.size);
						editor.putString(SP_APP_FIRMWARE_DOWNLOAD_SERVER, aFEntity.download_server);
						editor.commit();
					}
				}
				break;
			case SP_CLEAR_OPERATE:
				// Clear resets the detail fields and the update content but not
				// SP_APP_FIRMWARE_CVERSION, so a later isOperate select still returns the last
				// saved cVersion.
				editor = sp.edit();
				editor.putString(SP_APP_FIRMWARE_VERSION, null);
				editor.putString(SP_APP_FIRMWARE_MD5, null);
				editor.putString(SP_APP_FIRMWARE_DOWNLOAD_FILE, null);
				editor.putString(SP_APP_FIRMWARE_SIZE, null);
				editor.putString(SP_APP_FIRMWARE_DOWNLOAD_SERVER, null);
				editor.putString(SP_UPDATE_FIRMWARE_CONTENT,null);
				editor.commit();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appFirmweEntity;
	}
	
	/**
	 * @param context 上下文
	 * @param content 如果为null返回固件更新信息 反之保存固件更新信息
	 * @return
	 */
	public static String appFirmwareContentOperate(Context context,String content) {
		String data = null;
		
		SharedPreferences sharedPrenfer = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// A null content selects read mode; any non-null string is saved and the method then
		// returns null. Unlike the *Operate switches there is no try/catch, so exceptions reach
		// the caller.
		if(content==null){
			data = sharedPrenfer.getString(SP_UPDATE_FIRMWARE_CONTENT, null);
		}else{
			Editor editor = sharedPrenfer.edit();
			editor.putString(SP_UPDATE_FIRMWARE_CONTENT, content);
			editor.commit();
		}
		
		return data;
	}
	
	/**
	 * 程序分享权限查询 根据平台判断
	 * @param context        上下文
	 * @param operate        Int 0:查询  1:修改   2:清除
	 * @param typePlatform   Int 平台
	 * @return
	 */
	public static boolean appShareAuthorSwitchOperate(Context context,int operate,int typePlatform,boolean isShare){
		// Starts as true, so save and clear return true and a platform with no saved value reads
		// as enabled.
		boolean data = true;
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);			
		Editor editor = null;
		try {
			switch (operate) {
			case SP_SELECT_OPERATE:
				// The key is the platform number as a decimal string; platform 3 is stored under
				// "3" in the config file.
				data = sp.getBoolean(typePlatform+"", true);
				break;
			case SP_SAVE_OPERATE:
				editor=sp.edit();
				editor.putBoolean(typePlatform+"", isShare);
				editor.commit();
				break;
			case SP_CLEAR_OPERATE:
				editor=sp.edit();
				// Clear removes the key, so the next select falls back to the default of true.
				editor.remove(typePlatform+"");
				editor.commit();
				break;
			}
		} catch (Exception e) {e.printStackTrace();}
		
		return data;
	}
	
	/**
	 * QQ账号授权值 
	 * @param context        上下文
	 * @param operate        Int 0:查询  1:修改   2:清除
	 * @param data           修改时保存的授权值 openId, token, expires
	 * @return               查询后的授权值
	 */
	public static String[] appQQAccountAuthorOperate(Context context,int operate,String... data){
		// Null unless select finds all three stored values.
		String[] accoutnValues = null;
		
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);			
		Editor editor = null;
		try {
			switch (operate) {
			case SP_SELECT_OPERATE:
				String openID = null, token = null, expires = null;
				openID  = sp.getString(SP_APP_ACCOUNT_OPENID, null);
				token   = sp.getString(SP_APP_ACCOUNT_TOKEN, null);
				expires = sp.getString(SP_APP_ACCOUNT_TOKEN_EXPIRES, null);
				
				// All three values must be present; if any one is missing the result is null
				// rather than a partial array.
				if( openID!=null && token!=null && expires!=null ) {
					accoutnValues = new String[] { openID, token, expires };
				}
				
				break;
			case SP_SAVE_OPERATE:
				// Save needs exactly three arguments; any other count writes nothing.
				if(data.length==3){
					editor = sp.edit();
					editor.putString(SP_APP_ACCOUNT_OPENID       , data[0]);
					editor.putString(SP_APP_ACCOUNT_TOKEN        , data[1]);
					editor.putString(SP_APP_ACCOUNT_TOKEN_EXPIRES, data[2]);
					editor.commit();
				}
				break;
			case SP_CLEAR_OPERATE:
				editor = sp.edit();
				// Removing all three keys makes the next select return null.
				editor.remove(SP_APP_ACCOUNT_OPENID);
				editor.remove(SP_APP_ACCOUNT_TOKEN);
				editor.remove(SP_APP_ACCOUNT_TOKEN_EXPIRES);
				editor.commit();
				break;
			}
		} catch (Exception e) {e.printStackTrace();}
		
		return accoutnValues;
	}
	
	/**
	 * 保存程序数据
	 * @param context
	 * @param KeyName 保存路径
	 * @param packName 保存内容
	 * @return
	 */
	public static boolean savePackName(Context context, String KeyName,
			String packName) {
		// Returns the result of commit, which is true when the value was written to storage.
		SharedPreferences prefer = context.getSharedPreferences(PRENAME,
				Context.MODE_PRIVATE);
		Editor editor = prefer.edit();
		editor.putString(KeyName, packName);
		// Logs the key and value at warning level on every save.
		LogUtils.INSTANCE.w(TAG, "保存： " + KeyName + " " + packName);
		return editor.commit();
	}

	/**
	 * 查询程序数据
	 * @param context
	 * @param keyName 指定路径
	 * @param defValue 指定路径 不存在返回的值
	 * @return
	 */
	public static String getPackName(Context context, String keyName,
			String defValue) {
		SharedPreferences prefer = context.getSharedPreferences(PRENAME,
				Context.MODE_PRIVATE);
		return prefer.getString(keyName, defValue);
	}

	/**
	 * 封装方法，只提交编辑器，不删除任何数据
	 * @param context
	 * @param did
	 * @return
	 */
	public static boolean delPackName(Context context, String did) {
		// Commits an editor with no pending changes, so stored values stay as they are; the return
		// value is the result of that commit.
		SharedPreferences prefer = context.getSharedPreferences(PRENAME,
				Context.MODE_PRIVATE);
		Editor editor = prefer.edit();
		return editor.commit();

	}

	// 删除设备连接相关的数据
	public static boolean delPackName(Context context) {
		SharedPreferences prefer = context.getSharedPreferences(PRENAME,
				Context.MODE_PRIVATE);
		Editor editor = prefer.edit();
		// Removes only these four fixed keys; other entries in the PRENAME file stay.
		editor.remove("pref_did");
		editor.remove("pref_ip");
		editor.remove("pref_ssid");
		editor.remove("pref_device_connected_mode");
		return editor.commit();

	}

	/**
	 * 保存恢复文件的名称
	 * 
	 * @param context
	 * @param key
	 *            恢复名称的key
	 * @param value
	 *            保存恢复的名称
	 * @return
	 */
	public static boolean putRecoverFile(Context context, String key,
			String value) {
		// Uses the same file and logging as savePackName and returns the result of commit.
		SharedPreferences prefer = context.getSharedPreferences(PRENAME,
				Context.MODE_PRIVATE);
		Editor editor = prefer.edit();
		editor.putString(key, value);
		LogUtils.INSTANCE.w(TAG, "保存： " + key + " " + value);

		return editor.commit();
	}

	/**
	 * 获取恢复文件的名称
	 * 
	 * @param context
	 * @param key
	 *            对应恢复名称的key
	 * @param defaultValue
	 *            不存在时返回的值
	 * @return
	 */
	public static String getRecoverFile(Context context, String key,
			String defaultValue) {
		SharedPreferences prefer = context.getSharedPreferences(PRENAME,
				Context.MODE_PRIVATE);

		// Returns defaultValue when the key is absent.
		return prefer.getString(key, defaultValue);
	}

	/**
	 * 保存boolean型的数据
	 * 
	 * @param context
	 * @param key
	 * @param value
	 * @return
	 */
	public static boolean putBoolean(Context context, String key, boolean value) {
		SharedPreferences prefer = context.getSharedPreferences(PRENAME,
				Context.MODE_PRIVATE);
		Editor editor = prefer.edit();
		editor.putBoolean(key, value);
		LogUtils.INSTANCE.w(TAG, "保存： " + key + " " + value);

		// True when the commit reached storage.
		return editor.commit();
	}

	/**
	 * 查询boolean型数据
	 * 
	 * @param context
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static boolean getBoolean(Context context, String key,
			boolean defValue) {
		SharedPreferences prefer = context.getSharedPreferences(PRENAME,
				Context.MODE_PRIVATE);

		return prefer.getBoolean(key, defValue);
	}

	/**
	 * Unlike putBoolean, this logs only the key and discards the result of commit.
	 */
	public static void putInt(Context context, String key, int value) {
		LogUtils.INSTANCE.d(TAG, "putInt:" + key);
		SharedPreferences prefer = context.getSharedPreferences(PRENAME,
				Context.MODE_PRIVATE);
		Editor editor = prefer.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	/**
	 * v is unboxed to float for putFloat, so a null v throws NullPointerException to the caller.
	 */
	public static void putFloat(Context context,String key,Float v){
		SharedPreferences prefer = context.getSharedPreferences(PRENAME,
				Context.MODE_PRIVATE);
		Editor edit = prefer.edit();
		edit.putFloat(key, v);
		edit.commit();
	}
	
	public static float getFloat(Context context,String key,float dValue){
		SharedPreferences prefer = context.getSharedPreferences(PRENAME,
				Context.MODE_PRIVATE);
		return prefer.getFloat(key, dValue);
	}
	
	/**
	 * Returns d when the key is absent; a value stored under the same key with another type makes
	 * getInt throw ClassCastException.
	 */
	public static int getInt(Context context, String key, int d) {
		SharedPreferences prefer = context.getSharedPreferences(PRENAME,
				Context.MODE_PRIVATE);
		return prefer.getInt(key, d);
	}
}
