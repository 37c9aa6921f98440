/*
 * Groups a conversation: its contact or group data plus an ordered list of Message objects, with
 * the last element treated as the latest message. It is Serializable, so the message list is
 * stored with it, and Cloneable with a shallow clone. Group status is delegated to UtilsService,
 * which interprets idgrupo.
 */
package com.norlanex.inbox;

import com.ixsavio.UtilsService;

import java.io.Serializable;
import java.util.ArrayList;

public class Notification implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	/**
	 * Created empty in the constructor. setMensajes stores the caller's list itself, so later
	 * changes to that list show up here.
	 */
	private ArrayList<Message> mensajes;
	private long ID;
	private int estado_leido;
	private int tipo_notification;
	private String telefono;
	private long idgrupo;
	private String nombre;
	private String nombregrupo;
	private String contactos;
	private String mensaje;
	private int inout;
	private int estado_entrega;
	private String dateAndTime;
	private String fondochat;
		
	public Notification() {
		this.ID = 0;
		this.mensajes = new ArrayList<Message>();
		this.telefono = "";
		this.estado_leido = 0;
		// Defaults to 1, while every other number defaults to 0.
		this.tipo_notification=1;
		this.idgrupo=0;
		this.nombregrupo="";
		this.mensaje="";
		this.inout=0;
		this.estado_entrega=0;
		this.nombre="";
		this.contactos="";
		this.dateAndTime = "";
		this.fondochat="";		
	}
	
	public long getID() {
		return ID;
	}

	public void setID(long ID) {
		this.ID = ID;
	}

	public int getEstadoLeido() {
		return estado_leido;
	}

	public void setEstadoLeido(int value) {
		this.estado_leido = value;
	}
	
	public int getEstadoEntrega() {
		return estado_entrega;
	}

	public void setEstadoEntrega(int value) {
		this.estado_entrega = value;
	}
	
	public int getInOut() {
		return inout;
	}

	public void setInOut(int value) {
		this.inout = value;
	}
	
	public int getTipoNotification() {
		return tipo_notification;
	}

	public void setTipoNotification(int value) {
		this.tipo_notification = value;
	}
	
    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String value) {
        this.telefono = value;
    }
     
    public long getIdgrupo() {
        return idgrupo;
    }

    public void setIdgrupo(long value) {
        this.idgrupo = value;
    }
    
    /**
     * The answer depends only on idgrupo, as judged by UtilsService.getIsgrupoentero.
     */
    public boolean getIsgrupoentero() {
        return UtilsService.getIsgrupoentero(this.idgrupo);
    }
    
    /**
     * Overwrites idgrupo with the value from UtilsService.getGrupoparcial, replacing any previous
     * group id.
     */
    public void setGrupoparcial() {
        this.idgrupo = UtilsService.getGrupoparcial();
    }
    
    public String getNombre() {
        return nombre;
    }

    public void setNombre(String value) {
        this.nombre = value;
    }
        
    public String getNombregrupo() {
        return nombregrupo;
    }

    public void setNombregrupo(String value) {
        this.nombregrupo = value;
    }
    
    public String getContactos() {
        return contactos;
    }

    public void setContactos(String value) {
        this.contactos = value;
    }
    
    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String value) {
        this.mensaje = value;
    }

	public ArrayList<Message> getMensajes() {
		return mensajes;
	}

	public void addMensaje(Message m) {
		this.mensajes.add(m);
	}
	
	
	public void setMensajes(ArrayList<Message> newmensajes) {
		this.mensajes = newmensajes;
	}
	
	public String getFondochat() {
		return fondochat;
	}

	public void setFondochat(String value) {
		this.fondochat = value;
	}
	
	/**
	 * Returns the last element of mensajes, or null when the list is empty, so callers must check
	 * for null.
	 */
	public Message getLastMessage() {
		Message auxm = null;
		int size_mensajes = this.mensajes.size();
		if (size_mensajes>0) {
			auxm = this.mensajes.get(size_mensajes-1);
		}
		return auxm;
	}
	
    public String getDateAndTime() {
         return dateAndTime;
     }
 
     public void setDateAndTime(String value) {
         this.dateAndTime = value;
     }
	
	public String toString(){    
	    return("Tlf:" + telefono  +"\nName: " + nombre);
	}
	
	/**
	 * Shallow copy through Object.clone: the copy shares the same mensajes list and Message
	 * objects, so adding to one list changes the other. Because the class implements Cloneable,
	 * super.clone does not throw here; the catch would otherwise leave the result null.
	 */
	@Override
	public Object clone() { 
	    Object obj=null; 
	    try{ 
	        obj=super.clone(); 
	    }
	    catch(Exception ex){ 	        
	    } 
	    
	    return obj; 
	}

	
}
