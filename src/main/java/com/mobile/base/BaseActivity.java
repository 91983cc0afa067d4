/*
 * Abstract base activity for the app's screens: it runs shared lifecycle bookkeeping, provides
 * id-based helpers to read and write widget values, and wraps dialogs, sound, sharing and device
 * time sync. onCreate registers the activity with MyApplication, measures the screen, calls the
 * subclass's MyOnCreate to build the layout, and then passes the text and hint of each TextView
 * under the root layout through FunSDK.TS. Each lifecycle callback also records mActivityState.
 * Widget helpers share state through view tags: an ImageCheckObject on an ImageView holds its
 * off/on images and values, and an int[] on a Spinner maps list positions to values, so SetValue
 * and GetIntValue depend on InitImageCheck or InitSpinnerText having run first. Dialogs, the
 * TextToSpeech engine, the ringtone and the running AsyncTask are kept in fields so that onPause
 * and onDestroy can stop or release them.
 */
package com.mobile.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lib.ClientMessage;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.SClientMessageInfo;
import com.lib.sdk.bean.DSTimeBean;
import com.lib.sdk.bean.DayLightTimeBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.LocationBean;
import com.lib.sdk.bean.TimeZoneBean;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.sydevia.utils.Debug;
import com.sydevia.widget.SpinnerSelectItem;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Concrete screens extend this class and receive one shared implementation of click, touch,
 * seek-bar and SDK-result handling. View clicks end up in OnClicked(id) after any image toggle,
 * and seek bars found by MyListenAllBtns report to the empty SeekBar callbacks below, which
 * subclasses can override.
 */
