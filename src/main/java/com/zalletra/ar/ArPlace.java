package com.zalletra.ar;

import android.location.Location;

/** A named location shown by the AR view (for example the hotel itself). */
public class ArPlace {
    private String name;
    private Location location;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
