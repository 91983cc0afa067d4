/*
 * Shows a two-option single-choice list in a dialog fragment and reports the confirmed choice
 * through OnSingleSelectionListener. The choice is kept as its text in selectedOption. Tapping a
 * row stores that text and redraws the list, and each row highlights itself when its text matches.
 * Confirm passes selectedOption to the listener, which receives null if nothing was picked or
 * preset. Cancel closes the dialog without a callback.
 */
package com.sydevia.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.mobile.base.BaseActivity;
import com.xm.csee.R;

import java.util.ArrayList;

public class SingleSelectionDlg extends DialogFragment implements View.OnClickListener {
    private View layout;
    private ListView listView;
    private OptionAdapter adapter;
    /**
     * Holds option text, not a position, so a preset value shows as selected only if it matches a
     * translated option string.
     */
    private String selectedOption;
    private OnSingleSelectionListener singleSelectionLs;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SimpleDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.dlg_single_selection, container, false);
        listView = layout.findViewById(R.id.option_lv);
        layout.findViewById(R.id.tv_cancel).setOnClickListener(this);
        layout.findViewById(R.id.tv_sure).setOnClickListener(this);
        BaseActivity.InitItemLaguage((ViewGroup) layout);
        // initData runs after listView is found, because it sets the adapter on it.
        initData();
        return layout;
    }

    private void initData() {
        ArrayList<String> options = new ArrayList<>();
        // Both option labels are localized through FunSDK.TS.
        options.add(FunSDK.TS("every_day"));
        options.add(FunSDK.TS("Only"));
        adapter = new OptionAdapter(getContext(), options);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap changes only the stored text. notifyDataSetChanged then redraws every row,
                // so the old mark clears.
                selectedOption = (String) adapter.getItem(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * May be called before onCreateView. The adapter is then null, and the value is read when the
     * rows are first drawn.
     */
    public void setCurSelectedOption(String selectedOption) {
        this.selectedOption = selectedOption;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_sure:
                if (singleSelectionLs != null) {
                    // selectedOption is passed on even when it is null.
                    singleSelectionLs.onOptionSelected(selectedOption);
                }
                dismiss();
                break;
        }
    }

    class OptionAdapter extends BaseAdapter {
        private ArrayList<String> optionList;
        private LayoutInflater inflater;

        public OptionAdapter(Context context, ArrayList<String> optionList) {
            this.inflater = LayoutInflater.from(context);
            this.optionList = optionList;
        }

        @Override
        public int getCount() {
            return optionList == null ? 0 : optionList.size();
        }

        @Override
        public Object getItem(int position) {
            return optionList == null ? null : optionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are told apart by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_single_selection, parent, false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Child views are looked up on every bind, including recycled rows.
            holder.leftIv = convertView.findViewById(R.id.iv_left);
            holder.rightTv = convertView.findViewById(R.id.tv_right);

            String optionText = (String) getItem(position);
            holder.rightTv.setText(optionText);
            // Selection is matched by text through StringUtils.contrast. A match gets the theme
            // color and the correct_sel icon, and any other row gets the plain color and
            // correct_nor.
            if (StringUtils.contrast(optionText, selectedOption)) {
                holder.rightTv.setTextColor(getResources().getColor(com.ui.libs.R.color.theme_color));
                holder.leftIv.setImageResource(R.drawable.correct_sel);
            } else {
                holder.rightTv.setTextColor(getResources().getColor(R.color.login_page_color));
                holder.leftIv.setImageResource(R.drawable.correct_nor);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView leftIv;
            TextView rightTv;
        }
    }

    public void setOnSingleSelectionListener(OnSingleSelectionListener listener) {
        singleSelectionLs = listener;
    }

    public interface OnSingleSelectionListener {
        void onOptionSelected(String option);
    }
}
