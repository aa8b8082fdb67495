/*
 * Pairs a beacon id with a category id as two ints; the constructor takes them in the order
 * id_beacon, then id_categ.
 */
package it.garsadex.entities;

public class CrossBeaconCateg {
  private int id_beacon;
  private int id_categ;

  public CrossBeaconCateg(int id_beacon, int id_categ) {

    setId_beacon(id_beacon);
    setId_categ(id_categ);
  }

  public int getId_beacon() {
    return id_beacon;
  }

  public void setId_beacon(int id_beacon) {
    this.id_beacon = id_beacon;
  }

  public int getId_categ() {
    return id_categ;
  }

  public void setId_categ(int id_categ) {
    this.id_categ = id_categ;
  }
}
