/*
 * Immutable record of one last minute item: every field is set once by the constructor and only
 * read through getters. Lists of these are merged by the main screen and handed to the last minute
 * fragment.
 */
package it.garsadex.entities;

/**
 * An event, communication or alert. titolo and descrizione may hold HTML; dateFrom and dateTo are
 * raw strings.
 */
public class LastMinute {
  private int id;
  private String titolo;
  private String image;
  private String descrizione;
  private String dateFrom;
  private String dateTo;
  private int answerType;

  /**
   * Stores each argument as given, without checks, so null strings stay null and the dates keep
   * whatever format they arrived in.
   */
  public LastMinute(
      int id,
      String titolo,
      String image,
      String descrizione,
      String dateFrom,
      String dateTo,
      int answerType) {

    this.id = id;
    this.titolo = titolo;
    this.image = image;
    this.descrizione = descrizione;
    this.dateFrom = dateFrom;
    this.dateTo = dateTo;
    this.answerType = answerType;
  }

  public int getId() {
    return id;
  }

  public String getTitolo() {
    return titolo;
  }

  public String getImage() {
    return image;
  }

  public String getDescrizione() {
    return descrizione;
  }

  public String getDateFrom() {
    return dateFrom;
  }

  public String getDateTo() {
    return dateTo;
  }

  public int getAnswerType() {
    return answerType;
  }
}
