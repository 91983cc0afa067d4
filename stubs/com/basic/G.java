package com.basic;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the device SDK's helper class G: conversions between the SDK's byte-layout structs
 * and byte arrays, and C-string helpers.
 *
 * Byte layout (the stand-in's own): a struct is the concatenation of its fields named
 * {@code st_<index>_<name>}, in the order of the index (read as a base-36 number, so "00", "02",
 * "14" and "b", "d" sort as written), superclass fields first. No padding, little endian:
 * int 4 bytes, long 8, short 2, byte 1, boolean 1, float 4, double 8; a byte[] or int[] field
 * takes its declared (initialised) length; a nested struct or an array of structs is laid out
 * inline, element after element. A char buffer (byte[]) holds a NUL-terminated UTF-8 string.
 * Fields not named {@code st_...} (helpers such as SDBDeviceInfo.isOnline) are not part of it.
 */
public class G {
    private static final Map<Class<?>, Field[]> FIELDS = new ConcurrentHashMap<>();

    /** The struct's layout fields, in layout order. */
    static Field[] fields(Class<?> c) {
        Field[] fs = FIELDS.get(c);
        if (fs != null) {
            return fs;
        }
        List<Field> all = new ArrayList<>();
        if (c.getSuperclass() != null && c.getSuperclass() != Object.class) {
            all.addAll(Arrays.asList(fields(c.getSuperclass())));
        }
        List<Field> own = new ArrayList<>();
        for (Field f : c.getDeclaredFields()) {
            String n = f.getName();
            if (n.startsWith("st_") && !Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                own.add(f);
            }
        }
        own.sort(Comparator.comparingLong(G::index));
        all.addAll(own);
        fs = all.toArray(new Field[0]);
        FIELDS.put(c, fs);
        return fs;
    }

    private static long index(Field f) {
        String n = f.getName();
        int end = n.indexOf('_', 3);
        try {
            return Long.parseLong(n.substring(3, end < 0 ? n.length() : end), 36);
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    /** The struct (or array of structs) as bytes. */
    public static byte[] ObjToBytes(Object obj) {
        Buf b = new Buf(null);
        write(b, obj);
        return b.toBytes();
    }

    /** Fills the struct (or each element of an array of structs) from data; returns the bytes read. */
    public static int BytesToObj(Object obj, byte[] data) {
        if (obj == null || data == null) {
            return 0;
        }
        Buf b = new Buf(data);
        try {
            read(b, obj);
        } catch (IndexOutOfBoundsException e) {
            // data shorter than the struct: the rest keeps its values
        }
        return b.pos;
    }

    /** The struct's size in bytes. */
    public static int Sizeof(Object obj) {
        return ObjToBytes(obj).length;
    }

    private static void write(Buf b, Object o) {
        if (o == null) {
            return;
        }
        if (o.getClass().isArray()) {
            int n = Array.getLength(o);
            for (int i = 0; i < n; i++) {
                writeValue(b, o.getClass().getComponentType(), Array.get(o, i));
            }
            return;
        }
        for (Field f : fields(o.getClass())) {
            try {
                writeValue(b, f.getType(), f.get(o));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void writeValue(Buf b, Class<?> t, Object v) {
        if (t == int.class || t == Integer.class) {
            b.putLong(v == null ? 0 : (Integer) v, 4);
        } else if (t == long.class || t == Long.class) {
            b.putLong(v == null ? 0 : (Long) v, 8);
        } else if (t == short.class) {
            b.putLong((Short) v, 2);
        } else if (t == byte.class) {
            b.putLong((Byte) v, 1);
        } else if (t == boolean.class) {
            b.putLong((Boolean) v ? 1 : 0, 1);
        } else if (t == char.class) {
            b.putLong((Character) v, 2);
        } else if (t == float.class) {
            b.putLong(Float.floatToIntBits((Float) v), 4);
        } else if (t == double.class) {
            b.putLong(Double.doubleToLongBits((Double) v), 8);
        } else if (t.isArray()) {
            if (v == null) {
                return;
            }
            if (t == byte[].class) {
                b.put((byte[]) v);
            } else {
                write(b, v);
            }
        } else {
            write(b, v);
        }
    }

    private static void read(Buf b, Object o) {
        if (o.getClass().isArray()) {
            Class<?> ct = o.getClass().getComponentType();
            int n = Array.getLength(o);
            for (int i = 0; i < n; i++) {
                Object v = readValue(b, ct, Array.get(o, i));
                if (ct.isPrimitive()) {
                    Array.set(o, i, v);
                }
            }
            return;
        }
        for (Field f : fields(o.getClass())) {
            try {
                Object cur = f.get(o);
                Object v = readValue(b, f.getType(), cur);
                if (v != cur) {
                    f.set(o, v);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Object readValue(Buf b, Class<?> t, Object cur) {
        if (t == int.class || t == Integer.class) {
            return (int) b.getLong(4);
        } else if (t == long.class || t == Long.class) {
            return b.getLong(8);
        } else if (t == short.class) {
            return (short) b.getLong(2);
        } else if (t == byte.class) {
            return (byte) b.getLong(1);
        } else if (t == boolean.class) {
            return b.getLong(1) != 0;
        } else if (t == char.class) {
            return (char) b.getLong(2);
        } else if (t == float.class) {
            return Float.intBitsToFloat((int) b.getLong(4));
        } else if (t == double.class) {
            return Double.longBitsToDouble(b.getLong(8));
        } else if (cur == null) {
            return null;
        } else if (t == byte[].class) {
            byte[] a = (byte[]) cur;
            b.get(a);
            return cur;
        } else {
            read(b, cur);
            return cur;
        }
    }

    private static final class Buf {
        byte[] data;
        int pos;

        Buf(byte[] data) {
            this.data = data == null ? new byte[256] : data;
        }

        void room(int n) {
            if (pos + n > data.length) {
                data = Arrays.copyOf(data, Math.max(data.length * 2, pos + n));
            }
        }

        void putLong(long v, int n) {
            room(n);
            for (int i = 0; i < n; i++) {
                data[pos++] = (byte) (v >>> (8 * i));
            }
        }

        void put(byte[] a) {
            room(a.length);
            System.arraycopy(a, 0, data, pos, a.length);
            pos += a.length;
        }

        long getLong(int n) {
            if (pos + n > data.length) {
                throw new IndexOutOfBoundsException();
            }
            long v = 0;
            for (int i = 0; i < n; i++) {
                v |= (data[pos++] & 0xFFL) << (8 * i);
            }
            if (n < 8 && (v & (1L << (8 * n - 1))) != 0) {
                v |= -1L << (8 * n); // sign-extend
            }
            return v;
        }

        void get(byte[] a) {
            int n = Math.min(a.length, data.length - pos);
            System.arraycopy(data, pos, a, 0, n);
            pos += a.length;
            if (n < a.length) {
                throw new IndexOutOfBoundsException();
            }
        }

        byte[] toBytes() {
            return Arrays.copyOf(data, pos);
        }
    }

    // ---- C strings ----

    private static int strLen(byte[] v, int from) {
        int i = from;
        while (i < v.length && v[i] != 0) {
            i++;
        }
        return i - from;
    }

    /** The NUL-terminated UTF-8 string in v ("" for null). */
    public static String ToString(byte[] v) {
        return ToString(v, "UTF-8");
    }

    public static String ToString(byte[] v, String charset) {
        if (v == null) {
            return "";
        }
        return new String(v, 0, strLen(v, 0), Charset.forName(charset));
    }

    /** The string with HTML entities decoded. */
    public static String ToStringByHtml(byte[] v) {
        return UnescapeHtml3(ToString(v));
    }

    /**
     * The NUL-terminated string that starts at offset in data; next[0] gets the offset after its
     * NUL (records packed one after another).
     */
    public static String ArrayToString(byte[] data, int offset, int[] next) {
        if (data == null || offset >= data.length) {
            if (next != null && next.length > 0) {
                next[0] = offset;
            }
            return "";
        }
        int n = strLen(data, offset);
        if (next != null && next.length > 0) {
            next[0] = offset + n + 1;
        }
        return new String(data, offset, n, StandardCharsets.UTF_8);
    }

    /** Copies s (UTF-8) into the char buffer dst, cut to fit, the rest zeroed; returns the length copied. */
    public static int SetValue(byte[] dst, String s) {
        return SetValue(dst, s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8));
    }

    /** Copies src into the buffer dst, cut to fit, the rest zeroed; returns the length copied. */
    public static int SetValue(byte[] dst, byte[] src) {
        if (dst == null) {
            return 0;
        }
        int n = src == null ? 0 : Math.min(src.length, dst.length);
        Arrays.fill(dst, (byte) 0);
        if (n > 0) {
            System.arraycopy(src, 0, dst, 0, n);
        }
        return n;
    }

    // ---- hex numbers as the JSON configs write them ("0x0000000A") ----

    public static int getIntFromHex(String hex) {
        return (int) getLongFromHex(hex);
    }

    public static long getLongFromHex(String hex) {
        if (hex == null) {
            return 0;
        }
        String s = hex.trim();
        if (s.startsWith("0x") || s.startsWith("0X")) {
            s = s.substring(2);
        }
        if (s.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseUnsignedLong(s, 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getHexFromInt(int v) {
        return String.format("0x%08X", v);
    }

    /** Decodes the HTML entities &amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;#39; and numeric ones. */
    public static String UnescapeHtml3(String s) {
        if (s == null || s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder out = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            if (semi > i && semi - i <= 10) {
                String e = s.substring(i + 1, semi);
                String r = null;
                switch (e) {
                    case "amp": r = "&"; break;
                    case "lt": r = "<"; break;
                    case "gt": r = ">"; break;
                    case "quot": r = "\""; break;
                    case "apos": r = "'"; break;
                    case "nbsp": r = " "; break;
                    default:
                        try {
                            if (e.startsWith("#x") || e.startsWith("#X")) {
                                r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
                            } else if (e.startsWith("#")) {
                                r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
                            }
                        } catch (IllegalArgumentException ex) {
                            r = null;
                        }
                }
                if (r != null) {
                    out.append(r);
                    i = semi + 1;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }
}
