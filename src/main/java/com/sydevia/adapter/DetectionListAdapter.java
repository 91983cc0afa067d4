/*
 * Binds a list of GetAllDevListBean entries into swipeable rows, each with a left device icon and
 * badge, a name, optional tips and a right-hand RelationButton whose layout and images depend on
 * DevType. getView reuses rows through ViewHolder and picks the left icon through initLeftImage
 * and initImgRes, which rewrite the shared leftIconRes array for each row. It then reattaches
 * click, long-click, delete and button listeners bound to the current position. Button presses
 * first write the new state into the bean, then report it through OnDetectionListener.
 * updateLeftImg and updateRightImg change a bean from outside and redraw the whole list.
 */
package com.sydevia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sdk.bean.GetAllDevListBean;
import com.ui.controls.RelationButton;
import com.ui.swipemenulib.SwipeMenuLayout;
import com.xm.csee.R;
import com.sydevia.widget.BadgeView;

import java.util.List;

public class DetectionListAdapter extends  BaseAdapter{
    private Context context;
    private LayoutInflater layoutInflater;
    private List<GetAllDevListBean> data;
    /**
     * Single receiver for every row's events; when it is null, taps are ignored and button presses
     * leave the bean unchanged, because the state update sits inside the null check.
     */
    private OnDetectionListener listener;
    private boolean isLinked = true;
    /**
     * Scratch pair filled by initImgRes for the row being bound: index 0 is the icon when the bean
     * is not linked, index 1 when it is linked.
     */
    private int[] leftIconRes;
    /**
     * Keeps the caller's list by reference, so changes the caller makes to it show up after
     * notifyDataSetChanged.
     */
    public DetectionListAdapter(Context context, List<GetAllDevListBean> data){
        this.context = context;
        this.data = data;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setOnDetectionListener(OnDetectionListener listener){
        this.listener = listener;
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder vh;
        final View view;
        // A row is inflated only when the ListView offers no recycled view; the holder is stored
        // as the view tag so later binds skip the findViewById lookups and reuse the one BadgeView
        // attached to the icon.
        if (convertView == null) {
            vh = new ViewHolder();
            view = layoutInflater.inflate(R.layout.simplify_select_item, viewGroup, false);
            vh.swipeMenuL = (SwipeMenuLayout) view.findViewById(R.id.swipe_menu_l);
            vh.layout = (LinearLayout)view.findViewById(R.id.item_ll);
            vh.iv = (ImageView)view.findViewById(R.id.item_left_iv);
            vh.name = (TextView)view.findViewById(R.id.item_left_title);
            vh.tips = (TextView)view.findViewById(R.id.item_left_tips);
            vh.rightIcon = (RelationButton) view.findViewById(R.id.item_right_iv);
            vh.delete = (LinearLayout)view.findViewById(R.id.slide_delete);
            vh.badgeView = new BadgeView(context);
            vh.badgeView.setTargetView(vh.iv);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // Everything below runs on every bind, including recycled rows, so each view property and
        // listener is set again here to avoid showing a previous row's state.
        final GetAllDevListBean bean = data.get(position);
        initLeftImage(vh, bean);
        if(!TextUtils.isEmpty(bean.tips)){
            vh.tips.setVisibility(View.VISIBLE);
            vh.tips.setText(bean.tips + "");
        }else {
            vh.tips.setVisibility(View.GONE);
        }
        vh.name.setText(bean.DevName);
        // Visibility is forced to VISIBLE here, so the check before the button listener further
        // down depends only on DevType.
        vh.rightIcon.setVisibility(View.VISIBLE);

        // Type 105 shows a single arrow with the same image in both states and later gets no
        // button listener, so its button only points onward.
        if(bean.DevType == 105){
            vh.rightIcon.initMainLayout(R.layout.relation_button_single_item);
            vh.rightIcon.setAllowAllClose(true);
            int[] res = new int[]{R.drawable.icon_next, R.drawable.icon_next};
            vh.rightIcon.setImageResource(0, new int[][]{res}, true);
        } else if (bean.DevType == 103){
            vh.rightIcon.initMainLayout(R.layout.relation_button_multi_item);
            vh.rightIcon.setRelationType(0);
            vh.rightIcon.setAllowAllClose(false);
            int[] res1 = new int[] {R.drawable.curtain_off_close, R.drawable.curtain_on_close};
            int[] res2 = new int[] {R.drawable.curtain_off_pause, R.drawable.curtain_on_pause};
            int[] res3 = new int[] {R.drawable.curtain_off_open, R.drawable.curtain_on_open};
            // Curtain status selects a button group out of order: status 0 selects group 0 (close
            // images), 1 selects group 2 (open) and 2 selects group 1 (pause); other status values
            // set no image.
            if(bean.getFunctionStatus() == 0){
                vh.rightIcon.setImageResource(0, new int[][]{res1, res2, res3}, true);
            }else if(bean.getFunctionStatus() == 1){
                vh.rightIcon.setImageResource(2, new int[][]{res1, res2, res3}, true);
            }else if(bean.getFunctionStatus() == 2){
                vh.rightIcon.setImageResource(1, new int[][]{res1, res2, res3}, true);
            }
        } else if (bean.DevType == 102){
            vh.rightIcon.initMainLayout(R.layout.relation_button_multi_item);
            vh.rightIcon.setRelationType(1);
            vh.rightIcon.setAllowAllClose(true);
            int[] res1 = new int[] {R.drawable.wall_switch_off, R.drawable.wall_switch_on};
            int[] res2 = new int[] {R.drawable.wall_switch_off, R.drawable.wall_switch_on};
            int[] res3 = new int[] {R.drawable.wall_switch_off, R.drawable.wall_switch_on};
            // Each of the three switch groups reads one bit of the status: with status 5 (binary
            // 101), groups 0 and 2 show on and group 1 shows off.
            vh.rightIcon.setImageResource(0, new int[][]{res1, res2, res3}, ((bean.getFunctionStatus() & 1) > 0));
            vh.rightIcon.setImageResource(1, new int[][]{res1, res2, res3}, ((bean.getFunctionStatus() & 2) > 0));
            vh.rightIcon.setImageResource(2, new int[][]{res1, res2, res3}, ((bean.getFunctionStatus() & 4) > 0));
        } else {
            vh.rightIcon.setAllowAllClose(true);
            vh.rightIcon.initMainLayout(R.layout.relation_button_single_item);
            // Every other type, including types not listed, shows one on/off toggle driven by
            // alarm status, where only 1 counts as on.
            if(bean.getAlarmStatus() == 1){
                vh.rightIcon.setImageResource(0, new int[][]{{R.drawable.icon_off, R.drawable.icon_open}}, true);
            }else {
                vh.rightIcon.setImageResource(0, new int[][]{{R.drawable.icon_off, R.drawable.icon_open}}, false);
            }
        }

        // Swipe-to-delete is turned off only for DevType 0; every other type can reveal the delete
        // action.
        switch (bean.DevType){
            case 0:
                vh.swipeMenuL.setSwipeEnable(false);
                break;
            default:
                vh.swipeMenuL.setSwipeEnable(true);
                break;
        }

        TextView name = (TextView) vh.delete.findViewById(R.id.slide_delete_tv);
        name.setText(FunSDK.TS("Delete"));
        // Reports the captured position, then closes the swipe menu whether or not a listener is
        // set, so the row does not stay open after the tap.
        vh.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onDelete(view, position);
                }
                vh.swipeMenuL.quickClose();
            }
        });

        // A new listener is built on each bind so it captures this row's position and bean; type
        // 105 gets null so a recycled row cannot keep an earlier row's handler.
        if(vh.rightIcon.getVisibility() == View.VISIBLE && bean.DevType != 105){
            vh.rightIcon.setOnRelationButtonClickListener(new RelationButton.OnRelationButtonClickListener() {
                @Override
                public void onClick(View v, int group, boolean checked) {
                    if(listener != null) {
                        if(bean.DevType == 103){
                            // Inverse of the status-to-group mapping above: group 1 stores 2,
                            // group 2 stores 1 and group 0 stores 0, so the bean matches what the
                            // next bind will draw.
                            if(group == 1){
                                bean.setFunctionStatus(2);
                            }else if(group == 2){
                                bean.setFunctionStatus(1);
                            }else {
                                bean.setFunctionStatus(group);
                            }
                            listener.onRelationStatusClick(v, position, group, bean.getFunctionStatus());
                        } else if(bean.DevType == 102){
                            // Sets or clears bit number group: from status 5, checking group 1
                            // gives 5 | 2 = 7, and unchecking group 0 then gives 7 & ~1 = 6.
                            if(checked){
                                bean.setFunctionStatus(bean.getFunctionStatus() | (0x0001 << group));
                            }else {
                                bean.setFunctionStatus(bean.getFunctionStatus() & ~(0x0001 << group));
                            }
                            listener.onRelationStatusClick(v, position, group, bean.getFunctionStatus());
                        } else {
                            // The bean is updated before the listener call, so the reported status
                            // already reflects the new checked state.
                            bean.setAlarmStatus(checked ? 1 : 0);
                            listener.onStatusClick(v, position, bean.getAlarmStatus());
                        }
                    }
                }
            });
        } else {
            vh.rightIcon.setOnRelationButtonClickListener(null);
        }

        vh.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onClick(v, position);
                }
            }
        });

        vh.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(listener != null){
                    listener.onLongClick(view, position);
                }
                // Returning false leaves the long press unconsumed, so a normal click can still
                // follow it.
                return false;
            }
        });

        return view;
    }

    /**
     * Calls initImgRes first so leftIconRes belongs to this bean; the badge count is set on every
     * bind so recycled rows show the current bean's count.
     */
    private void initLeftImage(ViewHolder vh, GetAllDevListBean bean){
        initImgRes(bean);
        vh.iv.setImageResource(bean.isLinked ? leftIconRes[1] : leftIconRes[0]);
        vh.badgeView.setBadgeCount(bean.msgCount);
    }

    /**
     * Positions at or past the end of the list are ignored; a valid one updates the bean's linked
     * flag and redraws all rows so initLeftImage picks the other icon.
     */
    public void updateLeftImg(boolean isLinked, int position){
        if(position < data.size()) {
            data.get(position).isLinked = isLinked;
            notifyDataSetChanged();
        }
    }

    /**
     * Stores the status straight into the bean; in the toggle branch of getView only 1 is drawn as
     * on.
     */
    public void updateRightImg(int status, int position){
        if(position < data.size()) {
            data.get(position).setAlarmStatus(status);
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        ImageView iv;
        TextView name;
        TextView tips;
        RelationButton rightIcon;
        SwipeMenuLayout swipeMenuL;
        LinearLayout layout;
        LinearLayout delete;
        BadgeView badgeView;
    }

    /**
     * onRelationStatusClick carries the button group and the bean's new function status;
     * onStatusClick carries the new alarm status, 0 or 1.
     */
    public interface OnDetectionListener{
        void onDelete(View view, int position);
        void onClick(View view, int position);
        void onLongClick(View view, int position);
        void onRelationStatusClick(View view, int position, int index, int status);
        void onStatusClick(View view, int position, int status);

    }

    /**
     * A fresh array is created on each call, so a DevType without a case leaves both entries at 0
     * instead of keeping the previous row's icons; types 0 and 105 use one image for both states,
     * so their icon ignores isLinked.
     */
    private void initImgRes(GetAllDevListBean bean){
        int devType = bean.DevType;
        leftIconRes = new int[2];
        switch (devType) {
            case 0: {
                leftIconRes[0] = R.drawable.dev_remote_machine_on;
                leftIconRes[1] = R.drawable.dev_remote_machine_on;
            }
            break;
            case 5://门铃
            {
                leftIconRes[0] = R.drawable.dev_big_eye;
                leftIconRes[1] = R.drawable.dev_big_eye_on;
            }
            break;
            case 7://遥控器
            {
                leftIconRes[0] = R.drawable.dev_remote_machine;
                leftIconRes[1] = R.drawable.dev_remote_machine_on;
            }
            break;
            case 11://人体热释
            {
                leftIconRes[0] = R.drawable.dev_yellow_man;
                leftIconRes[1] = R.drawable.dev_yellow_man_on;
            }
            break;
            case 102://墙壁开关
            {
                leftIconRes[0] = R.drawable.dev_wall_switch;
                leftIconRes[1] = R.drawable.dev_wall_switch_on;
            }
            break;
            case 103://电动窗帘
            {
                leftIconRes[0] = R.drawable.dev_curtain;
                leftIconRes[1] = R.drawable.dev_curtain_on;
            }
            break;
            case 105://开关按钮
            {
                leftIconRes[0] = R.drawable.dev_button_on;
                leftIconRes[1] = R.drawable.dev_button_on;
            }
            break;
            case 110://门磁感应
            {
                leftIconRes[0] = R.drawable.dev_door_sensor;
                leftIconRes[1] = R.drawable.dev_door_sensor_on;
            }
            break;
            case 111://人体感应
            {
                leftIconRes[0] = R.drawable.dev_human_induction;
                leftIconRes[1] = R.drawable.dev_human_induction_on;
            }
            break;
            case 112://水淋感应
            {
                leftIconRes[0] = R.drawable.dev_light_rain;
                leftIconRes[1] = R.drawable.dev_light_rain_on;
            }
            break;
            case 113://温湿度感应
            {
                leftIconRes[0] = R.drawable.dev_environmental_sensor;
                leftIconRes[1] = R.drawable.dev_environmental_sensor_on;
            }
            break;
            case 114://燃气泄露感应
            {
                leftIconRes[0] = R.drawable.dev_gas_sensor;
                leftIconRes[1] = R.drawable.dev_gas_sensor_on;
            }
            break;
            case 115://烟雾感应
            {
                leftIconRes[0] = R.drawable.dev_smoke_sensor;
                leftIconRes[1] = R.drawable.dev_smoke_sensor_on;
            }
            break;
            default:
                break;
        }
    }
}
