/*
 * Shows the device's call-reservation entries in a list and loads them through CallRepository when
 * the device connection is created or restarted, or when a repeat-send request arrives. The list
 * field is shared by reference with the adapter, so removing an item here and notifying the
 * adapter keeps both in step. Adding and editing open CallSetActivity with mode 0 or 1, the
 * current list and a position, which is -1 when adding. Deleting may first wake the device, then
 * sends the delete request and removes the row locally on success.
 */
package com.sydevia.devset.doorlock.notice.reservation;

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
 * 功能：智能锁-信息-来电预约 Activity
 */
public class CallListActivity extends IDRBaseActivity implements PwdErrorManager.OnRepeatSendMsgListener {
    private RecyclerView list;
    private CallListAdapter adapter;
    private ImageView emptyView;

    private String devId;
    private CallRepository repository;

    /**
     * The adapter holds this same list instance from construction, and initData reassigns it
     * together with adapter.setDatas so the two never diverge.
     */
    private List<ReserveWakeUp.Parameter> datas = new ArrayList<>();

    @Override
    protected void initActivity() {
        setContentView(R.layout.idr_call_list_act);

        devId = GetCurDevId();

        initView();
    }

    private void initView() {
        XTitleBar xTitleBar = findViewById(R.id.dev_set_title);
        // 返回
        xTitleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        // 添加
        xTitleBar.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                CallSetActivity.actionStart(CallListActivity.this, devId, 0, (ArrayList) datas, -1);
            }
        });

        emptyView = findViewById(R.id.empty_iv);

        list = findViewById(R.id.call_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CallListAdapter(datas);
        list.setAdapter(adapter);
        adapter.setListener(listener);
    }

    private void initData() {
        // Created lazily on the first load; deleteCall also uses it, so a delete assumes a load
        // has already run.
        if (null == repository) {
            repository = new CallRepository();
        }

        getLoadingDlg().show();

        repository.getCallList(devId, new IDRCallback<List<ReserveWakeUp.Parameter>>() {
            @Override
            public void onSuccess(@Nullable List<ReserveWakeUp.Parameter> data) {
                getLoadingDlg().dismiss();
                if (null != data) {
                    datas = data;
                    adapter.setDatas(datas);

                    // An empty list shows the empty image, and so does a null reply, which
                    // CallRepository gives when the payload could not be parsed.
                    emptyView.setVisibility(datas.size() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String info) {
                getLoadingDlg().dismiss();
                // Errors that carry an SDK message go to ErrorManager; otherwise a non-empty info
                // text is shown as a toast, and with neither, only the dialog is closed.
                if (null != msg && null != ex) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true, CallListActivity.this);
                } else if (!TextUtils.isEmpty(info)) {
                    Toast.makeText(CallListActivity.this, info, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void createWeakResult(boolean result) {
        initData();
    }

    @Override
    protected void restartWeakResult(boolean result) {
        super.restartWeakResult(result);

        // Hidden before reloading so the previous empty state does not show while the new list
        // loads.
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
    public void onSendMsg(int nMsgId) {
        initData();
    }

    private CallListAdapter.OnItemListener listener = new CallListAdapter.OnItemListener() {
        @Override
        public void onClick(View view, int position) {
            CallSetActivity.actionStart(CallListActivity.this, devId, 1, (ArrayList) datas, position);
        }

        @Override
        public void onDelete(View view, int position) {
            deleteCall(position);
        }
    };

    private void deleteCall(int position) {
        getLoadingDlg().show();
        // IDR-type devices are woken first, and the delete is sent only after the wake succeeds;
        // other devices are deleted directly.
        if (Define.isIDR(DataCenter.Instance().getDeviceType(devId))) {
            repository.idrWakeUp(devId, new SimpleCallback<Object>() {
                @Override
                public void onSuccess(@Nullable Object data) {
                    realDeleteCall(position);
                }

                @Override
                public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String info) {
                    getLoadingDlg().dismiss();
                    Toast.makeText(CallListActivity.this, FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            realDeleteCall(position);
        }
    }

    private void realDeleteCall(int position) {
        // getAdapterPosition gives NO_POSITION when the row is no longer bound, so the dialog is
        // closed and nothing is deleted.
        if (position == RecyclerView.NO_POSITION) {
            getLoadingDlg().dismiss();
            return;
        }
        // The entry is captured now so that the success handler can find it again with indexOf,
        // even if the list changed while the request was pending.
        final ReserveWakeUp.Parameter item = datas.get(position);
        repository.deleteCall(devId, item, new SimpleCallback() {
            @Override
            public void onSuccess(@Nullable Object data) {
                getLoadingDlg().dismiss();
                // The same entry is removed locally and the list is not fetched again.
                int index = datas.indexOf(item);
                if (index >= 0) {
                    datas.remove(index);
                    adapter.notifyItemRemoved(index);
                }
            }
        });
    }

    /**
     * Supplies the shared failure handling for the wake and delete calls; subclasses only write
     * onSuccess.
     */
    private abstract class SimpleCallback<T> implements IDRCallback<T> {
        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String info) {
            getLoadingDlg().dismiss();
            if (null != msg && null != ex) {
                ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true, CallListActivity.this);
            } else if (!TextUtils.isEmpty(info)) {
                Toast.makeText(CallListActivity.this, info, Toast.LENGTH_LONG).show();
            }
        }
    }
}
