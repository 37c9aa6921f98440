/*
 * Holds one shop's profile, its session flags and credentials, and the tariff and billing figures
 * of one payment, as a mutable serializable value object. Each private field is read and written
 * only through its own public get/set pair. The pairs do no validation, derivation or cross-field
 * checks, so callers must keep related values consistent themselves, such as the invoice totals,
 * the code and text pairs, or the two password fields. Strings start empty and numbers start at
 * zero or at small fixed defaults. Several accessors use fields whose names differ from the method
 * names.
 */
package com.zallatra;

import java.io.Serializable;

public class PagoVo implements Serializable,Cloneable {

	/**
	 * The fixed value 1 lets Java serialization keep accepting streams written before compatible
	 * field changes; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Starts at 0 and stays there until setIdtienda is called; no accessor here generates or
	 * checks it.
	 */
	private int idtienda = 0;	     		  /* Código de la tienda como identificador 			*/
	private String nombrecomercial = "";      /* Nombre Comercial.								*/
	/**
	 * Reached only through getDescripcioncorta and setDescripcioncorta, not through the Empresa
	 * pair.
	 */
	private String empresa = "";
	private String paginaweb = "";            /* Página web de la tienda.							*/
	private String imagenlogo = "";           /* Imagen con el logo			    				*/
	private String imagenlogosmall = "";      /* Imagen con el logo miniatura					*/
	private int tipotienda = 0;        /* Tipo de Tienda.									*/
	private String actividad = "";            /* Actividad										*/
	private int categoria = 0;           /* Categoria de la tienda.							*/
	/**
	 * Reached only through getEmpresa and setEmpresa, not through the Descripcioncorta pair.
	 */
	private String descripcioncorta = "";
	private String descripcionlarga = "";
	/**
	 * Starts at 1 rather than 0, like opcion_otros_datos, opcion_precios_iva, opcion_portes and
	 * mode, so a fresh object reports 1 for these until a setter runs.
	 */
	private int opcion_contacto = 1;
	private String telefono = "";          	  /* Teléfono del cliente.							*/
	private String mail = "";                 /* Dirección e-mail del cliente.					*/
	private String fax = "";                  /* Fax del cliente.								*/
	private String persona_contacto = "";     /* Persona de contacto del cliente.				*/
	private String horario = "";              /* Horario.										*/
	private String atencion_cliente = "";     /* Atencion con clientes							*/
	private int opcion_otros_datos = 1;
	private String direccion = "";            /* Dirección de contacto.				 			*/
	private String localidad = "";
	private int provincia = 0;
	private String nombre_provincia = "";
	private String CIF = "";
	private String registro_mercantil = "";
	private int forma_pago = 0;
	private String forma_pago_text = "";
	private int forma_envio = 0;
	private String forma_envio_text = "";
	private int opcion_precios_iva = 1;
	private int opcion_portes = 1;
	private int plazo_envio = 0;
	private String plazo_envio_text = "";
	/**
	 * Defaults to 4; nothing in this class interprets, bounds or decrements it.
	 */
	private int vigencia = 4;
	private int estado = 0;
	private int numeroprodactivos = 0;
	private int tipoalta = 0;
	private int flag_envio_mail = 0;
	private int flag_otro = 0;
	/**
	 * All four date fields are plain strings with no format check, exposed as getFechaAlta,
	 * getFechaActualizacion, getFechaBaja and getFechaUltimoAcceso.
	 */
	private String dtcreate = "";
	private String dtupdate = "";
	private String dtbaja = "";
	private String dtultacceso = "";
	/**
	 * Exposed through getIslogged and setIslogged, so JavaBeans introspection sees a boolean
	 * property named islogged rather than logged.
	 */
	private boolean logged = false;
	private int mode = 1;
	private boolean isnewalta = false;
	private String admkey = "";
	private String user = "";
	/**
	 * password and password2 are stored exactly as given, and nothing here compares one with the
	 * other.
	 */
	private String password = "";
	private String password2 = "";
	
