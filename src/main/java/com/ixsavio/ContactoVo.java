/*
 * A serializable, cloneable contact record, ordered by name. The country defaults to the static
 * IConstants user country read at construction, and getNombreConPais compares against that value.
 * getFoto looks up the bitmap by phone first and by the stored foto reference second.
 */
package com.ixsavio;

import android.content.Context;
import android.graphics.Bitmap;

import com.zentarel.ContactAccessor;

import java.io.Serializable;

public class ContactoVo implements Serializable, Cloneable, Comparable{
	
	private static final long serialVersionUID = 1L;
	
	private int iduser = 0;
	private String nombre = "";
	private String telefono = "";
	private String estado = "";
	private int pais = IConstants.CURRENT_PAIS_USER;
	private int tipo = 0;
	private boolean seleccionado = false;
	private String foto = null;
	private int enabled_to_twinwall = 1;
	private int flagupdate = 0;
	private long flag_aux_1 = 0;
	
	
	public int getIduser(){	return iduser;}
	public void setIduser(int newvalue){iduser = newvalue;}
	
	public String getNombre(){	return nombre;}
	/**
	 * Appends " (country)" only when the user's country is known (above 0) and differs from pais.
	 * For example, user 34 with pais 34 gives just the name, while pais 1 adds TelefonoService's
	 * name for 1.
	 */
	public String getNombreConPais(){
		String auxpais = "";
		if (IConstants.CURRENT_PAIS_USER>0){
			if (pais!=IConstants.CURRENT_PAIS_USER){
				auxpais = " ("+TelefonoService.getNombrePais(pais)+")";
			}
		}
		
		return nombre+auxpais;
	}
	
	public void setNombre(String newvalue){nombre = newvalue;}
	
	
	public String getTelefono(){	return telefono;}
	public void setTelefono(String newvalue){telefono = newvalue;}
	public String getEstado(){	return estado;}
	public void setEstado(String newvalue){estado = newvalue;}
	
	public int getPais(){	return pais;}
	public void setPais(int newvalue){pais = newvalue;}
	
	public int getTipo(){	return tipo;}
	public void setTipo(int newvalue){tipo = newvalue;}		
	
	public boolean getSeleccionado(){return this.seleccionado;}
	public void setSeleccionado(boolean newvalue){this.seleccionado = newvalue;}		
	
	public int getIsEnabledToTwinWall(){return this.enabled_to_twinwall;}
	public void setIsEnabledToTwinWall(int newvalue){this.enabled_to_twinwall = newvalue;}
	
	public int getFlagupdate() {return flagupdate;}
	public void setFlagupdate(int flagupdate) {this.flagupdate = flagupdate;}
	
	public long getFlag_aux_1() {return flag_aux_1;}
	public void setFlag_aux_1(long flag_aux_1) {this.flag_aux_1 = flag_aux_1;}
	
	/**
	 * Returns the avatar stored for the phone, else the address-book image from foto. Errors in
	 * either lookup are swallowed, and null means neither was found.
	 */
	public Bitmap getFoto(Context context,int rounded_corner){
		
		Bitmap image_returned =  null;
		
		try{
			image_returned = UserService.getImageAvatar(telefono, context,rounded_corner);
		}catch(Exception e){}
		try{
			if (image_returned==null){
				image_returned = new ContactAccessor().getImagenContacto(context, foto,rounded_corner);
			}
			
		}catch(Exception e){}
		
		return image_returned;
	}
	public String getFoto(){return foto;}
	public void setFoto(String newvalue){this.foto = newvalue;}
	
	/**
	 * Ordena ascendentemente (ver interface 'Comparable')
	 */
	public int compareTo(Object o) {
		// A case-sensitive comparison of nombre, so uppercase ASCII names sort first. A
		// non-ContactoVo argument throws ClassCastException.
		ContactoVo p = (ContactoVo)o;
		return nombre.compareTo(p.getNombre());
	}
	
	/**
	 * Copia superficial. (ver interface 'Cloneable')
	 */
	public Object clone(){
		// A shallow copy in which strings are shared; the catch cannot run, because the class
		// implements Cloneable.
		Object obj=null;
		try{
			obj=super.clone();
		}catch(CloneNotSupportedException ex){}
		return obj;
	}
	
}
