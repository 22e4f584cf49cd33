package com.evroren.www.entity;

/**
 * One row of the cameralist table: the device id, its password, its name and its connection status
 * (2 online, -1 stopped or unknown).
 */
public class CameraEntity {
	private String cameraDid;
	private String cameraPwd;
	private String cameraName;
	private int cameraStatus;

	public String getCameraDid() {
		return cameraDid;
	}

	public void setCameraDid(String cameraDid) {
		this.cameraDid = cameraDid;
	}

	public String getCameraPwd() {
		return cameraPwd;
	}

	public void setCameraPwd(String cameraPwd) {
		this.cameraPwd = cameraPwd;
	}

	public String getCameraName() {
		return cameraName;
	}

	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}

	public int getCameraStatus() {
		return cameraStatus;
	}

	public void setCameraStatus(int cameraStatus) {
		this.cameraStatus = cameraStatus;
	}
}
