/*
 * Parses a cinema address with district, address and city strings plus an optional Coordinate, and
 * is shared by Cinema and CompactCinema.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JData;

import org.json.JSONObject;

public class CinemaLocation extends JData {

    public String district;
    public String address;
    public String city;
    public Coordinate coordinate;

    public CinemaLocation() {}

    public CinemaLocation(JSONObject json) {
        super(json);
        district = data.optString("district", "");
        address = data.optString("address", "");
        city = data.optString("city", "");
        JSONObject temp_coordinate = data.optJSONObject("coordinate");
        // coordinate is null when the key is absent, which toString renders as "null" inside its
        // brackets.
        coordinate = temp_coordinate != null ? new Coordinate(temp_coordinate) : null;
    }

    @Override
    public String toString() {
        return "> CinemaLocation : district=" + district + ", "
                + "address=" + address + ", "
                + "city=" + city + ", "
                + "Coordinate=[" + (coordinate != null ? coordinate.toString() : "null") + "]" + " <";
    }
}
