/*
 * Account data holder with a static current-account slot and helpers that map an account type code
 * to localized label text, a hint or a price. Code 100 is the general account; 200 and 300 share
 * the VIP label but get different hints and prices. Unknown codes yield null text, or only the
 * prefix, and the default price.
 */
package com.evroren.www.entity;

import android.content.Context;

import com.evroren.www.R;

public class AccountEntity {
	public static final String PAYMENT_MODE = "payMentMode";
	/**
	 * 用户类型（全局，当前）
	 */
	public static AccountEntity CURRENT_ACCOUNT = null;

	public String aId = null;
	public boolean aGender = false;
	public String aFigureBig = null;
	public String aNickname = null;
	/** 用户身份 100：普通用户 200、300：会员 */
	public int aType = 100;
	public int aValidateType = 1002;

	/** 普通用户 */
	public static final int ACCOUNT_GENERAL = 100;
	public static final int ACCOUNT_VIP_100 = 200;
	public static final int ACCOUNT_VIP_400 = 300;

	/**
	 * Returns the general or VIP label for the code; an unknown code, or any exception thrown
	 * during the lookup, leaves the result null.
	 */
	public static String getAccountType(Context mContext, int aType) {
		String tagTransfer = null;
		try {
			switch (aType) {
			case ACCOUNT_GENERAL:
				tagTransfer = mContext.getString(R.string.generalAccount);
				break;
			case ACCOUNT_VIP_100:
			case ACCOUNT_VIP_400:
				tagTransfer = mContext.getString(R.string.vipAccount);
				break;
			default:
				break;
			}

		} catch (Exception e) {
		}
		return tagTransfer;
	}

	/**
	 * The prefix is fetched outside the try, so a failure there propagates to the caller; for an
	 * unknown code the result is only the prefix followed by a full-width colon.
	 */
	public static String getAccountTypeConPrefix(Context mContext, int aType) {
		String tagTransfer = mContext.getString(R.string.settingAccountType)
				+ "：";
		try {
			switch (aType) {
			case ACCOUNT_GENERAL:
				tagTransfer += mContext.getString(R.string.generalAccount);
				break;
			case ACCOUNT_VIP_100:
			case ACCOUNT_VIP_400:
				tagTransfer += mContext.getString(R.string.vipAccount);
				break;
			default:
				break;
			}

		} catch (Exception e) {
		}
		return tagTransfer;
	}

	/**
	 * 根据用户类型返回对应的提示信息
	 */
	public static String getAccountTypeSupportLivePeople(Context mContext,
			int aType) {
		// Each of the three codes maps to its own hint string, unlike the labels where 200 and 300
		// share one; any other code, or a lookup exception, gives null.
		String tagTransfer = null;
		try {
			switch (aType) {
			case ACCOUNT_GENERAL:
				tagTransfer = mContext.getString(R.string.accountTypeHint_1);
				break;
			case ACCOUNT_VIP_100:
				tagTransfer = mContext.getString(R.string.accountTypeHint_2);
				break;
			case ACCOUNT_VIP_400:
				tagTransfer = mContext.getString(R.string.accountTypeHint_3);
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
		return tagTransfer;
	}

	/**
	 * Starts at 15, so code 100 or any unknown code costs the same as 200, and only 300 changes
	 * it; for example getPayMoney(300) returns 100.0 and getPayMoney(999) returns 15.0.
	 */
	public static double getPayMoney(int pType) {
		double pMoney = 15;
		switch (pType) {
		case ACCOUNT_VIP_100:
			pMoney = 15;
			break;
		case ACCOUNT_VIP_400:
			pMoney = 100;
			break;
		default:
			break;
		}
		return pMoney;
	}
}
