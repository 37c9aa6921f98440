/*
 * Holds one chat message as a plain bean whose fields are filled through setters after the
 * no-argument constructor. Although it extends HashMap, none of its accessors read or write map
 * entries, so the fields and the map are separate state. Equality and hashing come from HashMap
 * and depend only on map entries, not on these fields. Instances are serialized inside
 * Notification's message list, so each field here is part of that stored form.
 */
package com.norlanex.inbox;

import java.io.Serializable;
import java.util.HashMap;

public class Message extends HashMap<String, String> implements Serializable {

	/**
	 * A fixed value lets compatible class changes keep reading stored messages; incompatible field
	 * changes still break deserialization.
	 */
	private static final long serialVersionUID = 1L;
	private long ID;
	private long idmensaje;
	private long idconversacion;
	private int inout;
	private String dateAndTime;
	private int estado_entrega;
	private String texto;
	private String telefono;
	private long idgrupo;
	private String nombre;
	private String nombregrupo;
	private String contactos;

	private int flag_mostrar_cambio_dia;
	private int flag_mostrar_como_continuo;
	private String parametros_envio;
	private int tipo_fichero;
		
	/**
	 * Starts every string at "" and every number at 0, so getters never return null unless a
	 * setter was given null.
	 */
	public Message() {
		this.ID = 0;
		this.idmensaje = 0;
		this.idconversacion = 0;
		this.inout = 0;
		this.dateAndTime = "";
		this.estado_entrega = 0;
		this.texto = "";
		this.telefono = "";		
		this.idgrupo = 0;
		this.nombre = "";
		this.nombregrupo = "";
		this.contactos = "";
		this.flag_mostrar_cambio_dia = 0;
		this.flag_mostrar_como_continuo = 0;
		this.parametros_envio = "";
		this.tipo_fichero = 0;
	}
	
	public long getID() {
		return ID;
	}

	public void setID(long ID) {
		this.ID = ID;
	}

	public long getIdmensaje() {
		return idmensaje;
	}

	public void setIdmensaje(long ID) {
		this.idmensaje = ID;
	}

	public long getIdconversacion() {
		return idconversacion;
	}

	public void setIdconversacion(long ID) {
		this.idconversacion = ID;
	}
	
	public int getInOut() {
		return inout;
	}

	public void setInOut(int value) {
		this.inout = value;
	}
	
    public String getDateAndTime() {
        return dateAndTime;
    }

    public void setDateAndTime(String value) {
        this.dateAndTime = value;
    }
	
    public int getEstadoEntrega() {
		return estado_entrega;
	}

	public void setEstadoEntrega(int value) {
		this.estado_entrega = value;
	}	
	
	public String getTexto() {
		return texto;
	}

	public void setTexto(String title) {
		this.texto = title;
	}
	
    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String title) {
        this.telefono = title;
    }
    
    public long getIdgrupo() {
        return idgrupo;
    }

    public void setIdgrupo(long value) {
        this.idgrupo = value;
    }
    
    public String getNombre() {
        return nombre;
    }

    public void setNombre(String title) {
        this.nombre = title;
    }
    
    public String getNombregrupo() {
        return nombregrupo;
    }

    public void setNombregrupo(String title) {
        this.nombregrupo = title;
    }
    
    public String getContactos() {
        return contactos;
    }

    public void setContactos(String title) {
        this.contactos = title;
    }
    
    /**
     * Returns the int field widened to long while the setter takes int, so a caller passing the
     * result back must narrow it.
     */
    public long getFlagMostrarCambioDeDia() {
        return flag_mostrar_cambio_dia;
    }

    public void setFlagMostrarCambioDeDia(int value) {
        this.flag_mostrar_cambio_dia = value;
    }
    
    public long getFlagMostrarComoContinuo() {
        return flag_mostrar_como_continuo;
    }

    public void setFlagMostrarComoContinuo(int value) {
        this.flag_mostrar_como_continuo = value;
    }

    public String getParametrosEnvio() {
        return parametros_envio;
    }

    public void setParametrosEnvio(String value) {
        this.parametros_envio = value;
    }

	public int getTipo_fichero() {
		return tipo_fichero;
	}

	public void setTipo_fichero(int tipo_fichero) {
		this.tipo_fichero = tipo_fichero;
	}
	
	/**
	 * Shows only ID and texto; map entries and the other fields are left out.
	 */
	public String toString(){    
	    return("ID:" + ID  +"\nTexto: " + texto);
	}

	
}
