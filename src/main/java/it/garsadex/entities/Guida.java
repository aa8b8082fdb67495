package it.garsadex.entities;

/**
 * The content of the app guide stored with the dataset.
 */
public class Guida {
  private String contenuto;

  public Guida(String contenuto) {
    this.contenuto = contenuto;
  }

  public String getContenuto() {
    return contenuto;
  }
}
