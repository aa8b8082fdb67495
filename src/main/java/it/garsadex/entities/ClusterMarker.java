package it.garsadex.entities;

import com.google.android.gms.maps.model.LatLng;

import io.nlopez.clusterer.Clusterable;

/*
 * This Cluster Item is the entity class which defines the
 * Data Points.
 * */

public class ClusterMarker implements Clusterable {
  /**
   * Both fields are final, so a marker's position and name never change after construction.
   */
  private final LatLng mPosition;
  private final String mName;

  public ClusterMarker(LatLng position, String name) {
    mPosition = position;
    mName = name;
  }

  @Override
  public LatLng getPosition() {
    return mPosition;
  }

  public String getmName() {
    return mName;
  }
}
