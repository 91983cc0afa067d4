/*
 * Serializable holder for one file's download state: list position, device id and type, channel
 * id, file name, progress, a state code and a generic payload. It has only plain getters and
 * setters with no checks between fields, so progress and state are whatever the caller last
 * stored.
 */
package com.sydevia.data;

import java.io.Serializable;

/**
 * 每个下载文件的下载信息 
 * 
 */
public class DownloadInfo<T> implements Serializable {
	/**
	 * An explicit serialVersionUID means serialization compatibility does not depend on the
	 * computed default.
	 */
	private static final long serialVersionUID = 455813464894153372L;
	private int mPosition;
	private boolean mIsDownloading;
	private int mProgress;
	private int mDownloadState;
	// 文件名称:
	private String mFileName = "";
	private int chnId;
	/**
	 * A non-transient field, so Java serialization of this object succeeds only if the stored T is
	 * serializable.
	 */
	private T mObj;
	private String mDevId;
	private int mDevType;
	
	/**
	 * Leaves the other fields at their defaults: position, progress and state are 0, and the
	 * device id and payload are null.
	 */
	public DownloadInfo() {
		super();
		mIsDownloading = false;
	}

	public DownloadInfo(int position, String devId, T obj) {
		super();
		this.mPosition = position;
		this.mObj = obj;
		this.mDevId = devId;
		mIsDownloading = false;
	}

	public String getDevId() {
		return mDevId;
	}

	public void setDevId(String mDevId) {
		this.mDevId = mDevId;
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		this.mPosition = position;
	}
	
	public boolean isDownloading() {
		return mIsDownloading;
	}

	public void setDownloading(boolean isDownloading) {
		this.mIsDownloading = isDownloading;
	}
	
	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String fileName) {
		this.mFileName = fileName;
	}

	public T getObj() {
		return mObj;
	}

	public void setObj(T obj) {
		this.mObj = obj;
	}

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		this.mProgress = progress;
	}

	public void setDownloadState(int downloadState){
		this.mDownloadState = downloadState;
	}
	
	public int getDownloadState(){
		return this.mDownloadState;
	}

	public int getChnId() {
		return chnId;
	}

	public void setChnId(int chnId) {
		this.chnId = chnId;
	}

	public int getDevType() {
		return mDevType;
	}

	public void setDevType(int devType) {
		this.mDevType = devType;
	}
}
