/*
 * An Android Activity that shows its layout on creation and then tries to build a shop's
 * customer-data page as HTML. escribedatostwin traces the navigation, makes a fresh TiendaVo and
 * works out a language id. When the record is logged in, it fills the record through Populate on a
 * "guardar" request, then passes it to writeDatosTwin. writeDatosTwin prints a full page whose
 * form fields use the same names Populate reads. escribedatostwin, writeDatosTwin and Populate
 * each catch and drop any exception, and onCreate does the same around its call, so a failure
 * silently ends that step.
 */
package com.zallatra;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.norlanex.R;

import java.io.PrintWriter;
import java.util.ArrayList;

public class datostwin extends Activity {
	/**
	 * Static, so these are shared by every instance for the life of the process. Each array has 60
	 * slots that hold null until filled.
	 */
	static String[] provincia_valor = new String[60];
	static String[] provincia_descripcion = new String[60];

	/**
	 * onCreate stores the Application here. The Application lives as long as the process, so
	 * keeping it in a static does not hold on to this Activity.
	 */
	static Context mContext;

	String HTTP_WEB_PROJECT = "datostwin";


	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	//quitamos el titulo/cabecera de la ventana
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	// Must follow requestWindowFeature: Android requires window features to be requested before
	// content is set, and throws otherwise.
	setContentView(R.layout.datostwin);
	
