/*
 * Groups location lookup limits into private nested holders (GPS and network fixes under current
 * location, plus last known location factors) and flattens them into plain int getters. Every
 * value is a fixed default set when the object is built.
 */
package com.startapp.android.soda.model.metadata;

public class LocationSettings {

    public LocationSettings() { }

    private CurrentLocation CurrentLocation = new CurrentLocation();
    private LastKnownLocation LastKnownLocation = new LastKnownLocation();

    public int getGPSmaxAccuracyInMeters() {
        // CurrentLocation.GPS here reads the fields, not the nested types, because Java resolves a
        // name to a variable before a type with the same spelling.
        return CurrentLocation.GPS.maxAccuracyInMeters;
    }

    public int getGPSTimeoutInSec() {
        return CurrentLocation.GPS.timeoutInSec;
    }


    public int getNetworkTimeoutInSec() {
        return CurrentLocation.Network.timeoutInSec;
    }

    public int getNetworkMaxAccuracyInMeters() {
        return CurrentLocation.Network.maxAccuracyInMeters;
    }

    public int getLastKnownLocationAccuracyFactor() {
        return LastKnownLocation.accuracyFactor;
    }

    public int getLastKnownLocationTimeFactor() {
        return LastKnownLocation.timeFactor;
    }

    private class LastKnownLocation {
        private int accuracyFactor = 10;
        private int timeFactor   = 90;
    }

    private class CurrentLocation {
        private GPS GPS = new GPS();
        private Network Network = new Network();
    }

    private class GPS {
        private int maxAccuracyInMeters = 1000;
        private int timeoutInSec = 100;
    }

    private class Network {
        private int maxAccuracyInMeters = 2000;
        private int timeoutInSec = 3;
    }

}
