package it.garsadex.task;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.maps.LocationSource;

import java.util.Calendar;

/**
 * A simple wrapper of logic that is used to interact with device to retrieve information about user position.
 */
public class GeolocationManager implements LocationSource, LocationListener
{
    private Activity parentActivity;
    private GeolocationManagerProcessing callback;
    private LocationSource.OnLocationChangedListener mListener;
    private LocationManager locationManager;
    private String bestAvailableProvider;
    private final Criteria criteria = new Criteria();

    /**
     * The minimum time interval (in milliseconds) for position updates requests.
     */
    private final int minTime = 0;

    /**
     * The minimum Displacement (in meters).
     */
    private final float minDistance = 0;

    private final Handler geolocationAndUpdateManagerHandler = new Handler();
    private final Runnable geolocationAndUpdateManagerRunnable;
    private boolean isGaumHandlerStarted = false;
    private boolean isGaumRunnableCancelled = false;
    private int retryGeolocationCount = 0;

    private double currLat;
    private double currLng;

    /**
     * This interface should be implemented by those classes which want to interact with the result of this object action.
     * <p>
     *     <strong>Methods implemented should run on UI thread.</strong>
     * </p>
     */
    public interface GeolocationManagerProcessing
    {
        /**
         * The method to invoke when this object is in "retrieve the GPS position" step.
         */
        public void onProcessingGPS();

        /**
         * The method to invoke when this object is in step different from "retrieve the GPS position".
         */
        public void onProcessingStandard();

        /**
         * The method to invoke when this object failed to get user position.
         */
        public void onPositionUnavailable();

        /**
         * The method to invoke when this object obtain user position.
         *
         * @param latitude The user latitude (as string with decimal precision).
         * @param longitude The user longitude (as string with decimal precision).
         */
        public void onPositionObtained(String latitude, String longitude);
    }

