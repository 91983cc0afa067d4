/*
 * Shows a dialog with an editable name field and an OK button, and passes the chosen name to an
 * OnSetDevNameListener. Both constructors store the initial text and optional title and call init,
 * which builds the dialog and fills in the views. As a result, show, dismiss and setHitText work
 * right after construction.
 */
package com.sydevia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.xm.csee.R;

public class ModifyNameDlg extends BaseDlg {
    
    private Context mContext;
    private String text;
    private String title;
    private Dialog mDlg;
    private View view;
    private TextView tvTitle;
    private EditText mEtDevName;
    private String name;
    private TextView mTvOk;

    
    private OnSetDevNameListener mOnSetDevNameListener;
    
    public ModifyNameDlg(Context context, String getText) {
	mContext = context;
	text=getText;
	init();
    }
    public ModifyNameDlg(Context context, String getText, String titleText) {
	mContext = context;
	text=getText;
	title=titleText;
	init();
    }
    
    
    private void init(){
	mDlg = new Dialog(mContext, R.style.SimpleDialog);
	view = LayoutInflater.from(mContext).inflate(R.layout.dlg_modify_devname, null);
	BaseActivity.InitItemLaguage(GetRootLayout(view));
	mDlg.setContentView(view);
	
	tvTitle = (TextView) view.findViewById(R.id.modify_title);
	// A null title, as from the two-argument constructor, falls back to the translated default
	// title.
	tvTitle.setText(title == null ? FunSDK.TS("modify_dev_name") : title);
	
	mEtDevName = (EditText) view.findViewById(R.id.dev_name);
	mEtDevName.setText(text);
	
	mTvOk = (TextView) view.findViewById(R.id.modify_ok);
	mTvOk.setOnClickListener(this);
	
    }

    @Override
    public void onClick(View v) {
	
	if (v.getId() == R.id.modify_ok)
	{
	    // An empty field falls back to the hint, whether it comes from the layout or from
	    // setHitText; for example, an empty field with hint Camera1 yields Camera1.
	    if (mEtDevName.getText().toString().isEmpty())
	    {
		name = mEtDevName.getHint().toString();
	    } else
	    {
		// Quotes and backslashes are stripped from the entered name
		name = mEtDevName.getText().toString();
		// For example, the input Cam"1\ becomes Cam1.
		name = name.replace("\"", "").replace("\\", "");
	    }
	    
	    // The listener is called without a null check, so setDevNameListener must be called before
	    // OK can be pressed.
	    mOnSetDevNameListener.onSetDevName(name);
	    mDlg.dismiss();
	}
	
    }
    
    public void show(){
	mDlg.show();
    }

    public void dismiss(){
	mDlg.dismiss();
    }
    /**
     *按钮点击事件接口的定义
     */
    public interface OnSetDevNameListener{
	public void onSetDevName(String name);
    }
    
    public void setDevNameListener(OnSetDevNameListener listener){
	mOnSetDevNameListener=listener;
	
    }
    
    public void setHitText(String msg){
	if (mEtDevName != null){
	    mEtDevName.setHint(msg);
	}
    }
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
	return 0;
    }

}
