/*
 * Shows one alarm picture full-screen inside a ViewPager. It loads the picture from local storage
 * through the shared Universal Image Loader instance and adds pinch-zoom. instantiateItem inflates
 * a page, starts an asynchronous load into its ImageView and hands the view back as the page key,
 * and destroyItem and isViewFromObject rely on that same view object. When a load completes, the
 * inner listener fades the image in on its first appearance. It then wraps the view in a
 * PhotoViewAttacher and forwards single taps to the OnOutTouchListener set by the caller.
 */
package com.sydevia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.xm.csee.R;
import com.sydevia.entity.AlarmInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class LocalPictureAdapter extends PagerAdapter
{
	/**
	 * Only the entry at the page position is read, which with a single page is index 0; an empty
	 * list makes instantiateItem throw.
	 */
	private List<AlarmInfo> imgList;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * May stay null, in which case taps on the picture are ignored.
	 */
	private OnOutTouchListener mOnOutTouchListener;
	/**
	 * One listener instance serves every load, so its record of already shown URIs covers all
	 * pages of this adapter.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options;
		
	public LocalPictureAdapter(Context mContext, List<AlarmInfo> imgList)
	{
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		this.imgList = imgList;
		// resetViewBeforeLoading clears the view before a new load starts. RGB_565 stores two
		// bytes per pixel instead of four, halving bitmap memory. considerExifParams rotates the
		// picture as its EXIF data says.
		options = new DisplayImageOptions.Builder()
        .resetViewBeforeLoading(true)
        .cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .considerExifParams(true)
        .displayer(new FadeInBitmapDisplayer(300))
        .build();
	}

	public void setOnOutTouchListener(OnOutTouchListener onOutTouchListener)
	{
		mOnOutTouchListener = onOutTouchListener;
	}
	
    @Override  
    public int getCount() {  
        // Fixed at one page whatever the list size, so only position 0 is ever instantiated.
        return  1;  
    }  
    
    @Override  
    public void destroyItem(ViewGroup container, int position, Object object) {  
          // The object is the view that instantiateItem returned, so it can be removed from the
          // container directly.
          container.removeView((View)object);
    }  
  
  
    @Override  
    public Object instantiateItem(ViewGroup container, int position) {  
    	View view = inflater.inflate(R.layout.picture_item, container, false);
    	ImageView imageView = (ImageView) view.findViewById(R.id.picture_iv);
    	// The URI is the "File:/" prefix joined to the string form of the list entry; the load
    	// runs asynchronously and reports back through animateFirstListener.
    	ImageLoader.getInstance().displayImage("File:/"+imgList.get(position), imageView, options, animateFirstListener);
        
        container.addView(view,0);  
        return view;  
    } 
      
   
    @Override  
    public boolean isViewFromObject(View view, Object object) {  
        // Matches because instantiateItem returns the page view itself as its key.
        return view.equals(object);  
    }  
    
    class AnimateFirstDisplayListener extends SimpleImageLoadingListener 
    {
    	/**
    	 * Synchronized list of URIs that finished loading; it gains one entry per distinct URI and
    	 * nothing in this adapter clears it.
    	 */
    	List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingStarted(String imageUri, View view)
        {
            super.onLoadingStarted(imageUri, view);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
        {
            // Picks a readable text for the failure type and shows it as a short toast.
            String message = null;
            switch (failReason.getType()) 
            {
                case IO_ERROR:
                    message = "Input/Output error";
                    break;
                case DECODING_ERROR:
                    message = "Image can't be decoded";
                    break;
                case NETWORK_DENIED:
                    message = "Downloads are denied";
                    break;
                case OUT_OF_MEMORY:
                    message = "Out Of Memory error";
                    break;
                case UNKNOWN:
                    message = "Unknown error";
                    break;
            }
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            if (loadedImage != null) 
            {
                ImageView imageView = (ImageView) view;
                // A URI already in the list skips the extra 500 ms fade, so showing the same
                // picture again does not animate twice.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) 
                {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
            // Runs even when no bitmap came back, so the view becomes zoomable and a single tap on
            // it calls onTouchOut when a listener is set.
            PhotoViewAttacher mAttacher = new PhotoViewAttacher((ImageView)view);
			mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				
				@Override
				public void onViewTap(View view, float x, float y)
				{
					if(mOnOutTouchListener != null)
					{
						mOnOutTouchListener.onTouchOut();
					}
				}
			});
        }
    }
    
    /**
     * Callback fired on a single tap on the displayed picture.
     */
    public interface OnOutTouchListener
    {
    	void onTouchOut();
    }
}
