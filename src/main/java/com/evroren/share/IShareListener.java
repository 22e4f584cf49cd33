/*
 * Gets the platform code that was tapped, together with the share type that was current at that
 * moment.
 */
package com.evroren.share;

public interface IShareListener{
	void onClickShareListener(int value,int sModel);
}
