/*
 * Small key-value store on disk with expiry. set writes a header line holding the expiry and then
 * the value. getString reads the file back and removes it when it is stale or can't be read, and
 * get parses the result of getString as JSON. Every method finds the key's file through file, so
 * all of them share one folder and one naming rule. Nothing is kept in memory between calls, and
 * I/O errors are printed and swallowed instead of thrown.
 */
package priberix.old.io;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

import priberix.app.ExternalStorageUtils;

/**
 * Values kept one per file in the "filecache" cache folder. A file's first line is the time in
 * milliseconds when it expires (0: never), the rest is the value.
 */
public class FileCache {

    /**
     * Null when the key is missing, expired or not a JSON object.
     */
    public static JSONObject get(Context context, String key) {
        String s = getString(context, key);
        try {
            return s == null ? null : new JSONObject(s);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Kept for expireSeconds, e.g. 86400 for one day.
     */
    public static void set(Context context, String key, JSONObject data, long expireSeconds) {
        // The arithmetic is in long. At now = 1000000 ms, expireSeconds 3600 stores 1000000 + 3600
        // * 1000 = 4600000.
        write(context, key, data.toString(), System.currentTimeMillis() + expireSeconds * 1000);
    }

    /**
     * Kept until deleted.
     */
    public static void set(Context context, String key, String value) {
        write(context, key, value, 0);
    }

    /**
     * Null when the key is missing or expired; an expired file is deleted.
     */
    public static String getString(Context context, String key) {
        File f = file(context, key);
        if (!f.exists()) {
            return null;
        }
        try {
            String s = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            // A file with no newline gives n = -1, so substring throws. That case and an
            // unparsable header both land in the catch, and the file is then deleted.
            int n = s.indexOf('\n');
            long expire = Long.parseLong(s.substring(0, n));
            // An expiry equal to the current time already counts as expired.
            if (expire == 0 || expire > System.currentTimeMillis()) {
                return s.substring(n + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        f.delete();
        return null;
    }

    public static void delete(Context context, String key) {
        file(context, key).delete();
    }

    private static void write(Context context, String key, String value, long expire) {
        try {
            Files.write(file(context, key).toPath(), (expire + "\n" + value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The key is encoded into the file name, so "onlinelist:0" becomes "onlinelist%3A0".
     */
    private static File file(Context context, String key) {
        return new File(ExternalStorageUtils.getCacheDirectory(context, "filecache"), Uri.encode(key));
    }
}
