/*
 * Picks a named cache folder for the app, preferring external storage and falling back to the
 * internal cache.
 */
package priberix.app;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ExternalStorageUtils {

    /**
     * The named folder in the app's cache on the SD card when it is mounted, otherwise in the
     * internal cache. The folder is created if missing.
     */
    public static File getCacheDirectory(Context context, String name) {
        File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalCacheDir() : null;
        // Root is null when storage isn't mounted or when getExternalCacheDir gives null, and in
        // both cases the internal cache is used.
        File dir = new File(root != null ? root : context.getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }
}
