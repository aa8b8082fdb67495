/*
 * Holds one category row: the int values cat_id, has_markers, has_products, ordinamento and
 * parent_id, and a name in two strings, nome and inglese. getInLang picks one of the two names
 * from a language string.
 */
package it.garsadex.entities;

public class Categoria {
  private int cat_id;
  private int has_markers;
  private int has_products;
  private String inglese;
  private String nome;
  private int ordinamento;
  private int parent_id;

  /**
   * Argument names differ from the fields: categ fills cat_id, markers fills has_markers, products
   * fills has_products, ita fills nome and ing fills inglese.
   */
  public Categoria(
      int categ,
      int markers,
      int products,
      String ita,
      String ing,
      int ordinamento,
      int parent_id) {
    setCat_id(categ);
    setHas_markers(markers);
    setHas_products(products);
    setNome(ita);
    setInglese(ing);
    setOrdinamento(ordinamento);
    setParent_id(parent_id);
  }

  public int getCat_id() {
    return cat_id;
  }

  public void setCat_id(int cat_id) {
    this.cat_id = cat_id;
  }

  public int getHas_markers() {
    return has_markers;
  }

  public void setHas_markers(int has_markers) {
    this.has_markers = has_markers;
  }

  public int getHas_products() {
    return has_products;
  }

  public void setHas_products(int has_products) {
    this.has_products = has_products;
  }

  public String getNome() {
    return nome;
  }

  public void setNome(String nome) {
    this.nome = nome;
  }

  public String getInglese() {
    return inglese;
  }

  public void setInglese(String inglese) {
    this.inglese = inglese;
  }

  public int getOrdinamento() {
    return ordinamento;
  }

  public void setOrdinamento(int ordinamento) {
    this.ordinamento = ordinamento;
  }

  public int getParent_id() {
    return parent_id;
  }

  public void setParent_id(int parent_id) {
    this.parent_id = parent_id;
  }

  /**
   * Calling equals on the constant means a null l returns "" instead of throwing.
   * getInLang("inglese") returns inglese, while "Inglese" or "english" returns "" because the
   * match is exact. The chosen field may itself be null.
   */
  public String getInLang(String l) {
    return "italiano".equals(l) ? getNome() : "inglese".equals(l) ? getInglese() : "";
  }
}