	private int idfactura = 0;
	private int idfacturampc = 0;
	/**
	 * The current-tariff fields and the plain tarifa, nombretarifa and subtarifa fields below are
	 * independent, so setting one group never updates the other.
	 */
	private int tarifa_actual = 0;
	private int subtarifa_actual = 0;
	private String nombretarifa_actual = "";
	private int tarifa = 0;
	private String nombretarifa = "";
	private int subtarifa = 0;
	/**
	 * Each numeric price is paired with a separate string value, and the two are not kept in step;
	 * for example, setPrecioTarifa_1(10.0) leaves valor_tarifa1 as "" until setValorTarifa_1 is
	 * called.
	 */
	private double precio_tarifa1 = 0;
	private String valor_tarifa1 = "";
	private double precio_tarifa2 = 0;
	private String valor_tarifa2 = "";
	private double precio_tarifa3 = 0;
	private String valor_tarifa3 = "";
	private double precio_tarifa4 = 0;
	private String valor_tarifa4 = "";

	/**
	 * Independent of estado; updating either status leaves the other unchanged.
	 */
	private int estadopago = 0;
	private String dtcaducidad = "";   /* Fecha de caducidad. 										*/
	/**
	 * The three invoice amounts are stored separately and never derived: after
	 * setBaseImponible(100.0) and setIva(21.0), getTotal still returns 0.0 until setTotal(121.0)
	 * is called.
	 */
	private double base_imponible = 0; /* Base imponible de la factura. 							*/
	private double total_iva = 0;      /* IVA de la factura.                                         */
	private double total = 0;          /* Total de la factura. 										*/



	public int getIdtienda(){
		return this.idtienda;
	}
	public void setIdtienda(int newNombre) 	{
		this.idtienda = newNombre;
	}
	
	public String getNombrecomercial(){
		return this.nombrecomercial;
	}
	/**
	 * Like every setter here, it stores the argument as is, so passing null replaces the empty
	 * default and the matching getter then returns null.
	 */
	public void setNombrecomercial(String newNombre) 	{
		this.nombrecomercial = newNombre;
	}
	
	/**
	 * Reads the descripcioncorta field, and setEmpresa writes the same field, so a value stored
	 * with setEmpresa comes back from getEmpresa and this pair round-trips.
	 */
	public String getEmpresa(){
		return this.descripcioncorta;
	}
	public void setEmpresa(String newNombre) 	{
		this.descripcioncorta = newNombre;
	}
	
	public String getActividad(){
		return this.actividad;
	}
	public void setActividad(String newNombre) 	{
		this.actividad = newNombre;
	}
	
	public int getCategoria(){
		return this.categoria;
	}
	public void setCategoria(int newNombre) 	{
		this.categoria = newNombre;
	}

	/**
	 * Returns the empresa field, which setDescripcioncorta also writes, so this pair round-trips
	 * too; renaming either pair's field breaks that pairing.
	 */
	public String getDescripcioncorta(){
		return this.empresa;
	}
	public void setDescripcioncorta(String newNombre) 	{
		this.empresa = newNombre;
	}
	
	public String getDescripcionlarga(){
		return this.descripcionlarga;
	}
	public void setDescripcionlarga(String newNombre) 	{
		this.descripcionlarga = newNombre;
	}
	
	public String getPaginaweb(){
		return this.paginaweb;
	}
	public void setPaginaweb(String newNombre) 	{
		this.paginaweb = newNombre;
	}
	
	public String getImagenlogo(){
		return this.imagenlogo;
	}
	public void setImagenlogo(String newNombre) 	{
		this.imagenlogo = newNombre;
	}
	
	/**
	 * The capital S makes the bean property imagenlogoSmall, while the field is imagenlogosmall.
	 */
	public String getImagenlogoSmall(){
		return this.imagenlogosmall;
	}
	public void setImagenlogoSmall(String newNombre) 	{
		this.imagenlogosmall = newNombre;
	}


	public int getTipotienda(){
		return this.tipotienda;
	}
	public void setTipotienda(int newNombre) 	{
		this.tipotienda = newNombre;
	}

