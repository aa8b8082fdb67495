package it.garsadex.entities;

/**
 * An active city as the server lists it: its name and its id.
 */
public class Comune {
  private String citta;
  private int idcitta;

  public Comune(String citta, int idcitta) {
    this.citta = citta;
    this.idcitta = idcitta;
  }

  public String getCitta() {
    return citta;
  }

  public int getIdcitta() {
    return idcitta;
  }
}
