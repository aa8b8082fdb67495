// Stand-in for the Estimote SDK's Region: the beacons to range, by proximity UUID and optionally
// major and minor (null matches any value).
package com.estimote.sdk;

public class Region {

    private final String identifier;
    private final String proximityUUID;
    private final Integer major;
    private final Integer minor;

    public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public String getIdentifier() {
        return identifier;
    }

    /** True when the beacon has this region's UUID (case-insensitive) and, where set, major and minor. */
    boolean matches(Beacon beacon) {
        if (proximityUUID != null
                && (beacon.getProximityUUID() == null || !proximityUUID.equalsIgnoreCase(beacon.getProximityUUID()))) {
            return false;
        }
        if (major != null && major.intValue() != beacon.getMajor()) return false;
        if (minor != null && minor.intValue() != beacon.getMinor()) return false;
        return true;
    }

    @Override
    public String toString() {
        return "Region{" + identifier + ", uuid=" + proximityUUID + ", major=" + major + ", minor=" + minor + "}";
    }
}
