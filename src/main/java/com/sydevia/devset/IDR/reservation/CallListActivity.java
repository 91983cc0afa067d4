/*
 * Shows the current device's call reminder schedules as a list of at most CALL_TIME_LIST_MAX
 * entries. The list is loaded through CallRepository when the screen is created or restarted, and
 * again when PwdErrorManager asks for a resend. The title's right icon opens CallSetActivity in
 * mode 0 with index -1 to add an entry, and tapping a row opens it in mode 1 with that row's
 * index. Deleting wakes IDR devices first and then deletes, and isDeleting allows only one delete
 * at a time. datas and the adapter share one list object, so removing from datas and notifying the
 * adapter keeps them aligned.
 */
package com.sydevia.devset.IDR.reservation;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.ReserveWakeUp;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.devset.IDRBaseActivity;
import com.sydevia.manager.PwdErrorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 来电提醒列表
 */
public class CallListActivity extends IDRBaseActivity implements PwdErrorManager.OnRepeatSendMsgListener {
    /** 来电提醒定时最大个数 */
    private static final int CALL_TIME_LIST_MAX = 5;

    /** 设备ID */
    private String devId;

    /** 网络请求 */
    private CallRepository repository;

    /** 空页面 */
    private ImageView emptyView;

    /** 列表 */
    private RecyclerView list;

    /** 数据 */
    private List<ReserveWakeUp.Parameter> datas = new ArrayList<>();

    /** 适配器 */
    private CallListAdapter adapter;

    /** 是否正在删除 */
    private boolean isDeleting;

    /** 列表的操作 */
    private CallListAdapter.OnItemListener listener = new CallListAdapter.OnItemListener() {
        @Override
        public void onClick(View view, int position) {
            // The whole list is passed along with the index, so the edit screen also receives the
            // other entries.
            CallSetActivity.actionStart(CallListActivity.this, devId, 1, (ArrayList<ReserveWakeUp.Parameter>) datas, position);
        }

        @Override
        public void onDelete(View view, int position) {
            deleteCall(position);
        }
    };

    @Override
    protected void initActivity() {
        setContentView(R.layout.idr_call_list_act);

        devId = GetCurDevId();
        initView();
    }

