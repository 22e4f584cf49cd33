/*
 * Abstract callback for a refresh request: subclasses must handle the no-network, error and finish
 * cases, while the completion and version-check hooks default to doing nothing and are overridden
 * only when needed.
 */
package com.evroren.www.able;

import com.evroren.www.entity.AppVersionEntity;

public abstract class HttpsRefreshUIable {

		public abstract void noNetwork();
	
		public abstract void error();
		
		public abstract void rfinish();
		
		/**
		 * 更新完成
		 */
		public void execute() {
		}

		/**
		 * 查看客户端版本更新，如果本地低于服务器版本，需要回调
		 * 
		 * @param newAvEntity 服务器上的版本
		 * @param localVersion 本地版本
		 */
		public void executeCheckVersion(AppVersionEntity newAvEntity,
				int localVersion,boolean isUpdate) {
			
		}

	}