public abstract class BaseActivity extends BaseNetWorkModeActivity
        implements View.OnClickListener, IBaseActivity, IFunSDKResult,
        SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
    /**
     * This resolves to BaseActivity's own name, not the subclass's, so the lifecycle logs add
     * getClass().getSimpleName() to show which screen is running.
     */
    protected static final String TAG = BaseActivity.class.getName();
    /**
     * Passed to FunSDK.GetId on every GetId call and replaced by its result; the value held at
     * destruction is the one passed to FunSDK.UnRegUser in onDestroy.
     */
    private int _msgId = 0x00FF00FF;
    /**
     * Subclasses store their background task here so that onDestroy can cancel it with
     * cancel(false), which does not interrupt a task that is already running.
     */
    protected AsyncTask mRunningTask;
    /**
     * Both screen dimensions are measured in onCreate before MyOnCreate runs, so subclasses can
     * already use them while building their layout; getAdvertise also reads them.
     */
    public int mScreenWidth;
    public int mScreenHeight;

    /**
     * Walks the tree depth-first and replaces the text and hint of each leaf TextView (including
     * Buttons and EditTexts) with the FunSDK.TS lookup of the current string. Container views are
     * only recursed into. A null group returns immediately, which covers a screen where
     * GetRootLayout found nothing.
     */
    static public void InitItemLaguage(ViewGroup viewGroup) {
        if (null == viewGroup)
            return;
        int childcount = viewGroup.getChildCount();
        for (int i = 0; i < childcount; ++i) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                InitItemLaguage((ViewGroup) view);
            } else if (view instanceof TextView) {
                TextView tv = (TextView) view;
                String s = tv.getText().toString();
                tv.setText(FunSDK.TS(s));

                // A TextView without a hint returns null here, so the hint is only translated when
                // one was set.
                if (tv.getHint() != null) {
                    String hint = tv.getHint().toString();
                    tv.setHint(FunSDK.TS(hint));
                }
            }
        }
    }

    /**
     * Encodes str with ZXing into a QR_WIDTH-square matrix and pastes an 80x80 scaled copy of
     * bitmap into its centre. Pixels set in the matrix become opaque black. Unset pixels stay 0,
     * which in ARGB_8888 is fully transparent, so the code shows only as black on a transparent
     * background.
     */
    public static Bitmap createCode(String str, Bitmap bitmap,
                                    BarcodeFormat qrcode, int QR_WIDTH) throws WriterException {
        // 缩放图片
        Matrix m = new Matrix();
        // The logo is scaled to 80x80 regardless of its aspect ratio; for example a 160x120 image
        // gets sx 0.5 and sy about 0.667.
        float sx = (float) 80 / bitmap.getWidth();
        float sy = (float) 80 / bitmap.getHeight();
        m.setScale(sx, sy);// 设置缩放比例
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), m, false);
        MultiFormatWriter writer = new MultiFormatWriter();
        Hashtable hst = new Hashtable();
        // UTF-8 is set as the character set so that non-ASCII content in str is encoded correctly.
        hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");

        BitMatrix matrix = writer.encode(str, qrcode, QR_WIDTH, QR_WIDTH, hst);
        int width = matrix.getWidth();
        int height = matrix.getHeight();

        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int halfW = width / 2;
        int halfH = height / 2;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The strict comparisons make the overlay window 79 pixels wide. With QR_WIDTH
                // 400, halfW is 200, so x runs from 161 to 239 and the logo column x - 200 + 40
                // runs from 1 to 79, which always stays inside the 80-pixel scaled logo.
                if (x > halfW - 40 && x < halfW + 40 && y > halfH - 40
                        && y < halfH + 40) {
                    pixels[y * width + x] = bitmap.getPixel(x - halfW + 40, y
                            - halfH + 40);
                } else {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    }
                }

            }
        }

        Bitmap bitmap2 = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap2.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap2;
    }

    /**
     * Appends the currently selected channel from DataCenter in the form ".[n]", for example
     * "Camera" with channel 2 gives "Camera.[2]". A negative channel leaves the name unchanged.
     */
    public static String getFullName(String name) {
        if (DataCenter.Instance().nOptChannel >= 0) {
            name = name + ".[" + DataCenter.Instance().nOptChannel + "]";
        }
        return name;
    }

    /**
     * Same suffix as above, but for an explicit channel. Only -1 is treated as no channel; other
     * negative numbers are still appended, for example ch -2 gives "name.[-2]".
     */
    public static String getFullName(String name, int ch) {
        if (ch == -1)
            return name;
        name = name + ".[" + ch + "]";
        return name;
    }

    // Clears all cookies.
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static void clearAllCookie(){
        CookieManager cm = CookieManager.getInstance();
        // Below API 21, the deprecated removeAllCookie is paired with CookieSyncManager.sync to
        // write the change to storage. From API 21, removeAllCookies plus flush does the same job.
        if(Build.VERSION.SDK_INT < 21){
            cm.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }else{
            cm.removeAllCookies(null);
            CookieManager.getInstance().flush();
        }
    }
    /**
     * Returns the cookie header string that the shared WebView CookieManager holds for url.
     */
    public static  String getCookie(String url){
        return CookieManager.getInstance().getCookie(url);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in a fixed order: register with the app list, measure the screen, mark
        // this as the current activity, let the subclass build its views, then translate them. The
        // translation must come after MyOnCreate because the views do not exist before it.
        super.onCreate(savedInstanceState);
        Debug.D(TAG, getClass().getSimpleName() + " onCreate() invoked!!");
        // Add to managed activity list.
        MyApplication.getInstance().addActivity(this);

        mScreenWidth = XUtils.getScreenWidth(this);
        mScreenHeight = XUtils.getScreenHeight(this);
        APP.SetCurActive(this);
        MyOnCreate(savedInstanceState);
        // 语言导入
        InitItemLaguage(GetRootLayout());
        // The state is recorded last, so getActivityState stays null until onCreate has fully
        // finished.
        mActivityState = ACTIVITY_STATE.ON_CREATE;
    }

    /**
     * Returning false means this base class never takes the login-mode path of
     * BaseNetWorkModeActivity; subclasses can override it.
     */
    @Override
    protected boolean initLoginMode(boolean removeLogoImg) {
        return false;
    }

    /**
     * Toggles masking: a plain field becomes masked and a masked field becomes plain. The caret is
     * then moved to the end of the text so that it stays after the last character. A missing id
     * causes a NullPointerException, because the lookup is not checked.
     */
    public void SetShowPsd(int resid) {
        EditText et = (EditText) findViewById(resid);
        if (et.getTransformationMethod() == null)
            et.setTransformationMethod(new PasswordTransformationMethod());
        else
            et.setTransformationMethod(null);
        Editable text = et.getText();
        et.setSelection(text.toString().length());
    }

    /**
     * Sets the state explicitly instead of toggling: bShow true removes any masking, and false
     * adds masking only if none is present, so calling it twice with the same value changes
     * nothing.
     */
    public void SetShowPsd(int resid, boolean bShow) {
        EditText et = (EditText) findViewById(resid);
        if (!bShow) {
            if (et.getTransformationMethod() == null)
                et.setTransformationMethod(new PasswordTransformationMethod());
        } else {
            if (et.getTransformationMethod() != null)
                et.setTransformationMethod(null);
        }
        Editable text = et.getText();
        et.setSelection(text.toString().length());
    }

    public void SetViewVisibility(int resid, int visibility) {
        View view = findViewById(resid);
        if (view != null)
            view.setVisibility(visibility);
    }

    /**
     * A missing view is reported as GONE, so callers cannot tell an absent view from a hidden one.
     */
    public int GetViewVisibility(int resid) {
        View view = findViewById(resid);
        if (view == null)
            return View.GONE;
        return view.getVisibility();
    }

    /**
     * Returns false when no view has this id, so callers can tell that the text was not set.
     */
    public boolean SetTextView(int resid, String msgString) {
        TextView tv = (TextView) findViewById(resid);
        if (tv == null)
            return false;
        tv.setText(msgString);
        return true;
    }

    public void SetEnable(int resid, boolean enable) {
        View view = findViewById(resid);
        if (view == null)
            return;
        view.setEnabled(enable);
    }

    /**
     * Synchronized so that concurrent callers do not interleave the read and write of _msgId. The
     * activity itself is passed as the result receiver, and the returned id is what later SDK
     * calls use to route results back.
     */
    public synchronized int GetId() {
        _msgId = FunSDK.GetId(_msgId, this);
        return _msgId;
    }

    public synchronized String GetCurDevId() {
        return DataCenter.Instance().strOptDevID;
    }

    /**
     * Prefers the view with id layoutRoot. Without one, it climbs from the focused view's parent
     * to the top-most ancestor, or uses the focused view itself when it has no parent. It returns
     * null when nothing has focus, which InitItemLaguage treats as nothing to translate.
     */
    protected ViewGroup GetRootLayout() {
        ViewGroup rootLayout = (ViewGroup) findViewById(R.id.layoutRoot);
        if (rootLayout == null) {
            View currentFoucsView = this.getCurrentFocus();
            if (currentFoucsView != null) {
                rootLayout = (ViewGroup) currentFoucsView.getParent();
                if (rootLayout != null) {
                    while (rootLayout != null
                            && rootLayout.getParent() != null) {
                        rootLayout = (ViewGroup) rootLayout.getParent();
                    }
                } else {
                    rootLayout = (ViewGroup) currentFoucsView;
                }
            }
        }
        return rootLayout;
    }

    /**
     * Same search as GetRootLayout(), but the layoutRoot lookup is limited to the given view's
     * subtree, such as an inflated dialog layout. The fallback still uses this activity's focused
     * view.
     */
    protected ViewGroup GetRootLayout(View view) {
        ViewGroup rootLayout = (ViewGroup) view.findViewById(R.id.layoutRoot);
        if (rootLayout == null) {
            View currentFoucsView = this.getCurrentFocus();
            if (currentFoucsView != null) {
                rootLayout = (ViewGroup) currentFoucsView.getParent();
                if (rootLayout != null) {
                    while (rootLayout != null
                            && rootLayout.getParent() != null) {
                        rootLayout = (ViewGroup) rootLayout.getParent();
                    }
                } else {
                    rootLayout = (ViewGroup) currentFoucsView;
                }
            }
        }
        return rootLayout;
    }

    /**
     * Only leaf views receive listener; ViewGroups are recursed into and get no click listener of
     * their own. SeekBars always get this activity as their change listener, not the listener
     * argument.
     */
    public void MyListenAllBtns(ViewGroup viewGroup,
                                   android.view.View.OnClickListener listener) {
        if (null == viewGroup)
            return;
        int childcount = viewGroup.getChildCount();
        for (int i = 0; i < childcount; ++i) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                MyListenAllBtns((ViewGroup) view, listener);
            } else if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setOnSeekBarChangeListener(this);
            } else {
                view.setOnClickListener(listener);
            }
        }
    }

    /**
     * Ids with no matching view are skipped silently, so one array can be shared by layouts that
     * lack some of the buttons.
     */
    public void ListenButtons(int[] resIDs) {
        for (int i = 0; i < resIDs.length; ++i) {
            View view = findViewById(resIDs[i]);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    // 设置显示和隐藏密码的文本框
    public boolean SetPassWordEditText(int reId) {
        EditText et = (EditText) findViewById(reId);
        if (et == null)
            return false;
        if (et.getTransformationMethod() == null) {
            et.setTransformationMethod(new PasswordTransformationMethod());
            Editable text = et.getText();
            et.setSelection(text.toString().length());
            return false;
        } else {
            et.setTransformationMethod(null);
            Editable text = et.getText();
            et.setSelection(text.toString().length());
        }
        return true;
    }

    @Override
    protected void onStart() {
        // Every visible-lifecycle callback marks this activity as current before calling super, so
        // code reached from super already sees it as active.
        Debug.D(TAG, getClass().getSimpleName() + " onStart() invoked!!");
        APP.SetCurActive(this);
        super.onStart();
        mActivityState = ACTIVITY_STATE.ON_START;

    }

    @Override
    protected void onRestart() {
        Debug.D(TAG, getClass().getSimpleName() + " onRestart() invoked!!");
        APP.SetCurActive(this);
        super.onRestart();
        mActivityState = ACTIVITY_STATE.ON_RESTART;
    }

    @Override
    protected void onResume() {
        Debug.D(TAG, getClass().getSimpleName() + " onResume() invoked!!");
        APP.SetCurActive(this);
        super.onResume();
        mActivityState = ACTIVITY_STATE.ON_RESUME;
    }

    @Override
    protected void onPause() {
        Debug.D(TAG, getClass().getSimpleName() + " onPause() invoked!!");
        // Speech and any playing ringtone are stopped here so that audio does not keep playing
        // after the screen leaves the foreground.
        super.onPause();
        if (null != mTts) {
            mTts.stop();
        }
        if (null != mRingtone && mRingtone.isPlaying()) {
            mRingtone.stop();
        }
        mActivityState = ACTIVITY_STATE.ON_PAUSE;
    }

    @Override
    protected void onStop() {
        Debug.D(TAG, getClass().getSimpleName() + " onStop() invoked!!");
        super.onStop();
        mActivityState = ACTIVITY_STATE.ON_STOP;
    }

    @Override
    public void onDestroy() {
        Debug.D(TAG, getClass().getSimpleName() + " onDestroy() invoked!!");
        // Releases this activity's resources before super.onDestroy: the task, the remembered
        // dialog, the speech engine and the SDK registration of _msgId.
        if (null != mRunningTask && !mRunningTask.isCancelled()) {
            mRunningTask.cancel(false);
            mRunningTask = null;
        }
        if (null != mAlertDialog) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        if (null != mTts) {
            mTts.shutdown();
        }
        mRingtone = null;
        // _msgId holds the last id returned by GetId, or the initial value if GetId was never
        // called.
        FunSDK.UnRegUser(_msgId);

        // Remove current activity from activity list.
        MyApplication.getInstance().removeActivity(getClass().getSimpleName());

        // The shared LoadingDialog is dismissed only when it was created for this activity, so a
        // dialog belonging to another screen is left alone.
        if(LoadingDialog.IsSameDialog(this)){
            LoadingDialog.getInstance(this).dismiss();
        }

        super.onDestroy();
        mActivityState = ACTIVITY_STATE.ON_DESTROY;
    }

    /**
     * Sends subject and info as one plain-text message, joined by three spaces, through the system
     * share chooser.
     */
    public void recommandToYourFriend(String info, String subject) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, subject + "   " + info);
        startActivity(Intent.createChooser(shareIntent, "\u9352\u55d5\u97e9"));
    }

    /**
     * Guards against a null intent, so a missing intent counts as the extra being absent.
     */
    protected boolean hasExtra(String name) {
        if (getIntent() != null) {
            return getIntent().hasExtra(name);
        }
        return false;
    }

    protected void openActivity(Class<?> openActivity) {
        openActivity(openActivity, null);
    }

    /**
     * Starts an explicit activity; a null bundle simply adds no extras.
     */
    protected void openActivity(Class<?> openActivity, Bundle bundle) {
        Intent iIntent = new Intent(BaseActivity.this, openActivity);
        if (null != bundle) {
            iIntent.putExtras(bundle);
        }
        startActivity(iIntent);
    }

    protected void openActivity(String action) {
        openActivity(action, null);
    }

    /**
     * Starts an implicit activity by action string; it throws ActivityNotFoundException if no app
     * handles the action.
     */
    protected void openActivity(String action, Bundle bundle) {
        Intent iIntent = new Intent(action);
        if (null != bundle) {
            iIntent.putExtras(bundle);
        }
        startActivity(iIntent);
    }

    /**
     * Attaches an ArrayAdapter of items only when the view exists and has no adapter yet.
     * Otherwise it returns a new detached AutoCompleteTextView, so the caller never gets null but
     * changes to that object do not reach the screen.
     */
    public AutoCompleteTextView InitAutoCompleteTextView(int resId,
                                                         int resLayoutId, String[] items) {
        // 设置AutoCompleteTextView
        AutoCompleteTextView auto = (AutoCompleteTextView) findViewById(resId);
        if (auto != null && auto.getAdapter() == null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    resLayoutId, items);
            // 设置适配器
            auto.setAdapter(adapter);
            return auto;
        }
        return new AutoCompleteTextView(this);
    }

    /**
     * Resolves the title string resource and delegates to the String overload.
     */
    protected ProgressDialog showProgressDialog(int title, String message,
                                                DialogInterface.OnCancelListener cancelListener) {

        return showProgressDialog(getResources().getString(title), message,
                cancelListener);
    }

    /**
     * Uses reflection to write flag into the private field mShowing declared on the dialog class's
     * direct superclass. If that field is not found, the exception is printed and nothing changes.
     */
    public void setAlertDialogIsClose(DialogInterface alertDialog, Boolean flag) {
        Field field = null;
        try {
            field = alertDialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(alertDialog, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every showAlertDialog and showProgressDialog variant stores its dialog in mAlertDialog,
     * replacing the earlier reference without dismissing it, so onDestroy only dismisses the most
     * recent one.
     */
    protected AlertDialog showAlertDialog(String title, String message) {
        return mAlertDialog = new AlertDialog.Builder(this).setTitle(title)
                .setMessage(message).show();
    }

    protected AlertDialog showAlertDialog(int title, String message,
                                          DialogInterface.OnClickListener listener) {

        return showAlertDialog(
                getResources().getString(title),
                message,
                listener,
                null,
                null);

    }

    /**
     * The system OK and Cancel labels are used; either listener may be null, and the dismiss
     * listener is attached only when it is given.
     */
    protected AlertDialog showAlertDialog(String title, String message,
                                          DialogInterface.OnClickListener positiveListener,
                                          DialogInterface.OnClickListener negativeListener,
                                          DialogInterface.OnDismissListener onDismisListener) {

        mAlertDialog = new AlertDialog.Builder(this)

                .setTitle(title)
                .setMessage(message)

                .setPositiveButton(android.R.string.ok, positiveListener)
                .setNegativeButton(android.R.string.cancel, negativeListener)
                .show();
        if (onDismisListener != null) {
            mAlertDialog.setOnDismissListener(onDismisListener);
        }
        return mAlertDialog;
    }

    /**
     * Same as above, but the caller supplies the button labels.
     */
    protected AlertDialog showAlertDialog(String title, String message,
                                          String mustBtn, String cancelBtn,
                                          DialogInterface.OnClickListener listenListener1,
                                          DialogInterface.OnClickListener listenListener2,
                                          DialogInterface.OnDismissListener onDismisListener) {

        mAlertDialog = new AlertDialog.Builder(this)

                .setTitle(title)
                .setMessage(message)

                .setPositiveButton(mustBtn, listenListener1)
                .setNegativeButton(cancelBtn, listenListener2).show();
        if (onDismisListener != null) {
            mAlertDialog.setOnDismissListener(onDismisListener);
        }
        return mAlertDialog;
    }

    protected ProgressDialog showProgressDialog(String title, String message,
                                                DialogInterface.OnCancelListener cancelListener) {

        // The progress dialog is indeterminate and cancelable. The cancel listener is set after
        // show, so a null listener just leaves cancelling without a callback.
        mAlertDialog = ProgressDialog.show(this, title, message, true, true);

        mAlertDialog.setOnCancelListener(cancelListener);
        return (ProgressDialog) mAlertDialog;
    }

    /**
     * Holds the most recent dialog shown by the helpers above; onDestroy dismisses it and clears
     * it.
     */
    protected AlertDialog mAlertDialog;

    protected void hideKeyboard(View view) {
        // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly. The view is
        // only used for its window token.
        final InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); // 隐藏软件盘
        inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void finish() {
        // Every finish through this class slides the screen out to the right.
        super.finish();
        overridePendingTransition(com.ui.libs.R.anim.push_right_in, com.ui.libs.R.anim.push_right_out);
    }

    /**
     * Calls Activity.finish without this class's slide animation, so the system default transition
     * is used.
     */
    public void defaultFinish() {
        super.finish();
    }

    /**
     * Unlike GetEditText, this returns null for a missing view and trims surrounding whitespace.
     */
    public String GetTextView(int res) {
        TextView tv = (TextView) findViewById(res);
        if (tv == null)
            return null;
        return tv.getText().toString().trim();
    }

    @Override
    public void onClick(View view) {
        // An ImageView that InitImageCheck has tagged flips its state before OnClicked runs, so
        // the handler already sees the new value from GetIntValue.
        if (view instanceof ImageView) {
            Object val = view.getTag();
            if (val != null && val instanceof ImageCheckObject) {
                ((ImageCheckObject) val).SetValue2((ImageView) view);
            }
        }

        OnClicked(view.getId());
    }

    /**
     * Returns an empty string, not null, for a missing view, and does not trim the text.
     */
    public String GetEditText(int res) {
        EditText tv = (EditText) findViewById(res);
        if (tv == null)
            return "";
        return tv.getText().toString();
    }

    public boolean SetEditText(int res, String s) {
        EditText tv = (EditText) findViewById(res);
        if (tv == null)
            return false;
        tv.setText(s);
        return true;
    }

    public void SetImageButtonSrc(int res, int picRes) {
        ImageButton iBtn = (ImageButton) findViewById(res);
        if (iBtn != null)
            iBtn.setImageResource(picRes);
    }

    public void SetImageViewSrc(int res, int picRes) {
        ImageView iView = (ImageView) findViewById(res);
        if (iView != null)
            iView.setImageResource(picRes);
    }

    /**
     * A two-state image switch kept in an ImageView's tag. Index 0 is the off state and 1 is the
     * on state; each state pairs an image resource with the value that GetIntValue reports.
     */
    class ImageCheckObject {
        int src[] = new int[2]; // 0->off 1->on
        int value[] = new int[2]; // 0->off 1->on
        int index;

        public ImageCheckObject(int srcOff, int valueOff, int srcOn, int valueOn) {
            index = 0;
            src[0] = srcOff;
            src[1] = srcOn;
            value[0] = valueOff;
            value[1] = valueOn;
        }

        public int GetValue() {
            return value[index];
        }

        /**
         * Only a value equal to the on value selects on; any other number, including ones equal to
         * neither value, selects off.
         */
        public int SetValue(ImageView view, int nValue) {
            if (nValue == value[1])
                index = 1;
            else
                index = 0;
            view.setImageResource(src[index]);
            return value[index];
        }

        /**
         * Flips between the two states and returns the new state's value. onClick calls it on each
         * tap.
         */
        public int SetValue2(ImageView view) {
            if (index == 0)
                index = 1;
            else
                index = 0;
            view.setImageResource(src[index]);
            return value[index];
        }
    }

    /**
     * Returns -1 when the id has no view and 0 after tagging. The switch starts at index 0 (off),
     * but the view's image is left as it is until the first SetValue or click.
     */
    public int InitImageCheck(int resId, int srcOff, int valueOff, int srcOn,
                              int valueOn) {
        ImageView view = (ImageView) findViewById(resId);
        if (view == null)
            return -1;
        Object val = new ImageCheckObject(srcOff, valueOff, srcOn, valueOn);
        view.setTag(val);
        return 0;
    }

    /**
     * Uses the values 0 for off and 1 for on, which match SetValue(int, boolean).
     */
    public int InitImageCheck(int resId, int srcOff, int srcOn) {
        return InitImageCheck(resId, srcOff, 0, srcOn, 1);
    }

    public int InitImageCheck(int resId) {
        return InitImageCheck(resId, R.drawable.icon_off, 0,
                R.drawable.icon_open, 1);
    }

    /**
     * Only the maximum is applied, and 0 is returned whether or not the bar exists.
     */
    public int SetSeekBar(int resId, int min, int max) {
        SeekBar skBar = (SeekBar) findViewById(resId);
        if (skBar == null)
            return 0;
        skBar.setMax(max);
        return 0;
    }

    /**
     * A missing view counts as success (0); a view that is not a TextView is logged and returns
     * -1.
     */
    public int SetValue(int id, byte[] v) {
        View view = (View) findViewById(id);
        if (view == null)
            return 0;
        if (view instanceof TextView) {
            ((TextView) view).setText(G.ToString(v));
        } else if (view instanceof EditText) {
            ((TextView) view).setText(G.ToString(v));
        } else {
            System.err.println("SetIntValue:" + id);
            return -1;
        }
        return 0;
    }

    /**
     * Same return codes as the byte[] overload: 0 for a missing or updated view, -1 for an
     * unsupported type.
     */
    public int SetValue(int id, String value) {
        View view = (View) findViewById(id);
        if (view == null)
            return 0;// 数据异常的情况有可能
        if (view instanceof TextView) {
            ((TextView) view).setText(value);
        } else if (view instanceof EditText) {
            ((TextView) view).setText(value);
        } else {
            System.err.println("SetIntValue:" + id);
            return -1;
        }
        return 0;
    }

    /**
     * A boolean is stored as 1 for true and 0 for false, the same encoding that GetIntValue reads
     * back from CheckBoxes and default image switches.
     */
    public int SetValue(int id, boolean value) {
        return SetValue(id, value ? 1 : 0);
    }

    /**
     * How the value is applied depends on the view type. A CheckBox is checked only for exactly 1.
     * An ImageView is passed to its ImageCheckObject. A Spinner selects the first position whose
     * tag entry equals value: with tag {10, 20, 30}, value 20 selects position 1, and a value not
     * in the tag leaves the selection unchanged.
     */
    public int SetValue(int id, int value) {
        View view = (View) findViewById(id);
        if (view == null)
            return 0;// 数据异常的情况有可能

        if (view instanceof EditText) {
            ((TextView) view).setText(String.valueOf(value));
        } else if (view instanceof CheckBox) {
            ((CheckBox) view).setChecked(value == 1 ? true : false);
        } else if (view instanceof SeekBar) {
            ((SeekBar) view).setProgress(value);
        } else if (view instanceof ImageView) {
            Object val = view.getTag();
            if (val != null && val instanceof ImageCheckObject) {
                ((ImageCheckObject) val).SetValue((ImageView) view, value);
            }
        } else if (view instanceof Spinner) {
            Spinner s = (Spinner) view;
            Object val = view.getTag();
            // A Spinner not set up by InitSpinnerText has no int[] tag and is left untouched, but
            // 0 (success) is still returned.
            if (val == null || !(val instanceof int[]))
                return 0;
            int[] vs = (int[]) val;
            for (int i = 0; i < vs.length; ++i) {
                if (value == vs[i]) {
                    s.setSelection(i);
                    break;
                }
            }
        } else {
            System.err.println("SetIntValue:" + id);
            return -1;
        }
        return 0;
    }

    public int GetIntValue(int id) {
        return GetIntValue(findViewById(id));
    }

    /**
     * Reverses SetValue(int, int). Missing views, untagged image views and unsupported types all
     * read as 0. EditText contents are parsed with Integer.valueOf, which throws
     * NumberFormatException for empty or non-numeric text.
     */
    public int GetIntValue(View view) {
        if (view == null)
            return 0;
        if (view instanceof EditText) {
            return Integer.valueOf(((EditText) view).getText().toString());
        } else if (view instanceof CheckBox) {
            return ((CheckBox) view).isChecked() ? 1 : 0;
        } else if (view instanceof SeekBar) {
            return ((SeekBar) view).getProgress();
        } else if (view instanceof ImageView) {
            Object val = view.getTag();
            if (val != null && val instanceof ImageCheckObject) {
                return ((ImageCheckObject) val).GetValue();
            }
        } else if (view instanceof Spinner) {
            Spinner s = (Spinner) view;
            Object val = view.getTag();
            if (val == null || !(val instanceof int[]))
                return 0;
            int[] vs = (int[]) val;
            // With no selection, getSelectedItemPosition returns -1; this and any position beyond
            // the tag array read as 0. With tag {10, 20, 30} and position 2 selected, the result
            // is 30.
            int j = s.getSelectedItemPosition();
            if (j < 0 || j >= vs.length)
                return 0;
            return vs[j];
        }

        return 0;
    }

    /**
     * Only EditText, CheckBox ("1" or "0") and SeekBar (progress as text) are supported; anything
     * else is logged and returns an empty string.
     */
    public String GetStringValue(int id) {
        View view = (View) findViewById(id);
        if (view == null)
            return "";
        if (view instanceof EditText) {
            return (((EditText) view).getText().toString());
        } else if (view instanceof CheckBox) {
            return ((CheckBox) view).isChecked() ? "1" : "0";
        } else if (view instanceof SeekBar) {
            return ((SeekBar) view).getProgress() + "";
        } else {
            System.err.println("GetStringValue:" + id);
            return "";
        }
    }

    /**
     * The string from GetStringValue is turned into bytes with the platform default charset and
     * passed to G.SetValue together with v; its result is returned unchanged.
     */
    public int GetValue(int id, byte[] v) {
        return G.SetValue(v, GetStringValue(id).getBytes());
    }

    /**
     * Resolves each string resource in order, so resStrIds and vs must line up position by
     * position.
     */
    public int InitSpinnerText(int resId, int[] resStrIds, int[] vs) {
        String[] texts = new String[resStrIds.length];
        for (int i = 0; i < texts.length; ++i) {
            texts[i] = getString(resStrIds[i]);
        }
        return InitSpinnerText(resId, texts, vs);
    }

    /**
     * The id may point to a SpinnerSelectItem wrapper, whose inner Spinner is used, or to a plain
     * Spinner. Any other view, or a missing one, causes a ClassCastException or
     * NullPointerException.
     */
    public int InitSpinnerText(int resId, String[] strs, int[] vs) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, strs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        View oneView = findViewById(resId);
        Spinner spinner = null;
        if (oneView instanceof SpinnerSelectItem) {
            spinner = ((SpinnerSelectItem) oneView).getSpinner();
        } else {
            spinner = (Spinner) oneView;
        }
        spinner.setAdapter(adapter);
        // A null vs maps each position to itself, so three items give the tag {0, 1, 2} and
        // GetIntValue then returns the selected index.
        if (vs == null) {
            vs = new int[strs.length];
            for (int i = 0; i < strs.length; ++i) {
                vs[i] = i;
            }
        }
        spinner.setTag(vs);
        return 0;
    }

    /**
     * Same setup for a Spinner reference the caller already has, without an id lookup.
     */
    public int InitSpinnerText(Spinner spinner, String[] strs, int[] vs) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, strs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        if (vs == null) {
            vs = new int[strs.length];
            for (int i = 0; i < strs.length; ++i) {
                vs[i] = i;
            }
        }
        spinner.setTag(vs);
        return 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    // ==========================向右划退出activity==================
    private float xDown;
    /**
     * xDown is the raw screen X at ACTION_DOWN, and xMove is the latest X during the gesture.
     */
    private float xMove;
    private VelocityTracker mVelocityTracker;
    /**
     * The swipe thresholds are in pixels per second and pixels, without density scaling, so the
     * same physical swipe must be larger on denser screens.
     */
    private static final int XSPEED_MIN = 200;
    private static final int XDISTANCE_MIN = 150;

    /**
     * Each event is fed to the velocity tracker before the switch so that the speed includes the
     * current move. Returning true consumes every event, so the touched view's own click handling
     * does not run while this listener is attached.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        createVelocityTracker(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDown = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                xMove = event.getRawX();
                int distanceX = (int) (xMove - xDown);
                int xSpeed = getScrollVelocity();
                // 当滑动X轴的距离大于XDISTANCE_MIN，且速度大于XSPEED_MIN时退出当前Activity
                if (distanceX > XDISTANCE_MIN && xSpeed > XSPEED_MIN) {
                    finish();
                    // This runs after finish(), which already set the right-push animation, and it
                    // replaces that with the left-in/right-out pair.
                    overridePendingTransition(R.anim.in_from_left,
                            R.anim.out_to_right);

                }
                break;
            case MotionEvent.ACTION_UP:
                // The tracker is recycled at the end of each gesture; the next ACTION_DOWN obtains
                // a new one through createVelocityTracker.
                recycleVelocityTracker();
                break;

        }
        return true;
    }

    public void SetViewEnable(int id, boolean enable) {
        View view = (View) findViewById(id);
        if (view == null)
            return;
        view.setEnabled(enable);
    }

    /**
     * 创建VelocityTracker对象，并将触摸event传递给VelocityTracker.
     *
     * @param event
     */
    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * 回收VelocityTracker对象
     */
    private void recycleVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    /**
     * 获取手指在content界面滑动的速度。
     *
     * @return 滑动速度，以每秒钟移动了多少像素值为单位。
     */
    private int getScrollVelocity() {
        // A unit of 1000 makes the velocity pixels per second, which is the unit XSPEED_MIN is
        // compared against.
        mVelocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) mVelocityTracker.getXVelocity();
        return Math.abs(velocity);
    }

    // 获取LoadingDialog对象
    public LoadingDialog getLoadingDlg(){
        // Returns LoadingDialog's instance for this activity; onDestroy dismisses it only if it
        // still belongs to this activity.
        return LoadingDialog.getInstance(this);
    }
    public Drawable setTextDrawable(int id){
        Drawable img = getResources().getDrawable(id);
        // Bounds must be set before the drawable is passed to TextView.setCompoundDrawables, which
        // uses the existing bounds; here they are the drawable's minimum size.
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        return img;
    }

    @SuppressLint("NewApi")
    public void playSound(int modeSoundRe, String modeText, String modeSoundDefault){
        String language = Locale.getDefault().getLanguage();
        if (language.compareToIgnoreCase("zh") == 0) {
            String temp = Locale.getDefault().getCountry();
            if (temp.compareToIgnoreCase("CN") == 0) {
                // The android.resource URI addresses a raw resource of this app by numeric id. The
                // ringtone is kept in mRingtone so that onPause can stop it.
                mRingtone = RingtoneManager.getRingtone(this,
                        Uri.parse("android.resource://" + getPackageName() + "/"
                                + modeSoundRe));
                mRingtone.play();
            } else {
                TextToSpeech(modeText, Locale.TAIWAN, modeSoundDefault);
            }
        } else if (language.compareToIgnoreCase("ko") == 0) {
            TextToSpeech(modeText, Locale.KOREA, modeSoundDefault);
        } else if (language.compareToIgnoreCase("vi") == 0) {
            TextToSpeech(modeText, new Locale("vi"), modeSoundDefault);
        } else if (language.compareToIgnoreCase("ja") == 0) {
            TextToSpeech(modeText, Locale.JAPAN, modeSoundDefault);
        } else if (language.compareToIgnoreCase("de") == 0) {
            TextToSpeech(modeText, Locale.GERMAN, modeSoundDefault);
        } else if (language.compareToIgnoreCase("fr") == 0) {
            TextToSpeech(modeText, Locale.FRENCH, modeSoundDefault);
        } else if (language.compareToIgnoreCase("it") == 0) {
            TextToSpeech(modeText, Locale.ITALIAN, modeSoundDefault);
        } else if (language.compareToIgnoreCase("en") == 0) {
            TextToSpeech(modeText, Locale.US, modeSoundDefault);
        }
    }

    /**
     * Only one engine is kept at a time; TextToSpeech shuts down the previous one before creating
     * a new one, and onDestroy shuts down the last.
     */
    private TextToSpeech mTts;
    protected Ringtone mRingtone;
    private static final int REQ_TTS_STATUS_CHECK = 0;

    /**
     * The engine initializes asynchronously, so speaking happens in onInit. If the requested
     * locale is missing or unsupported, it switches to US English and speaks modeDefault instead
     * of text. If the engine fails to start, text is shown as a toast.
     */
    private void TextToSpeech(final String text, final Locale loc, final String modeDefault){
        if (null != mTts) {
            mTts.shutdown();
        }
        mTts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    //手机支持什么语言朗读
                    int result = mTts.setLanguage(loc);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED){
                        mTts.setLanguage(Locale.US);
                        mTts.setPitch(0.8f);
                        mTts.setSpeechRate(1.0f);
                        // The four-argument speak with an utterance id exists only from API 21, so
                        // older versions use the deprecated three-argument form.
                        if (Build.VERSION.SDK_INT < 21) {
                            mTts.speak(modeDefault, TextToSpeech.QUEUE_FLUSH, null);
                        }else {
                            mTts.speak(modeDefault, TextToSpeech.QUEUE_FLUSH, null,"");
                        }
                    } else{
                        mTts.setPitch(0.8f);
                        mTts.setSpeechRate(1.0f);
                        if (Build.VERSION.SDK_INT < 21) {
                            mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                        } else {
                            mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "");
                        }
                    }
                }else {
                    Toast.makeText(getApplicationContext(), text,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the phone's current local wall-clock time to the device as an "OPTimeSetting" config,
     * formatted as "yyyy-MM-dd HH:mm:ss" in the default locale.
     */
    protected void syncDevTime(int nSeq, String strDevID){
        //默认设置为本地时区的时间
        final Calendar cal = Calendar.getInstance(Locale.getDefault());
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        FunSDK.DevSetConfigByJson(nSeq , strDevID, "OPTimeSetting", HandleConfigData.getSendData("OPTimeSetting", "0x00000001", sdf.format(cal.getTime())), -1, 5000, 0);
    }

    /**
     * Sends the phone's standard UTC offset in minutes (see setTimeZone) as the device's
     * "System.TimeZone" config.
     */
    protected void syncDevTimeZone(int nSeq, String strDevID) {
        TimeZoneBean tZone = new TimeZoneBean();
        tZone.timeMin = setTimeZone();
        tZone.FirstUserTimeZone = 0;
        FunSDK.DevSetConfigByJson(nSeq, strDevID, "System.TimeZone", HandleConfigData.getSendData("System.TimeZone", "0x1", tZone), -1, 5000, 0);
    }

    /**
     * Sends the time zone as above, then, if a LocationBean is given, fills in its daylight-saving
     * rule from the phone's zone and sends it as "General.Location". If the zone has no daylight
     * saving, the rule is set to "Off" and start and end are left unchanged.
     */
    protected void syncDevTimeZone(int nSeq, String strDevID, LocationBean tempLocationBean) {
        TimeZoneBean tempBean = new TimeZoneBean();
        tempBean.timeMin = setTimeZone();
        tempBean.FirstUserTimeZone = 0;
        FunSDK.DevSetConfigByJson(nSeq, strDevID, "System.TimeZone", HandleConfigData.getSendData("System.TimeZone", "0x1", tempBean), -1, 5000, 0);

        if (tempLocationBean != null) {
            DayLightTimeBean dBean = getDayLightTimeInfo(TimeZone.getDefault());

            if (dBean != null) {
                if (dBean.useDLT) {
                    tempLocationBean.setdSTRule("On");
                    DSTimeBean dSTimeStart = new DSTimeBean();
                    dSTimeStart.setYear(dBean.year);
                    dSTimeStart.setMonth(dBean.beginMonth);
                    dSTimeStart.setDay(dBean.beginDay);
                    DSTimeBean dSTimeEnd = new DSTimeBean();
                    // When saving time begins later in the year than it ends, as in the southern
                    // hemisphere (for example begin month 10, end month 4), the end falls in the
                    // next year.
                    dSTimeEnd.setYear((dBean.beginMonth > dBean.endMonth) ? (dBean.year + 1) : dBean.year);
                    dSTimeEnd.setMonth(dBean.endMonth);
                    dSTimeEnd.setDay(dBean.endDay);
                    tempLocationBean.setdSTStart(dSTimeStart);
                    tempLocationBean.setdSTEnd(dSTimeEnd);
                } else
                    tempLocationBean.setdSTRule("Off");
            }
            FunSDK.DevSetConfigByJson(nSeq, strDevID, "General.Location", HandleConfigData.getSendData("General.Location", "0x02", tempLocationBean), -1, 5000, 0);
        }
    }

    /**
     * Converts the zone's standard offset from milliseconds to minutes and flips the sign, so
     * zones east of UTC come out negative. For UTC+8: 28800000 / 60 / 60 / 1000 = 8, times 60 =
     * 480, negated = -480. Daylight saving is not included, because only ZONE_OFFSET is read.
     */
    private int setTimeZone() {
        final Calendar cal = Calendar.getInstance(Locale.getDefault());
        return (int) (-((float) (cal.get(Calendar.ZONE_OFFSET)) / 60) / 60 / 1000 * 60);
    }

    /**
     * Reads the sign convention from setTimeZone: positive minutes are labelled West and others
     * East, followed by hours as a float. For example, -480 becomes the East label followed by
     * 8.0, and 330 becomes the West label followed by 5.5.
     */
    protected String getTimeZone(int timeZone) {
        if (timeZone > 0) {
            return FunSDK.TS("West") + Math.abs((float) timeZone / 60);
        } else {
            return FunSDK.TS("East") + Math.abs((float) timeZone / 60);
        }
    }

    /**
     * Finds this year's daylight-saving start and end by testing midnight in tZone. It first
     * checks the 1st of each month to find the months, then checks each day of the month before
     * each boundary to find the exact day. Any parse exception is swallowed, leaving whatever
     * fields were already set.
     */
    protected DayLightTimeBean getDayLightTimeInfo(TimeZone tZone) {
        DayLightTimeBean dltBean = new DayLightTimeBean();

        dltBean.useDLT = tZone.useDaylightTime();
        if (!dltBean.useDLT) {// 无令时
            return dltBean;
        }
        try {
            Date date = new Date();
            /** 设置时区 **/
            SimpleDateFormat bgFmt = new SimpleDateFormat("yyyy");
            bgFmt.setTimeZone(tZone);
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            fmt.setTimeZone(tZone);
            SimpleDateFormat tFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            tFmt.setTimeZone(tZone);

            /** 获取当前年份 **/
            dltBean.year = Integer.parseInt(bgFmt.format(date).toString());
            // beginMonth is the first month whose 1st is in saving time, and endMonth the first
            // later month whose 1st is not. If saving time resumes afterwards, beginMonth moves to
            // that later month. For example, a northern zone gives begin 4 and end 11, while a
            // southern zone gives begin 1 and end 4, then begin moves to 11 and the loop stops.
            for (int i = 1; i <= 12; i++) {

                String strDate = String.format("%04d-%02d-%02d", dltBean.year, i, 1);

                Date dDate = fmt.parse(strDate);
                if (dltBean.beginMonth == 0 && tZone.inDaylightTime(dDate)) {
                    dltBean.beginMonth = i;
                }

                if (dltBean.beginMonth > 0 && dltBean.endMonth == 0 && !tZone.inDaylightTime(dDate)) {
                    dltBean.endMonth = i;
                }

                if (dltBean.beginMonth > 0 && dltBean.endMonth > 0 && tZone.inDaylightTime(dDate)) {
                    dltBean.beginMonth = i;
                    break;
                }
            }

            // The switch actually happened during the month before beginMonth. The first day of
            // that month that is in saving time at midnight becomes beginDay, and beginMonth steps
            // back by one. A beginMonth of 1 is not refined and keeps beginDay 0.
            if (dltBean.beginMonth > 1) {
                dltBean.beginDay = 1;
                for (int i = 1; i <= 31; i++) {
                    String dStr = String.format("%04d-%02d-%02d", dltBean.year, dltBean.beginMonth - 1, i);
                    if (tZone.inDaylightTime(fmt.parse(dStr))) {
                        dltBean.beginDay = i;
                        dltBean.beginMonth--;
                        break;
                    }
                }
            }

            if (dltBean.endMonth > 1) {
                dltBean.endDay = 1;
                for (int i = 1; i <= 31; i++) {
                    // The end is searched in the month before endMonth, in the following year when
                    // begin comes after end. The first day not in saving time at midnight becomes
                    // endDay, so endDay is the day after the change when the change occurs after
                    // midnight.
                    String dStr = String.format("%04d-%02d-%02d", (dltBean.beginMonth > dltBean.endMonth) ? (dltBean.year + 1) : dltBean.year, dltBean.endMonth - 1, i);
                    if (!tZone.inDaylightTime(fmt.parse(dStr))) {
                        dltBean.endMonth--;
                        dltBean.endDay = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return dltBean;
    }

    /**
     * Fills an SClientMessageInfo request (server, default URL, temp folder under DEFAULT_PATH,
     * language, image ads on and video ads off, view size from the screen size measured in
     * onCreate), passes it to ClientMessage.Init as bytes, and only then calls UpdateMessage.
     */
    public void getAdvertise(String modeDefultUrl){
        SClientMessageInfo stInfo = new SClientMessageInfo();
        G.SetValue(stInfo.st_b_serverIP, "www.adserver.example");
        G.SetValue(stInfo.st_d_serverUrl, modeDefultUrl);
        G.SetValue(stInfo.st_g_tempFilePath, MyApplication.DEFAULT_PATH + "temp_ad/");
        G.SetValue(stInfo.st_j_language, getLanguage());
        stInfo.st_f_bDownloadImageAd = 1;
        stInfo.st_e_bDownloadVideoAd = 0;
        DisplayMetrics dm = new DisplayMetrics();
        //getWindowManager( )将得到当前的WindowManager，然后调用WindowManage选项过的getDefaultDisplay( )得到当前显示器的分辨率。
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        stInfo.st_h_nViewWidth = mScreenWidth;
        stInfo.st_i_nViewHeight = mScreenHeight;
        ClientMessage.Init(G.ObjToBytes(stInfo));

        ClientMessage.UpdateMessage();
    }

    /**
     * Maps the device locale to a language code: Chinese in TW or HK gives "zh_TW", other Chinese
     * gives "zh_CN", Korean in KR gives "ko_KR", and all other locales, including Korean outside
     * KR, give "en".
     */
    public String getLanguage(){
        String language = Locale.getDefault().getLanguage();
        String version = "";
        if(language.compareToIgnoreCase("zh") == 0){
            // 中文
            String temp = Locale.getDefault().getCountry();
            if(temp.compareToIgnoreCase("TW") == 0 || temp.compareToIgnoreCase("HK") == 0){
                // 台港
                version = "zh_TW";
            }else{
                // 大陆
                version = "zh_CN";
            }
        }else if (language.compareToIgnoreCase("ko") == 0) {
            // 韩国
            String temp = Locale.getDefault().getCountry();
            if (temp.compareToIgnoreCase("KR") == 0) {
                version = "ko_KR";
            } else {
                version = "en";
            }
        } else {
            // 其他，全部英文
            version = "en";
        }
        return version;
    }

    // 获得当前Activity的生命周期
    private ACTIVITY_STATE mActivityState;
    /**
     * Returns the last lifecycle callback that finished in this class, or null before onCreate
     * completes. Because each state is set after super, code run inside a super call still sees
     * the previous state.
     */
    public ACTIVITY_STATE getActivityState(){
        return mActivityState;
    }

    /**
     * Lifecycle stages recorded in mActivityState; ON_RESTART is set in onRestart, which then
     * moves on to ON_START.
     */
    public enum ACTIVITY_STATE{
        /**生命周期状态*/
        ON_CREATE,
        ON_START,
        ON_RESUME,
        ON_PAUSE,
        ON_STOP,
        ON_RESTART,
        ON_DESTROY
    }
}
