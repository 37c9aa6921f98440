/*
 * Carries one product listing as a mutable, serializable bean. Each field starts at the default
 * given in its declaration, and each getter or setter pair reads or writes one field with no
 * checks or conversion. A few accessor pairs share a field, so a value set under one name replaces
 * the value set under the other. Prices, counts and codes are plain numbers and dates are plain
 * strings, so parsing and validation are left to callers. clone builds a fresh instance from the
 * no-arg constructor and copies only part of the state.
 */
package com.zallatra;

import java.io.Serializable;

public class ProductoVo implements Serializable, Cloneable
{
    /**
     * Pinned at 1. If it changes, streams written with the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

	private int iditem = 0;
    private String stitem;
    /**
     * Has no initializer, so it stays null until setIdPedido is called. Unboxing getIdPedido()
     * into an int before then throws NullPointerException.
     */
    private Integer idpedido;
    private String rfitem = "";;
    private String marca = "";;
    private String paginaweb = "";;
    private int categoria = 0;;
    private String tags = "";;
    private String dsitem = "";;
    private String dspral = "";;
    /**
     * Starts at 1, while most numeric fields here start at 0.
     */
    private int opcion_precios_iva = 1;
    /**
     * A long, so it cannot hold fractions. Nothing in this class relates it to precioinicial or
     * descuento.
     */
    private long precio = 0;
    private long precioinicial = 0;
    private int descuento = 0;
    /**
     * Exposed only through getUnidades and setUnidades, and a new product counts as 1.
     */
    private int nbitem = 1;
    /**
     * Both are Doubles with no initializer, so they start null, unlike the primitive fields around
     * them.
     */
    private Double ctditem;
    private Double ctitem;
    private int forma_pago = 0;
    private String forma_pago_text = "";
    private int forma_envio = 0;
    private String forma_envio_text = "";
    private int opcion_portes = 1;
    private int plazo_envio = 0;
    private String plazo_envio_text = "";
    private int vigencia = 0;
    private String dtofertato = "";
    /**
     * Boxed and starts at 0 rather than null. clone passes this same Integer reference to the
     * copy, which is harmless because Integer is immutable.
     */
    private Integer odlist = new Integer(0);
    private String ptimagen = "";
    private int idenvio = 1;
    private int envioponderacion = 1;
    private boolean envioindependiente = false;
    private double precioenvio = 0;
    private int mode = 1;
    /**
     * Ten fixed slots, each with its own accessor pair. There is no indexed access, so code that
     * loops over them must call each getter by name.
     */
    private String imagen1 = "";
    private String imagen2 = "";
    private String imagen3 = "";
    private String imagen4 = "";
    private String imagen5 = "";
    private String imagen6 = "";
    private String imagen7 = "";
    private String imagen8 = "";
    private String imagen9 = "";
    private String imagen10 = "";
    private Integer idcategoria = new Integer(0);
    private String otrosdatos = "";
    private int provincia = 0;
    private String poblacion = "";
    private int tipo = 0;
    private int estado = 0;
    private int valoracion = 0;
    /**
     * All three dates are plain strings, and no format is enforced or checked here.
     */
    private String dtalta = "";
    private String dtupdate = "";
    private String dtbaja = "";
    private int iduser = 0;
    private String nmuser = "";
    private int nbvistas = 0;
    private int nbinteresados = 0;
    private String link = "";
    private int idtienda = 0;
    /**
     * Defaults come only from the field initializers. clone relies on this constructor to reset
     * every field it does not copy.
     */
    public ProductoVo()
    {
      super();
    }

      /**
       * The code and its matching text are stored independently, so setting one never updates the
       * other.
       */
      public int getFormaPago()
    {
      return forma_pago;
    }
    public void setFormaPago(int newIdcliente)
    {
      forma_pago = newIdcliente;
    }

    public String getFormaPagoText()
    {
      return forma_pago_text;
    }
    public void setFormaPagoText(String newNombre)
    {
      forma_pago_text = newNombre;
    }

      public int getFormaEnvio()
    {
      return forma_envio;
    }
    public void setFormaEnvio(int newIdcliente)
    {
      forma_envio = newIdcliente;
    }

    public String getFormaEnvioText()
    {
      return forma_envio_text;
    }
    public void setFormaEnvioText(String newNombre)
    {
      forma_envio_text = newNombre;
    }
    public int getOpcionPortes() {
        return opcion_portes;
    }
    public void setOpcionPortes(int newIdcliente) {
        opcion_portes = newIdcliente;
    }
    public int getPlazoEnvio()
    {
     return plazo_envio;
    }
    public void setPlazoEnvio(int newIdcliente)
    {
      plazo_envio = newIdcliente;
    }
    public String getOfertato()
    {
     return dtofertato;
    }
    public void setOfertato(String newIdcliente)
    {
      dtofertato = newIdcliente;
    }
    public String getPlazoEnvioText()
    {
      return plazo_envio_text;
    }
    public void setPlazoEnvioText(String newIdcliente)
    {
      plazo_envio_text = newIdcliente;
    }
    public int getVigencia()
    {
      return vigencia;
    }
    public void setVigencia(int newIdcliente)
    {
      vigencia = newIdcliente;
    }

