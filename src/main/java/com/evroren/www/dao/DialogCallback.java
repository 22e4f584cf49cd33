/*
 * Two callbacks that a dialog invokes when the user confirms or cancels.
 */
package com.evroren.www.dao;

public interface DialogCallback {
	void onSureClick();
	void onCancelClick();
}
