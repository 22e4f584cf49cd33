/*
 * Carries the fields of one share request: platform code, title, text, image path or URL, links,
 * comment, site data, and task and mode ids. Each constructor fills a different subset and leaves
 * the remaining fields at their defaults.
 */
package com.evroren.share;

import android.content.res.Resources;

import com.evroren.www.R;

public class ShareMsgVo {
	public int sPlatform = 0;
	public String sTitle = null;
	public String sText = null;
	public String sImagePath = null;
	public String sImageUrl = null;
	public String sTitleUrl = null;
	public String sUrl = null;
	public String sComment = null;
	public String sSite = null;
	public String sSiteUrl = null;
	public int weChatATShareType = 0;
	/**
	 * Stays at -1 unless the task-id constructor sets it.
	 */
	public int sTaskId = -1;
	public int sMode = -1;
	
	public ShareMsgVo(){
		
	}
	
	public ShareMsgVo(int scTaskId){
		sTaskId = scTaskId;
	}
	
	/**
	 * A null Resources or a failed string lookup is caught, and both title and text are left null.
	 */
	public ShareMsgVo(int req_pf,String listImgPath,Resources mResources){
		sPlatform = req_pf;
		sImagePath = listImgPath;
		try{
			sTitle = mResources.getString(R.string.app_name);
			sText = mResources.getString(R.string.app_name);
		}catch(Exception exb){
			sTitle = null;
			sText = null;
		}
		
	}
	
	public ShareMsgVo(int req_pf,String title,String text,String listImgPath){
		sPlatform = req_pf;
		sTitle = title;
		sText = text;
		sImagePath = listImgPath;
	}
}
