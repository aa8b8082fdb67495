/*
 * Pairs a product id with a category id; the constructor takes id_prod first, which is the reverse
 * of the field declaration order, so check the argument order.
 */
package it.garsadex.entities;

public class CrossProdCateg {
  private int id_categ;
  private int id_prod;

  public CrossProdCateg(int id_prod, int id_categ) {

    setId_prod(id_prod);
    setId_categ(id_categ);
  }

  public int getId_categ() {
    return id_categ;
  }

  public void setId_categ(int id_categ) {
    this.id_categ = id_categ;
  }

  public int getId_prod() {
    return id_prod;
  }

  public void setId_prod(int id_prod) {
    this.id_prod = id_prod;
  }
}
