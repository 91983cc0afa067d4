/*
 * Lets the user browse folders from a start path and returns a chosen path to the caller. The
 * start path comes from the "cur_path" extra, or the external storage root when it is absent. With
 * a "file_suffix" extra, OK is enabled only for a file ending in that suffix, not a folder.
 * Without one, any selection is accepted.
 */
package com.sydevia.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.sdk.bean.StringUtils;
import com.xm.csee.R;
import com.sydevia.adapter.FileAdapter;

import java.io.File;

public class FileManagerActivity extends ListActivity {
	private String mCurPath = null;
	private FileAdapter mFileAdapter = null;
	private TextView mFilePath = null;
	private String mFileSuffix;
	private Button mBtnOk;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xm_ui_lib_filemanager);
		
		// 文件路径
		mFilePath = (TextView)findViewById(R.id.xm_ui_lib_path);
		mFilePath.setText("" + Environment.getExternalStorageDirectory());
		mBtnOk = (Button)findViewById(R.id.xm_ui_lib_ok);
		// Runs after mBtnOk is found, since initData sets its enabled state, and before
		// setListAdapter, since initData creates the adapter.
		initData();
		
		// 文件列表获取
		setListAdapter(mFileAdapter);
	}

	private void initData() {
		Intent intent = getIntent();
		
		// 要显示的路径和文件后缀
		mCurPath = intent.getStringExtra("cur_path");
		mFileSuffix = intent.getStringExtra("file_suffix");
		
		if (mCurPath == null) {
			mCurPath = "" + Environment.getExternalStorageDirectory();
		}
		
		// With no suffix any path is acceptable, so OK starts enabled; with a suffix it starts
		// disabled until a match is picked.
		mBtnOk.setEnabled(StringUtils.isStringNULL(mFileSuffix));
		mFilePath.setText(mCurPath);
		mFileAdapter = new FileAdapter(this, mCurPath);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		String path = mFileAdapter.onNext(position);
		if (StringUtils.isStringNULL(path)) {
			return ;
		}
		File f = new File(path);
		mFilePath.setText(path);

		// For example, with suffix ".mp4", picking "clip.mp4" enables OK, while a folder, even one
		// named "x.mp4", disables it.
		if (!StringUtils.isStringNULL(mFileSuffix)) {
			if (path.endsWith(mFileSuffix) && !f.isDirectory()) {
				mBtnOk.setEnabled(true);
			} else {
				mBtnOk.setEnabled(false);
			}
		} else {
			mBtnOk.setEnabled(true);
		}
	}
	
	/**
	 * Moves the adapter back a level and applies the same suffix rule to the path it returns. An
	 * empty result leaves everything as it was.
	 */
	public void onBack(View v) {
		String path = mFileAdapter.onPre();
		if (StringUtils.isStringNULL(path)) {
			return ;
		}
		File f = new File(path);
		mFilePath.setText(path);

		if (!StringUtils.isStringNULL(mFileSuffix)) {
			if (path.endsWith(mFileSuffix) && !f.isDirectory()) {
				mBtnOk.setEnabled(true);
			} else {
				mBtnOk.setEnabled(false);
			}
		} else {
			mBtnOk.setEnabled(true);
		}
	}

	public void onOk(View v) {
		Intent intent = new Intent();
		// Returns the path shown on screen, which is the last selection or the start path.
		intent.putExtra("save_path", mFilePath.getText());
		setResult(RESULT_OK, intent);
		finish();
	}
	
	public void onCancel(View v) {
		finish();
	}
}
