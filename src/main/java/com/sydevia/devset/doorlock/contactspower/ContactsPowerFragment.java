/*
 * Edits the door-lock users of one credential type, chosen by the type stored in its arguments.
 * updateList loads cloned copies, so renames and deletions never touch the activity's cached
 * lists. Each edit is recorded in modifiedData or deletedData and sets hasModified. The title
 * bar's right icon passes these lists to the activity's saveConfig. A back press with unsaved
 * edits shows a prompt instead of leaving. clearState resets the pending edits on creation and on
 * every updateList.
 */
package com.sydevia.devset.doorlock.contactspower;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;
import com.mobile.base.BaseFragment;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.dialog.ModifyNameDlg;
import com.sydevia.dialog.XMPromptDlg;

import java.util.ArrayList;
import java.util.List;

public class ContactsPowerFragment extends BaseFragment {
    /**
     * These values are stored by newInstance and pick the title and row prefix in initView.
     */
    protected static final int TYPE_PWD = 0, TYPE_FINGER = 1, TYPE_DOOR_CARD = 2;
    private View root;
    private RecyclerView list;
    private ImageView emptyView;
    private ContactsPowerAdapter adapter;
    private List<DoorLockAuthManageBean.UserListBean.UserBean> data = new ArrayList<>();
    private int type;
    private ModifyNameDlg mModifyDlg;
    /**
     * Set by any rename or delete; onBackPressed checks it to decide whether to prompt.
     */
    public boolean hasModified = false;
    /**
     * These are the pending edits. A bean renamed twice is added to modifiedData twice.
     */
    private List<DoorLockAuthManageBean.UserListBean.UserBean> deletedData = new ArrayList<>(), modifiedData = new ArrayList<>();

    /**
     * Passing the type through the arguments Bundle lets it survive fragment recreation.
     */
    public static ContactsPowerFragment newInstance(int type) {
        ContactsPowerFragment fragment = new ContactsPowerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is not null-checked, so the fragment must be created through newInstance.
        type = getArguments().getInt("type");
        clearState();
    }

    @Override
    public View MyOnCreate(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.doorlock_contact_power_fra, container, false);
        initView(root);
        return root;
    }

    private void initView(View root) {
        XTitleBar titleBar = root.findViewById(R.id.dev_set_title);
        titleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                ContactsPowerFragment.this.mActivity.onBackPressed();
            }
        });
        titleBar.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                saveConfig();
            }
        });

        list = root.findViewById(R.id.cp_list);
        emptyView = root.findViewById(R.id.empty_iv);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter shares this list object, so in-place changes from updateList, rename and
        // delete are what it displays.
        adapter = new ContactsPowerAdapter(data);
        list.setAdapter(adapter);
        adapter.setOnItemClickLs(itemClickLs);
        emptyView.setVisibility(data.size() == 0 ? View.VISIBLE : View.GONE);

        switch (type) {
            case TYPE_PWD:// 密码权限管理
                titleBar.setTitleText(FunSDK.TS("Door_Lock_PassWord_Manage"));
                adapter.setTitlePrefix(FunSDK.TS("password"));
                break;
            case TYPE_FINGER:// 指纹权限管理
                titleBar.setTitleText(FunSDK.TS("Fingerprint_Manage"));
                adapter.setTitlePrefix(FunSDK.TS("Fingerprint"));
                break;
            case TYPE_DOOR_CARD:// 门卡权限
                titleBar.setTitleText(FunSDK.TS("Door_Card_Manage"));
                adapter.setTitlePrefix(FunSDK.TS("Door_Card"));
                break;
            default:
                break;
        }

        // Swipe-to-delete is turned off here for every type.
        adapter.setCanSlideDelete(false);
    }

    /**
     * The live pending lists are passed, not copies.
     */
    private void saveConfig() {
        ((ContactsPowerActivity) mActivity).saveConfig(type, deletedData, modifiedData);
    }

    /**
     * Returns true when the press is consumed. The listener given to the prompt pops this fragment
     * immediately, leaving the unsaved edits behind.
     */
    protected boolean onBackPressed() {
        if (hasModified) {// 有修改
            XMPromptDlg.onShow(mActivity, FunSDK.TS("save_tip"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStackImmediate();
                }
            }, null);
            return true;
        }
        return false;
    }

    private ContactsPowerAdapter.OnItemClickLs itemClickLs = new ContactsPowerAdapter.OnItemClickLs() {
        @Override
        public void onClick(View view, int pos) {
            // The dialog is prefilled with the row's current nickname.
            mModifyDlg = new ModifyNameDlg(mActivity, data.get(pos).NickName, FunSDK.TS("general_modify") + FunSDK.TS("Name"));
            mModifyDlg.setHitText("");
            mModifyDlg.setDevNameListener(new ModifyNameDlg.OnSetDevNameListener() {
                @Override
                public void onSetDevName(String name) {
                    // Empty input is ignored and nothing is recorded as modified.
                    if (TextUtils.isEmpty(name)) {
                        return;
                    }

                    // The name is first passed through StringUtils.getWholeText with 20 before it
                    // is stored.
                    name = StringUtils.getWholeText(name, 20);
                    hasModified = true;
                    // Only the cloned bean is changed; the activity's list keeps the old name.
                    data.get(pos).NickName = name;
                    adapter.notifyItemChanged(pos);
                    modifiedData.add(data.get(pos));
                }
            });
            mModifyDlg.show();

        }

        @Override
        public void onLongClick(View view, int pos) {

        }

        @Override
        public void onDeleteClick(View view, int pos) {
            hasModified = true;
            // The bean is recorded before removal, because data.remove shifts every later position
            // down by one.
            deletedData.add(data.get(pos));
            data.remove(pos);
            adapter.notifyItemRemoved(pos);
        }
    };

    /**
     * datas must not be null. Each bean is cloned, so edits here stay out of the caller's list.
     */
    protected void updateList(List<DoorLockAuthManageBean.UserListBean.UserBean> datas) {
        data.clear();
        for (int i = 0; i < datas.size(); i++) {
            data.add(datas.get(i).clone());
        }
        clearState();
        // The null checks cover a call made before the view exists; initView later builds the
        // adapter from this same data field.
        if (adapter != null)
            adapter.setData(data);
        if (emptyView != null)
            emptyView.setVisibility(data.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void clearState() {
        hasModified = false;
        modifiedData.clear();
        deletedData.clear();
    }
}
