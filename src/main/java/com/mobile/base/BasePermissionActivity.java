/*
 * Requests runtime permissions through RxPermissions and passes each reported result to three
 * hooks that subclasses implement. Granted permissions go to permissionGranted. Denied ones open
 * one shared PermissionDialog, whose cancel or confirm button calls permissionResult; confirm
 * first opens system settings. rxPermissions is created in onCreate, so checkPermission can be
 * called only after that.
 */
package com.mobile.base;

import android.Manifest;
import android.os.Bundle;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.sydevia.dialog.PermissionDialog;
import com.sydevia.utils.MobileInfoUtils;

import io.reactivex.functions.Consumer;

public abstract class BasePermissionActivity extends BaseActivity{
    protected PermissionDialog mPermissionDialog;
    protected RxPermissions rxPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //需要放到oncreate()里面
        rxPermissions = new RxPermissions(this);
        super.onCreate(savedInstanceState);

    }


    protected boolean checkPermission(final String permissionTitle, String... permissions){
        // A one-element array lets the anonymous consumer and dialog listeners write a result that
        // this method reads. A captured local boolean cannot be assigned from inner classes.
        final boolean[] result = new boolean[1];
        try {
            // Each requested permission is reported separately, so with several permissions
            // result[0] ends holding the last one seen. For example, CAMERA granted then
            // RECORD_AUDIO denied gives false. The method returns whatever result[0] holds when
            // subscribe returns; buttons pressed later change only the array.
            rxPermissions.requestEach(permissions)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(final Permission permission) throws Exception {
                            if (permission.granted) {
                                result[0] = true;
                                // 用户已经同意该权限
                                permissionGranted(permission);
                            }else if (permission.shouldShowRequestPermissionRationale){
                                // Denied, but the system may still ask again. The dialog is
                                // offered, and the denial is reported through permissionForbidden
                                // whether or not the dialog was shown.
                                result[0] = false;
                                /**
                                 * 用户没有勾选 "Never ask again"
                                 */
                                if(mPermissionDialog == null)
                                    mPermissionDialog = new PermissionDialog();
                                // The dialog is one reused instance. While it is already added, a
                                // second denial neither retitles it nor replaces its listener, so
                                // its buttons still answer for the earlier permission.
                                if(!mPermissionDialog.isAdded()){
                                    mPermissionDialog.setTitle(permissionTitle);
                                    mPermissionDialog.setOperateListener(new PermissionDialog.OperateListener() {
                                        @Override
                                        public void onCancel() {
                                            result[0] = false;
                                            permissionResult(false, permission);
                                        }

                                        @Override
                                        public void onConfirm() {
                                            MobileInfoUtils.jumpToSettingsPermission(getApplicationContext());
                                            permissionResult(true, permission);
                                            result[0] = true;
                                        }
                                    });
                                    mPermissionDialog.show(getSupportFragmentManager(), "mPermissionDialog");
                                }
                                permissionForbidden(permission);
                            } else {
                                // Denied with no rationale to show. Unlike the branch above,
                                // permissionForbidden is not called here.
                                if(mPermissionDialog == null)
                                    mPermissionDialog = new PermissionDialog();
                                if(!mPermissionDialog.isAdded()){
                                    mPermissionDialog.setTitle(permissionTitle);
                                    mPermissionDialog.setOperateListener(new PermissionDialog.OperateListener() {
                                        @Override
                                        public void onCancel() {
                                            result[0] = false;
                                            permissionResult(false, permission);
                                        }

                                        @Override
                                        public void onConfirm() {
                                            // REQUEST_INSTALL_PACKAGES is routed to
                                            // jumpToInstallPermission; every other permission goes
                                            // to jumpToSettingsPermission.
                                            if(Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission.name))
                                                MobileInfoUtils.jumpToInstallPermission(getApplicationContext());
                                            else
                                                MobileInfoUtils.jumpToSettingsPermission(getApplicationContext());
                                            permissionResult(true, permission);
                                            result[0] = true;
                                        }
                                    });
                                    mPermissionDialog.show(getSupportFragmentManager(), "mPermissionDialog");
                                }
                            }
                        }
                    });
            return result[0];
        } catch (Exception e) {
            // Any exception from the request is printed, and the method reports false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 允许权限
     */
    protected abstract void permissionGranted(Permission permission);

    /**
     * 拒绝权限
     */
    protected abstract void permissionForbidden(Permission permission);

    /**
     * 权限设置的结果处理
     * @param permission
     */
    protected abstract void permissionResult(boolean granted, Permission permission);
}
