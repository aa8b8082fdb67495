/*
 * Holds an int id_bhd, a String major and an int iddataset; the constructor assigns the fields
 * directly and each setter replaces one value with no checks.
 */
package it.garsadex.entities;

public class Bhd {
  private int id_bhd;
  private String major;
  private int iddataset;

  public Bhd(int id_bhd, String major, int iddataset) {

    this.id_bhd = id_bhd;
    this.major = major;
    this.iddataset = iddataset;
  }

  public int getId_bhd() {
    return id_bhd;
  }

  public void setId_bhd(int id_bhd) {
    this.id_bhd = id_bhd;
  }

  public String getMajor() {
    return major;
  }

  public void setMajor(String major) {
    this.major = major;
  }

  public int getIddataset() {
    return iddataset;
  }

  public void setIddataset(int iddataset) {
    this.iddataset = iddataset;
  }
}