	public int getEstado(){
		return this.estado;
	}
	public void setEstado(int newNombre) 	{
		this.estado = newNombre;
	}
	
	public int getNumeroprodactivos(){
		return this.numeroprodactivos;
	}
	public void setNumeroprodactivos(int newNombre) 	{
		this.numeroprodactivos = newNombre;
	}
	
	/**
	 * Returns the stored int unchanged, 1 by default; no range is enforced by this pair.
	 */
	public int getOpcionContacto(){
		return this.opcion_contacto;
	}
	public void setOpcionContacto(int newIdcliente) 	{
		this.opcion_contacto = newIdcliente;
	}
	
	public String getTelefono(){
		return this.telefono;
	}
	public void setTelefono(String newNombre) 	{
		this.telefono = newNombre;
	}
	
	public String getMail(){
		return this.mail;
	}
	public void setMail(String newNombre) 	{
		this.mail = newNombre;
	}
	
	public String getFax(){
		return this.fax;
	}
	public void setFax(String newNombre) 	{
		this.fax = newNombre;
	}
	
	public String getPersonaContacto(){
		return this.persona_contacto;
	}
	public void setPersonaContacto(String newNombre) 	{
		this.persona_contacto = newNombre;
	}
	
	public String getHorario(){
		return this.horario;
	}
	public void setHorario(String newNombre) 	{
		this.horario = newNombre;
	}
	
	public String getAtencionCliente(){
		return this.atencion_cliente;
	}
	public void setAtencionCliente(String newNombre) 	{
		this.atencion_cliente = newNombre;
	}
	
	public int getOpcionOtrosDatos(){
		return this.opcion_otros_datos;
	}
	public void setOpcionOtrosDatos(int newIdcliente) 	{
		this.opcion_otros_datos = newIdcliente;
	}
	public String getDireccion(){
		return this.direccion;
	}
	public void setDireccion(String newNombre) 	{
		this.direccion = newNombre;
	}
	
	public String getLocalidad(){
		return this.localidad;
	}
	public void setLocalidad(String newNombre) 	{
		this.localidad = newNombre;
	}
	
	public int getProvincia(){
		return this.provincia;
	}
	public void setProvincia(int newIdcliente) 	{
		this.provincia = newIdcliente;
	}
	
	
	
	
	/**
	 * Not derived from the provincia code; callers that change provincia must set this name
	 * themselves.
	 */
	public String getNombreProvincia(){
		return this.nombre_provincia;
	}
	public void setNombreProvincia(String newIdcliente) 	{
		this.nombre_provincia = newIdcliente;
	}
	

	public String getCIF(){
		return this.CIF;
	}
	public void setCIF(String newNombre) 	{
		this.CIF = newNombre;
	}
	
	public String getRegistroMercantil(){
		return this.registro_mercantil;
	}
	public void setRegistroMercantil(String newNombre) 	{
		this.registro_mercantil = newNombre;
	}
	
	public int getFormaPago(){
		return this.forma_pago;
	}
	public void setFormaPago(int newIdcliente) 	{
		this.forma_pago = newIdcliente;
	}
	
	/**
	 * Independent of forma_pago, just as forma_envio_text and plazo_envio_text are independent of
	 * their int codes.
	 */
	public String getFormaPagoText(){
		return this.forma_pago_text;
	}
	public void setFormaPagoText(String newNombre) 	{
		this.forma_pago_text = newNombre;
	}

	public int getFormaEnvio(){
		return this.forma_envio;
	}
	public void setFormaEnvio(int newIdcliente) 	{
		this.forma_envio = newIdcliente;
	}
	
	public String getFormaEnvioText(){
		return this.forma_envio_text;
	}
	public void setFormaEnvioText(String newNombre) 	{
		this.forma_envio_text = newNombre;
	}
	
	public int getOpcionPreciosIva(){
		return this.opcion_precios_iva;
	}
	public void setOpcionPreciosIva(int newIdcliente) 	{
		this.opcion_precios_iva = newIdcliente;
	}
	public int getOpcionPortes(){
		return this.opcion_portes;
	}

