/*
 * Holds one shop's account record as plain mutable fields: identity and branding, contact details,
 * legal and address data, payment and shipping options, status counters, session flags, login
 * strings and date strings. Every field has a get/set pair that reads or assigns it directly, with
 * no checks, conversion or derived values, so whatever a caller stores comes back unchanged.
 * Strings start as empty text and most ints as 0, with a few options preset to other values, so a
 * fresh instance returns no null until a setter is handed one. Implementing Serializable lets the
 * whole record go through standard Java serialization.
 */
package com.zallatra;

import java.io.Serializable;

/**
 * Cloneable makes Object.clone return a field-by-field copy instead of throwing
 * CloneNotSupportedException. Since the fields are only primitives and Strings, such a copy shares
 * nothing mutable with the source. No public clone is declared here.
 */
public class TiendaVo implements Serializable, Cloneable {
	/**
	 * Declared explicitly, so changing the class does not change the id. Without it, the runtime
	 * computes one from the class structure, and any edit could make previously serialized records
	 * fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Starts at 0; the save branch in datostwin tests it against 0.
	 */
	private int idtienda = 0;
	private String nombrecomercial = "";
	private String empresa = "";
	private String paginaweb = "";
	private String imagenlogo = "";
	private String imagenlogosmall = "";
	private int tipotienda= 0;
	private String actividad = "";
	private int categoria = 0;
	private String descripcioncorta = "";
	private String descripcionlarga = "";

	/**
	 * Starts at 1, unlike most ints here that start at 0. The same goes for opcion_otros_datos,
	 * opcion_precios_iva, opcion_portes and mode, while vigencia starts at 4.
	 */
	private int opcion_contacto = 1;
	private String telefono = "";
	private String mail = "";
	private String fax = "";
	private String persona_contacto = "";
	private String horario = "";
	private String atencion_cliente = "";

	private int opcion_otros_datos = 1;
	private String direccion = "";
	private String localidad = "";
	private int provincia = 0;
	private String CIF = "";
	private String registro_mercantil = "";

	private int forma_pago = 0;
	private String forma_pago_text = "";
	private int forma_envio = 0;
	private String forma_envio_text = "";
	private int opcion_precios_iva = 1;
	private int opcion_portes = 1;
	private int plazo_envio = 0;
	private String plazo_envio_text= "";
	private int vigencia = 4;
	private int estado = 0;
	private int numeroprodactivos = 0;
	
	private int tipoalta = 0;
	
	private int flag_envio_mail= 0;
	private int flag_otro = 0;
	/**
	 * Dates are held as plain Strings with no parsing or format check, so their format is whatever
	 * the caller stores. Their accessors are named FechaAlta, FechaActualizacion, FechaBaja and
	 * FechaUltimoAcceso, not after the fields.
	 */
	private String dtcreate = "";
	private String dtupdate = "";
	private String dtbaja = "";
	private String dtultacceso = "";

	/**
	 * Read through getIslogged and written through setIslogged. datostwin writes its page only
	 * when this is true.
	 */
	private boolean logged = false;
	private int mode = 1;
	private boolean isnewalta = false;
	private String admkey = "";
	private String user = "";
	private String password = "";
	private String password2 = "";
    private int estadopago = 0;
    private int tarifa = 0;
 
	public int getIdtienda(){
		return idtienda;
	}
	public void setIdtienda(int newNombre){
		idtienda = newNombre;
	}
	public String getNombrecomercial(){
		return nombrecomercial;
	}
	public void setNombrecomercial(String newNombre){
		nombrecomercial = newNombre;
	}	
	/**
	 * Reads the descripcioncorta field, and setEmpresa below writes that same field. So a value
	 * stored with setEmpresa comes back from getEmpresa, not from getDescripcioncorta.
	 */
	public String getEmpresa(){
		return descripcioncorta;
	}
	public void setEmpresa(String newNombre){
		descripcioncorta = newNombre;
	}
	
	public String getActividad(){
		return actividad;
	}
	public void setActividad(String newNombre){
		actividad = newNombre;
	}
	
