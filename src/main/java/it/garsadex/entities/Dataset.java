/*
 * Holds one dataset row: an int iddataset plus the citta, store, data_ins and data_obsol strings.
 * Nothing here parses or compares data_ins and data_obsol, so their format is whatever the caller
 * supplies.
 */
package it.garsadex.entities;

public class Dataset {
  private String citta;
  private String data_ins;
  private String data_obsol;
  private int iddataset;
  private String store;

  /**
   * iddataset is the fourth argument, placed between data_obsol and store rather than first.
   */
  public Dataset(
      String citta, String data_ins, String data_obsol, int iddataset, String store) {

    setCitta(citta);
    setData_ins(data_ins);
    setData_obsol(data_obsol);
    setIddataset(iddataset);
    setStore(store);
  }

  public String getStore() {
    return store;
  }

  public void setStore(String store) {
    this.store = store;
  }

  public String getCitta() {
    return citta;
  }

  public void setCitta(String citta) {
    this.citta = citta;
  }

  public String getData_ins() {
    return data_ins;
  }

  public void setData_ins(String data_ins) {
    this.data_ins = data_ins;
  }

  public String getData_obsol() {
    return data_obsol;
  }

  public void setData_obsol(String data_obsol) {
    this.data_obsol = data_obsol;
  }

  public int getIddataset() {
    return iddataset;
  }

  public void setIddataset(int iddataset) {
    this.iddataset = iddataset;
  }
}
