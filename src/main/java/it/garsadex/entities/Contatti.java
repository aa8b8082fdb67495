/*
 * Pairs a contact name with a contact number as strings; the "" initializers are always
 * overwritten by the constructor, so passing null leaves the fields null.
 */
package it.garsadex.entities;

public class Contatti {
  String nomeContatto = "";
  String numeroContatto = "";

  public Contatti(String nomeContatto, String numeroContatto) {
    this.nomeContatto = nomeContatto;
    this.numeroContatto = numeroContatto;
  }

  public String getNomeContatto() {
    return nomeContatto;
  }

  public void setNomeContatto(String nomeContatto) {
    this.nomeContatto = nomeContatto;
  }

  public String getNumeroContatto() {
    return numeroContatto;
  }

  public void setNumeroContatto(String numeroContatto) {
    this.numeroContatto = numeroContatto;
  }
}
