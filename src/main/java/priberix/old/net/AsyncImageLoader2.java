/*
 * Looks up an image URL in the shared image loader's disc cache without starting any download.
 */
package priberix.old.net;

import android.content.Context;
import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class AsyncImageLoader2 {

    /**
     * The file of the image in the image loader's disc cache, or null while it is not cached.
     */
    public static Uri getFileUri(Context context, String url) {
        File f = ImageLoader.getInstance().getDiscCache().get(url);
        // The exists check also covers a cache entry whose file is not on disc.
        return f != null && f.exists() ? Uri.fromFile(f) : null;
    }
}
