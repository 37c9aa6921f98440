/*
 * Holds one sound record: ids, type codes, creation and update date strings, name, file name,
 * image, duration, status, favourite flag and a public flag. Each field has a getter, a setter and
 * an inline default. OpcionesSonido reads idsound, idems, name and emsfile from it, and builds
 * throwaway instances with only tysound set to request icons.
 */
package com.ixsavio;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The fields are ordinary members and are separate from the map's entries. equals and hashCode
 * come from HashMap, so two instances with empty maps compare equal whatever their fields hold.
 */
public class SoundVo extends HashMap<String, String> implements Serializable{
	
private long idsound = 0;
private long idunique = 0;
private long idems = 0;
private long tyrecorded = 0;
private long tysound = 0;
private long typublic = 1;
private String dtcreate = "";
private String dtupdate = "";
private String name = "";
private String emsfile = "";
private String imagen = "";
private long duracion = 0;
/**
 * Defaults to 1. Deleting from OpcionesSonido writes -1 to the database.
 */
private long status = 1;
private long favorito = 0;
private long flag_int_1 = 0;


public long getIdsound() {
	return idsound;
}

public void setIdsound(long value) {
	this.idsound = value;
}

public long getIdunique() {
	return idunique;
}

public void setIdunique(long iD) {
	this.idunique = iD;
}

public long getIdems() {
	return idems;
}

public void setIdems(long iD) {
	this.idems = iD;
}

public long getTyrecorded() {
	return tyrecorded;
}

public void setTyrecorded(long newValue) {
	this.tyrecorded = newValue;
}

public long getTysound() {
	return tysound;
}

public void setTysound(long newValue) {
	this.tysound = newValue;
}

public long getTypublic() {
	return typublic;
}

public void setTypublic(long newValue) {
	this.typublic = newValue;
}

public String getDtcreate() {
	return dtcreate;
}

public void setDtcreate(String dateAndTime) {
	this.dtcreate = dateAndTime;
}

public String getDtupdate() {
	return dtupdate;
}

public void setDtupdate(String dateAndTime) {
	this.dtupdate = dateAndTime;
}

public String getName() {
	return name;
}

public void setName(String value) {
	this.name = value;
}

public String getEmsfile() {
	return emsfile;
}

public void setEmsfile(String value) {
	this.emsfile = value;
}

public String getImagen() {
	return imagen;
}

public void setImagen(String value) {
	this.imagen = value;
}

public long getDuracion() {
	return duracion;
}

public void setDuracion(long newValue) {
	this.duracion = newValue;
}

public long getStatus() {
	return status;
}

public void setStatus(long newValue) {
	this.status = newValue;
}

public long getFavorito() {
	return favorito;
}

public void setFavorito(long newValue) {
	this.favorito = newValue;
}

/**
 * Exposes flag_int_1 under this name. It is that field's only accessor.
 */
public long getSonidoPublico() {
	return flag_int_1;
}

public void setSonidoPublico(long newValue) {
	this.flag_int_1 = newValue;
}


}
