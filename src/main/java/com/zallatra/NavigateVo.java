/*
 * Records a position in a catalogue hierarchy as six integer levels plus a product reference
 * string. Each level defaults to 0 and the reference defaults to empty, and the setters accept any
 * value without checking that lower levels agree with higher ones.
 */
package com.zallatra;

import java.io.Serializable;

public class NavigateVo implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private int seccion 		= 0;
private int subseccion 			= 0;
private int categoria 			= 0;
private int grupo     			= 0;
private int subgrupo     		= 0;
private int producto     		= 0;
/**
 * Kept separately from producto; setting one never updates the other.
 */
private String referenciaproducto  = "";


public NavigateVo() {}

public int getSeccion() 				{ return seccion; }
public void setSeccion(int newSeccion)	{ this.seccion = newSeccion;}

public int getSubseccion() 					{ return subseccion; }
public void setSubseccion(int newSeccion)   { this.subseccion = newSeccion; }

public int getCategoria() 				{ return categoria; }
public void setCategoria(int newSeccion)	{ this.categoria = newSeccion;}

public int getGrupo() 				{ return grupo; }
public void setGrupo(int newSeccion)	{ this.grupo = newSeccion;}

public int getSubgrupo() 				{ return subgrupo; }
public void setSubgrupo(int newSeccion)	{ this.subgrupo = newSeccion;}

public int getProducto() 				{ return producto; }
public void setProducto(int newSeccion)	{  this.producto  =  newSeccion;}

public String getReferenciaproducto()			{ return referenciaproducto; }
public void setReferenciaproducto(String newReferencia)   {  this.referenciaproducto  =  newReferencia;}

}
