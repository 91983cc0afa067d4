package com.lib.standin;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in SDK: the language table of FunSDK.TS. A language file is UTF-8, one "key=text" per
 * line, a line break in a text written as backslash-n. A key with no text comes back as itself.
 */
public final class Lang {
    private static volatile Map<String, String> texts = new HashMap<>();

    private Lang() {
    }

    public static String ts(String key) {
        if (key == null) {
            return null;
        }
        String t = texts.get(key);
        return t == null ? key : t;
    }

    /** Loads the file at path in the assets; on failure the table loaded before stays. Returns 0 or -1. */
    public static int load(AssetManager assets, String path) {
        if (assets == null || path == null) {
            return -1;
        }
        try (InputStream in = assets.open(path)) {
            texts = parse(in);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    static Map<String, String> parse(InputStream in) throws IOException {
        Map<String, String> m = new HashMap<>();
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = r.readLine()) != null) {
            if (line.startsWith("\uFEFF")) {
                line = line.substring(1);
            }
            int eq = line.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            m.put(line.substring(0, eq).trim(), line.substring(eq + 1).replace("\\n", "\n"));
        }
        return m;
    }
}
