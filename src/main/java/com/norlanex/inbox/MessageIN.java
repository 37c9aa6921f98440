/*
 * Carries the fields of one incoming message as a mutable bean, with identifiers kept as strings
 * rather than the longs used by Message, apart from idgrupo. The constructor sets strings to ""
 * and numbers to 0, so unset fields read as empty rather than null. Unlike Message and
 * Notification, it is not Serializable.
 */
package com.norlanex.inbox;

public class MessageIN {	
	/**
	 * Read and written through getIDFrom and setIDFrom, not through a getID pair.
	 */
	private String ID;
	private int estado;
	private int tipo_mensaje;
	private int tipo_chat;
	private String telefono;
	private String nombre;
	private long idgrupo;
	private String nombregrupo;
	private String mensaje;
	/**
	 * Exposed as getUniqueID and setUniqueID, separate from both ID and idmensaje.
	 */
	private String IDunique;
	private String contactos;
	private String idmensaje;
	/**
	 * Exposed under the name fecha through getFecha and setFecha.
	 */
	private String dateAndTime;
	
	public MessageIN(){
		this.ID="";
		this.estado=0;
		this.tipo_mensaje=0;
		this.tipo_chat=0;
		this.telefono="";
		this.nombre="";
		this.idgrupo=0;
		this.nombregrupo="";
		this.mensaje="";
		this.IDunique="";
		this.contactos="";
		this.idmensaje="";
		this.dateAndTime="";
	}
	
	public String getIDFrom() {
		return ID;
	}

	public void setIDFrom(String ID) {
		this.ID = ID;
	}

	public String getUniqueID() {
		return IDunique;
	}

	public void setUniqueID(String ID) {
		this.IDunique = ID;
	}

	public long getIdgrupo() {
		return idgrupo;
	}

	public void setIdgrupo(long value) {
		this.idgrupo = value;
	}
	
    public String getContactos() {
        return contactos;
    }

    public void setContactos(String value) {
        this.contactos = value;
    }
    
	public String getIdmensaje() {
		return idmensaje;
	}

	public void setIdmensaje(String ID) {
		this.idmensaje = ID;
	}

	public int getEstado() {
		return estado;
	}

	public void setEstado(int value) {
		this.estado = value;
	}	
	
	public int getTipoMensaje() {
		return tipo_mensaje;
	}

	public void setTipoMensaje(int value) {
		this.tipo_mensaje = value;		
	}
	
	public int getTipoChat() {
		return tipo_chat;
	}

	public void setTipoChat(int value) {
		this.tipo_chat = value;
	}
	
    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String value) {
        this.telefono = value;
    }
    
    public String getNombre() {
		return nombre;
	}

	public void setNombre(String value) {
		this.nombre=value;		
	}	
    
    public String getNombregrupo() {
        return nombregrupo;
    }

    public void setNombregrupo(String value) {
        this.nombregrupo = value;
    }
    
	public String getMensaje() {
		return mensaje;
	}

	public void setMensaje(String value) {
		this.mensaje = value;
	}
	
    public String getFecha() {
         return dateAndTime;
     }
 
     public void setFecha(String value) {
         this.dateAndTime = value;
     }
}
