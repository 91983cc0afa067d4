/*
 * A lazily created single instance that passes video and image file updates on to one registered
 * listener of each kind. Setting a listener replaces the previous one. Updates that arrive while
 * no listener is set are dropped, not queued.
 */
package com.sydevia.utils;

public class FileUpdate {

	private static FileUpdate instance;
	private OnVideoUpdateListener mVideoUpdateLs;
	private OnImageUpdateListener mImageUpdateLs;
	
	/**
	 * synchronized makes concurrent first calls share one instance.
	 */
	public static synchronized FileUpdate getInstance(){
		if(null == instance)
			instance = new FileUpdate();
		
		return instance;
	}
	
	private FileUpdate(){
		
	}
	
	public void setOnVideoUpdateListener(OnVideoUpdateListener ls){
		this.mVideoUpdateLs = ls;
	}
	
	public void setOnImageUpdateListener(OnImageUpdateListener ls){
		this.mImageUpdateLs = ls;
	}
	
	public void onUpdateVideoFile(int type, String fileName){
		if(null == mVideoUpdateLs)
			return;
		
		// Video updates with a null or empty file name are dropped. The image path below forwards
		// any name, including null.
		if(null == fileName || fileName.isEmpty())
			return;
		
		mVideoUpdateLs.onVideoUpdate(type, fileName);
	}
	
	public void onUpdateImageFile(int type, String fileName){
		if(null == mImageUpdateLs)
			return;
		
		mImageUpdateLs.onImageUpdate(type, fileName);
	}
	
	public interface OnVideoUpdateListener{
		public void onVideoUpdate(int type, String fileName);
	}
	
	public interface OnImageUpdateListener{
		public void onImageUpdate(int type, String fileName);
	}
}
