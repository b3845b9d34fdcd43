/*
 * Reads the entries array of a JSON object as the list items, and item(position) turns the element
 * at that index into a new AppStickyEntry each time it is called.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JList;

import org.json.JSONObject;

public class AppSticky extends JList {

    public AppSticky() {}

    public AppSticky(JSONObject json) {
        super(json);

        items = json.optJSONArray("entries");
    }

    @Override
    public AppStickyEntry item(int position) {
        return new AppStickyEntry(items.optJSONObject(position));
    }

    @Override
    public String toString() {
        return "> AppSticky : " + super.toString() + " <";
    }
}
