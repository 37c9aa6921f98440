/*
 * Serializable holder for one contact group: its position, id, type, name, contact count, image
 * value and list of contacts. Each field has a plain getter and setter.
 */
package com.ixsavio;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupVo implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Raw list typed only through the accessors. addListcontactos accepts any Object, so a wrong
	 * element fails only when it is read as ContactoVo.
	 */
	private ArrayList listcontactos;       // ArrayList of ContactoVo objects
	private	int posiciongrupo;
	private	int idgrupo;
	private	int tipogrupo;
	private	String nombregrupo;
	/**
	 * Stored separately from the list and never updated when contacts are added; callers keep the
	 * two in step.
	 */
	private	int numerocontactosgrupo;
	private	int imagen_grupo;
	
	public GroupVo()
	{
		posiciongrupo = 0;
		idgrupo = 0;
		tipogrupo = 0;
		nombregrupo = "";
		numerocontactosgrupo = 0;
		listcontactos = new ArrayList();
		imagen_grupo = 0;
	}
	
    public int getPosicionGrupo() {
        return posiciongrupo;
    }
    public void setPosicionGrupo(int newvalue) { posiciongrupo = newvalue; }
    
    public int getIdgrupo() {
        return idgrupo;
    }
    public void setIdgrupo(int newvalue) { idgrupo = newvalue; }
    
    public int getTipogrupo() {
        return tipogrupo;
    }
    public void setTipogrupo(int newvalue) { tipogrupo = newvalue; }

    public String getNombreGrupo() {
        return nombregrupo;
    }
    public void setNombreGrupo(String newvalue) { nombregrupo = newvalue; }
    
    public int getNumerocontactosgrupo() {
        return numerocontactosgrupo;
    }
    public void setNumerocontactosgrupo(int newvalue) { numerocontactosgrupo = newvalue; }
    
    // ArrayList of ContactoVo objects
    public void setListcontactos(ArrayList<ContactoVo> contactos) { listcontactos = contactos; }
    public ArrayList<ContactoVo> getListcontactos() { return listcontactos; }
    public void addListcontactos(Object object) { listcontactos.add(object); }
	 
    public int getImagenGrupo() { return imagen_grupo; }
    public void setImagenGrupo(int newvalue) { imagen_grupo = newvalue; }
}
