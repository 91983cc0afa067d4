/*
 * Form for binding a third-party login to an account, with user name, password and a repeated
 * password. Pressing confirm validates the fields and either shows the first failing message in
 * the error view or hides that view and passes name and password to the hosting BindOtherAccount
 * activity. Values given through setValue are held until onResume, which fills all three fields
 * and clicks confirm itself, then clears them so the automatic submit happens only once.
 */
package com.sydevia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lib.FunSDK;
import com.mobile.base.BaseActivity;
import com.mobile.utils.XUtils;
import com.ui.controls.BtnColorBK;
import com.utils.VerificationUtils;
import com.xm.csee.R;
import com.sydevia.activity.BindOtherAccount;

public class BindOtherAccountFragment extends Fragment implements View.OnClickListener {
    private EditText mUserName;
    private EditText mPassWord;
    private EditText RePassWord;
    private BtnColorBK mConfirm;
    private View mView;
    private String username;
    private String password;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.bind_account_wechat,null);
        mUserName = (EditText)mView.findViewById(R.id.username);
        mPassWord = (EditText)mView.findViewById(R.id.password);
        RePassWord = (EditText)mView.findViewById(R.id.repassword);
        mConfirm = (BtnColorBK)mView.findViewById(R.id.confirm);
        mConfirm.setOnClickListener(this);
        BaseActivity.InitItemLaguage((ViewGroup)mView);
        return mView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.confirm:
                if(IsParamsRight()) {
                    // Clears any error left by an earlier failed attempt before the bind starts.
                    mView.findViewById(R.id.showError).setVisibility(View.GONE);
                    ((BindOtherAccount) getActivity()).bindAccount(mUserName.getText().toString(), mPassWord.getText().toString());
                }
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Both values must be set; callOnClick runs the same validation path as a tap, and nulling
        // them afterwards stops a later resume from submitting again.
        if(username != null && password != null){
            mUserName.setText(username);
            mPassWord.setText(password);
            RePassWord.setText(password);
            mConfirm.callOnClick();
            password = null;
            username = null;
        }
    }

    private boolean IsParamsRight() {
        // Spaces are stripped only for these checks, so " ab c " is validated as "abc" while the
        // confirm handler still sends the raw field text.
        String username = mUserName.getText().toString().replace(" ", "");
        String password = mPassWord.getText().toString().replace(" ", "");
        String repassword = RePassWord.getText().toString().replace(" ","");
        // Checks stop at the first failure, in this order: empty name, name format, empty
        // password, password format, then match with the repeated password.
        if (XUtils.isEmpty(username)) {
            showError(FunSDK.TS("noempty_username"));
            return false;
        }
        if (!VerificationUtils.isXMAccountUserNameCorrect(username)) {
            showError(FunSDK.TS("illegal_username"));
            return false;
        }
        if (XUtils.isEmpty(password)) {
            showError(FunSDK.TS("password_error2"));
            return false;
        }
        if (!XUtils.isCorrectPassword(password)) {
            showError(FunSDK.TS("edit_pwd_error5"));
            return false;
        }
        // Compared after space stripping, so "pass 1" and "pass1" count as matching.
        if(!repassword.equals(password)){
            showError(FunSDK.TS("pass_notsame"));
            return false;
        }
        return true;
    }
    private void showError(String value){
        // The same view serves as the error line; showing it here is undone only by a successful
        // confirm.
        mView.findViewById(R.id.showError).setVisibility(View.VISIBLE);
        ((TextView)mView.findViewById(R.id.showError)).setText(value);
    }
    /**
     * Call before the fragment resumes; the pair is consumed once by onResume, which also triggers
     * the confirm.
     */
    public void setValue(String username,String password){
        this.username = username;
        this.password = password;
    }
    /**
     * Needs onCreateView to have run, since the fields are not assigned before that.
     */
    public void resetValue(){
        mUserName.setText("");
        mPassWord.setText("");
        RePassWord.setText("");
    }
}
