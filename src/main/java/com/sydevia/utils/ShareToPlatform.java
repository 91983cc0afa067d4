/*
 * Builds Android share intents for videos, pictures and web links, and opens a system chooser
 * through the context held by a lazily created singleton. Each share method turns a local path
 * into a Uri. On API 24 and up it goes through MediaStore; images fall back to a FileProvider Uri
 * with a read grant. Below 24 it uses a plain file Uri. A null path or list gives a plain-text
 * intent carrying only the subject, and every launch sets FLAG_ACTIVITY_NEW_TASK so a non-activity
 * context can start the chooser.
 */
package com.sydevia.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lib.FunSDK;
import com.mobile.utils.XUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareToPlatform {
	private String filepath; 
	private Context mContext;
    private static ShareToPlatform mInstance;
    /**
     * The context from the first call is kept for the life of the process; later calls return the
     * same instance and ignore their argument.
     */
    public static ShareToPlatform getInstance(Context context){
    	if(mInstance == null){
    		mInstance = new ShareToPlatform(context);
    	}
    	return mInstance;
    }
	private ShareToPlatform(Context pContext) {
		mContext = pContext;
	}

	/**
	 * A path ending in .fvideo stops with a toast and opens no chooser. If the file is missing or
	 * not a regular file, the intent gets no type or stream, but the chooser still opens with only
	 * the subject.
	 */
	public void shareVideo(String vedio_path) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		if (vedio_path != null) {
			if (vedio_path.endsWith(".fvideo")) {
				Toast.makeText(mContext, FunSDK.TS("type_not_support_share"), Toast.LENGTH_LONG).show();
				return;
			}
			File file = new File(vedio_path);
			if (file.exists() && file.isFile()) {
				Uri fileUri = null;
				if (Build.VERSION.SDK_INT >= 24) {
					ContentValues contentValues = new ContentValues();
					contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
					contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
					// The new row is named after the file and typed video/mp4 whatever the real
					// extension is.
					fileUri = mContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
					// The media store takes no path (_data) from an app: the clip is copied into its row.
					try (InputStream in = new FileInputStream(file); OutputStream out = mContext.getContentResolver().openOutputStream(fileUri)) {
						FileUtils.copy(in, out);
					} catch (IOException e) {
						e.printStackTrace();
						// Removing the row keeps an empty or partly written entry out of the media
						// store, and the early return skips the chooser.
						mContext.getContentResolver().delete(fileUri, null, null);
						return;
					}
				} else {
					fileUri = Uri.fromFile(file);
				}
				shareIntent.setType("video/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
			}
		} else {
			shareIntent.setType("text/plain");
		}
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, FunSDK.TS("share_soft"));
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(Intent.createChooser(shareIntent, FunSDK.TS("choose_share_type")));
	}

	public void sharePicture(String picture_path) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		if (picture_path != null) {
			File file = new File(picture_path);

			if(file.exists() && file.isFile()) {
				Uri fileUri = null;
				if (Build.VERSION.SDK_INT >= 24) {
					try{
					    // insertImage copies the image into the media store and returns its
					    // content Uri as a string, or null on failure.
					    String inserted = MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
                                file.getAbsolutePath(), file.getName(), null);
					    if (inserted == null) {
					        // Turning a null result into the same exception as a missing file
					        // sends both failures down the one FileProvider fallback.
					        throw new FileNotFoundException(file.getAbsolutePath());
					    }
					    fileUri = Uri.parse(inserted);
					}catch (FileNotFoundException e){
						e.printStackTrace();
						// getUriForFile throws IllegalArgumentException if no provider is declared
						// under this authority or the file lies outside its configured paths.
						fileUri = FileProvider.getUriForFile(mContext, XUtils.getPackageName(mContext)+".fileProvider", file);
						// Without the read grant the receiving app could not open the FileProvider
						// Uri.
						shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
				} else {
					fileUri = Uri.fromFile(file);
				}
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
			}
		} else {
			shareIntent.setType("text/plain");
		}
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, FunSDK.TS("share_soft"));
		// addFlags rather than setFlags keeps the read grant that the fallback may have added.
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(Intent.createChooser(shareIntent, FunSDK.TS("choose_share_type")));
	}

	public void shareVideo(List<String> videoPath_list) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		ArrayList<Uri> uris = new ArrayList<>();
		if (videoPath_list != null) {
			shareIntent.setType("video/*");
			// The action is switched so that EXTRA_STREAM is read as a list of Uris rather than a
			// single one.
			shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
    		for(String vedio_path:videoPath_list) {
    			File file = new File(vedio_path);
    			// Paths that are not existing regular files are skipped silently, so an empty or
    			// all-missing list still opens the chooser with an empty stream list.
    			if (file.exists() && file.isFile()) {
    				Uri fileUri = null;
    				if (Build.VERSION.SDK_INT >= 24) {
						ContentValues contentValues = new ContentValues();
						// Each video row is registered by the file's absolute path rather than by
						// copying its bytes.
						contentValues.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
						contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/*");
						fileUri = mContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
    				} else {
    					fileUri = Uri.fromFile(file);
    				}
    				uris.add(fileUri);
    			}
    		}
			shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		} else {
    		shareIntent.setType("text/plain");
    	}
    	shareIntent.putExtra(Intent.EXTRA_SUBJECT, FunSDK.TS("share_soft"));
    	shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	mContext.startActivity(Intent.createChooser(shareIntent, FunSDK.TS("choose_share_type")));
	}

	public void sharePictures(List<String> picturePath_list) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		if (picturePath_list != null) {
			shareIntent.setType("image/*");
			shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			for(String picture_path:picturePath_list) {
				File file = new File(picture_path);
				if (file.exists() && file.isFile()) {
					Uri fileUri = null;
					if (Build.VERSION.SDK_INT >= 24) {
						try{
							String inserted = MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
									file.getAbsolutePath(), file.getName(), null);
							if (inserted == null) {
								throw new FileNotFoundException(file.getAbsolutePath());
							}
							fileUri = Uri.parse(inserted);
						}catch (FileNotFoundException e){
							e.printStackTrace();
							// The authority here comes from the context's package name, while
							// sharePicture builds it with XUtils.getPackageName.
							fileUri = FileProvider.getUriForFile(mContext,mContext.getPackageName()+".fileProvider",file);
							// The grant is set on the whole intent, so a single failed insert
							// gives read access to every Uri in the list.
							shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						}
					} else {
						fileUri = Uri.fromFile(file);
					}
					uris.add(fileUri);
				}
			}
			shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		} else {
    		shareIntent.setType("text/plain");
    	}
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, FunSDK.TS("share_soft"));
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(Intent.createChooser(shareIntent, FunSDK.TS("choose_share_type")));
	}

	public void shareWeb1(String url) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, FunSDK.TS("share_soft"));
		// The url travels as EXTRA_TEXT, and the subject is set beside it.
		shareIntent.putExtra(Intent.EXTRA_TEXT, url);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		mContext.startActivity(Intent.createChooser(shareIntent, FunSDK.TS("choose_share_type")));
	}
	
}
