/*
 * Holds a shared group's identifiers, name, owner and users string, together with a growable
 * contact list. The list is filled only through addListcontactos and is returned directly by
 * getListcontactos, so changes made to the returned list change this object. It is a raw
 * ArrayList: any object can be added, and readers must cast what they take out.
 */
package com.zallatra;

import java.io.Serializable;
import java.util.ArrayList;

public class GrupocompartidoVo implements Serializable, Cloneable{

	private static final long serialVersionUID = 1L;

	/**
	 * Never null: there is no setter, and both the declaration and the constructor create an empty
	 * list.
	 */
	private ArrayList listcontactos 	= new ArrayList();
private long 	idgrupochat     		= 0;
private long 	idgrupo     			= 0;
private int 	isgrupoentero     		= 0;
private int 	idowner     			= 0;
private String  nombregrupo       		= "";
private String  users          			= "";


public GrupocompartidoVo() 				{ this.listcontactos = new ArrayList(); }

public long getIdgrupochat() 			{ return idgrupochat; }
public void setIdgrupochat(long newNombre)	{ this.idgrupochat = newNombre;}

public long getIdgrupo() 				{ return idgrupo; }
public void setIdgrupo(long newNombre)	{ this.idgrupo = newNombre;}

public int getIsgrupoentero() 					{ return isgrupoentero; }
public void setIsgrupoentero(int newNombre)	{ this.isgrupoentero = newNombre;}

public int getIdowner() 				{ return idowner; }
public void setIdowner(int newNombre)	{ this.idowner = newNombre;}

public String getNombregrupo()  			{ return this.nombregrupo; }
public void setNombregrupo(String newNombre)   { this.nombregrupo = newNombre; }

public String getUsers()  			{ return this.users; }
public void setUsers(String newNombre)   { this.users = newNombre; }

public ArrayList getListcontactos()  	{ return this.listcontactos; }
public void addListcontactos(Object object)   { this.listcontactos.add(object); }
	
}
