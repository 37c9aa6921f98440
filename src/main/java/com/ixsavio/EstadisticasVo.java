/*
 * A serializable, cloneable record of two counts, numgratis and numusuario, for one month (idmes)
 * of one year (idano). Every field starts at 0 and has a plain getter and setter.
 */
package com.ixsavio;

import java.io.Serializable;

public class EstadisticasVo implements Serializable, Cloneable{

	private static final long serialVersionUID = 1L;	
	
	private int idano = 0;
	private int idmes = 0;
	private int numgratis = 0;
	private int numusuario = 0;	
	
	
	public int getIdano(){return idano;}
	public void setIdano(int newvalue){this.idano=newvalue;}
	
	public int getIdmes(){return idmes;}
	public void setIdmes(int newvalue){this.idmes=newvalue;}
	
	public int getNumeroGratis(){return numgratis;}
	public void setNumeroGratis(int newvalue){this.numgratis=newvalue;}
	
	public int getNumeroUsuario(){return numusuario;}
	public void setNumeroUsuario(int newvalue){this.numusuario=newvalue;}
	
	
}
