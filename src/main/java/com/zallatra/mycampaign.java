/*
 * An Android activity that shows a company's ad campaigns and opens the campaign editor screen
 * when its create button is tapped. onCreate sets the window up, calls doMyCampaign, then attaches
 * the button's click listener. doMyCampaign records the navigation, builds a TiendaVo, and for a
 * logged-in seller calls writeMisCampañas. That method writes a full HTML page to a PrintWriter,
 * turning each twin_anuncios row for the company into a table row with payment and state badges.
 * writeNuevaCampañaNoExiste writes a page in the same layout with a not-found message, and
 * writeErrors prints an error list only when it has entries.
 */
package com.zallatra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.norlanex.R;
import com.ixsavio.UtilsService;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * The string constants are shared by every page writer: HTTP_WEB_PROJECT is the host part of every
 * CSS, image and link URL, and the four connection constants are used only in the ACCESS branch of
 * the campaign query.
 */
public class mycampaign extends Activity {

	private static final String CONTENT_TYPE = "text/html";
	private static final String DB_TYPE = "TWIN";
	private static final String HTTP_WEB_PROJECT = "twin";
	private static final String TITLE_WEB_PROJECT = "twin";
	private static final String DriverClass = "com.zallatra";
	private static final String Url = "jdbc:odbc:twin";
	private static final String User = "twin";
	private static final String Password = "";
	/**
	 * Set in onCreate and read later by the button's click listener to build its Intent. Being
	 * static, it holds the application context, not the activity.
	 */
	static Context mContext;
	static String[] provincia_valor = new String[60];
	static String[] provincia_descripcion = new String[60];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The superclass call must come first, before any window or view setup in this activity.
		super.onCreate(savedInstanceState);

