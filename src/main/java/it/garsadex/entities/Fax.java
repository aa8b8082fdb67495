/*
 * Holds one fax record: an int id_fax and the costo, data, numeroFax and destinatario strings. The
 * fields are package-private, so classes in it.garsadex.entities can read and write them without
 * the setters. costo is text, so any arithmetic on it needs parsing by the caller.
 */
package it.garsadex.entities;

public class Fax {
  int id_fax;
  String costo;
  String data;
  String numeroFax;
  String destinatario;

  public Fax(int id_fax, String costo, String data, String numeroFax, String destinatario) {
    this.id_fax = id_fax;
    this.costo = costo;
    this.data = data;
    this.numeroFax = numeroFax;
    this.destinatario = destinatario;
  }

  public int getId_fax() {
    return id_fax;
  }

  public void setId_fax(int id_fax) {
    this.id_fax = id_fax;
  }

  public String getDestinatario() {
    return destinatario;
  }

  public void setDestinatario(String destinatario) {
    this.destinatario = destinatario;
  }

  public String getNumeroFax() {
    return numeroFax;
  }

  public void setNumeroFax(String numeroFax) {
    this.numeroFax = numeroFax;
  }

  public String getData() {
    return data;
  }

  public void setData(String data) {
    this.data = data;
  }

  public String getCosto() {
    return costo;
  }

  public void setCosto(String costo) {
    this.costo = costo;
  }
}