    public String getPaginaweb()
    {
      return paginaweb;
    }
    public void setPaginaweb(String newNombre)
    {
      paginaweb = newNombre;
    }

    public String getTags()
    {
      return tags;
    }
    public void setTags(String newNombre)
    {
      tags = newNombre;
    }
    /**
     * Stores the value as given, and zero or negative values are accepted.
     */
    public long getPrecio() {
        return precio;
    }
    public void setPrecio(long newIdcliente) {
        precio = newIdcliente;
    }

    public long getPrecioinicial() {
        return precioinicial;
    }
    public void setPrecioinicial(long newIdcliente) {
        precioinicial = newIdcliente;
    }

    public int getDescuento() {
        return descuento;
    }
    public void setDescuento(int newIdcliente) {
        // Stores the value as given. precio and precioinicial are not recalculated from it.
        descuento = newIdcliente;
    }

    public int getOpcionPreciosIva()
    {
      return opcion_precios_iva;
    }
    public void setOpcionPreciosIva(int newIdcliente)
    {
      opcion_precios_iva = newIdcliente;
    }

    public int getUnidades()
    {
      return nbitem;
    }
    public void setUnidades(int newNbItem)
    {
      nbitem = newNbItem;
    }

    public String getImagen1()
    {
      return imagen1;
    }
    public void setImagen1(String newRfItem)
    {
      imagen1 = newRfItem;
    }
    public String getImagen2()
    {
      return imagen2;
    }
    public void setImagen2(String newRfItem)
    {
      imagen2 = newRfItem;
    }
    public String getImagen3()
    {
      return imagen3;
    }
    public void setImagen3(String newRfItem)
    {
      imagen3 = newRfItem;
    }
    public String getImagen4()
    {
      return imagen4;
    }
    public void setImagen4(String newRfItem)
    {
      imagen4 = newRfItem;
    }
    public String getImagen5()
    {
      return imagen5;
    }
    public void setImagen5(String newRfItem)
    {
      imagen5 = newRfItem;
    }
    public String getImagen6()
    {
      return imagen6;
    }
    public void setImagen6(String newRfItem)
    {
      imagen6 = newRfItem;
    }
    public String getImagen7()
    {
      return imagen7;
    }
    public void setImagen7(String newRfItem)
    {
      imagen7 = newRfItem;
    }
    public String getImagen8()
    {
      return imagen8;
    }
    public void setImagen8(String newRfItem)
    {
      imagen8 = newRfItem;
    }
    public String getImagen9()
    {
      return imagen9;
    }
    public void setImagen9(String newRfItem)
    {
      imagen9 = newRfItem;
    }
    public String getImagen10()
    {
      return imagen10;
    }
    public void setImagen10(String newRfItem)
    {
      imagen10 = newRfItem;
    }





    public int getMode() {
        return mode;
    }
    public void setMode(int newIdcliente) {
        mode = newIdcliente;
    }

    public int getProvincia() {
        return provincia;
    }
    public void setProvincia(int newIdcliente) {
        provincia = newIdcliente;
    }

    public String getPoblacion()
    {
      return poblacion;
    }
    public void setPoblacion(String newRfItem)
    {
      poblacion = newRfItem;
    }

    public int getTipo() {
        return tipo;
    }
    public void setTipo(int newIdcliente) {
        tipo = newIdcliente;
    }
    public int getEstado() {
        return estado;
    }
    public void setEstado(int newIdcliente) {
        estado = newIdcliente;
    }

    public int getValoracion() {
        return valoracion;
    }
    public void setValoracion(int newIdcliente) {
        valoracion = newIdcliente;
    }

    public int getIduser() {
        return iduser;
    }
    public void setIduser(int newIdcliente) {
        iduser = newIdcliente;
    }

    public String getNmuser()
    {
      return nmuser;
    }
    public void setNmuser(String newRfItem)
    {
      nmuser = newRfItem;
    }


    public int getNbinteresados() {
        return nbinteresados;
    }
    public void setNbinteresados(int newIdcliente) {
        nbinteresados = newIdcliente;
    }

    public int getNbvistas() {
        return nbvistas;
    }
    public void setNbvistas(int newIdcliente) {
        nbvistas = newIdcliente;
    }



    public int getCategoria() {
        return categoria;
    }
    public void setCategoria(int newIdcliente) {
        categoria = newIdcliente;
    }

