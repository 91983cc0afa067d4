package com.lib.standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameHW;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in devices' pictures and clips. A device's camera picture is the resource named by its
 * "picture" (com/lib/standin/pictures/); a fish-eye device's pictures carry a JPEG comment
 * "STANDIN-FISHEYE {...}" with its lens. A clip (a recording, a downloaded record file) is
 * "STANDINCLIP\n", one JSON line {"sn", "begin", "end" (seconds), "fishEye"} and the picture.
 */
final class Pictures {
    static final String CLIP = "STANDINCLIP\n";
    private static final String FISH = "STANDIN-FISHEYE ";

    private Pictures() {
    }

    /** The device's camera picture (JPEG), with its fish-eye comment. */
    static byte[] of(String sn) {
        JSONObject dev = Store.device(sn);
        String name = dev == null || dev.getString("picture") == null ? "camera.jpg" : dev.getString("picture");
        byte[] jpg;
        try {
            jpg = Store.resource("com/lib/standin/pictures/" + name);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        JSONObject fish = dev == null ? null : dev.getJSONObject("fishEye");
        if (fish == null) {
            return jpg;
        }
        byte[] text = (FISH + fish.toJSONString()).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(jpg, 0, 2);
        out.write(0xFF);
        out.write(0xFE);
        out.write((text.length + 2) >> 8);
        out.write((text.length + 2) & 0xFF);
        out.write(text, 0, text.length);
        out.write(jpg, 2, jpg.length - 2);
        return out.toByteArray();
    }

    static Bitmap bitmap(String sn) {
        byte[] b = of(sn);
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /** {width, height} from the JPEG's frame header, {0, 0} when there is none. */
    static int[] size(byte[] jpg) {
        int i = 2;
        while (i + 9 < jpg.length && (jpg[i] & 0xFF) == 0xFF) {
            int m = jpg[i + 1] & 0xFF;
            int len = ((jpg[i + 2] & 0xFF) << 8) | (jpg[i + 3] & 0xFF);
            if (m >= 0xC0 && m <= 0xC3) {
                return new int[]{((jpg[i + 7] & 0xFF) << 8) | (jpg[i + 8] & 0xFF), ((jpg[i + 5] & 0xFF) << 8) | (jpg[i + 6] & 0xFF)};
            }
            i += 2 + len;
        }
        return new int[]{0, 0};
    }

    /** The fish-eye lens a picture (or a clip's picture) carries, or null. */
    static SDK_FishEyeFrame fishEye(byte[] data) {
        if (data == null) {
            return null;
        }
        byte[] jpg = jpegOf(data);
        int i = 2;
        while (i + 4 < jpg.length && (jpg[i] & 0xFF) == 0xFF) {
            int m = jpg[i + 1] & 0xFF;
            int len = ((jpg[i + 2] & 0xFF) << 8) | (jpg[i + 3] & 0xFF);
            if (m == 0xFE) {
                String t = new String(jpg, i + 4, Math.max(0, len - 2), StandardCharsets.UTF_8);
                if (t.startsWith(FISH)) {
                    JSONObject f = JSON.parseObject(t.substring(FISH.length()));
                    if ("HW".equals(f.getString("kind"))) {
                        SDK_FishEyeFrameHW hw = new SDK_FishEyeFrameHW();
                        hw.st_1_mountMode = f.getIntValue("mount");
                        return hw;
                    }
                    SDK_FishEyeFrameSW sw = new SDK_FishEyeFrameSW();
                    sw.st_1_lensType = f.getIntValue("lensType");
                    sw.st_4_radius = f.getIntValue("radius");
                    sw.st_5_imageWidth = f.getIntValue("width");
                    sw.st_6_imageHeight = f.getIntValue("height");
                    return sw;
                }
            }
            if (m == 0xDA) {
                break;
            }
            i += 2 + len;
        }
        return null;
    }

    /** A clip's header, or null when data is not a clip. */
    static JSONObject clipHeader(byte[] data) {
        if (data == null || data.length < CLIP.length() || !new String(data, 0, CLIP.length(), StandardCharsets.UTF_8).equals(CLIP)) {
            return null;
        }
        int nl = CLIP.length();
        while (nl < data.length && data[nl] != '\n') {
            nl++;
        }
        return JSON.parseObject(new String(data, CLIP.length(), nl - CLIP.length(), StandardCharsets.UTF_8));
    }

    /** The picture in a clip, or data itself. */
    static byte[] jpegOf(byte[] data) {
        if (clipHeader(data) == null) {
            return data;
        }
        int nl = CLIP.length();
        while (data[nl] != '\n') {
            nl++;
        }
        return Arrays.copyOfRange(data, nl + 1, data.length);
    }

    static byte[] clip(String sn, long begin, long end) {
        JSONObject h = new JSONObject(true);
        h.put("sn", sn);
        h.put("begin", begin);
        h.put("end", end);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = (CLIP + h.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8);
        out.write(head, 0, head.length);
        byte[] jpg = of(sn);
        out.write(jpg, 0, jpg.length);
        return out.toByteArray();
    }

    static byte[] read(String path) {
        try {
            return path == null ? null : Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the bytes to path (its folder made); false when it can't. */
    static boolean write(String path, byte[] data) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
