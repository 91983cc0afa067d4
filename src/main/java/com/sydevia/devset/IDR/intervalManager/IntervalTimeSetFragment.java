/*
 * Shows a fixed list of ten interval choices, from 1 minute to 48 hours, each held as a count of
 * minutes, and lets the user pick one. MyOnCreate inflates the layout and wires the title bar,
 * then initData fills dataList and attaches the inner adapter. Tapping a row stores its minute
 * value in selectedValue and redraws the list, and the adapter highlights every row whose value
 * equals selectedValue. The right title button passes selectedValue to the host activity when it
 * implements OnIntervalTimeSetListener and then pops the fragment; the left button only pops it.
 */
package com.sydevia.devset.IDR.intervalManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.base.BaseFragment;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IntervalTimeSetFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private View layout;
    private ListView listView;
    private List<HashMap<String,Object>> dataList;
    private IntervalTimeAdapter adapter;
    /**
     * Minute value of the chosen row; it starts at 0, which matches no row, so nothing is
     * highlighted and 0 is what gets reported if the user confirms before tapping a row or before
     * updateIntervalTime is called.
     */
    private int selectedValue;

    public static IntervalTimeSetFragment newInstances(){
        return new IntervalTimeSetFragment();
    }

    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_interval_time_set,container,false);
        listView = (ListView)layout.findViewById(R.id.interval_time_set_lv);
        XTitleBar xTitleBar = (XTitleBar)layout.findViewById(R.id.interval_time_set_title);
        xTitleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                getFragmentManager().popBackStack();
            }
        });

        xTitleBar.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // A host activity without the listener interface gets no value; the fragment is
                // still popped below.
                if (getActivity() instanceof OnIntervalTimeSetListener){
                    ((OnIntervalTimeSetListener)getActivity()).onIntervalTime(selectedValue);
                }
                getFragmentManager().popBackStack();
            }
        });

        // initData uses listView, so it must run after the findViewById call above.
        initData();

        return layout;
    }

    /**
     * Each row is a map with an "itemName" label, a number plus a localized unit from FunSDK.TS,
     * and an "itemValue" Integer in minutes. getView and onItemClick read these same keys, so
     * renaming one means changing all three places. For example, the "2 hour" row stores 60*2 =
     * 120.
     */
    private void initData(){
        dataList = new ArrayList<>();
        HashMap<String,Object> mapOne = new HashMap<>();
        mapOne.put("itemName", "1"+ FunSDK.TS("minute"));
        mapOne.put("itemValue", 1);
        dataList.add(mapOne);
        HashMap<String,Object> mapTwo = new HashMap<>();
        mapTwo.put("itemName", "10"+ FunSDK.TS("minute"));
        mapTwo.put("itemValue", 10);
        dataList.add(mapTwo);
        HashMap<String,Object> mapThree = new HashMap<>();
        mapThree.put("itemName", "30"+ FunSDK.TS("minute"));
        mapThree.put("itemValue", 30);
        dataList.add(mapThree);
        HashMap<String,Object> mapFour = new HashMap<>();
        mapFour.put("itemName", "1"+ FunSDK.TS("hour"));
        mapFour.put("itemValue", 60);
        dataList.add(mapFour);
        HashMap<String,Object> mapFive = new HashMap<>();
        mapFive.put("itemName", "2"+ FunSDK.TS("hour"));
        mapFive.put("itemValue", 60*2);
        dataList.add(mapFive);
        HashMap<String,Object> mapSix = new HashMap<>();
        mapSix.put("itemName", "4"+ FunSDK.TS("hour"));
        mapSix.put("itemValue", 60*4);
        dataList.add(mapSix);
        HashMap<String,Object> mapSeven = new HashMap<>();
        mapSeven.put("itemName", "8"+ FunSDK.TS("hour"));
        mapSeven.put("itemValue", 60*8);
        dataList.add(mapSeven);
        HashMap<String,Object> mapEight = new HashMap<>();
        mapEight.put("itemName", "12"+ FunSDK.TS("hour"));
        mapEight.put("itemValue", 60*12);
        dataList.add(mapEight);
        HashMap<String,Object> mapNine = new HashMap<>();
        mapNine.put("itemName", "24"+ FunSDK.TS("hour"));
        mapNine.put("itemValue", 60*24);
        dataList.add(mapNine);
        HashMap<String,Object> mapTen = new HashMap<>();
        mapTen.put("itemName", "48"+ FunSDK.TS("hour"));
        mapTen.put("itemValue", 60*48);
        dataList.add(mapTen);
        adapter = new IntervalTimeAdapter();
        // The adapter reads dataList and selectedValue from this fragment on every getView call,
        // so no copy is handed to it.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes dataList directly because the adapter shows rows in list order;
        // notifyDataSetChanged reruns getView so the old highlight clears and the new one appears.
        selectedValue = (Integer)dataList.get(position).get("itemValue");
        adapter.notifyDataSetChanged();
    }

    /**
     * Adapter over the fragment's own dataList, with row state decided by comparing each row's
     * value to selectedValue.
     */
    class IntervalTimeAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        public IntervalTimeAdapter(){
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null here and 0 from getItemId; the click handler reads dataList by
            // position, so it uses neither.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View covertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // A new row view is inflated only when there is none to recycle; the ViewHolder stored
            // as its tag saves repeating findViewById on reuse.
            if (covertView == null){
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_interval_time,parent,false);
                holder.leftTv = (TextView)view.findViewById(R.id.tv_left);
                holder.rightIv = (ImageView)view.findViewById(R.id.iv_right);
                view.setTag(holder);
            } else {
                holder = (ViewHolder)covertView.getTag();
                view = covertView;
            }
            int value = (int)dataList.get(position).get("itemValue");
            String name = (String)dataList.get(position).get("itemName");
            holder.leftTv.setText(name);
            // Both branches set colour and visibility because a recycled row keeps whatever state
            // it last showed. All ten values differ, so at most one row is highlighted.
            if (value == selectedValue){
                holder.leftTv.setTextColor(getResources().getColor(com.ui.libs.R.color.theme_color));
                holder.rightIv.setVisibility(View.VISIBLE);
            } else {
                holder.leftTv.setTextColor(getResources().getColor(R.color.black));
                holder.rightIv.setVisibility(View.GONE);
            }
            return view;
        }

    }

    class ViewHolder{
        TextView leftTv;
        ImageView rightIv;
    }

    /**
     * Only sets the field and does not redraw. Called before the list is shown, the value appears
     * on first draw; called later, it shows at the next redraw, such as after a tap.
     */
    public void updateIntervalTime(int value){
        selectedValue = value;
    }

}
