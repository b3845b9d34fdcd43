/*
 * Holds an "entries" array and builds a SubjectScheduleSite for a position on demand. The list
 * part from super is all that toString adds.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JList;

import org.json.JSONObject;

public class SubjectScheduleSites extends JList {

    public SubjectScheduleSites() {}

    public SubjectScheduleSites(JSONObject data) {
        super(data);

        // When "entries" is missing, items is null and item() throws NullPointerException.
        this.items = data.optJSONArray("entries");
    }

    /**
     * A non-object element passes null to the SubjectScheduleSite constructor.
     */
    public SubjectScheduleSite item(int position) {
        return new SubjectScheduleSite(items.optJSONObject(position));
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("> SubjectScheduleSites : ");

        builder.append(super.toString());

        builder.append(" <");

        return builder.toString();
    }
}