    public String getStItem()
    {
      return stitem;
    }
    public void setStItem(String newRfItem)
    {
      stitem = newRfItem;
    }
    public int getIdItem()
    {
      return iditem;
    }
    public void setIdItem(int newIdItem)
    {
      iditem = newIdItem;
    }
    public Integer getIdPedido()
    {
      return idpedido;
    }
    public void setIdPedido(Integer newIdPedido)
    {
      idpedido = newIdPedido;
    }
    public String getRfItem()
    {
      return rfitem;
    }
    public void setRfItem(String newRfItem)
    {
      rfitem = newRfItem;
    }
    public String getMarca()
    {
      return marca;
    }

    public void setMarca(String newRfItem)
    {
      marca = newRfItem;
    }

    /**
     * Reads the same dsitem field as getDescripcioncorta, so the two getters always agree.
     */
    public String getDsItem()
    {
      return dsitem;
    }
    public void setDsItem(String newDsItem)
    {
      dsitem = newDsItem;
    }

    public String getDescripcioncorta()
    {
      return dsitem;
    }
    /**
     * Writes dsitem, so it overwrites any value set through setDsItem, and the reverse also holds.
     */
    public void setDescripcioncorta(String newDsItem)
    {
      dsitem = newDsItem;
    }

    /**
     * The long text lives in dspral, which is a separate field from dsitem.
     */
    public String getDescripcionlarga()
    {
      return dspral;
    }
    public void setDescripcionlarga(String newDsItem)
    {
      dspral = newDsItem;
    }

    public String getDtalta()
    {
      return dtalta;
    }
    public void setDtalta(String newRfItem)
    {
      dtalta = newRfItem;
    }


    public String getDtupdate()
    {
      return dtupdate;
    }
    public void setDtupdate(String newRfItem)
    {
      dtupdate = newRfItem;
    }

    public String getDtbaja()
    {
      return dtbaja;
    }
    public void setDtbaja(String newRfItem){
      dtbaja = newRfItem;
    }

    public String getOtrosdatos()
    {
      return otrosdatos;
    }
    public void setOtrosdatos(String newDsItem)
    {
      otrosdatos = newDsItem;
    }

    /**
     * Returns null if ctitem was never set, because the field starts null.
     */
    public Double getCtItem()
    {
      return ctitem;
    }
    public void setCtItem(Double newCtItem)
    {
      ctitem = newCtItem;
    }

    public Double getCtdItem()
    {
      return ctditem;
    }
    public void setCtdItem(Double newCtdItem)
    {
      ctditem = newCtdItem;
    }

    public Integer getOdList()
    {
      return odlist;
    }
    /**
     * Accepts null, which replaces the default 0 and makes getOdList return null.
     */
    public void setOdList(Integer newOdList)
    {
      odlist = newOdList;
    }

    public String getPtimagen()
    {
      return ptimagen;
    }
    public void setPtimagen(String newPtImagen)
    {
      ptimagen = newPtImagen;
    }

    public int getIdenvio()
    {
      return idenvio;
    }
    public void setIdenvio(int newIdenvio)
    {
      idenvio = newIdenvio;
    }

    public int getEnvioponderacion()
    {
      return envioponderacion;
    }
    public void setEnvioponderacion(int newIdenvio)
    {
      envioponderacion = newIdenvio;
    }

    public boolean getEnvioindependiente()
    {
      return envioindependiente;
    }
    public void setEnvioindependiente(boolean newIdenvio)
    {
      envioindependiente = newIdenvio;
    }

    /**
     * A double, while precio is a long, so combining the two amounts needs a conversion by the
     * caller.
     */
    public double getPrecioenvio()
    {
      return precioenvio;
    }
    public void setPrecioenvio(double newPrecioenvio)
    {
      precioenvio = newPrecioenvio;
    }

    public String getLink()
    {
      return link;
    }
    public void setLink(String newPtImagen)
    {
      link = newPtImagen;
    }


    public int getIdtienda()
    {
      return idtienda;
    }
    public void setIdtienda(int newPtImagen)
    {
      idtienda = newPtImagen;
    }




    /**
     * Builds the copy through the public constructor and setters instead of super.clone. Because
     * of that, no CloneNotSupportedException can arise, and the result is a plain ProductoVo even
     * when called on a subclass. Only the ten fields set below carry over. Every other field takes
     * its constructor default, and stitem and idpedido are left null. Example: a source with
     * iditem 7 and precio 500 yields a copy with iditem 7 and precio 0.
     */
    public Object clone()
    {
      ProductoVo item = new ProductoVo();
      item.setIdItem(this.getIdItem());
      item.setRfItem(this.getRfItem());
      item.setDsItem(this.getDsItem());
      // Copies the Double reference itself. Double is immutable, so the copy and the source cannot
      // affect each other through it.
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
