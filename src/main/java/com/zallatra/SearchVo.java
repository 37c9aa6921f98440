/*
 * Holds the state of one search and its result page: clause-named strings, paging counters,
 * sub-filter selections with their option lists, header texts and display flags. Each accessor
 * stores or returns its field unchanged, so building the strings and keeping the counters
 * consistent is up to callers. The constructor supplies defaults for the three fields declared
 * without initializers. The static getPrefijoLink maps a number to a fixed text prefix without
 * touching any instance.
 */
package com.zallatra;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchVo implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;
    /**
     * grupo and servlet get no initializer and no constructor assignment, so they stay null until
     * they are set.
     */
    private String grupo;

    /**
     * These strings are stored and returned verbatim. Nothing here escapes or joins them, so
     * whoever combines them must do that work.
     */
    private String WHERE = "";
    private String WHERE_REFINE = "";
    private String ORDERBY = "";
    private String LIMIT = "";
    /**
     * Paging starts with zero pages and zero records but a current page of 1, so page numbers are
     * 1-based by default.
     */
    private int NUM_PAGINAS = 0;
    private int CUR_PAGINA = 1;
    private int NUM_REGISTROS = 0;
    private int SUB_ORDER_BY = 0;
    private int SUB_FABRICANTE = 0;
    private int SUB_TIENDA = 0;
    private String SUB_TIENDA_NOMBRE = "";
    /**
     * Both option lists are raw, untyped lists created empty for each instance. The getters hand
     * out the stored list itself, so adding to a returned list changes this object.
     */
    private List SUB_FABRICANTE_OPTIONS = new ArrayList();
    private int SUB_GRUPO = 0;
    private int SUB_CATEGORIA = 0;
    private List SUB_GRUPO_OPTIONS = new ArrayList();
    private String SUB_TEXT = "";
    private int SUB_TEXT_OPTIONS = 0;
    private String cabecera = "";
    private String cabecera_refine = "";
    /**
     * Backs getShowpromociones and setShowpromociones, and defaults to 1.
     */
    private int typresentacion = 1;
    private String NOMBRE_LINK = "";

    private int tysearch = 1;
    private int tyformato = 1;

    private String servlet;

    private boolean mostrarampliarbusqueda;
    private int mostrarrefine;


    private String hostremoto;

    /**
     * Sets SUB_ORDER_BY and SUB_TIENDA to 0 again, which their declarations already give. It also
     * supplies the only defaults for mostrarampliarbusqueda (true), mostrarrefine (1) and
     * hostremoto (empty).
     */
    public SearchVo()
    {
      super();

      SUB_ORDER_BY = 0;
      SUB_TIENDA = 0;
      mostrarampliarbusqueda = true;
      mostrarrefine = 1;
      hostremoto = "";
    }


  /**
   * Runs each comparison as a separate if rather than else-if, but they all test the same value,
   * so at most one assigns. Values 0 to 2 share the first prefix, 3 and 4 share the second, and 5
   * gives the third. A value of 6, or any unlisted value including negatives, leaves the empty
   * default. Example: getPrefijoLink(4) returns "Descuentos-en-", and getPrefijoLink(9) returns an
   * empty string.
   */
  public static String getPrefijoLink(int valor)
  {
    String prefijo="";
          if (valor==0)
          {
              prefijo = "Comprar-precios-y-ofertas-en-";
          }
          if (valor==1)
          {
              prefijo = "Comprar-precios-y-ofertas-en-";
          }
          if (valor==2)
          {
              prefijo = "Comprar-precios-y-ofertas-en-";
          }
          if (valor==3)
          {
              prefijo = "Descuentos-en-";
          }
          if (valor==4)
          {
              prefijo = "Descuentos-en-";
          }
          if (valor==5)
          {
              prefijo = "Novedades-en-";
          }
          if (valor==6)
          {
              prefijo = "";
          }
      return prefijo;
  }



    public String getNOMBRE_LINK()
    {
      return NOMBRE_LINK;
    }
    public void setNOMBRE_LINK(String newWhere)
    {
      NOMBRE_LINK = newWhere;
    }


    public String getServlet()
    {
      return servlet;
    }
    public void setServlet(String newWhere)
    {
      servlet = newWhere;
    }


    public int getTysearch()
    {
      return tysearch;
    }
    public void setTysearch(int newWhere)
    {
      tysearch = newWhere;
    }

    public int getTyformato()
    {
      return tyformato;
    }
    public void setTyformato(int newWhere)
    {
      tyformato = newWhere;
    }

    public String getGrupo()
    {
      return grupo;
    }
    public void setGrupo(String newWhere)
    {
      grupo = newWhere;
    }

    public int getShowpromociones()
    {
      return typresentacion;
    }
    public void setShowpromociones(int newWhere)
    {
      typresentacion = newWhere;
    }



    public String getWhere()
    {
      return WHERE;
    }
    public void setWhere(String newWhere)
    {
      WHERE = newWhere;
    }
    public String getWhereRefine()
  {
    return WHERE_REFINE;
  }
    public void setWhereRefine(String newWhere)
    {
      WHERE_REFINE = newWhere;
    }

    public String getOrderBy()
    {
      return ORDERBY;
      }
      public void setOrderBy(String newOrder)
      {
        ORDERBY = newOrder;
      }
      public String getLimit()
    {
      return LIMIT;
    }
    public void setLimit(String newLimit)
    {
      LIMIT = newLimit;
    }

    public int getNumPaginas() {
        return NUM_PAGINAS;
    }
    public void setNumPaginas(int newPaginas) {
        NUM_PAGINAS = newPaginas;
    }

    public int getCurPagina() {
        return CUR_PAGINA;
    }
    /**
     * Any int is accepted, and nothing checks it against NUM_PAGINAS.
     */
    public void setCurPagina(int newPaginas) {
        CUR_PAGINA = newPaginas;
    }

    public int getNumRegistros() {
        return NUM_REGISTROS;
    }
    public void setNumRegistros(int newNumber) {
        NUM_REGISTROS = newNumber;
    }

    public int getSUB_ORDER_BY() {
        return SUB_ORDER_BY;
    }
    public void setSUB_ORDER_BY(int newNumber) {
        SUB_ORDER_BY = newNumber;
    }

    public int getSUB_FABRICANTE() {
        return SUB_FABRICANTE;
    }
    public void setSUB_FABRICANTE(int newNumber) {
        SUB_FABRICANTE = newNumber;
    }
    public int getSUB_TIENDA() {
        return SUB_TIENDA;
    }
    public void setSUB_TIENDA(int newNumber) {
        SUB_TIENDA = newNumber;
    }
    public String getSUB_TIENDA_NOMBRE() {
        return SUB_TIENDA_NOMBRE;
    }
    public void setSUB_TIENDA_NOMBRE(String newNumber) {
        SUB_TIENDA_NOMBRE = newNumber;
    }



    public List getSUB_FABRICANTE_OPTIONS()
    {
      return SUB_FABRICANTE_OPTIONS;
    }
    /**
     * Stores the given reference, null included. A null list makes getSUB_FABRICANTE_OPTIONS
     * return null.
     */
    public void setSUB_FABRICANTE_OPTIONS(List newCabecera)
    {
      SUB_FABRICANTE_OPTIONS = newCabecera;
    }


    public int getSUB_GRUPO() {
        return SUB_GRUPO;
    }
    public void setSUB_GRUPO(int newNumber) {
        SUB_GRUPO = newNumber;
    }


    public int getSUB_CATEGORIA() {
        return SUB_CATEGORIA;
    }
    public void setSUB_CATEGORIA(int newNumber) {
        SUB_CATEGORIA = newNumber;
    }




    public List getSUB_GRUPO_OPTIONS()
    {
      return SUB_GRUPO_OPTIONS;
    }
    public void setSUB_GRUPO_OPTIONS(List newCabecera)
    {
      SUB_GRUPO_OPTIONS = newCabecera;
    }



    public String getSUB_TEXT()
    {
      return SUB_TEXT;
    }
    public void setSUB_TEXT(String newCabecera)
    {
      SUB_TEXT = newCabecera;
    }


    public int getSUB_TEXT_OPTIONS() {
        return SUB_TEXT_OPTIONS;
    }
    public void setSUB_TEXT_OPTIONS(int newCabecera) {
        SUB_TEXT_OPTIONS = newCabecera;
    }


    public String getCabecera()
    {
      return cabecera;
    }
    public void setCabecera(String newCabecera)
    {
      cabecera = newCabecera;
    }

    public String getCabeceraRefine()
    {
      return cabecera_refine;
    }
    public void setCabeceraRefine(String newCabeceraRefine)
    {
      cabecera_refine = newCabeceraRefine;
    }

    public boolean getMostrarampliarbusqueda()
    {
      return mostrarampliarbusqueda;
    }
    public void setMostrarampliarbusqueda(boolean newmostrarampliarbusqueda)
    {
      mostrarampliarbusqueda = newmostrarampliarbusqueda;
    }


    public int getMostrarrefine()
    {
      return mostrarrefine;
    }
    public void setMostrarrefine(int newmostrarrefine)
    {
      mostrarrefine = newmostrarrefine;
    }

    public String getHostremoto()
    {
      return hostremoto;
    }
    public void setHostremoto(String newmostrarrefine)
    {
      hostremoto = newmostrarrefine;
    }

}
