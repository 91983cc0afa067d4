package com.lib.standin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lib.IFunSDKResult;
import com.lib.MsgContent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in SDK: the handles callers register (FunSDK.RegUser/GetId/UnRegUser) and the delivery of
 * every answer to the registered IFunSDKResult on the main looper, never synchronously. An answer
 * for a handle that is gone by then is dropped.
 */
public final class Bus {
    private static final Map<Integer, IFunSDKResult> USERS = new HashMap<>();
    private static int next = 1;
    private static Handler handler;

    private Bus() {
    }

    public static synchronized int reg(IFunSDKResult r) {
        int h = next++;
        USERS.put(h, r);
        return h;
    }

    /** The handle old if it still belongs to r, else a new one for r. */
    public static synchronized int getId(int old, IFunSDKResult r) {
        if (USERS.get(old) == r && r != null) {
            return old;
        }
        return reg(r);
    }

    public static synchronized void unreg(int h) {
        USERS.remove(h);
    }

    /** Allocates an id from the same counter (play, download and thumbnail handles). */
    public static synchronized int newHandle() {
        return next++;
    }

    private static synchronized IFunSDKResult user(int h) {
        return USERS.get(h);
    }

    private static synchronized Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /** Starts an answer to handle hUser with message id what; seq is the call's seq. */
    public static Answer to(int hUser, int what, int seq) {
        return new Answer(hUser, what, seq);
    }

    /** One answer: msg.what/arg1/arg2 and the MsgContent fields; send() posts it. */
    public static final class Answer {
        final int hUser;
        final int what;
        int arg1;
        int arg2;
        final MsgContent ex = new MsgContent();

        Answer(int hUser, int what, int seq) {
            this.hUser = hUser;
            this.what = what;
            ex.seq = seq;
            ex.sender = hUser;
        }

        public Answer result(int r) {
            arg1 = r;
            return this;
        }

        public Answer arg2(int v) {
            arg2 = v;
            return this;
        }

        public Answer arg3(int v) {
            ex.arg3 = v;
            return this;
        }

        public Answer str(String s) {
            ex.str = s;
            return this;
        }

        public Answer data(byte[] d) {
            ex.pData = d;
            return this;
        }

        public Answer sender(int s) {
            ex.sender = s;
            return this;
        }

        /** Posts the answer; returns 0. */
        public int send() {
            return send(0);
        }

        public int send(long delayMs) {
            handler().postDelayed(this::deliver, delayMs);
            return 0;
        }

        void deliver() {
            IFunSDKResult r = user(hUser);
            if (r == null) {
                return;
            }
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            r.OnFunSDKResult(msg, ex);
        }
    }
}
