/*
 * Wraps the system WifiManager to toggle Wi-Fi, scan, list nearby networks, and build, add, enable
 * and remove saved network configurations. Scan results, connection info and saved configurations
 * are cached in fields by startScan, initWifiList, initWifiConfig and getCurConnSSID. The getters
 * and lookup methods read those caches rather than querying live, so one of these loaders must run
 * first. CreateWifiInfo builds a WifiConfiguration for open, WEP or WPA networks. Its result is
 * handed to addNetwork, which saves it and enables it.
 */
package com.evroren.www.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.evroren.www.entity.WifiEntity;
import com.evroren.www.util.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public final class WifiAdmin {
	/**
	 * Log tag shared by every LogUtils call here except the one in CreateWifiInfo that logs under
	 * "tag".
	 */
	protected String TAG = "WifiAdmin";
	// 定义WifiManager对象
	protected WifiManager mWifiManager;
	// 定义WifiInfo对象
	protected WifiInfo mWifiInfo;
	// 扫描出的网络连接列表
	protected List<ScanResult> mWifiList;
	// 网络连接列表
	protected List<WifiConfiguration> mWifiConfiguration;
	// 定义一个WifiLock
	protected WifiManager.WifiLock mWifiLock;

	// 构造器
	public WifiAdmin(Context context) {
		// 取得WifiManager对象
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isOpenWifi() {
		return mWifiManager.isWifiEnabled();
	}

	public void openWifi() {
		if (!isOpenWifi()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public void closeWifi() {
		if (isOpenWifi()) {
			mWifiManager.setWifiEnabled(false);
		}
	}

	public void toggleWifiEnabled() {
		// Reads the current state and requests the opposite, so an enabled radio is switched off
		// and a disabled one on.
		mWifiManager.setWifiEnabled(!isOpenWifi());
	}

	/**
	 * 获取WiFi的网络状态
	 * 
	 * @return
	 */
	public int getWifiState() {
		return mWifiManager.getWifiState();
	}

	/**
	 * 获取一个Wifi锁
	 */
	public void acquireWifiLock() {
		// Requires creatWifiLock to have run first, since mWifiLock is only assigned there.
		mWifiLock.acquire();
	}

	/**
	 * 释放所得Wifi锁
	 */
	public void releaseWifiLock() {
		// 判断是否锁定
		if (mWifiLock.isHeld()) {
			mWifiLock.release();
		}
	}

	/**
	 * 创建一个Wifi锁
	 */
	public void creatWifiLock() {
		mWifiLock = mWifiManager.createWifiLock("Test");
	}

	/**
	 * 得到所有的网络配置的信息
	 * 
	 * @return
	 */
	public List<WifiConfiguration> getConfiguration() {
		// Returns the cached list from startScan or initWifiConfig without refreshing it, so it is
		// null until one of them has run.
		return mWifiConfiguration;
	}

	/**
	 * 得到所有的网络连接列表
	 * 
	 * @return
	 */
	public List<ScanResult> getWifiList() {
		return mWifiList;
	}

	public WifiInfo getWifiInfo() {
		// Queries the live connection, unlike the getters below that read the cached mWifiInfo.
		return mWifiManager.getConnectionInfo();
	}

	/**
	 * 获取当前连接的Mac地址
	 * 
	 * @return
	 */
	public String getMacAddress() {
		// mWifiInfo is only set by startScan or getCurConnSSID; before either runs, this and the
		// next three getters return the placeholder "NULL" or 0.
		return (mWifiInfo == null) ? "NULL" : mWifiInfo.getMacAddress();
	}

	public String getBSSID() {
		return (mWifiInfo == null) ? "NULL" : mWifiInfo.getBSSID();
	}

	public int getIPAddress() {
		return (mWifiInfo == null) ? 0 : mWifiInfo.getIpAddress();
	}

	public int getNetworkId() {
		return (mWifiInfo == null) ? 0 : mWifiInfo.getNetworkId();
	}

	public String getSSID() {
		String ssid = null;
		try {
			// Reads the cached mWifiInfo; if it is null the resulting exception is caught and null
			// is returned.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) { ssid = mWifiInfo.getSSID(); } else { ssid = mWifiInfo.getSSID(); }
			// On API 17 and later the first and last characters are cut, so a reported "\"Home\""
			// becomes Home.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { if (ssid != null && !"".equals(ssid)) { ssid = ssid.substring(1, ssid.length()-1); } }
		} catch (Exception e) {
			return null;// ssid一般不能为null, 因此可作为错误的标记
		}
		return ssid;// 获取名称的时候会多加了一个""
	}

	public String getCurConnSSID(Context mContext) {
		try {
			// Re-fetches the manager only if the field is null, then refreshes mWifiInfo so
			// getSSID reads the current connection.
			if (mWifiManager == null) { mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE); }
			mWifiInfo = mWifiManager.getConnectionInfo();
			if (mWifiInfo != null) { return getSSID(); } else { return null; }
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Uses the cached mWifiConfiguration, so startScan or initWifiConfig must have loaded it; an
	 * index past the end returns silently.
	 */
	public void connectConfiguration(int index) {
		// 索引超出配置好的网络索引返回
		if (index >= mWifiConfiguration.size()) { return; }
		// 连接配置好的指定的网络
		mWifiManager.enableNetwork(mWifiConfiguration.get(index).networkId, true);
	}

	/** 判断指定的网络是否已经存在 */
	public WifiConfiguration isExsits(String SSID) {
		// Refreshes the saved configurations first so the search sees the system's current list.
		initWifiConfig();
		if (mWifiConfiguration != null) {
			for (WifiConfiguration wConfig : mWifiConfiguration) {
				if (wConfig != null) {
					// Entries whose SSID is exactly "0x" are disabled and deleted from the system
					// as they are met; the loop walks the cached list, which these calls do not
					// change.
					if (wConfig.SSID != null && wConfig.SSID.equals("0x")) {
						LogUtils.INSTANCE.i(TAG,"移除0x的配置信息", new Object[0]);
						disconnectWifi(wConfig.networkId);//先停用该网络
						removeWifiConfig(wConfig);//删除与指定networkId关联的配置的网络
					}
					// Saved SSIDs are compared in quoted form, so passing Home matches a stored
					// "\"Home\"" but not an unquoted Home.
					if (wConfig.SSID != null && wConfig.SSID.equals("\"" + SSID + "\"")) { return wConfig; }
				}
			}
		}
		return null;
	}
	
	/**
	 * 配置网络后并连接网络
	 * @param wifiConfig
	 * @return
	 */
	public boolean wifiConnectionConfig(final WifiConfiguration wifiConfig) {
		boolean isResult = false;
		try {
			isResult = mWifiManager.enableNetwork(wifiConfig.networkId, true);// 参数2：是否停用其他网络
			LogUtils.INSTANCE.d(TAG, "isResult：" + isResult, new Object[0]);
		} catch (Exception e) {
			isResult = false;
		}
        return isResult;
	}

	/** 及时更新Wifi路由器配置,并连接到Wifi的方法 */
	public boolean addNetwork(WifiConfiguration wcg) {
		int wcgID = mWifiManager.addNetwork(wcg);
		// When adding fails, a saved entry whose SSID is identical to wcg.SSID is enabled instead;
		// with no such entry, or no list, the result is false.
		if (wcgID == -1) { // 表示添加出错，改用已存在的同名配置
			List<WifiConfiguration> tempConnConfig = mWifiManager.getConfiguredNetworks();
			if (tempConnConfig == null) { // no list while Wi-Fi is off
				return false;
			}
			for (WifiConfiguration tempConfig : tempConnConfig) {
				if (tempConfig.SSID != null && tempConfig.SSID.equals(wcg.SSID)) {
					return mWifiManager.enableNetwork(tempConfig.networkId, true);
				}
			}
			return false;
		} else{
			// Writes the new id back into the caller's object so later calls such as
			// removeWifiConfig can find it.
			wcg.networkId = wcgID;
			boolean isResult = mWifiManager.enableNetwork(wcgID, true);
			LogUtils.INSTANCE.d(TAG, "isResult：" + isResult, new Object[0]);
			return isResult;
		}
	}
	
	/** 加入网络配置数据库并连接到Wifi的方法 */
	public boolean addNetwork(WifiConfiguration wcg, boolean isConn) {
		// The id from addNetwork is passed to enableNetwork as is; isConn decides whether other
		// networks are disabled while enabling.
		int wcgID = mWifiManager.addNetwork(wcg);
		boolean isResult = mWifiManager.enableNetwork(wcgID, isConn);
        LogUtils.INSTANCE.d(TAG, "isResult：" + isResult, new Object[0]);
		return isResult;
	}

	/** 删除与指定SSID匹配的AP的配置 */
	public boolean removeWifiConfig(WifiConfiguration wcg) {
		boolean isResult = false;
		if (wcg == null) {
			return false;
		}
		isResult = mWifiManager.removeNetwork(wcg.networkId);// 删除与指定networkId关联的配置的网络。
		// Persists the removal to the saved network store.
		mWifiManager.saveConfiguration();// 保存配置络数据
		return isResult;
	}

	/**
	 * 停止连接，关闭网络
	 * 
	 * @param netId
	 */
	public void disconnectWifi(int netId) {
		mWifiManager.disableNetwork(netId);// 停用指定网络
		mWifiManager.disconnect();
	}

	/**
	 * 创建一直到Wifi路由器的各种信息的WifiConfiguration对象
	 * 
	 * @param SSID
	 * @param Password
	 * @param Type
	 * @return
	 */
	public WifiConfiguration CreateWifiInfo(Context mContext, String SSID, String Password, int Type) {
        LogUtils.INSTANCE.i(TAG, "创建连接的ssid: " + SSID + " 类型:" + Type, new Object[0]);
		// If a network is currently reported, its saved entry is disconnected and the store saved
		// before the new configuration is built.
		String ssid = CommonUtil.getSSID(mContext);
		if (ssid != null) {
			WifiConfiguration config = isExsits(CommonUtil.handlerSsidName(ssid));
            LogUtils.INSTANCE.i(TAG, "ssid3: " + config, new Object[0]);
			if (config != null) {
                LogUtils.INSTANCE.i(TAG, "remove wifi ssid" + config.networkId, new Object[0]);
				disconnectWifi(config.networkId);// 先停用该网络
				mWifiManager.saveConfiguration();// 保存配置络数据
			}
		}
		 
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();  // 指定可允许的身份验证算法
		config.allowedGroupCiphers.clear();  // 指定可用的组密码
		config.allowedKeyManagement.clear();  //指定不同的密钥管理协议（不同的认证）
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();  // 指定可用的安全协议
       LogUtils.INSTANCE.i(TAG, "当前的系统版本:" + Build.VERSION.SDK_INT + " 手机型号:" + Build.MODEL, new Object[0]);
       LogUtils.INSTANCE.i(TAG, "当前的是否连接有wifi :" + ssid, new Object[0]);
		// The quoting form of the new SSID follows the current SSID: a current "\"Office\"" gives
		// config.SSID "\"Home\"" for Home and stores "1", an unquoted one stores "2".
		if (ssid != null && !"0x".equals(ssid) && !WifiManager.UNKNOWN_SSID.equals(ssid)) { // 存在有效的ssid
			if (ssid.startsWith("\"") && ssid.endsWith("\"")) { // 当前SSID带双引号
				config.SSID = "\"" + SSID + "\"";
				SharePreferencesUtil.putRecoverFile(mContext, "pref_ssid_type", "1");
			} else { // 当前SSID不带双引号
				config.SSID = SSID;
				SharePreferencesUtil.putRecoverFile(mContext, "pref_ssid_type", "2");
			}
		} else { // 没有ssid（<unknown ssid>）或者是0x，使用上一次保存的类型
			// With no usable current SSID, the remembered form is reused; a stored value other
			// than "1" or "2" leaves config.SSID null.
			String retSsidType = SharePreferencesUtil.getRecoverFile(mContext, "pref_ssid_type", null);
               LogUtils.INSTANCE.i(TAG, "当前的是否有保存的上一次的数据 :" + retSsidType, new Object[0]);
			if (retSsidType != null) {
				if (retSsidType.equals("1")) { // 使用加 双引 类型
					config.SSID = "\"" + SSID + "\"";
				}
				if (retSsidType.equals("2")) { // 使用normalSSID 类型
					config.SSID = SSID;
				}
			} else { // 没有保存的类型
				// With nothing remembered, API 15 and later use the quoted form.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) { // 4.0以上
					config.SSID = "\"" + SSID + "\"";
				} else {
					config.SSID = SSID;
				}
			}
		}
       LogUtils.INSTANCE.i(TAG, ">>>当前使用连接的SSID:" + config.SSID, new Object[0]);
		//删除以前已经存在的要连接AP的信息
		WifiConfiguration tempConfig = isExsits(SSID);
		if (tempConfig != null) {
			LogUtils.INSTANCE.i("tag", "移除ssid配置", new Object[0]);
			mWifiManager.removeNetwork(tempConfig.networkId);// 删除与指定networkId
		}

		// Type selects the security setup: 1 open, 2 WEP, 3 WPA; any other value returns a
		// configuration with only SSID set.
		if (Type == 1) { // WIFICIPHER_NOPASS
            LogUtils.INSTANCE.i(TAG, "无密码连接:", new Object[0]);
			config.hiddenSSID = true;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);  // WifiConfig.KeyMgmt.NONE(0) WEP加密协议也会调用此项
		}
		
		if (Type == 2) {// WIFICIPHER_WEP
            LogUtils.INSTANCE.i(TAG, "WIFICIPHER_WEP密码连接:", new Object[0]);
			config.hiddenSSID = true;
			
			// Password must be non-null here. A hex key such as 0123456789 (length 10) is stored
			// bare, while any other text, e.g. abcde, is wrapped in quotes as an ASCII key.
			if (isHexWepKey(Password)) {// 密钥校验，length=10 || length=26 || length=58
				config.wepKeys[0] = Password;
			} else {
				config.wepKeys[0] = "\"" + Password + "\"";// 普通加密
			}

			// WEP加密协议
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

			// Key slot 0 is where the key was placed above, so it is also the transmit key.
			config.wepTxKeyIndex = 0;
		}
		
		if (Type == 3) { // WIFICIPHER_WPA
            LogUtils.INSTANCE.i(TAG, "WIFICIPHER_WPA密码连接:", new Object[0]);
			// The passphrase is quoted so it is read as ASCII text rather than a raw hex key.
			config.preSharedKey = "\"" + Password + "\"";
			config.hiddenSSID = true;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.status = WifiConfiguration.Status.ENABLED;
		}
		return config;
	}

	/**
	 * 获取wifi数据并初始化wifi登录属性
	 * @return
	 */
	public boolean startScan() {
		// Scan results are read right after the scan is requested, so the lists hold whatever the
		// system currently has; a failure while reading is printed and the old caches stay.
		boolean isScan = mWifiManager.startScan();
		// 得到扫描结果
		try {
			mWifiList = mWifiManager.getScanResults();// 得到扫描结果
			mWifiInfo = mWifiManager.getConnectionInfo();// 取得WifiInfo对象
			mWifiConfiguration = mWifiManager.getConfiguredNetworks();// 得到配置好的网络连接
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isScan;
	}

    /**
     * 只启动wifi扫描
     * @param index 未使用
     * @return
     */
    public boolean startScan(int index) {
        // Only requests a scan; the argument is ignored and no cache is updated.
        return mWifiManager.startScan();
    }

	/**
	 * 初始化扫描到的网络
	 */
	public void initWifiList() {
		// 得到扫描结果
		mWifiList = mWifiManager.getScanResults();
	}

	/**
	 * 初始化配置结果
	 */
	public void initWifiConfig() {
		mWifiConfiguration = mWifiManager.getConfiguredNetworks();
	}

	/**
	 * 查看扫描结果
	 * 
	 * @return
	 */
	public String lookWifiScan() {
		StringBuilder sBuilder = new StringBuilder();
		// Requires mWifiList loaded; entries are labelled from 1, e.g. Index_1, Index_2.
		for (int i = 0; i < mWifiList.size(); i++) {
			sBuilder.append("\nIndex_" + (i + 1) + "：");
			sBuilder.append((mWifiList.get(i)).toString());
		}
		return sBuilder.toString();
	}

	/** 密钥校验 */
	protected boolean isHexWepKey(String wepKey) {
		// Accepts only lengths 10, 26 or 58 that are fully hex; the length check also keeps an
		// empty key from passing, which isHex alone would accept.
		final int len = wepKey.length();
		/* WEP-40, WEP-104, and some vendors using 256-bit WEP (WEP-232?) */
        return (len == 10 || len == 26 || len == 58) && isHex(wepKey);
	}

	/** 密钥校验 */
	protected boolean isHex(String key) {
		// Scans from the last character and stops at the first non-hex one, accepting both upper
		// and lower case.
		for (int i = key.length() - 1; i >= 0; i--) {
			final char c = key.charAt(i);
            if (!(c >= '0' && c <= '9' || c >= 'A' && c <= 'F' || c >= 'a'
                    && c <= 'f')) {
                return false;
            }
		}
		return true;
	}

	/**
	 * 检查所选的wifi加密方式
	 * 
	 * @param type
	 * @return
	 */
	public String displayKeyBoard(String type) {
		String rType = "";
		// WPA is tested first, so a capabilities string with both, such as "[WPA-PSK][WEP]", gives
		// WPA; neither gives an empty string.
		if (type.contains("WPA")) {
			rType = "WPA";
		} else if (type.contains("WEP")) {
			rType = "WEP";
		}
		return rType;
	}
	
	/** 获取所有wifi列表数据 */
	public ArrayList<WifiEntity> getWifiEntitys(String... contain) {
		ArrayList<WifiEntity> listWifiEntitys = new ArrayList<WifiEntity>();
		
		String jName = null;
		// Only the first vararg is used; no arguments or a null first argument lead to the
		// unfiltered list.
		if (contain.length >= 1) {
			jName = contain[0];
		}

		if (jName == null) { // 不包含筛选查询
			return getWifiEntitys(listWifiEntitys);
		} else { // 包含筛选查询
			return getWifiEntitys(listWifiEntitys, jName);
		}
	}

	/** 获取所有wifi列表数据 */
	protected ArrayList<WifiEntity> getWifiEntitys(final ArrayList<WifiEntity> listWifiEntitys) {
		// 列表为空时重新获取扫描结果
		if (mWifiList == null) {
			// The cache is reloaded only when null or empty, so a non-empty earlier scan is reused
			// as is.
			initWifiList();
		} else if(mWifiList.size() == 0) {
			initWifiList();
		}
		int c = mWifiList.size();
		for (int i = 0; i < c; ++i) {
			try {
				ScanResult sResult = mWifiList.get(i);
				// Blank SSIDs are skipped; an exception for one entry is printed and the loop goes
				// on with the next.
				if (sResult.SSID.length() != 0) {
					WifiEntity wifi = new WifiEntity();
					wifi.setSSID(sResult.SSID);
					wifi.setPwdType(CommonUtil.convertPwdType(sResult.capabilities));
					wifi.setLevel(sResult.level);
					listWifiEntitys.add(wifi);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return listWifiEntitys;
	}

	/**
	 * 判断列表中是否存在指定注册用WiFi热点
	 * @param findedWifi
     * @return
     */
	public boolean findApSsid(String findedWifi) {
		if (mWifiList != null) {
			// Clears the previously cached list, which is the same object earlier getWifiList
			// callers hold, then reloads it.
			mWifiList .clear();
		}
		initWifiList();
		
		int c = mWifiList.size();
		for (int i = 0; i < c; ++i) {
			try {
				ScanResult sResult = mWifiList.get(i);
				if (sResult.SSID.length() != 0 && !"0x".equals(sResult.SSID)) {
					// Match is reversed containment: findedWifi Cam_123 matches a scanned SSID
					// Cam, while blank and "0x" SSIDs are ignored.
					if (findedWifi.contains(sResult.SSID)) {
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/** 获取所有wifi列表数据 */
	protected ArrayList<WifiEntity> getWifiEntitys(final ArrayList<WifiEntity> listWifiEntitys, final String jName) {
		if (mWifiList == null) {
			initWifiList();
		} else if(mWifiList.size() == 0) {
			initWifiList();
		}
        // Logs at error level whatever the count, and needs mWifiList non-null after the reload.
        LogUtils.INSTANCE.e(TAG, "获得wifi的列表mWifiList:" + mWifiList.size(), new Object[0]);
		int c = mWifiList.size();
		for (int i = 0; i < c; ++i) {
			try {
				ScanResult sResult = mWifiList.get(i);
					String ssid = sResult.SSID;
					// Substring filter on the SSID; an empty jName matches every entry, blank
					// SSIDs included, unlike the unfiltered version.
					if (ssid.contains(jName)) {
						WifiEntity wifi = new WifiEntity();
						wifi.setSSID(ssid);
						wifi.setPwdType(CommonUtil.convertPwdType(sResult.capabilities));
						wifi.setLevel(sResult.level);
						listWifiEntitys.add(wifi);
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return listWifiEntitys;
	}
}
