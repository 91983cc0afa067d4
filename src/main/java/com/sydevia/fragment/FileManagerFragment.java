/*
 * File picker built on a list fragment. It starts at the cur_path argument or at the external
 * storage root, shows the current path, and lets the user step into entries and back up through
 * FileAdapter. When a suffix argument is given, OK is enabled only while the current path ends
 * with it and is not a directory; with no suffix OK stays enabled. OK reports the text of the path
 * view to the attached context if it implements ChoiceFileCallBack, then leaves through the
 * activity's back press, just as Cancel does.
 */
package com.sydevia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.lib.sdk.bean.StringUtils;
import com.xm.csee.R;
import com.sydevia.adapter.FileAdapter;

import java.io.File;

public class FileManagerFragment extends ListFragment implements View.OnClickListener {
    private ChoiceFileCallBack mChoiceFileCallBack;
    
    private String mCurPath = null;// 当前路径
    private FileAdapter mFileAdapter = null;// 文件选择适配器
    private TextView mFilePath = null;// 文件路径框
    private Button mBtnOk;// 确定按钮
    private String mFileSuffix;// 选择的文件后缀

    public interface ChoiceFileCallBack {
        /**
         * 
         * @param filePath 选择的文件路径
         */
        public void result(String filePath);
    }
    
    /**
     * Packs the start path and suffix into arguments that initData reads back; either may be null.
     */
    public static FileManagerFragment newInstance(String curPath, String fileSuffix) {
        Bundle bundle = new Bundle();
        bundle.putString("cur_path", curPath);
        bundle.putString("file_suffix", fileSuffix);

        FileManagerFragment f = new FileManagerFragment();
        f.setArguments(bundle);
        return f;
    }
    
    @Override
    public void onAttach(Context context) {
        // The host context is the only source of the callback; if it does not implement the
        // interface, OK closes the picker without reporting anything.
        if (context instanceof ChoiceFileCallBack) {
            mChoiceFileCallBack = (ChoiceFileCallBack) context;
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.xm_ui_lib_filemanager, null);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Consuming every touch on the root keeps taps from reaching views underneath the
        // fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        mFilePath = (TextView) view.findViewById(R.id.xm_ui_lib_path);
        // Temporary text until initData replaces it with the resolved start path.
        mFilePath.setText("" + Environment.getExternalStorageDirectory());
        mBtnOk = (Button) view.findViewById(R.id.xm_ui_lib_ok);
        mBtnOk.setOnClickListener(this);
        view.findViewById(R.id.xm_ui_lib_back).setOnClickListener(this);
        view.findViewById(R.id.xm_ui_lib_cancel).setOnClickListener(this);
        // initData must run before setListAdapter because it creates the adapter, and after the
        // view lookups because it sets the OK button and path view.
        initData();
        setListAdapter(mFileAdapter);
    }
    
    /**
     * 初始化
     */
    private void initData() {
        Bundle bundle = getArguments();
        mCurPath = bundle.getString("cur_path");
        mFileSuffix = bundle.getString("file_suffix");// 需要选择的文件格式
        if (mCurPath == null) {
            mCurPath = "" + Environment.getExternalStorageDirectory();
        }
        // OK starts enabled only when no suffix is required; otherwise a matching file must be
        // reached first.
        mBtnOk.setEnabled(StringUtils.isStringNULL(mFileSuffix));
        mFilePath.setText(mCurPath);
        mFileAdapter = new FileAdapter(getActivity(), mCurPath);
    }
    
    // 文件路径点击
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        String curPath = mFileAdapter.onNext(position);
        // When onNext gives no path, the path view and OK state are left as they were.
        if (!StringUtils.isStringNULL(curPath)) {
            File file = new File(curPath);
            mFilePath.setText(curPath);
            // With suffix ".bin", "/sdcard/fw.bin" enables OK, but a folder named "x.bin" does not
            // because directories are excluded.
            if (StringUtils.isStringNULL(mFileSuffix) || (curPath.endsWith(mFileSuffix) && !file.isDirectory())) {
                mBtnOk.setEnabled(true);
            } else {
                mBtnOk.setEnabled(false);
            }
        }
    }

    public void onBack(View view) {
        // Same enable rule as a tap, applied to the path onPre moves back to.
        String curPath = mFileAdapter.onPre();
        if (!StringUtils.isStringNULL(curPath)) {
            File file = new File(curPath);
            mFilePath.setText(curPath);
            if (StringUtils.isStringNULL(mFileSuffix)
                    || (curPath.endsWith(mFileSuffix) && !file.isDirectory())) {
                mBtnOk.setEnabled(true);
            } else {
                mBtnOk.setEnabled(false);
            }
        }

    }
    
    public void onOk(View view) {
        if (mChoiceFileCallBack != null) {
            // Reports the displayed path, so the result is whatever a tap or back step last wrote
            // to mFilePath.
            mChoiceFileCallBack.result(mFilePath.getText().toString());
        }
        onCancel(view);
    }
    
    public void onCancel(View view) {
        // Closes through the activity's back handling rather than removing the fragment itself.
        getActivity().onBackPressed();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.xm_ui_lib_back:
            onBack(v);
            break;
        case R.id.xm_ui_lib_ok:
            onOk(v);
            break;
        case R.id.xm_ui_lib_cancel:
            onCancel(v);
            break;
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the host reference taken in onAttach so it is not held after destruction.
        mChoiceFileCallBack = null;
    }
}
