/*
 * Tip screen for a user who signed in through a third-party service. It shows which service was
 * used, with its icon, chosen from the Login_type argument. It offers either binding an existing
 * account or registering a new one. Binding is handed to the hosting BindOtherAccount activity,
 * while the register link opens RegisterAccountActivity for a result under request code 1001. The
 * register text is styled so everything after its first question mark is colored and underlined as
 * a link.
 */
package com.sydevia.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lib.FunSDK;
import com.mobile.base.BaseActivity;
import com.xm.csee.R;
import com.sydevia.activity.BindOtherAccount;
import com.sydevia.activity.RegisterAccountActivity;

public class BindOtherAccountTipFragment extends Fragment implements View.OnClickListener {
    private TextView mRegister;
    private TextView mTxtLoginType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_bind_account_tip, null);
        mRegister = (TextView)view.findViewById(R.id.bind_account_register);
        mRegister.setOnClickListener(this);
        view.findViewById(R.id.bind_account).setOnClickListener(this);
        mTxtLoginType = (TextView) view.findViewById(R.id.txt_login_type);
        BaseActivity.InitItemLaguage((ViewGroup)view);
        StringBuilder sb = new StringBuilder();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        sb.append(FunSDK.TS("Register_Directly"));
        // If the translated text has no '?', pos is -1 and the span starts at 0, so the whole text
        // is styled; for "No account? Register" the '?' is at 10 and " Register" from 11 on is
        // styled.
        int pos = sb.toString().indexOf('?');
        ssb.append(sb.toString());
        ForegroundColorSpan innernotes = new ForegroundColorSpan(Color.parseColor("#13b5b1"));
        // Exclusive-inclusive spans would also cover text appended after the end.
        ssb.setSpan(innernotes, pos+1, ssb.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new UnderlineSpan(), pos+1, ssb.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mRegister.setText(ssb);
        // The fragment must be created with arguments, since getArguments is used without a null
        // check; a missing key gives 5, which initDraw treats as WeChat.
        int loginType = getArguments().getInt("Login_type", 5);
        initDraw(loginType);
        return view;
    }

    private void initDraw(int loginType) {
        Drawable drawable = null;
        // Only 6 and 7 pick Google and Facebook; every other value, including the default 5, shows
        // the WeChat icon and its translated name.
        if (loginType == 6)
        {
            drawable = getActivity().getResources().getDrawable(R.drawable.login_google);
            mTxtLoginType.setText("Google");
        }
        else if(loginType == 7)
        {
            drawable = getActivity().getResources().getDrawable(R.drawable.login_facebook);
            mTxtLoginType.setText("Facebook");
        }
        else
        {
            drawable = getActivity().getResources().getDrawable(R.drawable.login_weixin);
            mTxtLoginType.setText(FunSDK.TS("WeChat"));
        }
        if(drawable != null) {

            // setCompoundDrawables draws nothing without bounds, so they are set from the icon's
            // minimum size first.
            drawable.setBounds(0, 0,
                    drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());

            // The icon goes in the top slot, above the service name.
            mTxtLoginType.setCompoundDrawables( null,drawable, null, null);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.bind_account:
                ((BindOtherAccount)getActivity()).jumpToBindAccount();
                break;
            case R.id.bind_account_register:
                Intent intent = new Intent(getActivity(), RegisterAccountActivity.class);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult, which only passes it to the base class.
                startActivityForResult(intent,1001);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
