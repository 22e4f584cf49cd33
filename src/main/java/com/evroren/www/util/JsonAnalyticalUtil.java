/*
 * Parses JSON replies into entities: firmware version info into an AppFirmwareEntity, which is
 * also saved through SharePreferencesUtil, and a QQ login profile into an AccountEntity. Both
 * methods return null when parsing fails.
 */
package com.evroren.www.util;

import android.content.Context;

import com.evroren.www.entity.AccountEntity;
import com.evroren.www.entity.AppFirmwareEntity;

import org.json.JSONObject;

public class JsonAnalyticalUtil {
	/**
	 * 固件版本信息Json数据解析
	 */
	public static AppFirmwareEntity analyFirmwareVersionJson(Context context,String json,String cVersion) {
		AppFirmwareEntity aFEntity = null;
		try {
			JSONObject sevJson = new JSONObject(json);
			// Each value is cast to String, so a missing key or a non-string value such as a
			// numeric Size throws, and the method returns null without saving.
			String name = (String)sevJson.get("name");
			String MD5 = (String)sevJson.get("MD5");
			String download_file = (String)sevJson.get("download_file");
			String size = (String)sevJson.get("Size");
			String download_server = (String)sevJson.get("download_server");
			aFEntity = new AppFirmwareEntity();
			aFEntity.cVersion = cVersion;
			aFEntity.version = name;
			aFEntity.md5 = MD5;
			aFEntity.download_file = download_file;
			aFEntity.size = size;
			aFEntity.download_server = download_server;
			// Saved only after every field has parsed, because any earlier throw jumps straight to
			// the catch.
			SharePreferencesUtil.appFirmwareVersionOperate(context,SharePreferencesUtil.SP_SAVE_OPERATE, aFEntity, false);
		} catch (Exception e) {
			aFEntity = null;
		}
		return aFEntity;
	}

	/**
	 * QQ第三方登陆Json数据解析
     */
	public static AccountEntity analyAccountJson(String json){
		if(json!=null){
			JSONObject aJson = null;
			try {
				aJson = new JSONObject(json);
				String sGender=aJson.getString("gender");
				boolean isFemale =false ;
				// Only the exact value 女 counts as female; any other gender string leaves the flag
				// false.
				if(sGender!=null&&sGender.equals("女"))isFemale=true;
				String aFigureBig=aJson.getString("figureurl_qq_2");
				String aNickname=aJson.getString("nickname");
				AccountEntity entity=new AccountEntity();
				entity.aGender=isFemale;
				entity.aFigureBig=aFigureBig;
				entity.aNickname=aNickname;
				entity.aValidateType=1002;//qq第三方登陆
				return entity;
			}catch (Exception e){
			}

		}
		// Reached for null input or when any of the three keys is missing.
		return null;
	}
}
