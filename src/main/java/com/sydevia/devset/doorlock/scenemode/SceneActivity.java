/*
 * Lists three door-lock scene choices and acts on a tap. The pass and no-disturb rows slide a
 * SceneFragment of that type into the content area on the back stack. The none row saves straight
 * to the lock through SceneFragment.saveScene and opens no page. The two fragments are kept in
 * fields so repeated taps reuse one instance, and are found again by their tags after the activity
 * is recreated. Back presses go first to the page on screen, which may hold the user there to
 * confirm leaving unsaved edits.
 */
package com.sydevia.devset.doorlock.scenemode;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.mobile.main.DataCenter;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.devset.IDR.MVPBaseActivity;
import com.sydevia.devset.doorlock.DoorLockRepository;

import java.util.List;

public class SceneActivity extends MVPBaseActivity<SceneContract.Presenter> implements SceneContract.View{

    private static final String TAG_PASS = " pass";
    private static final String TAG_NO_DISTURB = "no_disturb";
    /**
     * Scene rows; a tap on any of them reaches OnClicked with that row's id.
     */
    private ListSelectItem lsiNone, lsiPass, lsiNoDisturb;

    @Override
    protected void initActivity() {
        super.initActivity();
        setContentView(R.layout.doorlock_scene_act);
        initView();
    }

    private void initView(){
        ((XTitleBar)findViewById(R.id.dev_set_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                SceneActivity.this.finish();
            }
        });
        lsiNone = (ListSelectItem)findViewById(R.id.scene_none);
        lsiPass = (ListSelectItem)findViewById(R.id.scene_pass);
        lsiNoDisturb = (ListSelectItem)findViewById(R.id.scene_no_disturb);
        lsiNone.setOnClickListener(this);
        lsiPass.setOnClickListener(this);
        lsiNoDisturb.setOnClickListener(this);
        // A tap on a row's right image goes through rightClickLs, which performs the row's own
        // click, so both spots lead to the same case in OnClicked.
        lsiNone.setOnRightClick(rightClickLs);
        lsiPass.setOnRightClick(rightClickLs);
        lsiNoDisturb.setOnRightClick(rightClickLs);
    }

    @Override
    protected void createWeakResult(boolean createWeakResult) {

    }

    @Override
    protected void restartWeakResult(boolean restart) {
        super.restartWeakResult(restart);
    }

    /**
     * Cached pages. They stay null until first opened or, after recreation, until found by tag, so
     * OnClicked builds each at most once per activity instance.
     */
    private SceneFragment fraPass, fraNoDisturb;
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();

        // After recreation the fragment manager still holds the pages it restored; taking them by
        // tag keeps OnClicked from building second copies.
        if(savedInstanceState != null){
            fraPass = (SceneFragment) fragmentManager.findFragmentByTag(TAG_PASS);
            fraNoDisturb = (SceneFragment) fragmentManager.findFragmentByTag(TAG_NO_DISTURB);
        }

        // If a page was restored into the content area, the whole back stack is popped (a null
        // name with INCLUSIVE pops every entry), so the activity comes back showing the list.
        if(fragmentManager.findFragmentById(R.id.fragment_content) != null){
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

    }

    @Override
    public void OnClicked(int id) {
        // The transaction is prepared for every tap; its animations and back-stack entry make back
        // slide the page out and return to the list.
        FragmentTransaction tt = getSupportFragmentManager().beginTransaction();
        tt.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_right_out, R.anim.quick_right_in, R.anim.quick_right_out).addToBackStack(null);
        switch (id){
            case R.id.scene_no_disturb:
                if(fraNoDisturb == null){
                    fraNoDisturb = SceneFragment.newInstance(SceneFragment.TYPE_NO_DISTURB);
                }
                tt.replace(R.id.fragment_content, fraNoDisturb, TAG_NO_DISTURB).commit();
                break;
            case R.id.scene_pass:
                if(fraPass == null){
                    fraPass = SceneFragment.newInstance(SceneFragment.TYPE_PASS);
                }
                tt.replace(R.id.fragment_content, fraPass, TAG_PASS).commit();
                break;
            // Here the prepared transaction is never committed, so no page opens and the back
            // stack is unchanged.
            case R.id.scene_none:
                // The lock's scene becomes none, its times kept, saved as a scene page saves.
                DoorLockRepository.getInstance().getDoorLockInfo(DataCenter.Instance().strOptDevID, new IDRCallback<List<DoorLockBean>>() {
                    @Override
                    public void onSuccess(@Nullable List<DoorLockBean> result) {
                        // With no lock in the reply, nothing is saved and no message is shown.
                        if (result == null || result.isEmpty()) {
                            return;
                        }
                        DoorLockBean lock = result.get(0);
                        // A lock without a scene gets an empty one so Mode can be set; no onSaved
                        // action is passed, so only the save message follows.
                        if (lock.Scene == null) {
                            lock.Scene = new DoorLockBean.SceneBean();
                        }
                        lock.Scene.Mode = SceneFragment.TYPE_NONE;
                        SceneFragment.saveScene(SceneActivity.this, lock.DoorLockID, lock.Scene, null);
                    }

                    @Override
                    public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String message) {
                        Toast.makeText(SceneActivity.this, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
                    }
                });
                break;
            default:
                tt.commit();
                break;
        }

    }

    /**
     * 当按返回键的时候，获取到当前fragment
     */
    @Override
    public void onBackPressed() {
        // The cast relies on OnClicked placing only SceneFragment pages in the content area.
        SceneFragment fragment = (SceneFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if(fragment != null && !fragment.isHidden() && fragment.isAdded()){
            // A true return means the page showed its save prompt, so the activity neither pops
            // the page nor finishes.
            if(!fragment.onBackPressed()){
                super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }
    }

    private ListSelectItem.OnRightImageClickListener rightClickLs = new ListSelectItem.OnRightImageClickListener() {

        @Override
        public void onClick(ListSelectItem item, View v) {
            item.performClick();
        }
    };

    @Override
    public SceneContract.Presenter createPresenter() {
        return new ScenePresenter();
    }
}
