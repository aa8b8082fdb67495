package it.garsadex.entities;

import java.util.Calendar;

/**
 * When a beacon was last heard and which levels have already been handled for it.
 */
public class OrarioAscolto {
  private Calendar orario;
  private String livello1;
  private String livello2;
  private String livello3;

  public OrarioAscolto(Calendar orario, String livello1, String livello2, String livello3) {
    this.orario = orario;
    this.livello1 = livello1;
    this.livello2 = livello2;
    this.livello3 = livello3;
  }

  public Calendar getOrario() {
    return orario;
  }

  public String getLivello1() {
    return livello1;
  }

  public String getLivello2() {
    return livello2;
  }

  public String getLivello3() {
    return livello3;
  }
}
