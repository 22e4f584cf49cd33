/*
 * Start, success and failure callbacks for an update check, each result given as a string, plus
 * the update content text.
 */
package com.evroren.www.dao;

public interface FirewareUpdateDao {
	void onStart();
	
	void onSuccess(String result);
	
	void onFailure(String result);
	
	void getUpdareContent(String ret);
}
