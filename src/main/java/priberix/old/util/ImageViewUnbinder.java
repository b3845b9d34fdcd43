/*
 * Tracks registered image views; unbind clears each one's bitmap, then empties the list for reuse.
 */
package priberix.old.util;

import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageViewUnbinder {
    protected List<ImageView> views = new ArrayList<>();

    public void register(ImageView v) {
        views.add(v);
    }

    public void unbind() {
        for(int i = 0; i < views.size(); i++) {
            ImageView v = views.get(i);
            // register adds null without checking, so null entries are skipped here.
            if (null != v) {
                v.setImageBitmap(null);
            }
        }
        views.clear();
    }
}