    private void initView() {
        XTitleBar titleBar = findViewById(R.id.dev_set_title);
        titleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        titleBar.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // With five entries already present (size 5 >= 5), a toast is shown instead of
                // opening the add screen.
                if (null != datas && datas.size() >= CALL_TIME_LIST_MAX) {
                    Toast.makeText(CallListActivity.this, FunSDK.TS("Call_Time_List_Can_Not_Exceed_Five"), Toast.LENGTH_LONG).show();
                } else {
                    CallSetActivity.actionStart(CallListActivity.this, devId, 0, (ArrayList<ReserveWakeUp.Parameter>) datas, -1);
                }
            }
        });

        emptyView = findViewById(R.id.empty_iv);
        list = findViewById(R.id.call_list);

        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds the same list object as datas.
        adapter = new CallListAdapter(datas);
        list.setAdapter(adapter);

        adapter.setListener(listener);
    }

    private void initData() {
        // The repository is created on first load and reused for later loads; onDestroy releases
        // it only if it was created.
        if (null == repository) {
            repository = new CallRepository();
        }
        getLoadingDlg().show();
        repository.getCallList(devId, new IDRCallback<List<ReserveWakeUp.Parameter>>() {
            @Override
            public void onSuccess(@Nullable List<ReserveWakeUp.Parameter> wakeUp) {
                getLoadingDlg().dismiss();
                // datas and the adapter are both pointed at the returned list, which keeps the
                // shared-object rule that realDeleteCall depends on. A null result shows the empty
                // image and leaves the previous data in place.
                if (null != wakeUp) {
                    datas = wakeUp;
                    adapter.setDatas(wakeUp);
                    // An empty list shows the image and hides the list tip, and a non-empty list
                    // does the reverse.
                    emptyView.setVisibility(datas.size() == 0 ? View.VISIBLE : View.GONE);
                    SetViewVisibility(R.id.call_reservation_list_tip, datas.size() == 0 ? View.GONE : View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String err) {
                getLoadingDlg().dismiss();
                if (null != msg && null != ex) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true, CallListActivity.this);
                } else if (!TextUtils.isEmpty(err)) {
                    Toast.makeText(CallListActivity.this, err, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void createWeakResult(boolean isOuter) {
        initData();
    }

    @Override
    protected void restartWeakResult(boolean isOuter) {
        super.restartWeakResult(isOuter);

        // Hides the empty image left by the previous load while the new request runs.
        if (null != emptyView) {
            emptyView.setVisibility(View.GONE);
        }

        initData();
    }

    @Override
    public void onDestroy() {
        if (null != repository) {
            repository.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onSendMsg(int what) {
        // A resend request simply reloads the list.
        initData();
    }

    /**
     * 删除定时
     *
     * @param position  需要删除的
     */
    private void deleteCall(int position) {
        // isDeleting rejects a second delete while one is in flight. The bounds check drops stale
        // positions, such as the -1 RecyclerView reports for a row that is no longer bound.
        if (isDeleting || position < 0 || position >= datas.size()) {
            return;
        }
        isDeleting = true;
        getLoadingDlg().show();
        // The device type decides whether the wake-up step is needed.
        int deviceType = DataCenter.Instance().getDeviceType(devId);
        /** 门铃先唤醒 */
        if (Define.isIDR(deviceType)) {
            repository.idrWakeUp(devId, new SimpleCallback<Object>() {
                @Override
                public void onSuccess(@Nullable Object obj) {
                    // After a successful wake-up, the loading dialog stays up and isDeleting stays
                    // set until the delete reply arrives.
                    realDeleteCall(position);
                }

                @Override
                public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String err) {
                    // The flag is reset so the user can try again.
                    isDeleting = false;
                    getLoadingDlg().dismiss();
                    Toast.makeText(CallListActivity.this, FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            realDeleteCall(position);
        }
    }

    /**
     * The entry is taken at the position captured at tap time and is removed by identity after the
     * reply.
     */
    private void realDeleteCall(int position) {
        // The item is read before the request, so the reply handler does not rely on position
        // still pointing at the same entry.
        final ReserveWakeUp.Parameter item = datas.get(position);
        // Only onSuccess is added here. Failures clear the flag and then reuse the shared error
        // display.
        repository.deleteCall(devId, item, new SimpleCallback() {
            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String err) {
                isDeleting = false;
                super.onFailed(msg, ex, err);
            }

            @Override
            public void onSuccess(@Nullable Object obj) {
                // SimpleCallback handles only failures, so the dialog is dismissed here.
                isDeleting = false;
                getLoadingDlg().dismiss();
                int index = datas.indexOf(item);
                // If the entry is no longer found, for example after a reload has replaced datas,
                // nothing is removed, but the empty state is still refreshed.
                if (index >= 0) {
                    datas.remove(index);
                    adapter.notifyItemRemoved(index);
                }
                emptyView.setVisibility(datas.size() == 0 ? View.VISIBLE : View.GONE);
                SetViewVisibility(R.id.call_reservation_list_tip, datas.size() == 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Holds the shared failure handling: it dismisses the loading dialog, then shows the SDK error
     * when msg and ex are both present, or a toast with err when err is non-empty, or nothing at
     * all. Subclasses supply onSuccess.
     */
    private abstract class SimpleCallback<T> implements IDRCallback<T> {
        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String err) {
            getLoadingDlg().dismiss();
            if (null != msg && null != ex) {
                ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true, CallListActivity.this);
            } else if (!TextUtils.isEmpty(err)) {
                Toast.makeText(CallListActivity.this, err, Toast.LENGTH_LONG).show();
            }
        }
    }
}
