/*
 * Builds a link or media attachment from its JSON object, copying its string fields and turning
 * the "media" array into Media objects. The no-argument constructor leaves every field unset,
 * while the JSON constructor fills them by calling flush right after the superclass receives the
 * object.
 */
package com.talderex.old.model.shuo;

import com.talderex.old.model.JData;

import org.json.JSONArray;
import org.json.JSONObject;

public class Attachment extends JData {

    public String description;
    public String title;
    public String expanedHref;
    public String caption;
    public String href;
    public String type;
    public Media[] medias;

    public Attachment() {}

    public Attachment(JSONObject data) {
        super(data);
        flush();
    }

    public void flush() {
        description = data.optString("description", null);
        title = data.optString("title", null);
        expanedHref = data.optString("expaned_href", null);
        caption = data.optString("caption", null);
        href = data.optString("href", null);
        type = data.optString("type", null);

        // medias stays null when the key is absent or not an array, while an empty JSON array
        // gives a zero-length array.
        JSONArray tempMedias = data.optJSONArray("media");
        if (tempMedias != null) {
            medias = new Media[tempMedias.length()];
            for (int i=0; i<medias.length; i++) {
                JSONObject object = tempMedias.optJSONObject(i);
                medias[i] = new Media(object);
            }
        }
    }
}
