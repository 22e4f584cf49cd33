/*
 * Two callbacks reporting whether a network is available or not.
 */
package com.evroren.www.dao;

public interface NetworkStatusCallback {
	void haveNetwork();
	
	void noNetwork();
}
