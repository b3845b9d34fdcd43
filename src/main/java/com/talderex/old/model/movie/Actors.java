/*
 * Wraps a JSON array of actor objects as a list whose item(position) builds a new Celebrity from
 * the element at that index on each call.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JList;

import org.json.JSONArray;

public class Actors extends JList {

    public Actors(){}

    public Actors(JSONArray items) {
        this.items = items;
    }

    @Override
    public Celebrity item(int position) {
        return new Celebrity(items.optJSONObject(position));
    }

    @Override
    public String toString() {
        return "> Actors : " + super.toString() + " <";
    }

}
