/*
 * Carries a customer's registration and session data: personal and address details, login
 * credentials, contact and payment preferences, and session flags such as logged and isnewalta.
 * The constructor and the field declarations give defaults to some fields. Others, including
 * idcliente, apellido1, apellido2, calle, cpostal, nifcif, password and fax, stay null until a
 * setter runs, so callers must handle null. No method validates or relates fields; password and
 * password2, for example, are stored independently and nothing compares them.
 */
package com.zallatra;

import java.io.Serializable;

/**
 * Every field is a String, Integer, boolean or int, so default Java serialization covers the whole
 * object.
 */
public class ClienteVo implements Serializable, Cloneable{

	/**
	 * With the UID fixed, streams written before a field was added still deserialize, and the new
	 * field comes back as null, false or 0.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Only the strings assigned in the constructor start as empty; the rest start as null.
	 */
	private String poblacion,apellido1,apellido2,calle,numerocalle,cpostal,razonsocial,fax,admkey,fechanacimiento,telefono,observacionescliente,
	observacionesempresa,mail,nifcif,consulta,password,password2,user,nombre;
	/**
	 * idcliente starts null. The constructor sets provincia, residencia and pais to 1, idbanco to
	 * 5 and flagrecibirmail to 1.
	 */
	private Integer idcliente,provincia,residencia,pais,idbanco,flagrecibirmail;
	/**
	 * The option codes default to 1 in their declarations, so getters return 1 rather than null
	 * before any setter runs.
	 */
	private Integer tipocalle = new Integer(1);
	private Integer formapago = new Integer(1);
	private Integer perfilpersona = new Integer(1);
	private Integer opcionaltrabajo = new Integer(1);
	private Integer opcionalcomoconocido = new Integer(1);
	private boolean flagrecibirinformacion = false;	
	/**
	 * Starts true, so a fresh object reports the conditions as accepted until
	 * setFlagaceptocondiciones(false) is called.
	 */
	private boolean flagaceptocondiciones = true;
	private boolean mailenviadocorrectamente;
	private boolean logged = false;
	private boolean isnewalta = false;
    private int mode = 1;

	/**
	 * Fills in defaults the declarations leave out. The contact and login text fields become empty
	 * strings, so their getters return "" instead of null. The location codes become 1, idbanco
	 * becomes 5 and flagrecibirmail becomes 1.
	 */
	public ClienteVo()
	{
		this.provincia = new Integer(1);
		this.residencia = new Integer(1);
		this.pais = new Integer(1);
		this.consulta = "";
		this.telefono = "";
		this.mail = "";
		this.user = "";
		this.nombre = "";
		this.poblacion = "";
		this.provincia = new Integer(1);
		this.telefono = "";
		this.mailenviadocorrectamente = false;
		this.idbanco = new Integer(5);
		this.admkey = "";
		this.flagrecibirmail = new Integer(1);
	}

    public boolean getMailenviadocorrectamente(){return this.mailenviadocorrectamente; } 
	public void setMailenviadocorrectamente(boolean newIdcliente) 
	{this.mailenviadocorrectamente = newIdcliente; }
	
    /**
     * The accessor names give a bean property called islogged, while the backing field is logged;
     * getIsNewAlta similarly backs onto isnewalta.
     */
    public boolean getIslogged(){return this.logged; } 
	public void setIslogged(boolean newIdcliente) {this.logged = newIdcliente; }

    public boolean getIsNewAlta(){return this.isnewalta; } 
	public void setIsNewAlta(boolean newIdcliente) {this.isnewalta = newIdcliente; }

    /**
     * mode is a primitive int defaulting to 1, so, unlike the Integer option fields, it can never
     * be null.
     */
    public int getMode(){return this.mode; } 
	public void setMode(int newIdcliente) {this.mode = newIdcliente; }
	
	public Integer getIdcliente(){return this.idcliente; } 
	public void setIdcliente(Integer newIdcliente) {this.idcliente = newIdcliente; }
	
	public String getNombre(){return this.nombre; }
    public void setNombre(String newNombre) {this.nombre = newNombre;}

	public String getUser(){return this.user; }
    public void setUser(String newNombre) {this.user = newNombre;}
    
    public String getApellido1(){return this.apellido1; } 
	public void setApellido1(String newApellido1) {this.apellido1 = newApellido1; }
	
	public String getApellido2(){return this.apellido2; }
    public void setApellido2(String newApellido2) {this.apellido2 = newApellido2;}
    
    public String getRazonsocial(){return this.razonsocial; } 
	public void setRazonsocial(String newRazonsocial) {this.razonsocial = newRazonsocial; }
	
