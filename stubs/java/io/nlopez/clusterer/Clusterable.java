// Stand-in for the clusterer library's Clusterable: an item with a map position.
package io.nlopez.clusterer;

import com.google.android.gms.maps.model.LatLng;

public interface Clusterable {
    LatLng getPosition();
}
