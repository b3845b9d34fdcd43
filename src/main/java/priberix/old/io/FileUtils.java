/*
 * Copies a local image into the shared Pictures folder and queues a media scan. The path comes
 * back at once, and the scan's end is reported later through the listener.
 */
package priberix.old.io;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {

    /**
     * Copies the file to Pictures/dir/name.jpg on the SD card and has the media scanner add it
     * to the gallery. Returns the new file's path.
     */
    public static String saveFileToMedia(Context context, File file, String dir, String name,
            String title, MediaScannerConnection.OnScanCompletedListener listener) throws IOException {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dir);
        folder.mkdirs();
        File out = new File(folder, name + ".jpg");
        // REPLACE_EXISTING lets a second save under the same name overwrite the first instead of
        // failing. The .jpg name and the image/jpeg type are used whatever the source format is.
        Files.copy(file.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        MediaScannerConnection.scanFile(context, new String[] { out.getPath() }, new String[] { "image/jpeg" }, listener);
        return out.getPath();
    }
}
