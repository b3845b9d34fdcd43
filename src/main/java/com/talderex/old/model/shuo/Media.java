/*
 * Turns one media JSON object into fields, deriving median and raw image addresses and a smaller
 * user icon by rewriting path segments, and reading optional width-height pairs into Size objects.
 */
package com.talderex.old.model.shuo;

import com.talderex.old.model.JData;

import org.json.JSONArray;
import org.json.JSONObject;

public class Media extends JData {
    public String src;
    public String userIcon;
    public String userSmallIcon;
    public Size medianSize;
    public String medianSrc;
    public Size smallSize;
    public Size rawSize;
    public String rawSrc;
    public String href;
    public String type;

    public Media() {}

    public Media(JSONObject data) {
        super(data);
        flush();
    }

    public void flush() {
        src = data.optString("src", null);
        if (src != null) {
            // Both derived addresses swap every /small/ segment: .../small/a.jpg yields
            // .../median/a.jpg and .../raw/a.jpg, and if src has no /small/ both copies equal src.
            medianSrc = src.replace("/small/", "/median/");
            rawSrc = src.replace("/small/", "/raw/");
        }
        userIcon = data.optString("original_src", null);
        if (userIcon != null) {
            // Rewrites /icon/ul to /icon/u, so .../icon/ul123.jpg becomes .../icon/u123.jpg;
            // userSmallIcon stays null when original_src is absent.
            userSmallIcon = userIcon.replace("/icon/ul", "/icon/u");
        }
        href = data.optString("href", null);
        type = data.optString("type", null);
        if (!data.isNull("sizes")) {
            JSONObject size = data.optJSONObject("sizes");
            if (size != null) {
                JSONArray raw = size.optJSONArray("raw");
                if (raw != null)
                    rawSize = new Size(raw.optInt(0), raw.optInt(1));
                JSONArray small = size.optJSONArray("small");
                if (small != null)
                    smallSize = new Size(small.optInt(0), small.optInt(1));
                JSONArray median = size.optJSONArray("median");
                if (median != null)
                    medianSize = new Size(median.optInt(0), median.optInt(1));
            }
        }
    }

    public class Size {
        public int width;
        public int height;

        public Size() {
            width = 0;
            height = 0;
        }

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override public String toString() {
            return "<width=" + this.width + ",height=" + this.height + ">";
        }
    }
}
