// Stand-in for the Estimote SDK's Beacon: one advertisement heard by the Bluetooth radio
// (proximity UUID, major, minor, measured power at 1 m, received signal strength). Two beacons are
// equal when UUID (case-insensitive), major and minor are.
package com.estimote.sdk;

import java.util.Locale;

/**
 * Unlike the Estimote SDK's Beacon, which also carries a name and a MAC address and is Parcelable,
 * this one holds just the five values passed to its constructor.
 */
public class Beacon {

    private final String proximityUUID;
    private final int major;
    private final int minor;
    private final int measuredPower;
    private final int rssi;

    public Beacon(String proximityUUID, int major, int minor, int measuredPower, int rssi) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
        this.rssi = rssi;
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getMeasuredPower() {
        return measuredPower;
    }

    public int getRssi() {
        return rssi;
    }

    private String uuidKey() {
        return proximityUUID == null ? null : proximityUUID.toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Beacon)) return false;
        Beacon other = (Beacon) o;
        String a = uuidKey();
        String b = other.uuidKey();
        return major == other.major && minor == other.minor && (a == null ? b == null : a.equals(b));
    }

    @Override
    public int hashCode() {
        String key = uuidKey();
        int h = key == null ? 0 : key.hashCode();
        h = 31 * h + major;
        h = 31 * h + minor;
        return h;
    }

    @Override
    public String toString() {
        return "Beacon{uuid=" + proximityUUID + ", major=" + major + ", minor=" + minor
                + ", measuredPower=" + measuredPower + ", rssi=" + rssi + "}";
    }
}
