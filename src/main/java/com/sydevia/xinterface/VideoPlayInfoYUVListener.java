package com.sydevia.xinterface;

/**
 * As VideoPlayInfoListener, and the decoded YUV420P frames of the stream (for face detection).
 */
public interface VideoPlayInfoYUVListener extends VideoPlayInfoListener {
    void OnResultYUVData(int width, int height, byte[] yuv);
}
