// Stand-in for Google Maps' LocationSource: a provider of positions that a listener is attached
// to with activate() and detached from with deactivate().
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