	public void setOpcionPortes(int newIdcliente) 	{
		this.opcion_portes = newIdcliente;
	}
	public int getPlazoEnvio(){
		return this.plazo_envio;
	}
	
	public void setPlazoEnvio(int newIdcliente) 	{
		this.plazo_envio = newIdcliente;
	}
	
	public String getPlazoEnvioText(){
		return this.plazo_envio_text;
	}
	
	public void setPlazoEnvioText(String newIdcliente) 	{
		this.plazo_envio_text = newIdcliente;
	}

	public int getVigencia(){
		return this.vigencia;
	}
	
	public void setVigencia(int newIdcliente) 	{
		this.vigencia = newIdcliente;
	}

	public boolean getIslogged(){
		return this.logged;
	}
	
	public void setIslogged(boolean newIdcliente) 	{
		this.logged = newIdcliente;
	}
	
	/**
	 * Exposed through getIsNewAlta, so JavaBeans introspection sees a property named isNewAlta for
	 * the isnewalta field.
	 */
	public boolean getIsNewAlta(){
		return this.isnewalta;
	}
	
	public void setIsNewAlta(boolean newIdcliente) 	{
		this.isnewalta = newIdcliente;
	}
	
	
	public int getMode(){
		return this.mode;
	}
	
	public void setMode(int newIdcliente) 	{
		this.mode = newIdcliente;
	}
	
	/**
	 * Returns admkey unchanged, "" by default; nothing here checks or derives it.
	 */
	public String getAdmkey(){
		return this.admkey;
	}
	
	public void setAdmkey(String newAdmkey) 	{
		this.admkey = newAdmkey;
	}

	
	public String getUser(){
		return this.user;
	}
	
	public void setUser(String newNombre) 	{
		this.user = newNombre;
	}
	
	public String getPassword(){
		return this.password;
	}
	
	public void setPassword(String newPassword) 	{
		this.password = newPassword;
	}
	
	public String getPassword2(){
		return this.password2;
	}
	
	public void setPassword2(String newPassword2) 	{
		this.password2 = newPassword2;
	}

	public int getTipoAlta(){
		return this.tipoalta;
	}
	
	public void setTipoAlta(int newIdcliente) 	{
		this.tipoalta = newIdcliente;
	}
	
	public int getFlagEnvioMail(){
		return this.flag_envio_mail;
	}
	
	public void setFlagEnvioMail(int newIdcliente) 	{
		this.flag_envio_mail = newIdcliente;
	}
	
	public int getFlagOtro(){
		return this.flag_otro;
	}
	
	public void setFlagOtro(int newIdcliente) 	{
		this.flag_otro = newIdcliente;
	}

	/**
	 * Returns dtcreate; the other date getters likewise read dtupdate, dtbaja and dtultacceso.
	 */
	public String getFechaAlta(){
		return this.dtcreate;
	}
	
	public void setFechaAlta(String newPassword2) 	{
		this.dtcreate = newPassword2;
	}
	

	public String getFechaActualizacion(){
		return this.dtupdate;
	}
	
	public void setFechaActualizacion(String newPassword2) 	{
		this.dtupdate = newPassword2;
	}

	public String getFechaBaja(){
		return this.dtbaja;
	}
	
	public void setFechaBaja(String newPassword2) 	{
		this.dtbaja = newPassword2;
	}

	public String getFechaUltimoAcceso(){
		return this.dtultacceso;
	}
	
	public void setFechaUltimoAcceso(String newPassword2) 	{
		this.dtultacceso = newPassword2;
	}
	
	/**
	 * idfactura and idfacturampc are separate fields with separate accessors and share no value.
	 */
	public int getIdfactura(){
		return this.idfactura;
	}

	public void setIdfactura(int newValud) 	{
		this.idfactura = newValud;
	}
	
	public int getIdfacturampc(){
		return this.idfacturampc;
	}

	public void setIdfacturampc(int newValud) 	{
		this.idfacturampc = newValud;
	}
	
