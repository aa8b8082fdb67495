/*
 * Holds one product record with the same product, coupon and b_major/b_minor values that Notifica
 * holds, plus optional linee and tipo strings. Two constructors build it, the longer one adding
 * linee and tipo. All other access goes through plain getters and setters that store and return
 * values unchanged, null included. idnotifica has no constructor argument, so it stays 0 until
 * setIdnotifica is called.
 */
package it.garsadex.entities;

public class Prodotto {
  /**
   * Defaults to 0 because neither constructor sets it, unlike id_notifica in Notifica, which its
   * constructor fills.
   */
  private int idnotifica;
  private String advertising_interval;
  private String b_major;
  private String b_minor;
  private String descrizione;
  private int id_dataset;
  private int id_prod;
  private String lat;
  private String link_ecomm;
  private String lng;
  private String nome;
  private String telefono;
  private String idmagento;
  private String tipo_prodotto;
  private String coupon;
  private String attivita;
  private String checkin_link;
    private String linee;
    /**
     * Separate from tipo_prodotto: setTipo and setTipoprodotto each change only their own field,
     * and the first constructor sets tipo_prodotto while leaving this field null.
     */
    private String tipo;

  /**
   * Argument names differ from the fields: iddata fills id_dataset, id fills id_prod, link fills
   * link_ecomm, and id_ecomm fills idmagento. linee and tipo stay null.
   */
  public Prodotto(
          String advertising_interval,
          String major,
          String minor,
          String descrizione,
          int iddata,
          int id,
          String lat,
          String link,
          String lng,
          String nome,
          String telefono,
          String id_ecomm,
          String tipo_prodotto,
          String coupon,
          String attivita,
          String check_link) {

    // Each call here is a plain setter on its own field, so the order of these calls does not
    // change the result.
    setAdvertising_interval(advertising_interval);
    setB_major(major);
    setB_minor(minor);
    setDescrizione(descrizione);
    setId_dataset(iddata);
    setId_prod(id);
    setLat(lat);
    setLink_ecomm(link);
    setLng(lng);
    setNome(nome);
    setTelefono(telefono);
    setIdmagento(id_ecomm);
    setTipoprodotto(tipo_prodotto);
    setCoupon(coupon);
    setAttivita(attivita);
    setCheckinLink(check_link);
  }

  /**
   * Takes the same first sixteen arguments plus linee and tipo. Fields are assigned directly, so
   * the setters are not used.
   */
  public Prodotto(
          String advertising_interval,
          String major,
          String minor,
          String descrizione,
          int iddata,
          int id,
          String lat,
          String link,
          String lng,
          String nome,
          String telefono,
          String id_ecomm,
          String tipo_prodotto,
          String coupon,
          String attivita,
          String check_link,
          String linee,
          String tipo) {

    // Every setter in this class is a plain assignment, so this produces the same first sixteen
    // field values as the other constructor. If a setter ever gains logic, this constructor will
    // bypass it.
    this.advertising_interval = advertising_interval;
    this.b_major = major;
    this.b_minor = minor;
    this.descrizione = descrizione;
    this.id_dataset = iddata;
    this.id_prod = id;
    this.lat = lat;
    this.link_ecomm = link;
    this.lng = lng;
    this.nome = nome;
    this.telefono = telefono;
    this.idmagento = id_ecomm;
    this.tipo_prodotto = tipo_prodotto;
    this.coupon = coupon;
    this.attivita = attivita;
    this.checkin_link = check_link;
    this.linee = linee;
    this.tipo = tipo;
  }

  /**
   * Returns null when checkin_link is null, unlike Notifica.getCheckinLink, which turns null into
   * "", so code that moves this value between the two classes must handle null here.
   */
  public String getCheckinLink() {
    return checkin_link;
  }

  public void setCheckinLink(String check) {
    this.checkin_link = check;
  }


  public String getAttivita() {
    return attivita;
  }

  public void setAttivita(String attivita) {
    this.attivita = attivita;
  }

  public String getCoupon() {
    return coupon;
  }

  public void setCoupon(String coupon) {
    this.coupon = coupon;
  }

  public String getTipoprodotto() {
    return tipo_prodotto;
  }

  public void setTipoprodotto(String tipo_prodotto) {
    this.tipo_prodotto = tipo_prodotto;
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

  public int getIdnotifica() {
    return idnotifica;
  }

  public void setIdnotifica(int idnotifica) {
    this.idnotifica = idnotifica;
  }

    public String getLinee() {
        return linee;
    }

    public void setLinee(String linee) {
        this.linee = linee;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
