/*
 * Derives stream type, order number and file type from a DVR record's file name through
 * FileDataUtils, and builds local file names for downloads. For H264_DVR_FILE_DATA, a name joins
 * the begin and end times from getTime(0) with underscores, then an order number or stream type,
 * an optional "_thumb" and an extension. For H264_DVR_FINDINFO, a name is built from the start
 * date and time fields and the end time fields. The overloads taking sourcePath put it plus "_" in
 * front only when XUtils.notEmpty accepts it.
 */
package com.sydevia.utils;

import com.basic.G;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.utils.XUtils;

public class DataUtils {

    /**
     * 通过字符串，获取文件流类型
     */
    public static int getStreamType(H264_DVR_FILE_DATA obj) {
        // A null record gives 0.
        if (obj != null) {
            String sourcePath = G.ToString(obj.st_2_fileName);
            return FileDataUtils.getStreamType(sourcePath);
        }
        return 0;
    }

    /**
     * 通过文件名，获取文件名序列号.
     */
    public static int getOrderNum(H264_DVR_FILE_DATA obj, int defalt) {
        if (obj != null) {
            String sourcePath = G.ToString(obj.st_2_fileName);
            // defalt is passed on only for a non-null record; a null record returns 0, not defalt.
            return FileDataUtils.getOrderNum(sourcePath, defalt);
        }
        return 0;
    }

    /**
     * 通过文件结构体，获取文件类型。
     */
    public static int getFileType(H264_DVR_FILE_DATA obj) {
        if (obj != null) {
            String sourcePath = G.ToString(obj.st_2_fileName);
            return FileDataUtils.getIntFileType(sourcePath);
        }
        return 0;
    }

    /**
     * 通过文件传递进来的参数，获取视频下载文件名
     * isThumb 是否是缩略图
     */
    public static String getDownloadFileNameByData(String sourcePath, H264_DVR_FILE_DATA obj, int type,
                                                   boolean isThumb) {
        // sourcePath and type are ignored here; the result always uses type 0, the .mp4 form.
        return getDownloadFileNameByData(obj, 0, isThumb);

    }

    /**
     * 通过文件传递进来的参数，获取下载文件名
     * type 0 :视频。1:图片,2:fvideo
     * isThumb 是否是缩略图
     */
    public static String getDownloadFileNameByData(H264_DVR_FILE_DATA obj, int type,
                                                   boolean isThumb) {
        // Example: type 1 with isThumb true gives "<begin>_<end>_<order>_thumb.jpg", with 1 as the
        // default order number; type 0 gives "<begin>_<end>_<stream>.mp4". Any other type leaves
        // just "<begin>_<end>", and a null record gives "".
        StringBuffer fileName = new StringBuffer();
        if (obj != null) {
            fileName.append(obj.st_3_beginTime.getTime(0));
            fileName.append("_");
            fileName.append(obj.st_4_endTime.getTime(0));
            if (type == 1) {
                fileName.append("_");
                fileName.append(getOrderNum(obj, 1));
                fileName.append(isThumb ? "_" + "thumb" : "");
                fileName.append(".jpg");
            } else if (type == 0) {
                fileName.append("_");
                fileName.append(getStreamType(obj));
                fileName.append(isThumb ? "_" + "thumb" : "");
                fileName.append(".mp4");
            } else if (type == 2) {
                fileName.append("_");
                fileName.append(getStreamType(obj));
                fileName.append(isThumb ? "_" + "thumb" : "");
                fileName.append(".fvideo");
            }
        }
        return fileName.toString();
    }

    /**
     * 通过文件传递进来的参数，获取下载文件.
     * isThumb 是否是缩略图
     */
    public static String getDownloadFileNameByData(H264_DVR_FILE_DATA obj, String sourcePath, boolean isThumb) {
        if (XUtils.notEmpty(sourcePath)) {
        	// Type is fixed at 0, so the result is a video name with sourcePath and "_" in front.
        	return sourcePath + "_" + getDownloadFileNameByData(obj, 0, isThumb);
        }
        return getDownloadFileNameByData(obj, 0, isThumb);
    }

    /**
     * 通过文件结构体，获取保存到相册的名字
     */
    public static String getDownloadFileNameByInfo(H264_DVR_FINDINFO obj) {
        StringBuffer fileName = new StringBuffer();
        if (obj != null) {
        	// The year is appended as is, while the other fields go through XUtils.addZero. There
        	// are no separators except the "-" between start and end.
        	fileName.append(obj.st_2_startTime.st_0_dwYear);
        	fileName.append(XUtils.addZero(obj.st_2_startTime.st_1_dwMonth));
        	fileName.append(XUtils.addZero(obj.st_2_startTime.st_2_dwDay));
        	fileName.append(XUtils.addZero(obj.st_2_startTime.st_3_dwHour));
        	fileName.append(XUtils.addZero(obj.st_2_startTime.st_4_dwMinute));
        	fileName.append(XUtils.addZero(obj.st_2_startTime.st_5_dwSecond));
        	fileName.append("-");
        	// Only the end hour, minute and second are used; the end date is left out.
        	fileName.append(XUtils.addZero(obj.st_3_endTime.st_3_dwHour));
        	fileName.append(XUtils.addZero(obj.st_3_endTime.st_4_dwMinute));
        	fileName.append(XUtils.addZero(obj.st_3_endTime.st_5_dwSecond));
        	fileName.append(".mp4");
        }
        return fileName.toString();
    }

    /**
     * 通过文件传递进来的参数，获取下载文件名
     */
    public static String getDownloadFileNameByInfo(H264_DVR_FINDINFO obj, String sourcePath) {
        // A null record still gives sourcePath plus "_" when sourcePath is accepted, since the
        // inner call returns "".
        if (XUtils.notEmpty(sourcePath)) {
            return sourcePath + "_" + getDownloadFileNameByInfo(obj);
        }
        return getDownloadFileNameByInfo(obj);
    }
}
