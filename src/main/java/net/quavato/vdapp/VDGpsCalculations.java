/*
 * Holds one point's latitude and longitude, taken from a Location, from doubles or parsed from
 * strings, with an earth radius in kilometres and accuracy and distance fields that start at zero.
 */
package net.quavato.vdapp;

import android.location.Location;

public class VDGpsCalculations {

    private int radius;
    private double lat;
    private double lon;

    private double distance;
    private float accuracy;

    private void initVars(){
        radius = 6371; // radius earth in Km
        accuracy = 0f;
        distance = 0f;
    }

    public VDGpsCalculations(Location loc)
    {
        initVars();
        lat = loc.getLatitude();
        lon = loc.getLongitude();
        accuracy = loc.getAccuracy();
    }

    public VDGpsCalculations(double la, double lo)
    {
        initVars();
        lat = la;
        lon = lo;
    }

    /**
     * Double.valueOf throws NumberFormatException for text that isn't a number, before any
     * coordinate is set.
     */
    public VDGpsCalculations(String la, String lo)
    {
        initVars();
        lat = Double.valueOf(la);
        lon = Double.valueOf(lo);
    }


}
