/*
 * Holds one coupon record: the int ids id_coupon, id_dataset and id_prod, plus strings for the
 * coupon text, tipo_prodotto, nome, descrizione, telefono, link_ecomm, idmagento, lat, lng,
 * b_major, b_minor and advertising_interval. The constructor sets every field through its setter,
 * and later changes go through plain setters that store any value, null included.
 */
package it.garsadex.entities;

public class Coupon {
  private String advertising_interval;
  private String b_major;
  private String b_minor;
  private String coupon;
  private String descrizione;
  private int id_coupon;
  private int id_dataset;
  private int id_prod;
  private String idmagento;
  private String lat;
  private String link_ecomm;
  private String lng;
  private String nome;
  private String telefono;
  private String tipo_prodotto;

  /**
   * id_coupon comes first in the argument list even though its setter runs after setId_prod; the
   * call order has no effect because each setter touches only its own field. The last three
   * arguments are renamed: id fills idmagento, tipo fills tipo_prodotto and coup fills coupon.
   * Since all three are String, passing them in another order compiles and stores them in the
   * wrong fields.
   */
  public Coupon(
          int id_coupon,
          String advertising_interval,
          String b_major,
          String b_minor,
          String descrizione,
          int id_dataset,
          int id_prod,
          String lat,
          String link_ecomm,
          String lng,
          String nome,
          String telefono,
          String id,
          String tipo,
          String coup) {

    setAdvertising_interval(advertising_interval);
    setB_major(b_major);
    setB_minor(b_minor);
    setDescrizione(descrizione);
    setId_dataset(id_dataset);
    setId_prod(id_prod);
    setId_coupon(id_coupon);
    setLat(lat);
    setLink_ecomm(link_ecomm);
    setLng(lng);
    setNome(nome);
    setTelefono(telefono);
    setIdmagento(id);
    setTipoprodotto(tipo);
    setCoupon(coup);
  }

  public String getCoupon() {
    return coupon;
  }

  public void setCoupon(String coupon) {
    this.coupon = coupon;
  }

  /**
   * Reads tipo_prodotto, but the accessor name drops the underscore, unlike getId_prod or
   * getLink_ecomm, so search by field name when renaming.
   */
  public String getTipoprodotto() {
    return tipo_prodotto;
  }

  public void setTipoprodotto(String tipo) {
    this.tipo_prodotto = tipo;
  }

  public String getIdmagento() {
    return idmagento;
  }

  public void setIdmagento(String id) {
    this.idmagento = id;
  }

  public String getAdvertising_interval() {
    return advertising_interval;
  }

  public void setAdvertising_interval(String advertising_interval) {
    this.advertising_interval = advertising_interval;
  }

  public String getB_major() {
    return b_major;
  }

  public void setB_major(String b_major) {
    this.b_major = b_major;
  }

  public String getB_minor() {
    return b_minor;
  }

  public void setB_minor(String b_minor) {
    this.b_minor = b_minor;
  }

  public String getDescrizione() {
    return descrizione;
  }

  public void setDescrizione(String descrizione) {
    this.descrizione = descrizione;
  }

  public int getId_dataset() {
    return id_dataset;
  }

  public void setId_dataset(int id_dataset) {
    this.id_dataset = id_dataset;
  }

  public int getId_prod() {
    return id_prod;
  }

  public void setId_prod(int id_prod) {
    this.id_prod = id_prod;
  }

  public int getId_coupon() {
    return id_coupon;
  }

  public void setId_coupon(int id_coupon) {
    this.id_coupon= id_coupon;
  }

  public String getLat() {
    return lat;
  }

  public void setLat(String lat) {
    this.lat = lat;
  }

  public String getLink_ecomm() {
    return link_ecomm;
  }

  public void setLink_ecomm(String link_ecomm) {
    this.link_ecomm = link_ecomm;
  }

  public String getLng() {
    return lng;
  }

  public void setLng(String lng) {
    this.lng = lng;
  }

  public String getNome() {
    return nome;
  }

  public void setNome(String nome) {
    this.nome = nome;
  }

  public String getTelefono() {
    return telefono;
  }

  public void setTelefono(String telefono) {
    this.telefono = telefono;
  }
}
