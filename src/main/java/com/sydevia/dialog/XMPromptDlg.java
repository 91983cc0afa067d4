/*
 * Static helpers that build confirmation prompts on a MyAlertDialog and password prompts on a
 * PasswordErrorDlg, all gated by one shared static flag. Each entry point returns early if the
 * flag is set or the context is not the top activity. It then wires button listeners that clear
 * the flag, run the caller's callback and dismiss, and sets the flag last. A dismiss listener also
 * clears the flag, so a dialog closed without a button still frees the gate. The password variants
 * either store the typed password locally or hand it to a listener.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.utils.XUtils;
import com.ui.controls.dialog.PasswordErrorDlg;
import com.sydevia.MainActivity;
import com.sydevia.manager.PwdErrorManager;

public class XMPromptDlg extends BaseDlg{
	
	/**
	 * Single gate shared by every method in the class, both dialog kinds included. While it is
	 * true, any further call returns without doing anything, so at most one prompt from this class
	 * is pending at a time.
	 */
	private static boolean mIsDialogShowing = false;
    /**
     * Holds the not-again checkbox state captured when the single-button notice's button is
     * clicked. It starts false and keeps its last value until the next such click.
     */
    public static boolean mNotAgainIsChecked = false;

	/**
	 * Instance method over a static flag, so every instance reports the same value.
	 */
	public boolean isShowing() {
		return mIsDialogShowing;
	}
	
	/**
	 * Title plus a single button labelled through FunSDK.TS("confirm"). cancelable decides whether
	 * the prompt may be closed without pressing the button.
	 */
	public static final void onShow(
            Context ctx,
            String tile,
            final View.OnClickListener okListener,
            boolean cancelable) {
        
        // A call made while another prompt is pending is dropped: no dialog is built and
        // okListener never runs.
        if(mIsDialogShowing) return;

        // Nothing is built when ctx is not the top activity, and the flag stays false.
        if(!XUtils.isTopActivity(ctx)) return;

        final MyAlertDialog dialog = new MyAlertDialog(ctx);

        dialog.setTitle(tile);

        dialog.setPositiveButton(FunSDK.TS("confirm"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                // The flag is cleared before the callback, so the callback can open another prompt
                // through this class without being dropped by the guard.
                mIsDialogShowing = false;
                if (okListener != null) {
                    okListener.onClick(view);
                }
                dialog.dismiss();
            }
        });

        // Covers closes that skip the button, such as a cancel when cancelable is true. Only the
        // flag is reset; okListener is not called.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                
                mIsDialogShowing = false;
            }
        });

        dialog.setCancelable(cancelable);
        
        // Set only after all wiring above has completed; if an earlier step throws, this line is
        // not reached and the flag stays false.
        mIsDialogShowing = true;
    }
	
	/**
	 * Adds a second button labelled through FunSDK.TS("cancel"). Either button clears the flag,
	 * runs its own listener if it is non-null, then dismisses.
	 */
	public static final void onShow(
            Context ctx,
            String tile,
            final View.OnClickListener okListener,
            final View.OnClickListener cancelListener,
            boolean cancelable) {
        
        if(mIsDialogShowing) return;

        if(!XUtils.isTopActivity(ctx)) return;

        final MyAlertDialog dialog = new MyAlertDialog(ctx);

        dialog.setTitle(tile);

        dialog.setPositiveButton(FunSDK.TS("confirm"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                mIsDialogShowing = false;
                if (okListener != null) {
                    okListener.onClick(view);
                }
                dialog.dismiss();
            }
        });

        dialog.setNegativeButton(FunSDK.TS("cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsDialogShowing = false;
                if (cancelListener != null) {
                    cancelListener.onClick(view);
                }
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mIsDialogShowing = false;
            }
        });

        dialog.setCancelable(cancelable);
        
        mIsDialogShowing = true;
    }
	
	/**
	 * The caller supplies both labels. The parameter order puts the negative label and listener
	 * before the positive ones, which is the reverse of the listener order in the overload above.
	 */
	public static final void onShow(
            Context ctx,
            String tile,
            String negativeText, String positiveText,
            final View.OnClickListener cancelListener,
            final View.OnClickListener okListener,
            boolean cancelable) {
		if(mIsDialogShowing) return;

        if(!XUtils.isTopActivity(ctx)) return;

        final MyAlertDialog dialog = new MyAlertDialog(ctx);

        dialog.setTitle(tile);

        dialog.setNegativeButton(negativeText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsDialogShowing = false;
                if (cancelListener != null) {
                    cancelListener.onClick(view);
                }
                dialog.dismiss();
            }
        });
        
        dialog.setPositiveButton(positiveText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                mIsDialogShowing = false;
                if (okListener != null) {
                    okListener.onClick(view);
                }
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mIsDialogShowing = false;
            }
        });

        dialog.setCancelable(cancelable);
        
        mIsDialogShowing = true;
	}
	
	/**
	 * Single-button form that is always cancelable, the same as the first overload with cancelable
	 * set to true.
	 */
	public static final void onShow(
            Context ctx,
            String tile,
            final View.OnClickListener okListener) {
		if(mIsDialogShowing) return;

        if(!XUtils.isTopActivity(ctx)) return;

        final MyAlertDialog dialog = new MyAlertDialog(ctx);

        dialog.setTitle(tile);

        dialog.setPositiveButton(FunSDK.TS("confirm"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                mIsDialogShowing = false;
                if (okListener != null) {
                    okListener.onClick(view);
                }
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                
                mIsDialogShowing = false;
            }
        });

        dialog.setCancelable(true);
        
        mIsDialogShowing = true;
	}

    /**
     * Two-button form with fixed labels that is always cancelable.
     */
    public static final void onShow(
            Context ctx,
            String tile,
            final View.OnClickListener okListener,
            final View.OnClickListener cancelListener) {

        if(mIsDialogShowing) return;

        if(!XUtils.isTopActivity(ctx)) return;

        final MyAlertDialog dialog = new MyAlertDialog(ctx);

        dialog.setTitle(tile);

        dialog.setPositiveButton(FunSDK.TS("confirm"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mIsDialogShowing = false;
                if (okListener != null) {
                    okListener.onClick(view);
                }
                dialog.dismiss();
            }
        });

        dialog.setNegativeButton(FunSDK.TS("cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsDialogShowing = false;
                if (cancelListener != null) {
                    cancelListener.onClick(view);
                }
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                
                mIsDialogShowing = false;
            }
        });

        dialog.setCancelable(true);
        
        mIsDialogShowing = true;
    }

    /**
     * Custom labels and always cancelable. Its argument order matches the variant that takes a
     * cancelable flag.
     */
    public static final void onShow(
            Context ctx,
            String tile,
            String negativeText, String positiveText,
            final View.OnClickListener cancelListener,
            final View.OnClickListener okListener) {
        if(mIsDialogShowing) return;

        if(!XUtils.isTopActivity(ctx)) return;

        final MyAlertDialog dialog = new MyAlertDialog(ctx);

        dialog.setTitle(tile);

        dialog.setNegativeButton(negativeText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsDialogShowing = false;
                if (cancelListener != null) {
                    cancelListener.onClick(view);
                }
                dialog.dismiss();
            }
        });

        dialog.setPositiveButton(positiveText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                mIsDialogShowing = false;
                if (okListener != null) {
                    okListener.onClick(view);
                }
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                
                mIsDialogShowing = false;
            }
        });

        dialog.setCancelable(true);
        
        mIsDialogShowing = true;
    }
	
	/**
	 * Sets cancelFinish to true, so cancelling finishes the calling activity unless it is
	 * MainActivity.
	 */
	public static final void onShowPasswordErrorDialog(
            final Activity activity, final SDBDeviceInfo devInfo, final int msgId,
            PwdErrorManager.OnRepeatSendMsgListener repeatLs){

        onShowPasswordErrorDialog(activity,devInfo,msgId,repeatLs,true);
	}
	
	/**
	 * Asks for a new device password. On confirm it stores the password locally and hands msgId
	 * back to repeatLs. On cancel, cancelFinish decides whether the calling activity is finished.
	 */
	public static final void onShowPasswordErrorDialog(
            final Activity activity, final SDBDeviceInfo devInfo, final int msgId,
            final PwdErrorManager.OnRepeatSendMsgListener repeatLs, final boolean cancelFinish){
        
        if(mIsDialogShowing) return;

        if(!XUtils.isTopActivity(activity)) return;

        // The input is set to empty before the dialog is shown, so no earlier text appears.
        final PasswordErrorDlg dialog = PasswordErrorDlg.getInstance(activity);
        if (dialog != null) {
            dialog.setInputText("");
        }

        // Without devInfo, setDevId is not called.
        if(devInfo != null) {
            dialog.setDevId(G.ToString(devInfo.st_1_Devname));
        }

        dialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the negation of cancelFinish. With cancelFinish true this is
                // dismiss(false), a non-positive close that the dismiss listener may turn into
                // activity.finish(). With cancelFinish false it is dismiss(true), the same flag
                // the confirm button passes.
                dialog.dismiss(!cancelFinish);
            }
        });

        dialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                // Dismissed with true, so the dismiss listener does not finish the activity. The
                // password is read from the dialog after this call.
                dialog.dismiss(true);
                
                String devPsw = dialog.getInputText();
                // The password is stored locally under the user name admin, keyed by the device's
                // st_0_Devmac. With no devInfo, a fixed address string is used as the key instead.
                if(devInfo != null) {
                    FunSDK.DevSetLocalPwd(G.ToString(devInfo.st_0_Devmac), "admin", devPsw);
                }else{
                    FunSDK.DevSetLocalPwd("192.168.10.1", "admin", devPsw);
                }
                
                // msgId goes back to the caller only after the password has been stored, so
                // anything the listener sends next runs with the new value.
                if(repeatLs != null){
                    
                    repeatLs.onSendMsg(msgId);
                }

                mIsDialogShowing = false;
            }
        });
        
        dialog.setOnDismissListener(new PasswordErrorDlg.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog, boolean isPositive) {
                // The activity is finished only on a non-positive close, and only when its simple
                // class name differs from MainActivity's. For example, cancelling on any other
                // activity with cancelFinish true finishes it.
                if(!isPositive && !StringUtils.contrast(activity.getClass().getSimpleName(), MainActivity.class.getSimpleName())){
                    activity.finish();
                }
                
                mIsDialogShowing = false;
            }
        });
        
        dialog.setCancelable(true);
        dialog.show();
        
        mIsDialogShowing = true;
	}
	
	/**
	 * Asks for a password for devId with the given tips and passes the typed text to
	 * resultListener on confirm. Cancelling only closes the dialog and finishes nothing.
	 */
	public static final void onShowInputAccountPwdDlg(final Activity activity,
            String devId,
            String tips,
            final PwdErrorManager.OnInputPwdResultListener resultListener){
		if(mIsDialogShowing) return;

        if(!XUtils.isTopActivity(activity)) return;

        final PasswordErrorDlg dialog = PasswordErrorDlg.getInstance(activity);
        dialog.setInputText("");
        dialog.setDevId(devId);
        dialog.setTips(tips);
        dialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                mIsDialogShowing = false;
                // false marks the close as non-positive for the dismiss listener, which in this
                // method only clears the flag.
                dialog.dismiss(false);
            }
        });

        dialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is cleared and the dialog dismissed before the callback, so
                // resultListener finds no pending prompt and may open another.
                mIsDialogShowing = false;
                dialog.dismiss(true);
                
                String psw = dialog.getInputText();
                if(resultListener!=null){
                	resultListener.onPwdResult(psw);
                }
            }
        });

        dialog.setOnDismissListener(new PasswordErrorDlg.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog, boolean isPositive) {
                mIsDialogShowing = false;
            }
        });

        dialog.setCancelable(true);
        dialog.show();
        
        mIsDialogShowing = true;
	}
	
	/**
	 * One-button notice: the positive button is hidden, and the negative button, labelled str, is
	 * the only action. color is a resource id, resolved with getColor and applied to both button
	 * text colors. notAgainVisibility and loadingText are passed to the dialog's not-again option.
	 */
	public static final void onShow(
            Context ctx,
            String title,
            String str,
            int color,
            int notAgainVisibility,
            String loadingText,
            final View.OnClickListener cancel){
		if(mIsDialogShowing)return;

		if(!XUtils.isTopActivity(ctx)) return;
		
		final MyAlertDialog dialog = new MyAlertDialog(ctx);

		dialog.setTitle(title);
		dialog.setButtonTextColor(
                ctx.getResources().getColor(color),
                ctx.getResources().getColor(color));
		dialog.HidePositiveButton();
		dialog.setNotAgainVisibility(notAgainVisibility, loadingText);
		dialog.setNegativeButton(str, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mIsDialogShowing = false;
				// The checkbox state is copied to the static field before cancel runs, so cancel
				// can read mNotAgainIsChecked for this click.
				mNotAgainIsChecked = dialog.isNotAgainChecked();
				if(cancel != null){
					cancel.onClick(view);
				}
				dialog.dismiss();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				mIsDialogShowing = false;
			}
		});
		
		dialog.setCancelable(true);
		mIsDialogShowing = true;
	}

	/**
	 * Ignores every SDK result and returns 0.
	 */
	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		return 0;
	}

	/**
	 * Handles no view clicks itself; each static helper attaches its own listeners.
	 */
	@Override
	public void onClick(View v) {

	}
}