	public int getCategoria(){
		return categoria;
	}
	public void setCategoria(int newNombre){
		categoria = newNombre;
	}

	/**
	 * Reads the empresa field, which setDescripcioncorta below writes. Each pair therefore keeps
	 * its own value, stored in the field named after the other pair.
	 */
	public String getDescripcioncorta(){
		return empresa;
	}
	public void setDescripcioncorta(String newNombre){
		empresa = newNombre;
	}
	public String getDescripcionlarga(){
		return descripcionlarga;
	}
	public void setDescripcionlarga(String newNombre){
		descripcionlarga = newNombre;
	}
	public String getPaginaweb(){
		return paginaweb;
	}
	public void setPaginaweb(String newNombre){
		paginaweb = newNombre;
	}
	public String getImagenlogo(){
		return imagenlogo;
	}
	public void setImagenlogo(String newNombre){
		imagenlogo = newNombre;
	}
	public String getImagenlogoSmall(){
		return imagenlogosmall;
	}
	public void setImagenlogoSmall(String newNombre){
		imagenlogosmall = newNombre;
	}
	
	public int getTipotienda(){
		return tipotienda;
	}
	public void setTipotienda(int newNombre){
		tipotienda = newNombre;
	}
	public int getEstado(){
		return estado;
	}
	public void setEstado(int newNombre){
		estado = newNombre;
	}
	public int getNumeroprodactivos(){
		return numeroprodactivos;
	}
	public void setNumeroprodactivos(int newNombre){
		numeroprodactivos = newNombre;
	}	
	/**
	 * Accessor names here and below are camel case over underscore fields. For example,
	 * getOpcionContacto maps to opcion_contacto, getPersonaContacto to persona_contacto and
	 * getFormaPagoText to forma_pago_text, so search by field name when tracing a value.
	 */
	public int getOpcionContacto(){
		return opcion_contacto;
	}
	public void setOpcionContacto(int newIdcliente){
		opcion_contacto = newIdcliente;
	}
	public String getTelefono(){
		return telefono;
	}
	public void setTelefono(String newNombre){
		telefono = newNombre;
	}
	public String getMail(){
		return mail;
	}
	public void setMail(String newNombre){
		mail = newNombre;
	}
	public String getFax(){
		return fax;
	}
	public void setFax(String newNombre){
		fax = newNombre;
	}
	public String getPersonaContacto(){
		return persona_contacto;
	}
	public void setPersonaContacto(String newNombre){
		persona_contacto = newNombre;
	}
	public String getHorario(){
		return horario;
	}
	public void setHorario(String newNombre){
		horario = newNombre;
	}
	public String getAtencionCliente(){
		return atencion_cliente;
	}
	public void setAtencionCliente(String newNombre){
		atencion_cliente = newNombre;
	}
	public int getOpcionOtrosDatos(){
		return opcion_otros_datos;
	}
	public void setOpcionOtrosDatos(int newIdcliente){
		opcion_otros_datos = newIdcliente;
	}
	public String getDireccion(){
		return direccion;
	}
	public void setDireccion(String newNombre){
		direccion = newNombre;
	}
	public String getLocalidad(){
		return localidad;
	}
	public void setLocalidad(String newNombre){
		localidad = newNombre;
	}
	public int getProvincia(){
		return provincia;
	}
	public void setProvincia(int newIdcliente){
		provincia = newIdcliente;
	}
	public String getCIF(){
		return CIF;
	}
	public void setCIF(String newNombre){
		CIF = newNombre;
	}
	public String getRegistroMercantil(){
		return registro_mercantil;
	}
	public void setRegistroMercantil(String newNombre){
		registro_mercantil = newNombre;
	}

