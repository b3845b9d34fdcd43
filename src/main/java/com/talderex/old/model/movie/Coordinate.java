/*
 * Reads longitude and latitude as doubles, each 0 when missing or not numeric, so a missing
 * coordinate reads as the point 0, 0.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JData;

import org.json.JSONObject;

public class Coordinate extends JData {

    public double longitude;
    public double latitude;

    public Coordinate() {}

    public Coordinate(JSONObject json) {
        super(json);
        longitude = data.optDouble("longitude", 0);
        latitude = data.optDouble("latitude", 0);
    }

    @Override
    public String toString() {
        return "> Coordinate : longitude=" + longitude + ", latitude=" + latitude + " <";
    }
}
