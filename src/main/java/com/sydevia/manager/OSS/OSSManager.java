package com.sydevia.manager.OSS;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads files (the face picture FaceDetectView saves) to the object storage of the account
 * logged in. An upload needs a token from the cloud (SysGetOSSToken: str {"Token", "Expiration"
 * in seconds}); the token held serves until it runs out or is refused, then a new one is asked
 * for first, and the files handed in meanwhile wait for it. Objects are named "face/<file name>".
 */
public class OSSManager implements IFunSDKResult {
    private static OSSManager sInstance;
    private int mUserId;
    private String mToken;
    private long mTokenEnd;
    private final List<String> mWaiting = new ArrayList<>();

    private OSSManager() {
    }

    public static synchronized OSSManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OSSManager();
        }
        return sInstance;
    }

    public void refreshTokenAndUpload(String path) {
        mUserId = FunSDK.GetId(mUserId, this);
        if (mToken != null && System.currentTimeMillis() < mTokenEnd) {
            upload(path);
            return;
        }
        mWaiting.add(path);
        if (mWaiting.size() == 1) {
            FunSDK.SysGetOSSToken(mUserId, 0);
        }
    }

    private void upload(String path) {
        FunSDK.SysOSSUpload(mUserId, mToken, path, "face/" + new File(path).getName(), 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            case 6210: // SysGetOSSToken
                if (msg.arg1 >= 0) {
                    JSONObject token = JSON.parseObject(ex.str);
                    mToken = token.getString("Token");
                    mTokenEnd = System.currentTimeMillis() + token.getLongValue("Expiration") * 1000;
                    for (String path : mWaiting) {
                        upload(path);
                    }
                } else {
                    Log.e("OSSManager", "no upload token: " + msg.arg1 + ", dropped " + mWaiting);
                }
                mWaiting.clear();
                break;
            case 6211: // SysOSSUpload
                if (msg.arg1 < 0) {
                    mToken = null;
                }
                Log.e("OSSManager", "upload " + ex.str + " result " + msg.arg1);
                break;
        }
        return 0;
    }
}