	//forma de pago
	public int getFormaPago(){
		return forma_pago;
	}
	public void setFormaPago(int newIdcliente){
		forma_pago = newIdcliente;
	}
	public String getFormaPagoText(){
		return forma_pago_text;
	}
	public void setFormaPagoText(String newNombre){
		forma_pago_text = newNombre;
	}
	public int getFormaEnvio(){
		return forma_envio;
	}
	public void setFormaEnvio(int newIdcliente){
		forma_envio = newIdcliente;
	}
	public String getFormaEnvioText(){
		return forma_envio_text;
	}
	public void setFormaEnvioText(String newNombre){
		forma_envio_text = newNombre;
	}
	public int getOpcionPreciosIva(){
		return opcion_precios_iva;
	}
	public void setOpcionPreciosIva(int newIdcliente){
		opcion_precios_iva = newIdcliente;
	}
	public int getOpcionPortes(){
		return opcion_portes;
	}
	public void setOpcionPortes(int newIdcliente){
		opcion_portes = newIdcliente;
	}
	public int getPlazoEnvio(){
		return plazo_envio;
	}
	public void setPlazoEnvio(int newIdcliente){
		plazo_envio = newIdcliente;
	}
	public String getPlazoEnvioText(){
		return plazo_envio_text;
	}
	public void setPlazoEnvioText(String newIdcliente){
		plazo_envio_text = newIdcliente;
	}
	public int getVigencia(){
		return vigencia;
	}
	public void setVigencia(int newIdcliente){
		vigencia = newIdcliente;
	}

	//Cliente en un principio no identificado
	public boolean getIslogged(){
		return logged;
	}
	public void setIslogged(boolean newIdcliente){
		logged = newIdcliente;
	}

	public boolean getIsNewAlta(){
		return isnewalta;
	}
	public void setIsNewAlta(boolean newIdcliente){
		isnewalta = newIdcliente;
	}
	
	public int getMode(){
		return mode;
	}
	public void setMode(int newIdcliente){
		mode = newIdcliente;
	}
	public String getAdmkey(){
		return admkey;
	}
	public void setAdmkey(String newAdmkey){
		admkey = newAdmkey;
	}
	public String getUser(){
		return user;
	}
	public void setUser(String newNombre){
		user = newNombre;
	}
	public String getPassword(){
		return password;
	}
	public void setPassword(String newPassword){
		password = newPassword;
	}

	public String getPassword2(){
		return password2;
	}
	public void setPassword2(String newPassword2){
		password2 = newPassword2;
	}

	//Tipo de alta
	public int getTipoAlta(){
		return tipoalta;
	}
	public void setTipoAlta(int newIdcliente){
		tipoalta = newIdcliente;
	}	
	
	//Flag de envio de mail.
	public int getFlagEnvioMail(){
		return flag_envio_mail;
	}
	public void setFlagEnvioMail(int newIdcliente){
		flag_envio_mail = newIdcliente;
	}

	//Otro flag de funcionalidad.
	public int getFlagOtro(){
		return flag_otro;
	}
	public void setFlagOtro(int newIdcliente){
		flag_otro = newIdcliente;
	}


	//Fecha de alta de la tienda
	public String getFechaAlta(){
		return dtcreate;
	}
	public void setFechaAlta(String newPassword2){
		dtcreate = newPassword2;
	}

	//Fecha de modificacion de los datos de la tienda
	public String getFechaActualizacion(){
		return dtupdate;
	}
	public void setFechaActualizacion(String newPassword2){
		dtupdate = newPassword2;
	}

	//Fecha de baja de la tienda.
	public String getFechaBaja(){
		return dtbaja;
	}
	public void setFechaBaja(String newPassword2){
		dtbaja = newPassword2;
	}
	
	//Fecha de ultimo acceso de la tienda.
	public String getFechaUltimoAcceso(){
		return dtultacceso;
	}
	public void setFechaUltimoAcceso(String newPassword2){
		dtultacceso = newPassword2;
	}
	
	
	//Estado de pago del cliente
	public int getEstadopago(){
		return estadopago;
	}
	public void setEstadopago(int newIdcliente){
		estadopago = newIdcliente;
	}  
   
	
    //Tarifa del cliente
	public int getTarifa(){
		return tarifa;
	}
	public void setTarifa(int newIdcliente){
		tarifa = newIdcliente;
	}
	
}
