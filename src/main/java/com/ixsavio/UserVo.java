package com.ixsavio;

import java.io.Serializable;

/**
 * Holds a contact that is either a twin user or a bare phone number, as told by iduser.
 */
public class UserVo implements Serializable, Cloneable{

	private int iduser = 0; //0 si no es usuario (número de teléfono) , >0 si es usuario (en twin)	
	
	
	private String nombre_user = ""; //Si no es usuario de twin tendrá el nombre del número de teléfono
	
	private String telefono_user = "";
	
	private String info_grupos = ""; //Info de grupos
	
	private boolean islogged = false; //Dice si el usuario del contacto tiene el terminal encendido con ixsavio abierto		
	

	/**
	 * 0 si no es usuario (número de teléfono) , >0 si es usuario (en twin).
	 */
	public int getIduser()
	{
		return iduser;
	}

	public void setIduser(int newvalue)
	{
		iduser = newvalue;
	}
	
	public String getNombreUser()
	{
		return nombre_user;
	}

	public void setNombreUser(String newvalue)
	{
		nombre_user = newvalue;
	}	
	
	public String getTelefonoUser()
	{
		return telefono_user;
	}

	public void setTelefonoUser(String newvalue)
	{
		telefono_user = newvalue;
	}
	
	public String getInfoGrupos()
	{
		return info_grupos;
	}

	public void setInfoGrupos(String newvalue)
	{
		info_grupos = newvalue;
	}	
	
	/**
	 * This flag is only stored here and is never computed.
	 */
	public boolean getIsLogged()
	{
		return islogged;
	}

	public void setIsLogged(boolean newvalue)
	{
		islogged = newvalue;
	}

}//UserVo