	/**
	 * The underscore in the method names makes the bean properties tarifa_actual, subtarifa_actual
	 * and nombretarifa_actual.
	 */
	public int getTarifa_actual(){
		return this.tarifa_actual;
	}

	public void setTarifa_actual(int newValue) 	{
		this.tarifa_actual = newValue;
	}
	
	public int getSubtarifa_actual(){
		return this.subtarifa_actual;
	}

	public void setSubtarifa_actual(int newValue) 	{
		this.subtarifa_actual = newValue;
	}
	
	public String getNombretarifa_actual(){
		return this.nombretarifa_actual;
	}

	public void setNombretarifa_actual(String newValue) 	{
		this.nombretarifa_actual = newValue;
	}
	
	public int getTarifa(){
		return this.tarifa;
	}

	public void setTarifa(int newValue) 	{
		this.tarifa = newValue;
	}
	
	public String getNombretarifa(){
		return this.nombretarifa;
	}

	public void setNombretarifa(String newValue) 	{
		this.nombretarifa = newValue;
	}
	
	public int getSubtarifa(){
		return this.subtarifa;
	}

	public void setSubtarifa(int newValue) 	{
		this.subtarifa = newValue;
	}

	/**
	 * The underscore in the method names makes the bean properties precioTarifa_1 to
	 * precioTarifa_4 and valorTarifa_1 to valorTarifa_4.
	 */
	public double getPrecioTarifa_1(){
		return this.precio_tarifa1;
	}

	public void setPrecioTarifa_1(double newValue) 	{
		this.precio_tarifa1 = newValue;
	}

	public String getValorTarifa_1(){
		return this.valor_tarifa1;
	}

	public void setValorTarifa_1(String newValue) 	{
		this.valor_tarifa1 = newValue;
	}

	public double getPrecioTarifa_2(){
		return this.precio_tarifa2;
	}

	public void setPrecioTarifa_2(double newValue) 	{
		this.precio_tarifa2 = newValue;
	}

	public String getValorTarifa_2(){
		return this.valor_tarifa2;
	}

	public void setValorTarifa_2(String newValue) 	{
		this.valor_tarifa2 = newValue;
	}

	public double getPrecioTarifa_3(){
		return this.precio_tarifa3;
	}

	public void setPrecioTarifa_3(double newValue) 	{
		this.precio_tarifa3 = newValue;
	}

	public String getValorTarifa_3(){
		return this.valor_tarifa3;
	}

	public void setValorTarifa_3(String newValue) 	{
		this.valor_tarifa3 = newValue;
	}

	public double getPrecioTarifa_4(){
		return this.precio_tarifa4;
	}

	public void setPrecioTarifa_4(double newValue) 	{
		this.precio_tarifa4 = newValue;
	}

	public String getValorTarifa_4(){
		return this.valor_tarifa4;
	}

	public void setValorTarifa_4(String newValue) 	{
		this.valor_tarifa4 = newValue;
	}

	public int getEstadopago(){
		return this.estadopago;
	}

	public void setEstadopago(int newValue) 	{
		this.estadopago = newValue;
	}

	
	/**
	 * Returns the expiry date as the stored string; no comparison with any other date happens
	 * here.
	 */
	public String getDtcaducidad(){
		return this.dtcaducidad;
	}
	
	
	public void setDtcaducidad(String newValue) 	{
		this.dtcaducidad = newValue;
	}
	public double getBaseImponible(){
		return this.base_imponible;
	}
	
	public void setBaseImponible(double newValue) 	{
		this.base_imponible = newValue;
	}

	/**
	 * Reads total_iva, so the bean property is iva rather than total_iva.
	 */
	public double getIva(){
		return this.total_iva;
	}
	
	public void setIva(double newValue) 	{
		this.total_iva = newValue;
	}

	/**
	 * Returns only what setTotal last stored, 0.0 by default, whatever the base and IVA amounts
	 * hold.
	 */
	public double getTotal(){
		return this.total;
	}
	
	public void setTotal(double newValue) 	{
		this.total = newValue;
	}
}