	/**
	 * The birth date is kept as a raw string, and neither its format nor its value is checked.
	 */
	public String getFechanacimiento(){return this.fechanacimiento; }
    public void setFechanacimiento(String newFechanacimiento) {this.fechanacimiento = newFechanacimiento;}
    
    public Integer getPerfilpersona() {return this.perfilpersona;}
    public void setPerfilpersona(Integer newPerfilpersona) {this.perfilpersona = newPerfilpersona;}

    public String getTelefono(){return this.telefono; } 
	public void setTelefono(String newTelefono) {this.telefono = newTelefono; }

    public String getConsulta(){return this.consulta; } 
	/**
	 * setConsulta stores its argument in consulta; the constructor gives it an empty-string start.
	 */
	public void setConsulta(String newTelefono) {this.consulta = newTelefono; }
	

    public String getFax(){return this.fax; }
    public void setFax(String newFax) {this.fax = newFax;}
    
    
    public String getMail()	 { return mail; }
    public void setMail(String newMail) {this.mail = newMail;}
    
    public Integer getTipocalle()					{ return tipocalle; }
    public void setTipocalle(Integer newTipocalle)	{ this.tipocalle = newTipocalle; }
    
    public String getCalle()	  { return calle;}
    public void setCalle(String newCalle) {this.calle = newCalle;}

    public String getNumerocalle()	  { return numerocalle; }
    public void setNumerocalle(String newNumerocalle) {this.numerocalle = newNumerocalle;}
    
    public String getPoblacion() { return poblacion;}
    public void setPoblacion(String newPoblacion) {this.poblacion = newPoblacion;}
    
    public Integer getProvincia() {return this.provincia;}
    public void setProvincia(Integer newProvincia) {this.provincia = newProvincia;}

    public String getCpostal() {return this.cpostal;}
    public void setCpostal(String newCpostal) {this.cpostal = newCpostal; }
    
    public Integer getResidencia() {return this.residencia;}
    public void setResidencia(Integer newResidencia) {this.residencia = newResidencia;}
    
    public String getNifcif() {return this.nifcif;}
    public void setNifcif(String newNifcif) {this.nifcif = newNifcif; }
    
	/**
	 * The password is stored and returned exactly as passed in; this class does no hashing or
	 * comparison with password2.
	 */
	public String getPassword(){return this.password; } 
	public void setPassword(String newPassword) {this.password = newPassword; }
	
    public String getPassword2(){return this.password2; }
    public void setPassword2(String newPassword2) {this.password2 = newPassword2;}
    
    public String getAdmkey(){return this.admkey; } 
	public void setAdmkey(String newAdmkey) {this.admkey = newAdmkey; }

	public boolean getFlagrecibirinformacion() {return this.flagrecibirinformacion; }
    public void setFlagrecibirinformacion(boolean newFlagrecibirinformacion) {this.flagrecibirinformacion = newFlagrecibirinformacion;}

    public Integer getOpcionaltrabajo() {return this.opcionaltrabajo; }
    public void setOpcionaltrabajo(Integer newOpcionaltrabajo) {this.opcionaltrabajo = newOpcionaltrabajo;}

	public Integer getOpcionalcomoconocido() {return this.opcionalcomoconocido; }
    public void setOpcionalcomoconocido(Integer newOpcionalcomoconocido) {this.opcionalcomoconocido = newOpcionalcomoconocido;}
    
    public String getObservacionescliente() {return this.observacionescliente; }
    public void setObservacionescliente(String newObservacionescliente) {this.observacionescliente = newObservacionescliente;}
    
    public String getObservacionesempresa() {return this.observacionesempresa; }
    public void setObservacionesempresa(String newOObservacionesempresa) {this.observacionesempresa = newOObservacionesempresa;}
    
    public boolean getFlagaceptocondiciones() {return this.flagaceptocondiciones; }
    public void setFlagaceptocondiciones(boolean newFlagaceptocondiciones) {this.flagaceptocondiciones = newFlagaceptocondiciones;} 
    
    public Integer getFormapago() {return this.formapago; }
    public void setFormapago(Integer newFormapago) {this.formapago= newFormapago;}
    
	public Integer getIdbanco(){return this.idbanco; } 
	public void setIdbanco(Integer newIdbanco) {this.idbanco = newIdbanco; }

    /**
     * These accessors read and write the Integer flagrecibirmail (default 1), which is separate
     * from the boolean flagrecibirinformacion.
     */
    public Integer getRecibirmailofertas(){return this.flagrecibirmail; } 
	public void setRecibirmailofertas(Integer newIdcliente) {this.flagrecibirmail = newIdcliente; }

}
