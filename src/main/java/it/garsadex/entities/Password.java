package it.garsadex.entities;

/**
 * A row of the password table; contenuto is kept as stored.
 */
public class Password {
  private String contenuto;

  public Password(String contenuto) {
    this.contenuto = contenuto;
  }

  public String getContenuto() {
    return contenuto;
  }
}
