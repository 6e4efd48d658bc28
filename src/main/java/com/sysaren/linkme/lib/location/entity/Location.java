/*
 * Immutable holder for one position: latitude and longitude as decimal strings, with city and
 * province null when reverse geocoding gave nothing.
 */
package com.sysaren.linkme.lib.location.entity;

/**
 * A position, with its city and province where they are known.
 */
public class Location {

    private final String latitude;
    private final String longitude;
    private final String city;
    private final String province;

    /**
     * Nothing is checked: each argument, null included, is stored as given.
     */
    public Location(String latitude, String longitude, String city, String province) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.province = province;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }
}
