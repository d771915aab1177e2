/*
 * Holds a home place's name, longitude and latitude; the province and country arguments are
 * accepted but never stored, and the masked constructor passes null in place of each flagged
 * argument.
 */
package com.pellatro.weather.forecast.channel;

import e.y.d.g;

/**
 * Home representation
 */
public final class HomeLocation {
    private String name;
    private Double lon;
    private Double lat;

    public HomeLocation(String province, String name, Double lon, Double lat, String country) {
        this.name = name;
        this.lon = lon;
        this.lat = lat;
    }

    // Each set bit in the mask replaces the matching argument with null.
    public HomeLocation(String province, String name, Double lon, Double lat, String country, int defaults, g marker) {
        // A mask of 17 sets bits 1 and 16, so province and country become null while name, lon and
        // lat pass through unchanged.
        this((defaults & 1) != 0 ? null : province, (defaults & 2) != 0 ? null : name, (defaults & 4) != 0 ? null : lon,
                (defaults & 8) != 0 ? null : lat, (defaults & 0x10) != 0 ? null : country);
    }

    public String getName() {
        return name;
    }

    public Double getLon() {
        return lon;
    }

    public Double getLat() {
        return lat;
    }
}
