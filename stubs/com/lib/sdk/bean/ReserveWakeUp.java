/* Stand-in for the device SDK's bean ReserveWakeUp: command Consumer.ReserveWakeUp (Action
 * GetAllReserveItem, AddReserveItem, ChangeReserveItem, DeleteReserveItem) and its call items. */
package com.lib.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ReserveWakeUp {
    public String Action;
    public Parameter Parameter;

    /** One booked call; DateTime is "yyyy-MM-dd HH:mm:ss". */
    public static class Parameter implements Parcelable {
        public String ID;
        public String Name;
        public String DateTime;
        public boolean Loop;
        public boolean DoorBellEnable;
        public boolean PushMsg;
        public boolean RecordEnable;
        public boolean SnapEnable;

        public Parameter() {
        }

        protected Parameter(Parcel in) {
            ID = in.readString();
            Name = in.readString();
            DateTime = in.readString();
            boolean[] flags = new boolean[5];
            in.readBooleanArray(flags);
            Loop = flags[0];
            DoorBellEnable = flags[1];
            PushMsg = flags[2];
            RecordEnable = flags[3];
            SnapEnable = flags[4];
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(ID);
            dest.writeString(Name);
            dest.writeString(DateTime);
            dest.writeBooleanArray(new boolean[]{Loop, DoorBellEnable, PushMsg, RecordEnable, SnapEnable});
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
            @Override
            public Parameter createFromParcel(Parcel in) {
                return new Parameter(in);
            }

            @Override
            public Parameter[] newArray(int size) {
                return new Parameter[size];
            }
        };
    }
}
