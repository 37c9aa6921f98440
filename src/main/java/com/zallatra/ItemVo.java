package com.zallatra;

import java.io.Serializable;
import java.util.Comparator;

public class ItemVo implements Serializable,Cloneable
{
	private static final long serialVersionUID = 1L;

  /**
   * Sorts by idenvio in descending order, so items with idenvio 1, 3, 2 come out as 3, 2, 1. An
   * element that is not an ItemVo throws ClassCastException.
   */
  static public final Comparator IDENVIO = new Comparator() {
    public int compare(Object o1, Object o2) {
      ItemVo view1 = (ItemVo)o1;
      ItemVo view2 = (ItemVo)o2;
      return new Integer(view2.getIdenvio()).compareTo(new
        Integer(view1.getIdenvio()));
    }
  };

  private String stitem;
  private String rfitem;
  private String dsitem;
  /**
   * These boxed fields have no default and stay null until set, so unboxing one before then throws
   * NullPointerException.
   */
  private Integer iditem;
  private Integer idpedido;
  private Integer nbitem;
  private Double ctitem;
  private Double ctditem;
  private Integer odlist = new Integer(0);
  private String ptimagen = "";
  /**
   * Defaults to 1, as does envioponderacion, so an item that was never set compares as idenvio 1.
   */
  private int idenvio = 1;
  private int envioponderacion = 1;
  private boolean envioindependiente = false;
  private double precioenvio = 0;

  public ItemVo() {
  }

  /**
   * getStItem
   *
   * @return String
   */
  public String getStItem() {
    return stitem;
  }

  /**
   * setStItem
   *
   * @param newRfItem String
   */
  public void setStItem(String newRfItem) {
    stitem = newRfItem;
  }

  /**
   * getIdItem
   *
   * @return Integer
   */
  public Integer getIdItem() {
    return iditem;
  }

  /**
   * setIdItem
   *
   * @param newIdItem Integer
   */
  public void setIdItem(Integer newIdItem) {
    iditem = newIdItem;
  }

  /**
   * getIdPedido
   *
   * @return Integer
   */
  public Integer getIdPedido() {
    return idpedido;
  }

  /**
   * setIdPedido
   *
   * @param newIdPedido Integer
   */
  public void setIdPedido(Integer newIdPedido) {
    idpedido = newIdPedido;
  }

  /**
   * getRfItem
   *
   * @return String
   */
  public String getRfItem() {
    return rfitem;
  }

  /**
   * setRfItem
   *
   * @param newRfItem String
   */
  public void setRfItem(String newRfItem) {
    rfitem = newRfItem;
  }

  /**
   * getDsItem
   *
   * @return String
   */
  public String getDsItem() {
    return dsitem;
  }

  /**
   * setDsItem
   *
   * @param newDsItem String
   */
  public void setDsItem(String newDsItem) {
    dsitem = newDsItem;
  }

  /**
   * getNbItem
   *
   * @return Integer
   */
  public Integer getNbItem() {
    return nbitem;
  }

  /**
   * setNbItem
   *
   * @param newNbItem Integer
   */
  public void setNbItem(Integer newNbItem) {
    nbitem = newNbItem;
  }

  /**
   * getCtItem
   *
   * @return Double
   */
  public Double getCtItem() {
    return ctitem;
  }

  /**
   * setCtItem
   *
   * @param newCtItem Double
   */
  public void setCtItem(Double newCtItem) {
    ctitem = newCtItem;
  }

  /**
   * getCtdItem
   *
   * @return Double
   */
  public Double getCtdItem() {
    return ctditem;
  }

  /**
   * setCtdItem
   *
   * @param newCtdItem Double
   */
  public void setCtdItem(Double newCtdItem) {
    ctditem = newCtdItem;
  }

  /**
   * getOdList
   *
   * @return Integer
   */
  public Integer getOdList() {
    return odlist;
  }

  /**
   * setOdList
   *
   * @param newOdList Integer
   */
  public void setOdList(Integer newOdList) {
    odlist = newOdList;
  }

  /**
   * getPtImagen
   *
   * @return String
   */
  public String getPtimagen() {
    return ptimagen;
  }

  /**
   * setPtImagen
   *
   * @param newPtImagen String
   */
  public void setPtimagen(String newPtImagen) {
    ptimagen = newPtImagen;
  }

  /**
   * getIdenvio
   *
   * @return int
   */
  public int getIdenvio() {
    return idenvio;
  }

  /**
   * setIdenvio
   *
   * @param newIdenvio int
   */
  public void setIdenvio(int newIdenvio) {
    idenvio = newIdenvio;
  }

  /**
   * getEnvioponderacion
   *
   * @return int
   */
  public int getEnvioponderacion() {
    return envioponderacion;
  }

  /**
   * setEnvioponderacion
   *
   * @param newIdenvio int
   */
  public void setEnvioponderacion(int newIdenvio) {
    envioponderacion = newIdenvio;
  }

  /**
   * getEnvioindependiente
   *
   * @return boolean
   */
  public boolean getEnvioindependiente() {
    return envioindependiente;
  }

  /**
   * setEnvioindependiente
   *
   * @param newIdenvio boolean
   */
  public void setEnvioindependiente(boolean newIdenvio) {
    envioindependiente = newIdenvio;
  }

  /**
   * getPrecioenvio
   *
   * @return double
   */
  public double getPrecioenvio() {
    return precioenvio;
  }

  /**
   * setPrecioenvio
   *
   * @param newPrecioenvio double
   */
  public void setPrecioenvio(double newPrecioenvio) {
    precioenvio = newPrecioenvio;
  }

  /**
   * Builds the copy through setters instead of super.clone. stitem, idpedido and ctditem are not
   * copied, so the clone has them null. The other fields are Strings, boxed numbers or primitives,
   * all immutable, so sharing their references keeps the two objects independent.
   */
  public Object clone() {
    ItemVo item = new ItemVo();
    item.setIdItem(this.getIdItem());
    item.setRfItem(this.getRfItem());
    item.setDsItem(this.getDsItem());
    item.setNbItem(this.getNbItem());
    item.setCtItem(this.getCtItem());
    item.setOdList(this.getOdList());
    item.setPtimagen(this.getPtimagen());

    item.setIdenvio(this.getIdenvio());
    item.setEnvioponderacion(this.getEnvioponderacion());
    item.setEnvioindependiente(this.getEnvioindependiente());
    item.setPrecioenvio(this.getPrecioenvio());
    return item;
  }

}
