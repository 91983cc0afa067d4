/*
 * Shows a preset guide layout with localized texts in a DialogFragment, and the fragment dismisses
 * itself when the i_know view is tapped.
 */
package com.sydevia.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mobile.base.BaseActivity;
import com.xm.csee.R;

public class PresetGuideDialog extends DialogFragment {

    private View mView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle still takes effect after super.onCreate because the dialog itself is created
        // later, in onCreateDialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFragment_style);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the XML root's layout parameters are not resolved against a
        // container.
        mView = inflater.inflate(R.layout.activity_guide_preset, null);
        BaseActivity.InitItemLaguage((ViewGroup) mView);
        mView.findViewById(R.id.i_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return mView;
    }
}
