/*
 * Shows one list row per alarm group, with the group's date, its message count and a thumbnail of
 * its first alarm. The thumbnail is read from the push-photo directory by alarm id, with a
 * placeholder when no file exists. Row views are recycled through a ViewHolder stored as the view
 * tag.
 */
package com.sydevia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.main.MyApplication;
import com.xm.csee.R;
import com.sydevia.entity.AlarmGroup;
import com.sydevia.entity.AlarmInfo;

import java.io.File;
import java.util.List;

public class AlarmMessAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<AlarmGroup> mList;
    private Bitmap bitmap;

    public AlarmMessAdapter(Context context, List<AlarmGroup> mList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // A new view is inflated only when none can be recycled; otherwise its cached holder is
        // reused, which avoids repeated findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_alarm_mess, parent, false);
            vh = new ViewHolder();
            vh.baseLayout = (RelativeLayout) convertView.findViewById(R.id.rl_push_result_layout);
            vh.image = (ImageView) convertView.findViewById(R.id.iv_alarm_mess_pic);
            vh.time = (TextView) convertView.findViewById(R.id.tv_alarm_mess_time);
            vh.num = (TextView) convertView.findViewById(R.id.tv_alarm_mess_num);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        if (mList == null || mList.isEmpty()) {
            vh.baseLayout.setVisibility(View.INVISIBLE);
            return convertView;
        }
        AlarmGroup alarmGroup = mList.get(position);
        String date = alarmGroup.getDate();
        vh.time.setText(date);
        // The count is the group's info list size followed by the localized "msg_tip" text.
        vh.num.setText(alarmGroup.getInfoList().size() + FunSDK.TS("msg_tip"));
        // 加载图片
        String imgPath = MyApplication.PATH_PUSH_PHOTO + "/" + ((AlarmInfo) alarmGroup.getInfoList().get(0)).getId() + ".jpg";
        File file = new File(imgPath);
        if (file.exists()) {
            // This BitmapDrawable constructor decodes the image straight from the file path.
            Drawable drawable = new BitmapDrawable(imgPath);
            vh.image.setImageDrawable(drawable);
        } else {
            // The placeholder must be set explicitly; otherwise a recycled row would keep the
            // previous group's picture.
            vh.image.setImageResource(R.drawable.alarm_pic_bg);
        }
        return convertView;
    }

    class ViewHolder {
        TextView time;
        RelativeLayout baseLayout;
        TextView num;
        ImageView image;
    }
}
