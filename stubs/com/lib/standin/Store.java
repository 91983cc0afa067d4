package com.lib.standin;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in SDK: the state of the stand-in cloud and devices. It ships as the class-path resource
 * com/lib/standin/standin-data.json, is copied on first use to files/standin/state.json in the
 * app's files folder and lives there: every change is written back at once.
 *
 * Top level: "cloud" (the verification code the stand-in mail/SMS gateway sends, the firmware on
 * offer, the advertisement), "accounts" (user name, password, e-mail, phone, nick name, the serials
 * of its devices, its third-party bindings), "devices" by serial (name, type, password, online,
 * channels, master account, LAN address, "configs" by name, "records"/"pictures" by day, "alarms",
 * "cloudMedia" by day, "picture" = the resource of its camera picture) and "local" (what the phone
 * keeps: device passwords given with DevSetLocalPwd).
 */
public final class Store {
    static final String RESOURCE = "com/lib/standin/standin-data.json";
    private static JSONObject root;
    private static Object owner;
    private static File file;

    private Store() {
    }

    /** The application (the stand-in runs in the app's process). */
    public static Context context() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }

    /** The whole state, loaded (and on first use copied from the shipped data) for the running application. */
    public static synchronized JSONObject root() {
        Context c = context();
        if (root == null || owner != c) {
            owner = c;
            File dir = new File(c.getFilesDir(), "standin");
            file = new File(dir, "state.json");
            try {
                if (!file.exists()) {
                    dir.mkdirs();
                    Files.write(file.toPath(), resource(RESOURCE));
                }
                root = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("stand-in data: " + file, e);
            }
            Session.reset();
        }
        return root;
    }

    /** Writes the state back to the files folder. */
    public static synchronized void save() {
        if (root == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(JSON.toJSONString(root, SerializerFeature.PrettyFormat,
                    SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data: " + file, e);
        }
    }

    /** A class-path resource's bytes (the shipped data file, the device pictures). */
    public static byte[] resource(String name) throws IOException {
        InputStream in = Store.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new IOException("missing resource " + name);
        }
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = i.read(b)) > 0) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        }
    }

    public static JSONObject obj(JSONObject parent, String key) {
        JSONObject o = parent.getJSONObject(key);
        if (o == null) {
            o = new JSONObject();
            parent.put(key, o);
        }
        return o;
    }

    public static JSONArray arr(JSONObject parent, String key) {
        JSONArray a = parent.getJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            parent.put(key, a);
        }
        return a;
    }

    public static synchronized JSONObject devices() {
        return obj(root(), "devices");
    }

    /** The device with this serial (or LAN address "ip", or hotspot address "apIp", either with a ":port"), or null. */
    public static synchronized JSONObject device(String sn) {
        if (sn == null) {
            return null;
        }
        JSONObject d = devices().getJSONObject(sn);
        if (d != null) {
            return d;
        }
        String addr = sn.replaceFirst(":\\d+$", "");
        for (Object o : devices().values()) {
            JSONObject dev = (JSONObject) o;
            if (addr.equals(dev.getString("ip")) || (dev.getBooleanValue("awaitingSetup") && addr.equals(dev.getString("apIp")))) {
                return dev;
            }
        }
        return null;
    }

    public static synchronized JSONArray accounts() {
        return arr(root(), "accounts");
    }

    /** The account with this user name (or e-mail or phone), or null. */
    public static synchronized JSONObject account(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (int i = 0; i < accounts().size(); i++) {
            JSONObject a = accounts().getJSONObject(i);
            if (name.equals(a.getString("user")) || name.equals(a.getString("email")) || name.equals(a.getString("phone"))) {
                return a;
            }
        }
        return null;
    }

    public static synchronized JSONObject cloud() {
        return obj(root(), "cloud");
    }

    public static synchronized JSONObject local() {
        return obj(root(), "local");
    }
}
