package com.sydevia.xinterface;

import android.os.Message;

import com.lib.MsgContent;

/**
 * The play position and speed a stream reports (5508): ex.str holds the time and, for live view,
 * ";speed=<bytes/s>".
 */
public interface VideoPlayInfoListener {
    void OnPlayInfo(Message msg, MsgContent ex);
}