		// Applies the locale settings through the helper, passing the base context.
		UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());
		// Fixes the orientation so that turning the device does not switch the screen between
		// portrait and landscape.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		// Android requires requestWindowFeature to be called before setContentView; calling it
		// afterwards raises a runtime exception. That is why it sits here, between the orientation
		// call and the layout inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Inflates the layout that holds the boton_enviar_archivos view, which is looked up below.
		setContentView(R.layout.mycampaign);
		// Must be assigned before the listener can fire, because onClick builds its Intent from
		// this static field.
		mContext = getApplication();

		// If doMyCampaign, the lookup or the cast below throws, the catch swallows the exception,
		// so the activity stays open but the button gets no listener.
		try
		{
			doMyCampaign("mycampagin", "response");
			// The cast assumes the view with this id is a LinearLayout; any other type throws
			// ClassCastException and lands in the empty catch.
			LinearLayout capa_boton_crear = (LinearLayout)findViewById(R.id.boton_enviar_archivos);
			// Registering the listener on the whole layout makes the full area tappable, not just
			// one child view.
			capa_boton_crear.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	// Opens the newcampaign activity with no extras, so that screen starts without
	            	// any campaign id.
	            	Intent i = new Intent(mContext, newcampaign.class);
	            	startActivity(i);
	            }
			}); 	
		}
		catch (Exception e)
		{}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}


	/**
	 * Neither parameter holds data from the user. request is passed on as a plain label to the
	 * navigation trace and the page writer, and response is never read. Any exception is caught
	 * here and only printed to standard output, so callers never see a failure.
	 */
	public void doMyCampaign(String request, String response)
	{
		String s_idanuncio;
		int i_idanuncio;
		try
		{
			// The trace is recorded before the login check, so it happens even when no page is
			// written.
			NavigationService nav = new NavigationService();
			nav.traceNavigation(request,"<b>Empresas - listado de campañas</b>");

			// A fresh TiendaVo is built on each call; its getIslogged, getIdtienda and
			// getNombrecomercial values decide whether the page is written, which rows are queried
			// and the welcome name.
			TiendaVo vo = new TiendaVo();
			int ID_LANGUAGE = 10;

			// Only a logged-in seller gets a page; otherwise the method returns silently after the
			// trace.
			if ( vo!=null && vo.getIslogged() )
			{
				//0.- Control grabacion
				if ( "activar".equalsIgnoreCase("cmd") )
				{
					s_idanuncio = "idanuncio";
					try
					{
						i_idanuncio = new Integer (s_idanuncio).intValue();
					}
					catch (Exception e)
					{
					}
				}
				if ( "detener".equalsIgnoreCase("cmd") )
				{
					s_idanuncio = "idanuncio";
					try
					{
						i_idanuncio = new Integer (s_idanuncio).intValue();
					}
					catch (Exception e)
					{
					}
				}

				//1.- write response
				this.writeMisCampañas(null, request, vo, ID_LANGUAGE);
			}
		}
		catch (Exception e)
		{System.out.println("mycampaign  exception. Exception [doMyCampaign]: "+e.getMessage());}
	}

	/**
	 * The page is built in a fixed order: head, header with the welcome name and logout link, help
	 * link, a menu with "Mis campañas" active, the central cell, footer, then the discount
	 * overlay. Every line goes through out, so a failed println or any other exception ends the
	 * page early in the empty catch, leaving whatever has already been written.
	 */
	public void writeMisCampañas(PrintWriter out, String request, TiendaVo vo, int ID_LANGUAGE)
	{
		try
		{
			// Opens the document; the matching closing tags are written at the very end, after the
			// footer and overlay.
			out.println("<html>");
			out.println("<head>");
			out.println("<title>twin - Datos del anuncio</title>");
			out.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-15\">");
			out.println("<style type=\"text/css\" media=\"all\"> @import url(http://"+ HTTP_WEB_PROJECT + "/css/reset.css); @import url(http://"+ HTTP_WEB_PROJECT + "/css/estilos_empresas.css);</style>");
			out.println("<style type=\"text/css\" media=\"all\"> @import url(http://"+ HTTP_WEB_PROJECT + "/css/ie.css); </style>");
			// favicon
			out.println("<link rel=\"shortcut icon\" href=\"http://"+ HTTP_WEB_PROJECT + "/favicon.ico\">");
			// prefijos imagenes por idioma
			String PRE_IMAGES_LANG = "getPRE_IMAGES_LANG(ID_LANGUAGE)";
			// linkado a todos los idiomas
			String nombre_pagina = "UtilsService.getNombreServletFromURL(request)";
			// Writes two alternate-language links for the same page name, es under /sms/gratis/
			// and en under /sms/free/.
			if (nombre_pagina != null){
				out.println("<link rel=\"alternate\" href=\"http://"+ HTTP_WEB_PROJECT + "/sms/gratis/"+nombre_pagina+"\" hreflang=\"es\"/>");
				out.println("<link rel=\"alternate\" href=\"http://"+ HTTP_WEB_PROJECT + "/sms/free/"+nombre_pagina+"\" hreflang=\"en\"/>");
			}
			// contador y limitador de caracteres
			out.println("<!-- contador y limitador de caracteres -->");
			// bloque cookies
			out.println("UtilsService.printConsentCookies(ID_LANGUAGE)");
			out.println("</head>");
			out.println("<body>");
			out.println("<div align=\"center\">");
			out.println("\t<div id=\"cuerpo\">");
			out.println("\t<!-- cabecera -->");
			out.println("\t<div id=\"cabecera\">");
			out.println("\t\t");
			// PRE_IMAGES_LANG is placed between the host and /imagenes in every image URL on the
			// page, so each image path depends on it.
			out.println("      <div class=\"logo\"><img src=\"http://"+ HTTP_WEB_PROJECT + PRE_IMAGES_LANG + "/imagenes/logo-interior.jpg\" width=\"210\"></div>");
			out.println("\t\t");
			out.println("      ");
			out.println("\t  <div style=\"margin-top: 10px; float: right\">");
			out.println("        <table width=\"300\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
			out.println("          <tr>");
			// The seller's trade name is placed straight into the markup, as returned by vo.
			out.println("            <td class=\"bienvenido\">Bienvenido "+vo.getNombrecomercial()+"</td>");
			out.println("          <td><img src=\"http://"+ HTTP_WEB_PROJECT + PRE_IMAGES_LANG + "/imagenes/iconos/salir.png\" width=\"12\" height=\"12\" /></td>");
			out.println("            <td class=\"cerrar\"><a href=\"goingouttienda\">cerrar sesión</a></td>");
			out.println("          </tr>");
			out.println("        </table>");
			out.println("\t  </div>");
			out.println("\t  ");
			out.println("\t</div>");
			out.println("\t<!-- fin cabecera -->");
			//ayuda
			out.println("\t<div id=\"ayuda_cabecera\">");
			// A 45-pixel table floated right holds the help icon and a link that opens the help
			// page in a 650 by 500 pop-up through MM_openBrWindow.
			out.println("      <table width=\"45\" border=\"0\" align=\"right\" cellpadding=\"0\" cellspacing=\"0\">");
			out.println("        <tr>");
			out.println("          <td width=\"16\"><img src=\"http://"+ HTTP_WEB_PROJECT + PRE_IMAGES_LANG + "/imagenes/iconos/ayuda.jpg\" width=\"12\" height=\"12\"></td>");
			out.println("          <td><a href=\"#\" onClick=\"MM_openBrWindow('http://"+ HTTP_WEB_PROJECT + "/ayudaanunciantes.html','ayuda','scrollbars=yes,width=650,height=500')\">Ayuda</a></td>");
			out.println("        </tr>");
			out.println("      </table>");
			out.println("      ");
			out.println("    </div>");
			out.println("\t");
			out.println("\t<!-- menu -->");
			// "Mis campañas" is marked activo as the current page, and "Datos cliente" links to
			// the datoscliente page.
			out.println("\t<div id=\"menu\"><ul>");
			out.println("\t<li id=\"activo\"><a href=\"#\">Mis campañas</a></li>");
			out.println("\t    <li><a href=\"datoscliente\">Datos cliente</a></li>");
			out.println("\t</ul> </div>");
			out.println("\t<!-- contenido central -->");
			out.println("\t<div id=\"centro\">");
			out.println("      <div> ");
			// This table, row and cell stay open while the campaigns are queried and are closed
			// after the list-or-welcome branch, so both branches render inside the same cell.
			out.println("\t\t<table width=\"975\" height=\"500px\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\"> ");
			out.println("          <tr> ");
			out.println("            <td valign=\"top\" id=\"campanyas\"> ");

			// Recuperar todos los anuncios publicados por su usuario
			int num_anuncios = 0;
			// Rows are collected in this string instead of being written at once, because the
			// number of rows decides whether the list header or the welcome image is written, and
			// that is only known after the loop.
			String anuncios = "";
			try
			{
				// Any exception from the connection through the end of the row loop is caught by
				// the inner catch below it. The page then goes on with the rows finished so far
				// and with num_anuncios counting only those rows.
				Connection conexion;
				// Only the ACCESS type loads the driver class and opens a connection with the Url,
				// User and Password constants; any other type leaves conexion null.
				if (DB_TYPE.equalsIgnoreCase("ACCESS"))
				{
					Class.forName (DriverClass);
					conexion = DriverManager.getConnection(Url, User, Password);
				}
				else
					conexion = null;
				Statement stmt= conexion.createStatement();

				// Selects thirteen columns for the rows whose idempresa equals the logged-in
				// shop's id, with no ORDER BY, so rows come in whatever order the database returns
				// them.
				String strSQL = "SELECT idanuncio,nombreanuncio,numanuncios,numdisponibles,numenviados,dtalta,dtupdate,dtbaja,estado,estadopago,modopago,costetotalanuncio,presupuestodiario" +
						" FROM twin_anuncios " +
						" WHERE idempresa ="+vo.getIdtienda();
				// Each pass of the loop below turns one result row into one HTML table row.
				ResultSet myResultSet = stmt.executeQuery(strSQL);
				while (myResultSet.next()) {
					// These locals are reset on every pass, so a NULL or empty column shows 0, 0.0
					// or an empty string rather than the previous row's value.
					int idanuncio = 0;
					String nombreanuncio = "";
					int numanuncios = 0;
					int numenviados = 0;
					int numdisponibles = 0;
					String dtalta = "";
					String dtupdate = "";
					int estado = 0; //1 - Activo, 2 - Pausa, 3 - Caducado
					int estadopago = 0; //0 - Pendiente, 1 - Pagado
					double costetotalanuncio = 0;
					int presupuestodiario = 0;
					// Each column is read as text into comodin and copied only when it is non-null
					// and non-empty. Integer parsing does not trim, so " 5" or "12.5" throws
					// NumberFormatException; that ends the whole loop through the outer catch, and
					// this row is not added.
					String comodin = myResultSet.getString("idanuncio");
					if (comodin != null && !"".equalsIgnoreCase(comodin))
						idanuncio = new Integer(comodin).intValue();
					comodin = myResultSet.getString("nombreanuncio");
					if (comodin != null && !"".equalsIgnoreCase(comodin))
						nombreanuncio = comodin;
					comodin = myResultSet.getString("numanuncios");
					if (comodin != null && !"".equalsIgnoreCase(comodin))
						numanuncios = new Integer(comodin).intValue();
					comodin = myResultSet.getString("numdisponibles");
					if (comodin != null && !"".equalsIgnoreCase(comodin))
						numdisponibles = new Integer(comodin).intValue();
					comodin = myResultSet.getString("numenviados");
					if (comodin != null && !"".equalsIgnoreCase(comodin))
						numenviados = new Integer(comodin).intValue();
					comodin = myResultSet.getString("estado");
					if (comodin != null && !"".equalsIgnoreCase(comodin))
						estado = new Integer(comodin).intValue();
					comodin = myResultSet.getString("estadopago");
					if (comodin != null && !"".equalsIgnoreCase(comodin))
						estadopago = new Integer(comodin).intValue();
					comodin = myResultSet.getString("modopago");
					if (comodin != null && !"".equalsIgnoreCase(comodin))
						new Integer(comodin).intValue();
					comodin = myResultSet.getString("costetotalanuncio");
					// Unlike the integer columns, the cost is trimmed first. " 12.5 " becomes
					// 12.5, and a whole amount such as "10" is later printed as "10.0" because a
					// double is concatenated.
					if (comodin != null && !"".equalsIgnoreCase(comodin))
						costetotalanuncio = Double.valueOf(comodin.trim());
					// A NULL or empty daily budget stays 0, and the row then has no daily line.
					comodin = myResultSet.getString("presupuestodiario");
					if (comodin != null && !"".equalsIgnoreCase(comodin))
						presupuestodiario = new Integer(comodin).intValue();
					// Both dates are shown as day/month/four-digit-year with zero padding; a NULL
					// date leaves an empty string after "Creada:" or "Modificada:".
					SimpleDateFormat fechaUpdateFormat = new SimpleDateFormat("dd/MM/yyyy");
					Date comodin_fecha;
					comodin_fecha = myResultSet.getDate("dtalta");
					if ( comodin_fecha !=null )
						dtalta = fechaUpdateFormat.format(comodin_fecha);
					comodin_fecha = myResultSet.getDate("dtupdate");
					if ( comodin_fecha !=null )
						dtupdate = fechaUpdateFormat.format(comodin_fecha);

					// Each row has six cells in the same order as the header row: name and dates,
					// budget, counts, payment, actions, and state. The name link and the edit icon
					// both open newcampaign?idanuncio=N, and the row shows the same id as
					// "ref.:N".
					anuncios += "                    <tr> ";
					anuncios += "                      <td><div><a href=\"newcampaign?idanuncio="+idanuncio+"\">"+nombreanuncio+"&nbsp;&nbsp;&nbsp;/&nbsp;&nbsp;&nbsp;ref.:"+idanuncio+"</a></div> ";
					anuncios += "                      <div class=\"fechas\">Creada: "+dtalta+" - Modificada: "+dtupdate+"</div></td> ";
					anuncios += "                      <td class=\"presupuesto\"><div>Total:&nbsp;&nbsp;&nbsp;"+costetotalanuncio+" &euro;</div>";
					// Only a positive daily budget adds a "Diario" line; 0 or a negative value
					// leaves just the total.
					if (presupuestodiario > 0)
						anuncios +=  "<div>Diario: "+presupuestodiario+" &euro;</div> ";
					// The counts cell holds a nested three-row table: contracted, sent and
					// available ads, right-aligned.
					anuncios += "</td><td class=\"anuncios\"> ";
					anuncios += "                      <table width=\"150\" border=\"0\" cellpadding=\"0\" cellspacing=\"3\"> ";
					anuncios += "  <tr> ";
					anuncios += "    <td>Contratados</td> ";
					anuncios += "    <td style=\"text-align:right\">"+numanuncios+"</td> ";
					anuncios += "  </tr> ";
					anuncios += "  <tr> ";
					anuncios += "    <td>Enviados</td> ";
					anuncios += "    <td style=\"text-align:right\">"+numenviados+"</td> ";
					anuncios += "  </tr> ";
					anuncios += "  <tr> ";
					anuncios += "    <td class=\"disponibles\">Disponibles</td> ";
					anuncios += "    <td style=\"text-align:right\" class=\"disponibles\">"+numdisponibles+"</td> ";
					anuncios += "  </tr> ";
					anuncios += "</table>                      </td> ";

					//estadopago == 0 - Pendiente,  1 - Pagado
					if (estadopago == 1)
					{
						// Paid rows show "pagada" with a payment-details button. Any other
						// estadopago value shows "pendiente" with a pay button. Both buttons link
						// to datosfacturacion for the same idanuncio.
						anuncios += "                      <td><div class=\"pagada\">pagada</div> ";
						anuncios += "                        <div><a href=\"datosfacturacion?idanuncio="+idanuncio+"\"><img src=\"http://"+ HTTP_WEB_PROJECT + PRE_IMAGES_LANG+"/imagenes/botones/camp-detalles-pago.png\" alt=\"Ver detalles de pago\" title=\"Ver detalles de pago\" width=\"65\" height=\"16\" /></a></div> ";
						anuncios += "                      </td> ";
					}
					else
					{
						anuncios += "                      <td><div class=\"pagada\">pendiente</div> ";
						anuncios += "                        <div><a href=\"datosfacturacion?idanuncio="+idanuncio+"\"><img src=\"http://"+ HTTP_WEB_PROJECT + PRE_IMAGES_LANG+"/imagenes/botones/camp-pagar.png\" alt=\"Efectuar pago\" title=\"Efectuar pago\" width=\"65\" height=\"16\" /></a></div> ";
						anuncios += "                      </td> ";
					}

					// The actions cell links to the statistics page and to the edit page for the
					// same id, each through a 24-pixel icon.
					anuncios += "                      <td style=\"padding-left:15px\"><a href=\"estadisticas?idanuncio="+idanuncio+"\"><img src=\"http://"+ HTTP_WEB_PROJECT + PRE_IMAGES_LANG+"/imagenes/iconos/estadisticas.png\" alt=\"Estad&iacute;sticas\" title=\"Estadísticas\" width=\"24\" height=\"24\" /></a><a href=\"newcampaign?idanuncio="+idanuncio+"\"><img src=\"http://"+ HTTP_WEB_PROJECT + PRE_IMAGES_LANG+"/imagenes/iconos/editar-campanya.png\" alt=\"Ver / Editar\" title=\"Ver / Editar\" width=\"24\" height=\"24\" /></a></td> ";

					//estado == 1 - Activo, 2 - Pausa, 3 - Caducado
					if ( estadopago ==  0)
					{
						// When estadopago is 0, the pending badge is shown whatever estado holds,
						// and no start or stop link is offered.
						anuncios += "                      <td><div><img src=\"http://"+ HTTP_WEB_PROJECT + PRE_IMAGES_LANG+"/imagenes/iconos/camp-pendiente.png\" alt=\"Detenida, pendiente pago\" title=\"Detenida, pendiente pago\" width=\"65\" height=\"22\" /></div></td> ";
					}
					else
					{
						// For rows not pending payment: estado 1 shows "Activa" with a stop link,
						// mycampaign?cmd=detener&idanuncio=N, and 2 shows "Detenida" with a start
						// link, cmd=activar. Example: estadopago 1 with estado 2 gives "pagada"
						// plus the activar link.
						if ( estado ==  1)
						{
							anuncios += "                      <td><div><img src=\"http://"+ HTTP_WEB_PROJECT + PRE_IMAGES_LANG+"/imagenes/iconos/camp-activa.png\" alt=\"Activa\" title=\"Activa\" width=\"65\" height=\"16\" /></div><div><a href=\"mycampaign?cmd=detener&idanuncio="+idanuncio+"\"><img src=\"http://"+ HTTP_WEB_PROJECT + PRE_IMAGES_LANG+"/imagenes/botones/camp-detener.png\" alt=\"Detener campa&ntilde;a\" title=\"Detener campaña\" width=\"65\" height=\"16\" /></a></div></td> ";
						}

						// These are separate ifs, but estado holds one value, so at most one of
						// the 1, 2 or 3 cells is added.
						if ( estado ==  2)
						{
							anuncios += "                      <td><div><img src=\"http://"+ HTTP_WEB_PROJECT + PRE_IMAGES_LANG+"/imagenes/iconos/camp-pausa.png\" alt=\"Detenida\" title=\"Detenida\" width=\"65\" height=\"16\" /></div><div><a href=\"mycampaign?cmd=activar&idanuncio="+idanuncio+"\"><img src=\"http://"+ HTTP_WEB_PROJECT + PRE_IMAGES_LANG+"/imagenes/botones/camp-activar.png\" alt=\"Activar campa&ntilde;a\" title=\"Activar campaña\" width=\"65\" height=\"16\" /></a></div></td> ";
						}
						// An expired campaign gets only its badge and no action link. With an
						// estado outside 1 to 3, no state cell is added, so that row is one cell
						// short of the header.
						if ( estado ==  3)
						{
							anuncios += "                      <td><div><img src=\"http://"+ HTTP_WEB_PROJECT + PRE_IMAGES_LANG+"/imagenes/iconos/camp-caducada.png\" alt=\"Caducada\" title=\"Caducada\" width=\"65\" height=\"16\" /></div></td> ";
						}
					}
					// The row is closed only after all its cells are added, and it is counted on
					// the next line. A row that threw while being built never reaches here.
					anuncios += "                    </tr> ";
					// Counts the rows appended to the buffer, so the branch below depends on this
					// count and not on the rows the query returned.
					num_anuncios++;
				}

			}catch (Exception e){System.out.println("mycampaign  exception. Exception [writeMisCampañas]: "+e.getMessage());}

			// With no rows, which includes a failed query before the first row, only a welcome
			// image is shown, linking to newcampaign?cmd=new.
			if ( num_anuncios == 0)
			{
				// The welcome image is the only way offered here to create the first campaign.
				out.println("<div class=\"bienvenido\"><br><br><a href=\"newcampaign?cmd=new\"><img border=0 src=\"http://"+ HTTP_WEB_PROJECT + PRE_IMAGES_LANG + "/imagenes/bienvenida-empresas.jpg\" alt=\"crea ahora tu primer anuncio\" /></a><br></div>");
			}
			else
			{
				// listado de campañas
				out.println("\t\t\t<div class=\"titulo\"><img src=\"http://"+ HTTP_WEB_PROJECT + PRE_IMAGES_LANG + "/imagenes/campanyas.jpg\" width=\"320\" height=\"35\"></div> ");
				// The create button sits above the list and links to the same cmd=new page as the
				// welcome image.
				out.println("            <div style=\"float:left\"><a href=\"newcampaign?cmd=new\"><img src=\"http://"+ HTTP_WEB_PROJECT + PRE_IMAGES_LANG + "/imagenes/crear-nueva-campanya.jpg\" alt=\"Crear nueva campa&ntilde;a\" title=\"Crear nueva campaña\" width=\"320\" height=\"35\" /></a></div> ");
		        out.println("\t\t\t  <div style=\"clear: both\"> ");
		        // The form posts back to mycampaign; its six header cells must keep the same order
		        // as the cells each row writes.
		        out.println("                <form name=\"mycampaign\" method=\"post\" action=\"mycampaign\"> ");
		        out.println("                  <table width=\"940\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\"> ");
		        out.println("                    <tr> ");
		        out.println("                      <td class=\"cabecera\">nombre de la campaña</td> ");
		        out.println("                      <td class=\"cabecera\">presupuesto</td> ");
		        out.println("                      <td class=\"cabecera\">numero de anuncios</td> ");
		        out.println("                      <td width=\"80\" class=\"cabecera\">pago</td> ");
		        out.println("                      <td class=\"cabecera\">acciones</td> ");
		        out.println("                      <td width=\"75\" class=\"cabecera\">estado</td> ");
		        out.println("                    </tr> ");
		        // The buffered rows are written in one println, inside the form table and after
		        // its header row.
		        out.println(anuncios);
		        out.println("                  </table> ");
		        out.println("            </form>");
				out.println("          </div>");
			}
		    	// Closes the cell, row and table opened before the query, whichever branch ran.
		    	out.println("</td>");
			out.println("      </tr>");
			out.println("    </table>");
			out.println("\t</div>");
			out.println("\t</div>");
			out.println("\t<!-- pie -->");
			out.println("\t<div id=\"pie\">");
			out.println("\t\t");
			// The contact URL is built from the host followed directly by the text in quotes and
			// then contacto?cmd=new.
			out.println("    <div class=\"enlaces\"> <a href=\"http://"+ HTTP_WEB_PROJECT + "UtilsService.getPROJECT_PREFIX_LANG(ID_LANGUAGE)contacto?cmd=new\">Contacto</a> ");
			out.println("      | <a href=\"#\">Ayuda</a> | <a href=\"#\" onClick=\"MM_openBrWindow('../condiciones-anunciantes.html#privacidad','condiciones','scrollbars=yes,width=650,height=500')\">Política ");
			out.println("      de privacidad</a> | <a href=\"#\" onClick=\"MM_openBrWindow('../condiciones-anunciantes.html','condiciones','scrollbars=yes,width=650,height=500')\">Condiciones ");
			out.println("      <div class=\"subtexto\"> <a href=\"http://"+ HTTP_WEB_PROJECT + "\"><img src=\"http://"+ HTTP_WEB_PROJECT + PRE_IMAGES_LANG + "/imagenes/logo-pie-enviar-sms-gratis.jpg\" alt=\""+TITLE_WEB_PROJECT+" - "+ "general_cabecera_info_logo" + "\" border=\"0\" title=\""+TITLE_WEB_PROJECT+" - "+ "general_cabecera_info_logo" + "\"></a>"+"general_datos");
			out.println("      </div>");
			out.println("\t</div>");
			out.println("\t");
			//descuentos
			out.println("  <div id=\"over\" class=\"overbox\"> ");
			// A fixed table of four discount tiers, none, 5%, 10% and 15%, by number of ads. It
			// goes in the div with id over and class overbox, with a separate fadebox div after
			// it.
			out.println("    <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" id=\"descuentos\">");
			out.println("      <tr> ");
			out.println("        <td><strong>Hasta 1.000 anuncios</strong></td>");
			out.println("        <td>sin descuento adicional</td>");
			out.println("      </tr>");
			out.println("      <tr> ");
			out.println("        <td><strong>Entre 1.000 y 5.000 anuncios</strong></td>");
			out.println("        <td>descuento del 5%</td>");
			out.println("      </tr>");
			out.println("      <tr> ");
			out.println("        <td><strong>Entre 5.000 y 10.000 anuncios</strong></td>");
			out.println("        <td>descuento del 10%</td>");
			out.println("      </tr>");
			out.println("      <tr> ");
			out.println("        <td><strong>M&aacute;s de 10.000 anuncios</strong></td>");
			out.println("        <td>descuento del 15%</td>");
			out.println("      </tr>");
			out.println("    </table>");
			out.println("  </div>");
			out.println("    ");
			// The fade div is written after the overlay and before the page's outer div closes.
			out.println("  <div id=\"fade\" class=\"fadebox\">&nbsp;</div>");
			out.println("\t");
			out.println("</div>");
			out.println("</body>");
			out.println("</html>");

		}
		catch (Exception e)
		{}
	}

	/**
	 * Writes a page with the same head, header and footer as the list page, but with a not-found
	 * message in place of the campaign list. It has its own empty catch, so a failure part-way
	 * leaves a partial page.
	 */
	public void writeNuevaCampañaNoExiste(PrintWriter out, String request, TiendaVo vo, AnuncioVo anuncio, int idanuncio, int ID_LANGUAGE)
	{
		try
		{

			// The head repeats the list page's CSS imports, favicon, alternate links and consent
			// text, but this copy has no character-counter comment.
			out.println("<html>");
			out.println("<head>");
			out.println("<title>twin - Datos del anuncio</title>");
			out.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">");
			out.println("<style type=\"text/css\" media=\"all\"> @import url(http://"+ HTTP_WEB_PROJECT + "/css/reset.css); @import url(http://"+ HTTP_WEB_PROJECT + "/css/estilos_empresas.css);</style>");
			out.println("<style type=\"text/css\" media=\"all\"> @import url(http://"+ HTTP_WEB_PROJECT + "/css/ie.css); </style>");
			// favicon
			out.println("<link rel=\"shortcut icon\" href=\"http://"+ HTTP_WEB_PROJECT + "/favicon.ico\">");
			// prefijos imagenes por idioma
			String PRE_IMAGES_LANG = "UtilsService.getPRE_IMAGES_LANG(ID_LANGUAGE)";
			// linkado a todos los idiomas
			String nombre_pagina = "UtilsService.getNombreServletFromURL(request)";
			if (nombre_pagina != null){
				out.println("<link rel=\"alternate\" href=\"http://"+ HTTP_WEB_PROJECT + "/sms/gratis/"+nombre_pagina+"\" hreflang=\"es\"/>");
				out.println("<link rel=\"alternate\" href=\"http://"+ HTTP_WEB_PROJECT + "/sms/free/"+nombre_pagina+"\" hreflang=\"en\"/>");
			}
			// bloque cookies
			out.println("UtilsService.printConsentCookies(ID_LANGUAGE)");
			out.println("</head>");
			out.println("<body>");
			out.println("<div align=\"center\">");
			out.println("\t<div id=\"cuerpo\">");
			out.println("\t<!-- cabecera -->");
			out.println("\t<div id=\"cabecera\">");
			out.println("\t\t");
			out.println("      <div class=\"logo\"><img src=\"http://"+ HTTP_WEB_PROJECT + PRE_IMAGES_LANG + "/imagenes/logo-interior.jpg\" width=\"210\"></div>");
			out.println("\t\t");
			out.println("      ");
			out.println("\t  <div style=\"margin-top: 10px; float: right\">");
			out.println("        <table width=\"300\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
			out.println("          <tr>");
			// The welcome name comes from vo as on the list page, so vo must be non-null or the
			// page stops here inside the catch.
			out.println("            <td class=\"bienvenido\">Bienvenido "+vo.getNombrecomercial()+"</td>");
			out.println("          <td><img src=\"http://"+ HTTP_WEB_PROJECT + PRE_IMAGES_LANG + "/imagenes/iconos/salir.png\" width=\"12\" height=\"12\" /></td>");
			out.println("            <td class=\"cerrar\"><a href=\"goingouttienda\">cerrar sesión</a></td>");
			out.println("          </tr>");
			out.println("        </table>");
			out.println("\t  </div>");
			out.println("\t  ");
			out.println("\t</div>");
			out.println("\t<!-- fin cabecera -->");
			out.println("\t<!-- menu -->");
			// The menu has three items, and the third, "Datos campaña", is marked active. Both
			// other items link to "#" instead of their pages.
			out.println("\t<div id=\"menu\"><ul>");
			out.println("\t<li><a href=\"#\">Mis campañas</a></li>");
			out.println("\t    <li><a href=\"#\">Datos cliente</a></li>");
			out.println("\t<li id=\"activo\"><a href=\"#\">Datos campaña</a></li>");
			out.println("\t</ul> </div>");
			out.println("\t<!-- contenido central -->");
			out.println("\t<div id=\"centro\">");
			out.println("    <table height=\"400px\" width=\"975\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
			out.println("      <tr> ");
			out.println("        <td valign=\"top\" id=\"nueva\">");
			// The only content in the central cell is a fixed message saying the requested ad does
			// not exist.
			out.println("<br><br><div style=\"font-family: arial, helvetica;font-size: 14px;\">Lo sentimos, el anuncio al que trata de acceder no existe</div><br>");
			out.println("</td>");
			out.println("                </tr>");
			out.println("              </table></div>");
			out.println("\t</div>");
			out.println("\t<!-- pie -->");
			// The footer div here also carries align="center", unlike the list page's footer.
			out.println("\t<div align=\"center\" id=\"pie\">");
			out.println("\t\t");
			out.println("    <div class=\"enlaces\"> <a href=\"http://"+ HTTP_WEB_PROJECT + "UtilsService.getPROJECT_PREFIX_LANG(ID_LANGUAGE)contacto?cmd=new\">Contacto</a> ");
			out.println("      | <a href=\"#\">Ayuda</a> | <a href=\"#\" onClick=\"MM_openBrWindow('../condiciones.html#privacidad','condiciones','scrollbars=yes,width=650,height=500')\">Política ");
			out.println("      de privacidad</a> | <a href=\"#\" onClick=\"MM_openBrWindow('../condiciones-anunciantes.html','condiciones','scrollbars=yes,width=650,height=500"+"')\">"+"Condiciones ");
			out.println("      <div class=\"subtexto\"> <a href=\"http://"+ HTTP_WEB_PROJECT + "\"><img src=\"http://"+ HTTP_WEB_PROJECT + PRE_IMAGES_LANG + "/imagenes/logo-pie-enviar-sms-gratis.jpg\" alt=\""+TITLE_WEB_PROJECT+" - "+ "general_cabecera_info_logo" + "\" border=\"0\" title=\""+TITLE_WEB_PROJECT+" - "+ "general_cabecera_info_logo" + "\"></a>"+"general_datos");
			out.println("      </div>");
			out.println("\t</div>");
			out.println("\t");
			//descuentos
			out.println("  <div id=\"over\" class=\"overbox\"> ");
			// The same four-tier discount table as on the list page, so a change to the tiers must
			// be made in both methods.
			out.println("    <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" id=\"descuentos\">");
			out.println("      <tr> ");
			out.println("        <td><strong>Hasta 1.000 anuncios</strong></td>");
			out.println("        <td>sin descuento adicional</td>");
			out.println("      </tr>");
			out.println("      <tr> ");
			out.println("        <td><strong>Entre 1.000 y 5.000 anuncios</strong></td>");
			out.println("        <td>descuento del 5%</td>");
			out.println("      </tr>");
			out.println("      <tr> ");
			out.println("        <td><strong>Entre 5.000 y 10.000 anuncios</strong></td>");
			out.println("        <td>descuento del 10%</td>");
			out.println("      </tr>");
			out.println("      <tr> ");
			out.println("        <td><strong>M&aacute;s de 10.000 anuncios</strong></td>");
			out.println("        <td>descuento del 15%</td>");
			out.println("      </tr>");
			out.println("    </table>");
			out.println("  </div>");
			out.println("    ");
			out.println("  <div id=\"fade\" class=\"fadebox\">&nbsp;</div>");
			out.println("\t");
			out.println("</div>");
			out.println("</body>");
			out.println("</html>");

		}
		catch (Exception e)
		{}
	}

	/**
	 * Prints nothing when the list is empty. Otherwise it writes an error box with a heading and
	 * one list item per entry.
	 */
	public void writeErrors(PrintWriter out, String request)
	{
		try
		{
			ArrayList list = new ArrayList(7);
			// Any output only happens inside this size check, so an empty list writes no markup at
			// all, not even an empty box.
			if ( list.size() > 0)
			{
				out.println("        <div class=\"error\"><div><strong>Por favor, corrija los siguientes errores:</strong></div><ul>");
				// A raw Iterator is used, so each entry is cast below; a non-String entry throws
				// ClassCastException, which the empty catch swallows after the earlier items have
				// been printed.
				for ( Iterator iter = list.iterator(); iter.hasNext();)
				{
					// Each entry is placed in its li element as it is, without escaping.
					String error = (String)iter.next();
					out.println("<li>"+error+"</li>");
				}
				out.println("</ul></div>");
			}
		}
		catch (Exception e)
		{}
	}

}
