/*
 * Lists the door lock's users for push message settings and opens an editor for the tapped user.
 * The list starts from an empty DoorLockAuthManageBean. PushManagerPresenter.getConfig then loads
 * the device's auth data and hands the user list back through onUpdateList. A tap sends the chosen
 * user, the lock ID from the presenter's last loaded data and the row position to
 * PushManagerEditActivity. When that screen returns RESULT_OK, the list is fetched again.
 */
package com.sydevia.devset.doorlock.pushmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lib.MsgContent;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.IDR.MVPBaseActivity;

import java.util.List;

/**
 * 推送管理
 */
public class PushManagerActivity extends MVPBaseActivity<PushManagerContract.Presenter> implements PushManagerContract.View, AdapterView.OnItemClickListener {
    private ListView listView;
    private PushManagerAdapter adapter;
    private DoorLockAuthManageBean doorLockAuthManageBean;
    //设备的序列号
    private String devId;

    @Override
    protected void initActivity() {
        super.initActivity();
        setContentView(R.layout.doorlock_push_manager_act);
        // initView must run before initData, because initData gives the adapter to the list view
        // that initView looks up.
        initView();
        initData();
        // The device ID is read once here, and both createWeakResult and onActivityResult fetch
        // with it.
        devId = GetCurDevId();
    }

    @Override
    protected void createWeakResult(boolean success) {
        presenter.getConfig(devId);
    }

    private void initView() {
        XTitleBar titleBar = findViewById(R.id.doorlock_push_manager_title);
        titleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });

        listView = findViewById(R.id.doorlock_push_mananger_lv);
        listView.setOnItemClickListener(this);
    }

    private void initData(){
        doorLockAuthManageBean = new DoorLockAuthManageBean();
        // The empty bean's user list only seeds the adapter, and the real rows arrive through
        // onUpdateList. The adapter reports zero rows while its list is null.
        adapter = new PushManagerAdapter(this,doorLockAuthManageBean.getAllUserInfo());
        listView.setAdapter(adapter);
    }

    @Override
    public void OnClicked(int id) {

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public PushManagerContract.Presenter createPresenter() {
        return new PushManagerPresenter(this);
    }

    @Override
    public void onUpdateList(List<DoorLockAuthManageBean.UserListBean.UserBean> list) {
        if(adapter!=null){
            adapter.setData(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(adapter!=null){
            DoorLockAuthManageBean.UserListBean.UserBean userBean = (DoorLockAuthManageBean.UserListBean.UserBean) adapter.getItem(position);
            Intent intent = new Intent(this, PushManagerEditActivity.class);
            intent.putExtra("userInfo",userBean);
            // This is null until the presenter's first successful non-empty load, and then no
            // doorLockId extra is sent.
            DoorLockAuthManageBean data = presenter.getData();
            if(data!=null){
                intent.putExtra("doorLockId",data.DoorLockID);
            }
            intent.putExtra("itemId",position);
            startActivityForResult(intent,0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted. Only an OK result, which the edit presenter sets after a
        // successful save, triggers a reload.
        if(resultCode == Activity.RESULT_OK){
            presenter.getConfig(devId);
        }
    }
}
