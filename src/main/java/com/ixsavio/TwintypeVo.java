/*
 * Holds one selectable type record as plain mutable state: an integer type id, a title, a
 * description, where and when texts, an image id and a creation date string. Each field is read
 * and written through its own getter and setter, with no validation. A new instance starts as type
 * 2 with a fixed English title and empty strings elsewhere.
 */
package com.ixsavio;

import java.io.Serializable;

public class TwintypeVo implements Serializable, Cloneable {

	/**
	 * Changing this value makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	//En principio con estos datos, se harán los objetos para que aparezcan en el selector de twins
	
	private int idtipo = 2;
	
	private String titulo = "Plan or Group event";

	private String descripcion = "";	
	
	private String donde = "";	
	
	private String cuando = "";
	
	/**
	 * Read and written through getIdimagen and setIdimagen, so the accessor names differ from the
	 * field name.
	 */
	private int imagen = 0;
	
	private String fechacreacion = "";
	
	public int getIdtipo()
	{
		return idtipo;
	}

	public void setIdtipo(int newvalue)
	{
		idtipo = newvalue;
	}
	
	public String getTitulo()
	{
		return titulo;
	}

	public void setTitulo(String newvalue)
	{
		titulo = newvalue;
	}
	
	public String getDescripcion()
	{
		return descripcion;
	}

	public void setDescripcion(String newvalue)
	{
		descripcion = newvalue;
	}
	
	public String getDonde()
	{
		return donde;
	}

	public void setDonde(String newvalue)
	{
		donde = newvalue;
	}
	
	public String getCuando()
	{
		return cuando;
	}

	public void setCuando(String newvalue)
	{
		cuando = newvalue;
	}
	
	public int getIdimagen()
	{
		return imagen;
	}

	public void setIdimagen(int newvalue)
	{
		imagen = newvalue;
	}
	
	public String getFechaCreacion()
	{
		return fechacreacion;
	}

	public void setFechaCreacion(String newvalue)
	{
		fechacreacion = newvalue;
	}

}