	mContext = getApplication();
	// Any exception from building the page stops here, so the Activity still shows the layout set
	// above.
	try{
		escribedatostwin("datostwin", "response");
	}catch(Exception ef){ 
		
	}
	
	}
	@Override
	public void onResume() {
		super.onResume();

		
	}

	/**
	 * The request string doubles as the command: "guardar", in any letter case, selects the save
	 * path. response is passed through untouched to writeDatosTwin.
	 */
	public void escribedatostwin(String request, String response) {
		try{		
			new NavigationService();
			// Runs before the logged-in check, so every call that gets this far is traced.
			NavigationService.traceNavigation(request, "<b>Empresas - datos de cliente</b>");

			// A fresh record: logged false, idtienda 0 and every string empty, per TiendaVo's
			// defaults.
			TiendaVo vo = new TiendaVo();
		
			// new Integer(String) accepts only an optional sign followed by decimal digits.
			// Anything else throws NumberFormatException, which the catch at the end of this
			// method absorbs, skipping all remaining steps.
			int ID_LANGUAGE = new Integer("UtilsService.getLanguageFromURL(request)");		
			
			if(vo != null && vo.getIslogged()){
				// Calling equalsIgnoreCase on the literal means "GUARDAR" also matches, and a null
				// request fails the test instead of throwing.
				if("guardar".equalsIgnoreCase(request)){
					vo = Populate(request, vo);
					ArrayList validationErrors = new ArrayList();		
					if(validationErrors.size()<=0 && vo.getIdtienda()!=0){
					}
				}
		
			//Escribo pantalla
			writeDatosTwin(response, null, request, vo, ID_LANGUAGE);
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * Prints a whole HTML document to out in document order, one println at a time. vo supplies
	 * the greeting name, the hidden shop id and the five field values. An exception, including one
	 * from out itself, ends the page at that point and leaves whatever was already printed.
	 */
	public void writeDatosTwin(String response, PrintWriter out,
			String request, TiendaVo vo, int ID_LANGUAGE) {

		try {
			// Chooses, for each data row, between an editable input (true) and read-only text
			// (false). The address stays a textarea either way and is marked disabled when
			// read-only.
			boolean modificar= true;
			String TITLE_WEB_PROJECT = "twin";
			String nombre_pagina;
			String PRE_IMAGES_LANG;

			// header
				out.println("<html>");
				out.println("<head>");
				out.println("<title>" + TITLE_WEB_PROJECT
						+ " - Datos del anuncio</title>");
				// Declares ISO-8859-1, so accented literals such as "sesión" and "Teléfono"
				// display correctly only if out encodes in that charset.
				out.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">");

				// CSS
				out.println("<style type=\"text/css\" media=\"all\"> @import url(http://"
						+ HTTP_WEB_PROJECT
						+ "/css/reset.css); @import url(http://"
						+ HTTP_WEB_PROJECT
						+ "/css/estilos_empresas.css);</style>");

				// Imagen e icono
				out.println("<link rel=\"shortcut icon\" href=\"http://"
						+ HTTP_WEB_PROJECT + "/favicon.ico\">");

				// Texts
				PRE_IMAGES_LANG = "UtilsService.getPRE_IMAGES_LANG(ID_LANGUAGE)";
				nombre_pagina = "UtilsService.getNombreServletFromURL(request)";
				// Emits the same page name under two paths, tagged hreflang es and en.
				if (nombre_pagina != null) {
					out.println("<link rel=\"alternate\" href=\"http://"
							+ HTTP_WEB_PROJECT + "/sms/gratis/"
							+ nombre_pagina + "\" hreflang=\"es\"/>");
					out.println("<link rel=\"alternate\" href=\"http://"
							+ HTTP_WEB_PROJECT + "/sms/free/" + nombre_pagina
							+ "\" hreflang=\"en\"/>");
				}

				// Cierre header
				out.println("</head>");

				// body
				out.println("<body>");
				out.println("<div align=\"center\">");
				out.println("\t<div id=\"cuerpo\">");
				// Carga del header
				out.println("\t<!-- cabecera -->");
				out.println("\t<div id=\"cabecera\">");
				out.println("\t\t");
				out.println("      <div class=\"logo\"><img src=\"http://"
						+ HTTP_WEB_PROJECT
						+ PRE_IMAGES_LANG
						+ "/imagenes/logo-interior.jpg\" width=\"210\"></div>");
				out.println("\t\t");
				out.println("      ");
				out.println("\t  <div style=\"margin-top: 10px; float: right\">");
				out.println("        <table width=\"300\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
				out.println("          <tr>");
				out.println("            <td class=\"bienvenido\">Bienvenido "
						+ vo.getNombrecomercial()+ "</td>");
				out.println("          <td><img src=\"http://"
						+ HTTP_WEB_PROJECT
						+ PRE_IMAGES_LANG
						+ "/imagenes/iconos/salir.png\" width=\"12\" height=\"12\" /></td>");
				out.println("            <td class=\"cerrar\"><a href=\"goingouttienda\">cerrar sesión</a></td>");
				out.println("          </tr>");
				out.println("        </table>");
				out.println("\t  </div>");
				out.println("\t  ");
				out.println("\t</div>");
				out.println("\t<!-- fin cabecera -->");
				out.println("\t<div id=\"ayuda_cabecera\">");
				out.println("      <table width=\"45\" border=\"0\" align=\"right\" cellpadding=\"0\" cellspacing=\"0\">");
				out.println("        <tr>");
				out.println("          <td width=\"16\"><img src=\"http://"
						+ HTTP_WEB_PROJECT
						+ PRE_IMAGES_LANG
						+ "/imagenes/iconos/ayuda.jpg\" width=\"12\" height=\"12\"></td>");
				out.println("          <td><a href=\"#\" onClick=\"MM_openBrWindow('http://"
						+ HTTP_WEB_PROJECT
						+ "/ayudaanunciantes.html','ayuda','scrollbars=yes,width=650,height=500')\">Ayuda</a></td>");
				out.println("        </tr>");
				out.println("      </table>");
				out.println("      ");

				out.println("    </div>");
				out.println("\t");
				out.println("\t<!-- menu -->");
				out.println("\t<div id=\"menu\"><ul>");
				out.println("\t<li ><a href=\"mycampaign\">Mis campañas</a></li>");
				out.println("\t    <li id=\"activo\"><a href=\"datoscliente\">Datos cliente</a></li>");
				out.println("\t</ul> </div>");
				out.println("\t");
				// Contenido
				out.println("\t<!-- contenido central -->");
				out.println("\t<div id=\"centro\">");
				out.println("<table border=0 width=\"975px\" height=\"110px\"><tr><td valign=\"top\" style=\"text-align: center;\"></td></tr></table>");
				out.println("    <table width=\"975\" height=\"500px\"  border=\"0\" cellspacing=\"10\" cellpadding=\"10\">");
				out.println("      <tr> ");
				out.println("        <td valign=\"top\" id=\"micuenta\">");
				out.println("          <div><img src=\"http://"
						+ HTTP_WEB_PROJECT
						+ PRE_IMAGES_LANG
						+ "/imagenes/datos-facturacion.jpg\" alt=\"Datos de facturaci&oacute;n\" width=\"320\" height=\"35\" /></div> ");
				out.println("          <div> ");
				// Posts back to datoscliente. Hidden fields send cmd, starting as "none", and the
				// shop id from vo.
				out.println("            <form id=\"datoscliente\" method=\"post\" action=\"datoscliente\"> ");
				out.println("<input type=\"hidden\" id=\"cmd\" name=\"cmd\" value=\"none\">");
				out.println("<INPUT type=hidden name=\"idtienda\" id=\"idtienda\" value='" + vo.getIdtienda() +"'>");
				out.println("            <table  valign=\"top\" height=\"300px\"  width=\"750px\" border=\"0\" cellspacing=\"50\" cellpadding=\"50\"> ");
				out.println("              <tr> ");
				out.println("                <td width=\"250px\" class=\"datos\">&nbsp;</td> ");
				out.println("                <td colspan=2>&nbsp;</td> ");
				out.println("              </tr> ");
				out.println("              <tr> ");
				out.println("                <td width=\"250px\" class=\"datos\">Nombre / Empresa</td> ");
				if(modificar){
				// The names razonsocial, nifcif, telefono, mail and direccion are the exact keys
				// Populate reads. razonsocial round-trips through nombrecomercial, and nifcif
				// through CIF.
				out.println("                <td><input name=\"razonsocial\" type=\"text\" id=\"razonsocial\" value=\""
						+ vo.getNombrecomercial()
						+ "\" size=\"50\" /></td> ");
				}else{
					out.println("                <td style=\"font-family:verdana;font-size:14px;color: #707070;\">"
							+ vo.getNombrecomercial()
							+ "</td>");
					}
				out.println("              </tr> ");
				out.println("              <tr> ");
				out.println("                <td class=\"datos\">NIF / CIF</td> ");
				if(modificar){
				out.println("                <td><input name=\"nifcif\" type=\"text\" id=\"nifcif\" value=\""
						+ vo.getCIF() + "\" size=\"50\" /></td> ");
				}else{
					out.println("                <td style=\"font-family:verdana;font-size:14px;color: #707070;\">"
							+ vo.getCIF()
							+ "</td>");
					}
				out.println("              </tr> ");
				out.println("              <tr> ");
				out.println("                <td class=\"datos\">Teléfono</td> ");
				if(modificar){
				out.println("                <td><input name=\"telefono\" type=\"text\" id=\"telefono\" value=\""
						+ vo.getTelefono()
						+ "\" size=\"50\" /></td> ");
				} else{
					out.println("                <td style=\"font-family:verdana;font-size:14px;color: #707070;\">"
							+ vo.getTelefono()
							+ "</td>");
					}
				out.println("              </tr> ");
				out.println("              <tr> ");
				out.println("                <td class=\"datos\">Mail</td> ");
				if(modificar){
				out.println("                <td><input name=\"mail\" type=\"text\" id=\"mail\" value=\""
						+ vo.getMail() + "\" size=\"50\" /></td> ");
				}else{
					out.println("                <td style=\"font-family:verdana;font-size:14px;color: #707070;\">"
							+ vo.getMail()
							+ "</td>");
				}
				out.println("              </tr> ");
				out.println("              <tr> ");
				out.println("                <td valign=\"top\" class=\"datos\">Direcci&oacute;n</td> ");
				if(modificar){
				out.println("<td><textarea  style=\"font-family:verdana;font-size:14px;color: #707070;border: 1px solid #545454;\" name=\"direccion\" id=\"direccion\" cols=\"50\" rows=\"5\" >"
						+ vo.getDireccion()
						+ "</textarea></td>");
				}else{
					// Browsers do not submit disabled controls, so in read-only mode the address
					// is not sent with the form.
					out.println("<td><textarea  style=\"font-family:verdana;font-size:14px;color: #000000;border: 1px solid #545454;\" disabled name=\"direccion\" id=\"direccion\" cols=\"50\" rows=\"5\" >"
							+ vo.getDireccion()
							+ "</textarea></td>");
					
				}
				out.println("              </tr> ");
				out.println("            </table> ");
				// Botones
				out.println("<div align=\"center\" class=\"botones\"> ");
					out.println("</div>");
					out.println("<div align=\"center\" >&nbsp;");
					out.println("</div>");
					out.println("            </form> ");
					out.println("            ");
					out.println("          </div> ");
				out.println(" </td>");
				out.println("      </tr>");
				out.println("    </table>");
				out.println("\t</div>");
				out.println("\t</div>");
				out.println("\t");
				// Carga del pie
				out.println("\t<!-- pie -->");
				out.println("\t<div id=\"pie\">");
				out.println("\t\t");
				out.println("    <div class=\"enlaces\"> <a href=\"contacto?cmd=new\">Contacto</a> ");
				out.println("      | <a href=\"\">Ayuda</a> | <a href=\"\" onClick=\"MM_openBrWindow('../condiciones-anunciantes.html#privacidad','condiciones','scrollbars=yes,width=650,height=500')\">Política ");
				out.println("      de privacidad</a> | <a href=\"#\" onClick=\"MM_openBrWindow('../condiciones-anunciantes.html','condiciones','scrollbars=yes,width=650,height=500')\">Condiciones</a> ");
				out.println("      <div class=\"subtexto\"> <a href=\"http://"
						+ HTTP_WEB_PROJECT + "\"><img src=\"http://"
						+ HTTP_WEB_PROJECT
						+ PRE_IMAGES_LANG
						+ "/imagenes/logo-pie-enviar-sms-gratis.jpg\" alt=\""
						+ TITLE_WEB_PROJECT
						+ " - general_cabecera_info_logo\" border=\"0\" title=\""
						+ TITLE_WEB_PROJECT
						+ " - general_cabecera_info_logo\"></a>general_datos");
				out.println("      </div>");
				out.println("\t</div>");
				out.println("</div>");
				out.println("</body>");
				out.println("</html>");		
			
		}catch(Exception e){
			
		}
	}
		/**
		 * Copies the five form values into vo in the order the form shows them. For each value,
		 * empty or null adds a Spanish message to validationErrors and stores empty text instead,
		 * so vo never receives null from here.
		 */
		private TiendaVo Populate(String request, TiendaVo vo){
		try{
			ArrayList validationErrors = new ArrayList();
			String razonsocial = "razonsocial";
			// "".equalsIgnoreCase(x) returns false for null rather than throwing, so a null value
			// still reaches the null test that follows.
			if(("".equalsIgnoreCase(razonsocial)) || (razonsocial==null)){
				validationErrors.add("Por favor indique un Nombre / Razón social ");
				razonsocial = "";
			}
			vo.setNombrecomercial(razonsocial);
		
			String CIF = "nifcif";
			if(("".equalsIgnoreCase(CIF)) || (CIF==null)){
				validationErrors.add("Por favor indique un NIF / CIF válidos");
				CIF = "";
			}
			vo.setCIF(CIF);
		
			String telefono = "telefono";
			if(("".equalsIgnoreCase(telefono)) || (telefono==null)){
				validationErrors.add("Por favor indique un teléfono de contacto");
				telefono = "";
			}
			vo.setTelefono(telefono);
		
			String mail = "mail";
			if(("".equalsIgnoreCase(mail)) || (mail==null)){
				validationErrors.add("Por favor indique un mail válido");
				mail = "";
			}
			vo.setMail(mail);

			String direcion = "direccion";
			if(("".equalsIgnoreCase(direcion)) || (direcion==null)){
				validationErrors.add("Por favor indique una dirección ");
				direcion = "";
			}
			vo.setDireccion(direcion);
		
		}catch(Exception e){
			
		}
		
		// Returns the same object it was given. If an exception stopped the copying partway, the
		// earlier fields are already set and the later ones keep their old values.
		return vo;


}
}
