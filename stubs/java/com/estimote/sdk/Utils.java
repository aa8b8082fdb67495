// Stand-in for the Estimote SDK's Utils: how near a beacon is, from the distance its signal gives.
// Distance uses the log-distance path-loss model with exponent 2:
//   distance (m) = 10 ^ ((measuredPower - rssi) / 20)
// under 0.5 m is IMMEDIATE, under 3 m NEAR, farther FAR; an rssi of 0 (no reading) is UNKNOWN.
package com.estimote.sdk;

public final class Utils {

    public enum Proximity {
        UNKNOWN, IMMEDIATE, NEAR, FAR
    }

    private Utils() {
    }

    public static Proximity computeProximity(Beacon beacon) {
        if (beacon.getRssi() == 0) {
            return Proximity.UNKNOWN;
        }
        double distance = Math.pow(10.0, (beacon.getMeasuredPower() - beacon.getRssi()) / 20.0);
        if (distance < 0.5) return Proximity.IMMEDIATE;
        if (distance < 3.0) return Proximity.NEAR;
        return Proximity.FAR;
    }
}
