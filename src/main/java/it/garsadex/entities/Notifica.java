/*
 * Holds one notification record that combines product, coupon, b_major/b_minor and check-in
 * values. It is built by a 24-argument constructor that passes every value through a setter and
 * then marks the notification unchecked. The getters for data_checkin_link, checkin_link,
 * data_checkin, data_coupon and data_obs turn a stored null into "". Every other getter returns
 * its field as stored. The b_major and b_minor accessors read and write the fields named major and
 * minor.
 */
package it.garsadex.entities;

public class Notifica {
  private String advertising_interval;
  private String attivita;
  private boolean checked;
  private String checkin_link;
  private String coupon;
  private String data_checkin;
  private String data_checkin_link;
  private String data_coupon;
  private String data_ins;
  private String data_obs;
  private String descrizione;
  private int id_dataset;
    /**
     * Filled from the first constructor argument and exposed as getIdnotifica and setIdnotifica,
     * without the underscore.
     */
    private int id_notifica;
  private int id_prod;
  private String idmagento;
  private String lat;
  private String link_ecomm;
  private String livello;
  private String lng;
  /**
   * major and minor are reached only through getB_major/setB_major and getB_minor/setB_minor, so
   * the accessor names do not match these fields.
   */
  private String major;
  private String minor;
  private String nome;
  /**
   * Stored as any int, with no range check in this class.
   */
  private int sync;
  private String telefono;
  private String tipo_prodotto;

  /**
   * Argument names differ from the fields: idnotifica fills id_notifica, tipo_prod fills
   * tipo_prodotto, coup fills coupon, id fills idmagento, data_coup fills data_coupon, data_check
   * fills data_checkin, check_link fills checkin_link and data_check_link fills data_checkin_link.
   * Most arguments are Strings in one long positional list, so a swapped pair compiles and is
   * stored without any error. setChecked(false) runs last, so every new Notifica starts unchecked
   * whatever was passed.
   */
  public Notifica(
          int idnotifica,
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
          String tipo_prod,
          String coup,
          String id,
          String attivita,
          int sync,
          String livello,
          String data_ins,
          String data_obs,
          String data_coup,
          String data_check,
          String check_link,
          String data_check_link) {
    /* Imposto i valori della Notifica */
    setIdnotifica(idnotifica);
    setAdvertising_interval(advertising_interval);
    setB_major(b_major);
    setB_minor(b_minor);
    setDescrizione(descrizione);
    setId_dataset(id_dataset);
    setId_prod(id_prod);
    setLat(lat);
    setLink_ecomm(link_ecomm);
    setLng(lng);
    setNome(nome);
    setTelefono(telefono);
    setTipoprodotto(tipo_prod);
    setCoupon(coup);
    setIdmagento(id);
    setAttivita(attivita);
    setSync(sync);
    setLivello(livello);
    setDataIns(data_ins);
    setDataObs(data_obs);
    setDataCoupon(data_coup);
    setDataCheckin(data_check);
    setCheckinLink(check_link);
    setDataCheckinLink(data_check_link);
    /* Imposto che di default non e' stata ancora vista */
    setChecked(false);
  }
    // quando non ho data_checkin_link imposto una stringa vuota
    public String getDataCheckinLink() {
        // Example: a Notifica built with data_check_link null keeps null in the field, yet this
        // returns "", so callers can call isEmpty() or length() without a null check.
        if(data_checkin_link == null) return "";
        return data_checkin_link;
    }

    public void setDataCheckinLink(String data) {
        this.data_checkin_link = data;
    }

    // quando non ho checkin_link imposto una stringa vuota
    public String getCheckinLink() {
        if(checkin_link == null) return "";
        return checkin_link;
    }

    public void setCheckinLink(String data) {
        this.checkin_link = data;
    }

    // quando non ho data_checkin imposto una stringa vuota
    public String getDataCheckin() {
        if(data_checkin == null) return "";
        return data_checkin;
    }

    public void setDataCheckin(String data) {
        this.data_checkin = data;
    }

    // quando non ho data_coupon imposto una stringa vuota
    public String getDataCoupon() {
        if(data_coupon == null) return "";
        return data_coupon;
    }

    public void setDataCoupon(String data) {
        this.data_coupon = data;
    }

    // quando non ho data_obs imposto una stringa vuota
    public String getDataObs() {
        if(data_obs == null) return "";
        return data_obs;
    }

    public void setDataObs(String data) {
        this.data_obs = data;
    }

    /**
     * Unlike the getters above for data_checkin_link, checkin_link, data_checkin, data_coupon and
     * data_obs, this returns null when data_ins is null, so callers must check for it.
     */
    public String getDataIns() {
        return data_ins;
    }

    public void setDataIns(String data_ins) {
        this.data_ins = data_ins;
    }

    public String getLivello() {
        return livello;
    }

    public void setLivello(String livello) {
        this.livello = livello;
    }

  public int getSync() {
    return sync;
  }

  public void setSync(int sync) {
    this.sync = sync;
  }

  public int getIdnotifica() {
    return id_notifica;
  }

  public void setIdnotifica(int idn) {
    this.id_notifica= idn;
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
    return major;
  }

  public void setB_major(String b_major) {
    this.major = b_major;
  }

  public String getB_minor() {
    return minor;
  }

  public void setB_minor(String b_minor) {
    this.minor = b_minor;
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

  /**
   * False from construction until setChecked(true) is called; nothing in this class sets it to
   * true.
   */
  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

}
