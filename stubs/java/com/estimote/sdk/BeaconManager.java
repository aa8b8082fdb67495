// Stand-in for the Estimote SDK's BeaconManager (the phone's Bluetooth radio ranging beacons).
// Bluetooth presence and state come from BluetoothAdapter.getDefaultAdapter(). connect() calls
// onServiceReady at once, on the caller's thread. Scan periods are kept but change nothing here.
//
// Hook for the host: the beacons the radio hears arrive through the static
// deliverRangedBeacons(List<Beacon>). For every connected BeaconManager and every region it is
// ranging, it passes the heard beacons that match the region (UUID case-insensitive, major/minor
// when set) to that manager's RangingListener, on the caller's thread (call it on the main thread,
// as the radio's results would arrive). Nothing is delivered while Bluetooth is off.
package com.estimote.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class BeaconManager {

    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    /** Managers with at least one region being ranged. */
    private static final List<BeaconManager> RANGING = new ArrayList<BeaconManager>();

    private final List<Region> rangedRegions = new ArrayList<Region>();
    private RangingListener rangingListener;
    private boolean connected;
    private long foregroundScanMillis;
    private long foregroundWaitMillis;
    private long backgroundScanMillis;
    private long backgroundWaitMillis;

    public BeaconManager(Context context) {
    }

    public boolean hasBluetooth() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void setRangingListener(RangingListener listener) {
        this.rangingListener = listener;
    }

    public void setForegroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
        this.foregroundScanMillis = scanPeriodMillis;
        this.foregroundWaitMillis = waitTimeMillis;
    }

    public void setBackgroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
        this.backgroundScanMillis = scanPeriodMillis;
        this.backgroundWaitMillis = waitTimeMillis;
    }

    public void connect(ServiceReadyCallback callback) {
        connected = true;
        if (callback != null) {
            callback.onServiceReady();
        }
    }

    public void startRanging(Region region) throws RemoteException {
        synchronized (RANGING) {
            if (!rangedRegions.contains(region)) {
                rangedRegions.add(region);
            }
            if (!RANGING.contains(this)) {
                RANGING.add(this);
            }
        }
    }

    public void stopRanging(Region region) throws RemoteException {
        synchronized (RANGING) {
            rangedRegions.remove(region);
            if (rangedRegions.isEmpty()) {
                RANGING.remove(this);
            }
        }
    }

    /** Host hook: the beacons the radio has just heard (see the comment at the top). */
    public static void deliverRangedBeacons(List<Beacon> heard) {
        List<BeaconManager> managers;
        synchronized (RANGING) {
            managers = new ArrayList<BeaconManager>(RANGING);
        }
        for (BeaconManager manager : managers) {
            if (!manager.connected || manager.rangingListener == null || !manager.isBluetoothEnabled()) {
                continue;
            }
            List<Region> regions;
            synchronized (RANGING) {
                regions = new ArrayList<Region>(manager.rangedRegions);
            }
            for (Region region : regions) {
                List<Beacon> matching = new ArrayList<Beacon>();
                if (heard != null) {
                    for (Beacon beacon : heard) {
                        if (beacon != null && region.matches(beacon)) {
                            matching.add(beacon);
                        }
                    }
                }
                manager.rangingListener.onBeaconsDiscovered(region, matching);
            }
        }
    }
}
