/*
 * Holds one beacon record as plain values: the int ids id_beacon and livello_cat_id, plus nome,
 * descrizione, livello, lat, lng, major, minor and advertising_interval as strings. The
 * constructor passes every argument through its setter. Every setter assigns without checks, so
 * null or malformed strings are stored unchanged and only show up when a caller reads them.
 */
package it.garsadex.entities;

public class Beacon {
  private String advertising_interval;
  private String descrizione;
  private int id_beacon;
  /**
   * lat and lng are kept as text and nothing here parses them, so a caller that needs numbers must
   * convert them and handle a bad format itself.
   */
  private String lat;
  private String livello;
  private int livello_cat_id;
  private String lng;
  private String major;
  private String minor;
  private String nome;

  /**
   * Ten positional arguments, eight of them String, so swapping two strings such as lat and lng
   * still compiles and is stored without any error; callers must follow this exact order.
   */
  public Beacon(
      String advertising_interval,
      String descrizione,
      int id_beacon,
      String lat,
      String livello,
      int livello_cat_id,
      String lng,
      String major,
      String minor,
      String nome) {

    setAdvertising_interval(advertising_interval);
    setDescrizione(descrizione);
    setId_beacon(id_beacon);
    setLat(lat);
    setLivello(livello);
    setLivello_cat_id(livello_cat_id);
    setLng(lng);
    setMajor(major);
    setMinor(minor);
    setNome(nome);
  }

  public String getAdvertising_interval() {
    return advertising_interval;
  }

  public void setAdvertising_interval(String advertising_interval) {
    this.advertising_interval = advertising_interval;
  }

  public String getDescrizione() {
    return descrizione;
  }

  public void setDescrizione(String descrizione) {
    this.descrizione = descrizione;
  }

  public int getId_beacon() {
    return id_beacon;
  }

  public void setId_beacon(int id_beacon) {
    this.id_beacon = id_beacon;
  }

  public String getLat() {
    return lat;
  }

  public void setLat(String lat) {
    this.lat = lat;
  }

  public String getLivello() {
    return livello;
  }

  public void setLivello(String livello) {
    this.livello = livello;
  }

  public int getLivello_cat_id() {
    return livello_cat_id;
  }

  public void setLivello_cat_id(int livello_cat_id) {
    this.livello_cat_id = livello_cat_id;
  }

  public String getLng() {
    return lng;
  }

  public void setLng(String lng) {
    this.lng = lng;
  }

  public String getMajor() {
    return major;
  }

  public void setMajor(String major) {
    this.major = major;
  }

  public String getMinor() {
    return minor;
  }

  public void setMinor(String minor) {
    this.minor = minor;
  }

  public String getNome() {
    return nome;
  }

  public void setNome(String nome) {
    this.nome = nome;
  }
}
