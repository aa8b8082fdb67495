/*
 * Holds one image record with id_img, id_prod and link, plus the image content either as a Bitmap
 * (blob_img) or as a byte array (blob), and optional priorita and imgUri strings. Each of the four
 * constructors fills a different subset and leaves the rest null. Nothing converts between
 * blob_img and blob, so callers must read the field that matches the constructor used.
 */
package it.garsadex.entities;

import android.graphics.Bitmap;

public class Immagine {
  private Bitmap blob_img;
  private String priorita;
  private int id_img;
  private int id_prod;
  private String link;
  private String imgUri;
    private byte[] blob;

    public Immagine(Bitmap blob, int id_img, int id_prod, String link) {
    setBlob_img(blob);
    setId_img(id_img);
    setId_prod(id_prod);
    setLink(link);
  }

  public Immagine(int id_img, int id_prod, String link, String priorita) {
    setId_img(id_img);
    setId_prod(id_prod);
    setLink(link);
    setPriorita(priorita);
  }

    public Immagine(int id_img, int id_prod, String link, String priorita, String imgUri) {
        this.id_img = id_img;
        this.id_prod = id_prod;
        this.link = link;
        this.priorita = priorita;
        this.imgUri = imgUri;
    }

    /**
     * Has the same shape (int, int, String, fourth argument) as the priorita constructor, so a
     * call that passes a literal null as the fourth argument fails to compile as ambiguous; cast
     * it to String or byte[].
     */
    public Immagine(int id_img, int id_prod, String link, byte[] blob) {
        this.id_img = id_img;
        this.id_prod = id_prod;
        this.link = link;
        this.blob = blob;
    }

    public Bitmap getBlob_img() {
    return blob_img;
  }

  public void setBlob_img(Bitmap blob_img) {
    this.blob_img = blob_img;
  }

  public int getId_img() {
    return id_img;
  }

  public void setId_img(int id_img) {
    this.id_img = id_img;
  }

  public int getId_prod() {
    return id_prod;
  }

  public void setId_prod(int id_prod) {
    this.id_prod = id_prod;
  }

  public String getLink() {
    return link;
  }

  public void setLink(String link) {
    this.link = link;
  }

  public String getPriorita() {
    return priorita;
  }

  public void setPriorita(String priorita) {
    this.priorita = priorita;
  }

    /**
     * Returns the stored array itself and makes no copy, so changing its bytes changes this
     * Immagine.
     */
    public byte[] getBlob() {
        return blob;
    }

    public void setBlob(byte[] blob) {
        this.blob = blob;
    }

    public String getImgUri() {
        return imgUri;
    }

    public void setImgUri(String imgUri) {
        this.imgUri = imgUri;
    }
}
