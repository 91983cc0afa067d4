/*
 * Wraps an Android Dialog in a shared layout with a title, a scrolling or framed content area, up
 * to two buttons, and back and close icons. It also offers helpers that read and write control
 * values by view id. initLayout inflates the layout, caches its views in a ViewHolder, and routes
 * clicks, long presses on the content, and dismissal to listeners the caller sets afterwards.
 * Showing, dismissing and isShowing depend on an activity check. The SetValue and Get helpers
 * convert between ints, strings, booleans or bytes and the EditText, CheckBox, SeekBar, Spinner or
 * TextView found at an id, and a missing id does nothing.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.basic.G;
import com.lib.MsgContent;
import com.mobile.utils.SPUtil;
import com.ui.libs.R;

public class XMFamilyDialog extends BaseDlg implements XMInitListener,View.OnClickListener,View.OnLongClickListener{
	protected final static String MYLOG = "XMFamilyDialog";
	private Dialog mDlg;
	protected ViewHolder mXMDlgHolder; 
	private View mLayout;
	private Activity mActivity;
    private View.OnClickListener mClickLs;
    private DialogInterface.OnDismissListener mDismissLs;
    private View.OnLongClickListener mLongClickLs;
	
	/**
	 * initLayout runs before initData, so an override of initData can already use the cached
	 * views.
	 */
	public XMFamilyDialog(Activity activity) {
		mActivity = activity;
		initLayout(activity);
        initData();
	}

	@Override
	public void initData() {

	}

	@Override
	public void initLayout(Activity activity) {
		mDlg = new Dialog(activity, R.style.XMDialogStyle);
		mXMDlgHolder = new ViewHolder();
		mLayout = LayoutInflater.from(activity).inflate(com.xm.csee.R.layout.xmfamily_layout, null);
		
		mXMDlgHolder.title_ll = (RelativeLayout)mLayout.findViewById(com.xm.csee.R.id.title_rl);
		mXMDlgHolder.content = (ScrollView)mLayout.findViewById(R.id.content);
		// Only long presses on the ScrollView content are forwarded, through onLongClick; the
		// other controls forward only short clicks.
		mXMDlgHolder.content.setOnLongClickListener(this);
		mXMDlgHolder.content_fl = (FrameLayout)mLayout.findViewById(com.xm.csee.R.id.content_fl);
		mXMDlgHolder.title_tv = (TextView)mLayout.findViewById(butterknife.R.id.title);
		mXMDlgHolder.left_btn = (Button)mLayout.findViewById(com.xm.csee.R.id.left_btn);
		// Both buttons and both icons send their clicks to onClick, which passes the view to the
		// caller's listener, so the caller tells them apart by view id.
		mXMDlgHolder.left_btn.setOnClickListener(this);
		mXMDlgHolder.right_btn = (Button)mLayout.findViewById(com.xm.csee.R.id.right_btn);
		mXMDlgHolder.right_btn.setOnClickListener(this);
		//back
		mXMDlgHolder.back_iv = (ImageView)mLayout.findViewById(com.xm.csee.R.id.prompt_back);
		mXMDlgHolder.back_iv.setOnClickListener(this);
		//close
		mXMDlgHolder.close_iv = (ImageView)mLayout.findViewById(com.xm.csee.R.id.prompt_close);
		mXMDlgHolder.close_iv.setOnClickListener(this);
		
		mXMDlgHolder.line_tv = (TextView)mLayout.findViewById(R.id.line);
		mXMDlgHolder.title_bar = (TextView)mLayout.findViewById(com.xm.csee.R.id.title_bar);
		
		mDlg.setContentView(mLayout);
        // The caller's dismiss listener is notified first and receives the same DialogInterface.
        mDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(mDismissLs != null){
                    mDismissLs.onDismiss(dialog);
                }
                mDlg.dismiss();
            }
        });
	}
	
	/**
	 * Sizes are in pixels and go straight into the window attributes; the window exists once the
	 * Dialog is constructed, so this can be called before showing.
	 */
	public void setLayout(int width, int hight){
		WindowManager.LayoutParams params = mDlg.getWindow().getAttributes();
		params.height = hight;
		params.width = width;
		mDlg.getWindow().setAttributes(params);
	}
	
	public void setContentView(View view){
		// The view goes into whichever content container is visible, with the ScrollView checked
		// first; if both are hidden, the view is not added anywhere.
		if(mXMDlgHolder.content.getVisibility() == View.VISIBLE){
			mXMDlgHolder.content.addView(view);
		}else if(mXMDlgHolder.content_fl.getVisibility() == View.VISIBLE){
			mXMDlgHolder.content_fl.addView(view);
		}
	}
	public void setTitle(CharSequence title){
		mXMDlgHolder.title_tv.setText(title);
	}
	
	public void setTitle(int titleId){
		mXMDlgHolder.title_tv.setText(titleId);
	}
	
    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener){
        mDismissLs = dismissListener;
    }

    public void setOnClickListener(View.OnClickListener clickListener){
        mClickLs = clickListener;
    }

    public void setOnLongClickListener(View.OnLongClickListener longClickListener){
        mLongClickLs = longClickListener;
    }
    
    public void setOnShowListener(DialogInterface.OnShowListener show) {
    	if (show != null) {
    		mDlg.setOnShowListener(show);
    	}
    }
	
	/**
	 * Shows only when SPUtil.isTopActivity reports true for mActivity.
	 */
	public void onShow() {
		if(SPUtil.isTopActivity(mActivity))
			mDlg.show();
	}
	
	/**
	 * Shows only when the given activity is the same instance that created this dialog.
	 */
	public void onShow(Activity parentactivity) {
		if(mActivity == parentactivity)
			mDlg.show();
	}
	
	public void onDismiss() {
		if(SPUtil.isTopActivity(mActivity))
			mDlg.dismiss();
	}
	
	/**
	 * Reports false whenever the activity check fails, whatever the real state of mDlg.
	 */
	public boolean isShowing(){
		if(SPUtil.isTopActivity(mActivity))
			return mDlg.isShowing();
		else
			return false;
	}
	
	/**
	 * One-button mode keeps the left button and hides both line_tv and the right button.
	 */
	public void setOneClickButton(){
		mXMDlgHolder.left_btn.setVisibility(View.VISIBLE);
		mXMDlgHolder.line_tv.setVisibility(View.GONE);
		mXMDlgHolder.right_btn.setVisibility(View.GONE);
	}
	
	public void setTwoClickButton(){
		mXMDlgHolder.left_btn.setVisibility(View.VISIBLE);
		mXMDlgHolder.line_tv.setVisibility(View.VISIBLE);
		mXMDlgHolder.right_btn.setVisibility(View.VISIBLE);
	}
	
	public void setPromptCBShow(boolean isShow){
	}
	
	@Override
	public boolean onLongClick(View v) {
		if(mLongClickLs != null){
			mLongClickLs.onLongClick(v);
		}
		// Returning false leaves the long press unconsumed, so normal handling of the event
		// continues after the caller's listener.
		return false;
	}
	
	/**
	 * id : 控件ID,view_id
	 * buf : 数值
	 *
	 */
	public int SetValue(int view_id, byte[] buf) {
		View edt = mLayout.findViewById(view_id);
		if (null == edt)
			return 0;
		// EditText and Button both extend TextView, so any TextView at the id takes the converted
		// text. Other view types are logged and give -1.
		if (edt instanceof TextView || edt instanceof EditText) {
			((TextView)edt).setText(G.ToString(buf));
		}
		else {
			System.err.println("SetIntValue:"+view_id);
			return -1;
		}
		return 0;
	}
	
	/**
	 * id : 控件ID,view_id
	 * buf : 数值
	 *
	 */
	public int SetValue(int view_id, String buf) {
		View edt = mLayout.findViewById(view_id);
		if (null == edt)
			return 0;
		// A missing id returns 0, the same as success, so only -1 marks a view that cannot show
		// text.
		if (edt instanceof TextView || edt instanceof EditText || edt instanceof Button ) {
			((TextView)edt).setText(buf);
		}
		else {
			System.err.println("SetIntValue:"+view_id);
			return -1;
		}
		return 0;
	}
	
	/**
	 * Goes through the int version. A CheckBox gets a meaningful result, while a Spinner would
	 * look up 1 or 0 among the values in its tag.
	 */
	public int SetValue(int view_id, boolean buf) {
		return SetValue(view_id, buf ? 1 : 0);
	}
	
	/**
	 * id : 控件ID, view_id
	 * v:数值
	 * Spinner 的 tag 为 int[] 时，选中与 v 相等的那一项
	 */
	public int SetValue(int view_id, int v) {
		View view = mLayout.findViewById(view_id);
		if (null == view)
			return 0;
		// EditText gets the decimal text and SeekBar the progress. A CheckBox ends up checked only
		// when v is 1.
		if (view instanceof EditText) {
			((EditText)view).setText(String.valueOf(v));
		}
		else if (view instanceof CheckBox) {
			((CheckBox)view).setChecked(v== 1 ? true : false);
		}
		else if (view instanceof SeekBar) {
			((SeekBar)view).setProgress(v);
		}
		else if (view instanceof Spinner) {
			Spinner the_spn = (Spinner) view;
			Object obj = view.getTag();
			// The tag holds the value for each spinner position, so with a tag of {5, 10, 20} and
			// v of 10, position 1 is selected. A value not in the array, or a missing tag, leaves
			// the selection unchanged and still returns 0.
			if (null != obj && obj instanceof int[] ) {
				int[] a_iCache = (int[])obj;
				for ( int i = 0; i < a_iCache.length; i++) {
					if ( v == a_iCache[i] ) {
						the_spn.setSelection(i);
						break;
					}
				}
			}
		}
		else {
			System.err.println("SetIntValue:"+view_id);
			return -1;
		}
		return 0;
	}
	
	public int GetIntValue(int view_id) {
		View edt = mLayout.findViewById(view_id);
		if (null == edt)
			return 0;
		if (edt instanceof EditText) {
			// Text that is empty or not a whole number makes Integer.valueOf throw
			// NumberFormatException, which is not caught here.
			return Integer.valueOf( ((EditText)edt).getText().toString());
		}
		else if (edt instanceof CheckBox) {
			return ((CheckBox)edt).isChecked() ? 1 : 0;
		}
		else if (edt instanceof SeekBar) {
			return ((SeekBar)edt).getProgress();
		}
		else if (edt instanceof Spinner) {
			Spinner the_spn = (Spinner) edt;
			Object obj = edt.getTag();
			if (null != obj &&  obj instanceof int[]) {
				int[] tmp = (int[])obj;
				// This is the reverse of the Spinner branch of SetValue: with a tag of {5, 10, 20}
				// and position 2 selected, it returns 20. A Spinner without an int[] tag falls
				// through to 0.
				return tmp[the_spn.getSelectedItemPosition()];
			}
		}
		else {
			System.err.println("GetIntValue:"+view_id);
		}
		return 0;
	}
	
	public String GetStringValue(int view_id) {
		View edt = mLayout.findViewById(view_id);
		if (null == edt)
			return "";
		// Spinner and plain TextView are not handled here, so they are logged and give an empty
		// string.
		if (edt instanceof EditText) {
			return	((EditText)edt).getText().toString();
		}
		else if (edt instanceof CheckBox) {
			return ((CheckBox)edt).isChecked() ? "1" : "0";
		}
		else if (edt instanceof SeekBar) {
			return "" + ((SeekBar)edt).getProgress();
		}
		else {
			System.err.println("GetStringValue:"+view_id);
		}
		return "";
	}
	
	public int GetValue(int view_id, byte[] buf) {
		// The string is encoded with the platform default charset, and the result is whatever
		// G.SetValue reports for the copy.
		String str = GetStringValue(view_id);
		return G.SetValue(buf, str.getBytes());
	}
	
	public void SetEnable(int view_id, boolean enable){
		View edt = mLayout.findViewById(view_id);
		if (null == edt)
			return ;
		edt.setEnabled(enable);
	}
	
	/**
	 * A missing view reads as disabled.
	 */
	public boolean GetEnable(int view_id){
		View edt = mLayout.findViewById(view_id);
		if (null == edt)
			return false;
		return edt.isEnabled();
	}
	
	public void setCancelable(boolean isCancel){
		mDlg.setCancelable(isCancel);
	}
	
	public void setCanceledOnTouchOutside(boolean istouch){
		mDlg.setCanceledOnTouchOutside(istouch);
	}
	
	@Override
	public void onClick(View v) {
		// With no listener set, clicks on the buttons and icons, including back and close, do
		// nothing.
		if(mClickLs != null){
			mClickLs.onClick(v);
		}
	}
	
	public class ViewHolder {
		public RelativeLayout title_ll ;
		public ScrollView content;
		public FrameLayout content_fl;
		public TextView title_tv;
		public Button left_btn;
		public Button right_btn;
		public ImageView back_iv;
		public ImageView close_iv;
		public TextView line_tv;
		public TextView title_bar;
	}

	/**
	 * No SDK message is handled here; the method returns 0 for every message.
	 */
	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		return 0;
	}

}
