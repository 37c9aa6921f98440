/*
 * Holds one advertisement's data as a plain mutable bean: targeting settings (age range, sex,
 * province, locality), delivery and repeat settings, cost figures, status and payment fields, and
 * the advertiser company's contact details. It computes nothing. Each no-argument getter returns
 * its field and each setter overwrites it, so totals such as costetotal or costeiva are only as
 * consistent as the code that fills them in. Fields start at 0 or an empty string, except texto,
 * which starts with placeholder ad text.
 */
package com.zallatra;

/**
 * Unlike the other value classes in this package, it implements neither Serializable nor
 * Cloneable, so standard Java serialization of an instance fails.
 */
public class AnuncioVo {

private int 	idanuncio     		= 0;
private int 	idempresa      		= 0;
private String  nombreanuncio       = "";
private int 	numanuncios     	= 0;
/**
 * A new instance never returns an empty text from getTexto; it returns this placeholder until
 * setTexto replaces it.
 */
private String 	texto      			= "Aquí el texto de su anuncio";
/**
 * Not linked to texto: changing the text leaves longitud as it was until setLongitud is called.
 */
private int   	longitud      		= 0;
/**
 * The age range is held as two independent ints, and nothing checks that edadfrom is not greater
 * than edadto.
 */
private int		edadfrom      		= 0;
private int   	edadto      		= 0;
private int		sexo    			= 0;
private int  	provincia 			= 0;
private String  localidad  			= "";
private int		entrega  			= 0;
private int		repetirdias  		= 0;
/**
 * These cost fields are stored separately. Nothing here adds base and additional SMS cost, applies
 * the discount or works out VAT, so any sum must be computed and set by the caller.
 */
private double 	costesmsbase  		= 0;
private double  costesmsadicional   = 0;
private double  costetotalsms 		= 0;
private double  totaldescuento 		= 0;
private double  costetotalanuncio 	= 0;
/**
 * Unlike the other money fields this is an int, so a caller holding a double must cast it, and any
 * fractional part is lost.
 */
private int		presupuestodiario   = 0;
private double 	costetotal   		= 0;
private double 	costeiva 			= 0;
/**
 * Dates are kept as plain strings with no parsing or format check, and they start empty rather
 * than null.
 */
private String  dtalta  			= "";
private String  dtupdate   			= "";
private String  dtbaja  			= "";
private int		estado  			= 0;
private int		numenviados  		= 0;
private int		numdisponibles 		= 0;
private int		modopago 			= 0;
private String  dtpago  			= "";
private int		estadopago 			= 0;

//EMPRESA
private String 	nombrecomercial    	= "";
/**
 * The company block duplicates contact data on the ad, so changing these values affects only this
 * object.
 */
private String 	NIFCIF      		= "";
private String 	telefono      		= "";
private String 	mail      			= "";
private String 	direccion  			= "";



public AnuncioVo() {}

public int getIdanuncio() { return idanuncio; }
public void setIdanuncio(int newValue) { idanuncio = newValue;  }

public int getIdempresa() { return idempresa; }
public void setIdempresa(int newValue) { idempresa = newValue; }

/**
 * getNumeroanuncios and setNumeroanuncios read and write the numanuncios field.
 */
public int getNumeroanuncios() 			{ return numanuncios; }
public void setNumeroanuncios(int newValue)		{ this.numanuncios = newValue; }

public String getNombreAnuncio()		{ return nombreanuncio; }
public void setNombreAnuncio(String newValue)	{ this.nombreanuncio = newValue; }

public String getTexto()		  		{ return texto; }
public void setTexto(String newValue)	{ this.texto = newValue; }

public int getLongitud()				{ return longitud; }
public void setLongitud(int newValue)	{ this.longitud = newValue; }

public int getEdadfrom() 				{ return edadfrom; }
public void setEdadfrom(int newValue)	{ this.edadfrom = newValue; }

public int getEdadto()				{ return edadto; }
public void setEdadto(int newValue)	{ this.edadto = newValue; }

public int getSexo()			{ return sexo; }
public void setSexo(int newValue)   { this.sexo = newValue; }

public int getProvincia() 			{ return provincia; }
public void setProvincia(int newValue)	{ this.provincia = newValue; }

public String getLocalidad() 			{ return localidad; }
public void setLocalidad(String newValue)	{ this.localidad = newValue; }

public int getEntrega()			{ return entrega; }
public void setEntrega(int newValue)	{ this.entrega = newValue; }

public int getRepetirdias()				{ return repetirdias; }
public void setRepetirdias(int newValue)   { this.repetirdias = newValue; }

public double getCostesmsbase()			{ return costesmsbase; }
public void setCostesmsbase(double newValue)   { this.costesmsbase = newValue; }

public double getCostesmsadicional()			{ return costesmsadicional; }
public void setCostesmsadicional(double newValue)   { this.costesmsadicional = newValue; }

public double getCostetotalsms()				{ return costetotalsms; }
public void setCostetotalsms(double newValue)   { this.costetotalsms = newValue; }

public double getTotaldescuento()				{ return totaldescuento; }
public void setTotaldescuento(double newValue)   { this.totaldescuento = newValue; }

public double getCostetotalanuncio()				{ return costetotalanuncio; }
public void setCostetotalanuncio(double newValue)   { this.costetotalanuncio = newValue; }

/**
 * getTotal/setTotal use costetotal and getIva/setIva use costeiva, so the property names differ
 * from the field names.
 */
public double getTotal() 		   		{ return costetotal; }
public void setTotal(double newValue) 	{ this.costetotal = newValue; }

public double getIva() 		   { return costeiva; }
public void setIva(double newValue) 	{ this.costeiva = newValue; }

public int getPresupuestodiario() 				{ return presupuestodiario; }
public void setPresupuestodiario(int newValue) { this.presupuestodiario = newValue; }

public String getDtalta()	{ return dtalta; }
/**
 * This overload takes an argument and assigns dtalta, the same effect as setDtalta. JavaBeans
 * introspection treats only the no-argument getDtalta as the getter.
 */
public void getDtalta(String newValue)	{ this.dtalta = newValue; }
public void setDtalta(String newValue)	{ this.dtalta = newValue; }

public String getDtupdate()	{ return dtupdate; }
public void setDtupdate(String newValue) 	{ this.dtupdate = newValue; }

public String getDtbaja()				{ return dtbaja; }
public void setDtbaja(String newValue)	{ this.dtbaja = newValue; }

public int getEstado() 		   { return estado; }
public void setEstado(int newValue) 	{ this.estado = newValue; }

public int getNumenviados() 		  { return numenviados; }
public void setNumenviados(int newValue) 	{ this.numenviados = newValue; }

public int getNumdisponibles()			{ return numdisponibles; }
public void setNumdisponibles(int newValue)   { this.numdisponibles = newValue; }

public int getModopago() 		   { return modopago; }
public void setModopago(int newValue) 	{ this.modopago = newValue; }

public String getDtpago()	{ return dtpago; }
/**
 * As with getDtalta(String), this one-argument getDtpago stores its value into dtpago, exactly
 * like setDtpago.
 */
public void getDtpago(String newValue)	{ this.dtpago = newValue; }
public void setDtpago(String newValue)	{ this.dtpago = newValue; }

public int getEstadopago() 		   { return estadopago; }
public void setEstadopago(int newValue) 	{ this.estadopago = newValue; }

/**
 * The razon social accessors read and write nombrecomercial, so both names refer to one stored
 * value.
 */
public String getRazonsocial()				{ return nombrecomercial; }
public void setRazonsocial(String newValue)   { this.nombrecomercial = newValue; }

public String getNIFCIF()		   	{ return NIFCIF; }
public void setNIFCIF(String newValue)  { this.NIFCIF = newValue; }

public String getTelefono()	 { return telefono; }
public void setTelefono(String newValue) { this.telefono = newValue; }

public String getMail()	 { return mail; }
public void setMail(String newValue) {  this.mail =  newValue; }

public String getDireccion()			{ return direccion; }
public void setDireccion(String newValue)   {  this.direccion =  newValue; }

}