    /**
     * Create a new instance of this object.
     * <p>
     *     A registered listener is automatically set for monitoring the activity of objects instantiated here, and the
     *     creator of this instance should implement method events.
     * </p>
     *
     * @param activity The activity where this object will be created.
     * @param gmp The object which is the responsible to receive notification about the activity of this object.
     */
    public GeolocationManager(Activity activity, GeolocationManagerProcessing gmp)
    {
        this.parentActivity = activity;
        this.callback = gmp;
        this.locationManager = (LocationManager) parentActivity.getSystemService(Context.LOCATION_SERVICE);
        criteria.setAccuracy(Criteria.ACCURACY_LOW);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(true);
        criteria.setBearingRequired(true);
        criteria.setSpeedRequired(true);
        criteria.setCostAllowed(true);

        geolocationAndUpdateManagerRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                if (!isGaumRunnableCancelled)
                {
                    locationManager.removeUpdates(GeolocationManager.this);
                    deactivate();

                    requestLastKnownLocation();
                    retryGeolocationCount = 0;
                }
            }
        };
    }

    /**
     * Get the user GPS coordinates (latitude and longitude).
     * <p>
     *     This method should be invoked when the callback application is ready to start position recognition routine.
     * </p>
     */
    public void requestLocation()
    {
        if (!isGaumHandlerStarted)
        {
            isGaumHandlerStarted = true;
            geolocationAndUpdateManagerHandler.postDelayed(geolocationAndUpdateManagerRunnable, 15000);
        }

        retryGeolocationCount += 1;

        this.callback.onProcessingStandard();
        bestAvailableProvider = locationManager.getBestProvider(criteria, true);

        if (bestAvailableProvider != null && !bestAvailableProvider.equalsIgnoreCase("passive"))
        {
            if (retryGeolocationCount == 10)
            {
                requestLastKnownLocation();
            }
            else
            {
                if (bestAvailableProvider.equalsIgnoreCase("network") || bestAvailableProvider.equalsIgnoreCase("gps"))
                {
                    Location l = locationManager.getLastKnownLocation(bestAvailableProvider);

                    // Use "best updated" location
                    if (bestAvailableProvider.equalsIgnoreCase("network"))
                    {
                        Location last_gps_location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (last_gps_location != null)
                        {
                            long time = last_gps_location.getTime();
                            Calendar calendar = Calendar.getInstance();
                            long now = calendar.getTimeInMillis();
                            int minutes = (int) ((now - time) / 60000L);

                            if (minutes < 30)
                            {
                                l = last_gps_location;
                            }
                        }
                    }

                    if (l != null)
                    {
                        long time = l.getTime();
                        Calendar calendar = Calendar.getInstance();
                        long now = calendar.getTimeInMillis();
                        int minutes = (int) ((now - time) / 60000L);

                        if (minutes >= 30)
                        {
                            locationManager.requestLocationUpdates(bestAvailableProvider, minTime, minDistance, this);
                        }
                        else
                        {
                            this.currLat = l.getLatitude();
                            this.currLng = l.getLongitude();

                            if (Math.abs(this.currLat) > 0 && Math.abs(this.currLng) > 0)
                            {
                                deactivate();
                                this.isGaumRunnableCancelled = true;
                                this.callback.onPositionObtained(String.valueOf(this.currLat), String.valueOf(this.currLng));
                            }
                            else
                            {
                                locationManager.requestLocationUpdates(bestAvailableProvider, minTime, minDistance, this);
                            }
                        }
                    }
                    else
                    {
                        locationManager.requestLocationUpdates(bestAvailableProvider, minTime, minDistance, this);

                        if (bestAvailableProvider.equalsIgnoreCase("gps"))
                        {
                            this.callback.onProcessingGPS();
                        }
                    }
                }
                else
                {
                    locationManager.requestLocationUpdates(bestAvailableProvider, minTime, minDistance, this);
                }
            }
        }
        else
        {
            locationManager.removeUpdates(this);
            deactivate();
            this.isGaumRunnableCancelled = true;
            this.callback.onPositionUnavailable();
        }
    }

    /**
     * Get user last known coordinates.
     * <p>
     *     This method will get network last known location and GPS last known location, then choose the most
     *     updated one.<br/>
     *     A registered listener is automatically involved to notify the outcome of the operation.
     * </p>
     */
    public void requestLastKnownLocation()
    {
        Boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Location networkLocation = null;
        Location gpsLocation = null;
        Location bestUpdatedLocation = null;

        if (isGPSEnabled)
        {
            if (locationManager != null)
            {
                gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        }

        if (isNetworkEnabled)
        {
            if (locationManager != null)
            {
                networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }

        if (networkLocation != null && gpsLocation != null)
        {
            if (networkLocation.getTime() > gpsLocation.getTime())
                 bestUpdatedLocation = networkLocation;
            else
                bestUpdatedLocation = gpsLocation;
        }
        else if (networkLocation != null && gpsLocation == null) bestUpdatedLocation = networkLocation;
        else if (gpsLocation != null) bestUpdatedLocation = gpsLocation;

        if (bestUpdatedLocation != null)
        {
            this.currLat = bestUpdatedLocation.getLatitude();
            this.currLng = bestUpdatedLocation.getLongitude();

            if (Math.abs(this.currLat) > 0 && Math.abs(this.currLng) > 0)
            {
                deactivate();
                this.isGaumRunnableCancelled = true;
                this.callback.onPositionObtained(String.valueOf(this.currLat), String.valueOf(this.currLng));
            }
            else
            {
                this.callback.onPositionUnavailable();
            }
        }
        else
        {
            this.callback.onPositionUnavailable();
        }
    }

    @Override
    public void onLocationChanged(Location location)
    {
        if (mListener != null)
            mListener.onLocationChanged(location);

        this.currLat = location.getLatitude();
        this.currLng = location.getLongitude();
        requestLocation();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        bestAvailableProvider = locationManager.getBestProvider(criteria, true);
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        bestAvailableProvider = locationManager.getBestProvider(criteria, true);
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        bestAvailableProvider = locationManager.getBestProvider(criteria, true);
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener)
    {
        mListener = onLocationChangedListener;
        if (bestAvailableProvider != null)
            locationManager.requestLocationUpdates(bestAvailableProvider, minTime, minDistance, this);
        else
        {
            deactivate();
            callback.onPositionUnavailable();
        }
    }

    @Override
    public void deactivate()
    {
        locationManager.removeUpdates(this);
        mListener = null;
    }

    /**
     * Verify if this object is still in execution and runnable used to update UI of this object is still alive, and if succeed will cancel
     * both, and then will stop any GPS activity.
     */
    public void cancelExecutionIfAlive()
    {
        if (this.isGaumHandlerStarted && geolocationAndUpdateManagerRunnable != null)
        {
            this.isGaumRunnableCancelled = true;
        }

        try
        {
            deactivate();
        }
        catch (Exception e) { e.printStackTrace(); }
    }
}
