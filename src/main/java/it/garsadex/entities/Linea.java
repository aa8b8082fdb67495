package it.garsadex.entities;

/**
 * A transport line of the dataset and its type.
 */
public class Linea {
  private int id_linea;
  private String tipo;
  private String linea;

  public Linea(int id_linea, String tipo, String linea) {
    this.id_linea = id_linea;
    this.tipo = tipo;
    this.linea = linea;
  }

  public int getId_linea() {
    return id_linea;
  }

  public String getTipo() {
    return tipo;
  }

  public String getLinea() {
    return linea;
  }
}
