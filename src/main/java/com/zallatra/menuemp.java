/*
 * Builds a menu screen: onCreate sets up the window and layout, attaches tap listeners that open
 * other activities, and then runs a chain of calls that produces HTML text.
 * recuperaBuenasnNoticias records a navigation trace and calls doGetBuenasNoticias, which reads
 * the user's groups over JDBC, builds one table row per group and hands everything to
 * writeBuenasNoticias to print the page. The static mContext, set in onCreate, is shared with the
 * click listeners, which use it to build their Intents. Exceptions are caught and either ignored
 * or printed at each level, so a failure ends that step without reaching the caller.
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
import android.widget.RelativeLayout;

import com.norlanex.R;
import com.ixsavio.UserVo;
import com.ixsavio.UtilsService;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class menuemp extends Activity {
	
	/**
	 * Set from getApplication() in onCreate before any listener is attached; because it is static,
	 * every instance of this activity shares the same value.
	 */
	static Context mContext=null;
	
		private static final int NUM_RESULTADOS_POR_PAGINA=10;
		
	 // ********************************************************
	 // Variables configurables entre LOCAL o REMOTO.
	 
	private final static String DriverClass = "com.zallatra";
	/**
	 * Url, User and Password are passed to DriverManager.getConnection only inside the DB_TYPE
	 * branch in doGetBuenasNoticias.
	 */
	private final static String Url = "jdbc:odbc:twin";
	private final static  String User = "twin";
	private final static  String Password = "";
	private final static  String DB_TYPE = "TWIN"; // Solo "ACCESS" abre la conexion

	 //
	 // ********************************************************

	int 	PROJECT_NUMBER = 1;
	String  HTTP_WEB_PROJECT="menuemp";
	   	

		
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        // Android requires requestWindowFeature to run before setContentView, so the
	        // orientation and title calls must stay ahead of the layout inflation below.
	        super.onCreate(savedInstanceState);
	        
	        // Recupera los textos multi-idioma
	        UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());
	        
	    	// Orientacion sin sensor y sin barra de titulo
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	
	        setContentView(R.layout.menuemp);
	        
	        // Assigned before the listeners are created, so a tap always finds a context to build
	        // its Intent with.
	        mContext = this.getApplication();
	        
	        
	        // The whole setup shares one empty catch: if any step throws, the rest are skipped
	        // silently, and listeners that come after the failing step are never attached.
	        try{
	           menu.formateaMenuDinamico();
	        // The literal "menuemp" and "response" are only passed along to the navigation trace
	        // and the HTML writer.
	        recuperaBuenasnNoticias("menuemp","response");
		        
	           // The layout must declare datostwin as a RelativeLayout; any other type throws
	           // ClassCastException, which ends up in the empty catch.
	           RelativeLayout datostwin = (RelativeLayout) findViewById(R.id.datostwin);
		        datostwin.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	// The Intent is built from the shared static context, and the activity is
		            	// started from this instance.
		            	Intent i = new Intent(menuemp.mContext, datostwin.class);
		           	 	menuemp.this.startActivity(i);	
		            }
		        });
		        
		        LinearLayout accesoemp = (LinearLayout) findViewById(R.id.accesoemp);
		        accesoemp.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            }
		        });
		        
		        // Follows the same pattern as datostwin, but this view must be a LinearLayout.
		        LinearLayout newproduct = (LinearLayout) findViewById(R.id.newproduct);
		        newproduct.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	Intent i = new Intent(menuemp.mContext, newproduct.class);
		           	 	 menuemp.this.startActivity(i);	
		            }
		        });
	
	        }catch(Exception e){}
	    }
	    
	    
	   
	    @Override
	    public void onResume(){
	    	super.onResume();
	    }
	    
	    
	    
	    /**
	     * Traces the navigation path and then delegates. doGetBuenasNoticias traces the same path
	     * again, so each call records it twice.
	     */
	    public void recuperaBuenasnNoticias(String request,String response){
	    	UserVo vo = new UserVo();
	    	String pathnavigation="<b>***Las buenas noticias de hoy***</b>";
	    	new NavigationService();
	    	NavigationService.traceNavigation(request,pathnavigation);
	    	// vo was created with new on the line above, so this check always passes and
	    	// doGetBuenasNoticias always runs.
	    	if(vo != null){
	    	
	    		 doGetBuenasNoticias(request,response);
	        }
	    }
	    
	    
	    
	    /**
	     * Works out which group is selected, queries the user's groups ordered by position, and
	     * concatenates one HTML row per group. The collected values go to writeBuenasNoticias
	     * positionally.
	     */
	    public void doGetBuenasNoticias(String request,String response){
			
			// Counts rows as they are read; the value 1 marks the first row, the one with the
			// lowest posicion, for special treatment.
			int numero_grupos=0;
			int numero_grupos_activos=0;
			
			// -1 means no group selected. 0 means the first row read becomes the selected group.
			// Any other value selects the row with that idgrupo.
			int grupo_actual=-1;
			// Starts true and becomes false only when the selected row has idupper greater than 0.
			boolean es_propietario_grupo=true;
			
			UserVo vo = new UserVo();
			
			String pathnavigation="<b>***Las buenas noticias de hoy***</b>";
			new NavigationService();
			NavigationService.traceNavigation(request,pathnavigation);
		        		        
		    String request_grupoactual = "grupo";
		        	
		    if(request_grupoactual !=null && !"".equalsIgnoreCase(request_grupoactual)){
		    	try{
		    		// "grupo" is not numeric, so the Integer constructor throws
		    		// NumberFormatException and grupo_actual is set to -1. No row is then selected
		    		// unless some idgrupo equals -1.
		    		grupo_actual = new Integer(request_grupoactual);
		    	}catch(Exception e){
		    		grupo_actual = -1;
		    	}
		    }else{
		        	
		    	grupo_actual =-1;
		    }
		    
		    
		    
		    String PRE_IMAGES_LANG = "UtilsService.getPRE_IMAGES_LANG(ID_LANGUAGE)";
		    
		    if(vo != null){
		    	    
		    	int numero_grupo_actual=0;
		    	int tipo_grupo_actual=0;
		    	int estado_grupo_actual=0;
		    	String nombre_grupo_actual = "";
		    	String descripcion_grupo_actual = "";
		    	
		    	
		    	// Only listado_grupos is filled in this method; the other listings and contact
		    	// strings reach the writer as empty strings.
		    	String listado_grupos = "";
		    	String listado_usuarios_registrados = "";
		    	String listado_usuarios_no_registrados = "";
		    	
		    	
		    	String numtelefono="";
		    	String error_formato_telefono="";
		    	String nombrecontacto="";
		    	
		    	vo.getIduser();
		    	int c_numero_contactos_grupo = 0;
		    	int c_numero_activos_grupo = 0;
		    	
		    	int returned_accion_agregar=-1;
		    	    
		    	///////////////////////////////////////////////////////////////////////////////////
		    	//
			    // Recupera todos los grupos que tiene definido el usuario
		    	
		    	Connection conexion = null;
		    	Statement stmt = null;
		    	
				
				try{
					
					// The case-insensitive match against DB_TYPE decides whether the driver is
					// loaded and a connection opened; with the value declared above, the else
					// branch runs.
					if("ACCESS".equalsIgnoreCase(DB_TYPE)){
						Class.forName(DriverClass);
						conexion = DriverManager.getConnection(Url,User,Password);
					}else{
						conexion = null;
					}
					
				    stmt = conexion.createStatement();
		    		
				    // The user id is concatenated into the SQL. ORDER BY posicion ASC makes the
				    // first row read the lowest position, which the numero_grupos==1 rule relies
				    // on.
				    String query = "SELECT idgrupo,idupper,tipo,posicion,estado,nombre,nombreexterno, descripcion FROM twin_grupos WHERE iduser="+vo.getIduser()+" ORDER BY posicion ASC;";
				    
					ResultSet myResultSet = stmt.executeQuery(query);
					
					while(myResultSet.next()){
		    			 
		    			 int idgrupo = myResultSet.getInt("idgrupo");
			    		 int idupper = myResultSet.getInt("idupper");
			    		 int tipo = myResultSet.getInt("tipo");
			    		 int estado = myResultSet.getInt("estado");
			    		 int posicion = myResultSet.getInt("posicion");
			    		 String nombre = myResultSet.getString("nombre");
			    		 myResultSet.getString("nombreexterno");
			    		 String descripcion = myResultSet.getString("descripcion");
			    		 
			    		 
			    		 // etiqueta_estado is never changed, so the number icon is posicion plus
			    		 // the on/off suffix; for a selected group at posicion 3 the file is
			    		 // numeros/3-on.jpg.
			    		 String etiqueta_estado = "";
			    		 String width_celda="";
			    		 String etiqueta_activo;
			    		 
			    		 String etiqueta_subir = "";
			    		 String etiqueta_principal = "";
			    		 
			    		 numero_grupos++;
						   
			    		 // The first row gets a fixed cell width of 130 and no move-up link. Every
			    		 // later row gets a link with cmd=subirgrupo and the flecha-ordenar icon.
			    		 if(numero_grupos==1){
			    			 etiqueta_principal = "";
			    			 etiqueta_subir = "";
			    			 width_celda= " width=\"130\" ";
			    		 }else{
			    			 
			    			 etiqueta_subir = "<a href=\"misgrupos?"+
			    			 			"cmd=subirgrupo&value="+
			    			 			"\"><img src=\"http://"+HTTP_WEB_PROJECT+PRE_IMAGES_LANG+"/imagenes/flecha-ordenar.png\""+
			  		  				" alt=\"misgrupos_subir_grupo\""+
									" title=\"misgrupos_subir_grupo\""+
			  		  				" width=\"16\" height=\"16\" border=\"0\" class=\"ordenar\"></a>";
			    			 
			    			 etiqueta_principal = "";
			    			 
			    		 }
			    		 
			    		 
			    		 // Cuenta los grupos activos
			    		 if(estado == 1){
			    			 numero_grupos_activos++;
			    		 }
			    		 
			    		 // Comprueba quién es el grupo actual
			    		 if((grupo_actual == idgrupo)||(grupo_actual == 0)){
			    			 grupo_actual = idgrupo;
			    			 nombre_grupo_actual = nombre;
				    		 numero_grupo_actual = posicion;
				    		 // A null description becomes an empty string, so the writer never
				    		 // receives null for it.
				    		 if(descripcion == null){
				    			 descripcion_grupo_actual = "";
				    		 }else{
				    			 descripcion_grupo_actual = descripcion;
				    		 }
				    		 tipo_grupo_actual = tipo;
				    		 estado_grupo_actual = estado;
				    		 
				    		 // An idupper above zero on the selected row means the group has an
				    		 // upper owner, so the user is recorded as not its owner.
				    		 if(idupper>0){
				    			 es_propietario_grupo = false;
				    		 }
						    		 
			    			 etiqueta_activo = "-on.jpg";
			    			 
			    		 }else{
			    			 etiqueta_activo = "-off.jpg";
			    		 }
						    
						 // Each row holds four cells: number icon, name link carrying grupo and
						 // nm, share icon, and move-up link. This matches the colspan="4" used by
						 // the header rows in writeBuenasNoticias.
						 listado_grupos = listado_grupos+"                    <tr> ";
						 listado_grupos = listado_grupos+"                      <td width=\"25\"><img src=\"http://"+HTTP_WEB_PROJECT+PRE_IMAGES_LANG+"/imagenes/iconos/numeros/"+posicion+etiqueta_estado+etiqueta_activo+"\" width=\"20\" height=\"20\"></td>";
						 listado_grupos = listado_grupos+"                      <td "+width_celda+"><a href=\""+
							 			"misgrupos?"+
							 			"grupo="+idgrupo+
							 			"&nm="+nombre+"\">"+nombre+
							 			"</a>&nbsp;"+etiqueta_principal+"</td>";
							 
						
						 // Grupo compartido
						 if(tipo==1){
							 if(idupper == 0){
								 // Grupo compartido -> El usuario es el propietario del grupo compartido 
								 listado_grupos = listado_grupos+"<td width=\"16\"><img alt=\"misgrupos_mi_grupo_compartido\" title=\"misgrupos_mi_grupo_compartido\" src=\"http://"+HTTP_WEB_PROJECT+PRE_IMAGES_LANG+"/imagenes/iconos/compartido-a.png\" width=\"16\" height=\"16\"></td>";
							 }else{
								 // Grupo compartido -> El usuario es un miembro de un grupo compartido por otro usuario
								 listado_grupos = listado_grupos+"<td width=\"16\"><img alt=\"misgrupos_otros_grupos_compartidos\" title=\"misgrupos_otros_grupos_compartidos\" src=\"http://"+HTTP_WEB_PROJECT+PRE_IMAGES_LANG+"/imagenes/iconos/compartido-desde.png\" width=\"16\" height=\"16\"></td>";
							 }
							 
						 	
						 }else{
						       // Non-shared groups still get an empty 16-pixel cell, which keeps
						       // the four columns aligned.
						       listado_grupos = listado_grupos+"<td width=\"16\">&nbsp;</td>";
						 	
						 }
						 
						 listado_grupos = listado_grupos+"                      <td width=\"16\">"+etiqueta_subir+"</td>";
						 listado_grupos = listado_grupos+"                    </tr>";		
			    		 
		    			 
		    		}	
				    
				 }catch(Exception e){
				   	// Only the message is printed. Rows appended before the failure stay in
				   	// listado_grupos and are still passed to the writer.
				   	System.out.println("mismensajes Exception [gestiongrupos]: "+e.getMessage());
					 
				 }finally{
					 // Each close has its own try, so a null or failing statement close does not
					 // prevent the connection close.
					 try{stmt.close(); } catch(Exception e) { } 
					 try{conexion.close(); } catch(Exception e) { }					 
				 }
				
		    	boolean b_esmovil = false;
		    	boolean limpiar_cache = true;
		    	
		    	int paiscontacto=1;
		    	int provincia = 2;
		    	int ID_LANGUAGE = 2;
		    	
		    	// The arguments are positional: limpiar_cache is received as grupo_correcto,
		    	// descripcion_grupo_actual as descripcion, and nombrecontacto as nombre.
		    	writeBuenasNoticias(request,response,limpiar_cache,null,es_propietario_grupo,grupo_actual,vo.getIduser(),
		    				nombre_grupo_actual,numero_grupo_actual,tipo_grupo_actual,estado_grupo_actual,descripcion_grupo_actual,
		    				listado_grupos,c_numero_contactos_grupo,c_numero_activos_grupo,
		    				listado_usuarios_registrados,listado_usuarios_no_registrados,
		    				returned_accion_agregar,numtelefono,error_formato_telefono,
		    				nombrecontacto,provincia,vo,b_esmovil,paiscontacto,ID_LANGUAGE);
		    	
		    }else{

		    	try{
		    		new UtilsService();
		    		UtilsService.addExtraLeftMargintToTitleActivity("buenasnoticiashoy_title");
		      		return;
		    	}catch(Exception e){}
		    }
		
		}
		
			/**
			 * Prints the page to out in document order: a side menu with links and the group rows,
			 * a banner, six article blocks, and a footer block. The nested div and table tags
			 * opened near the top are closed at the end, so lines must be reordered with care.
			 */
			public void writeBuenasNoticias(String request,String response,boolean grupo_correcto,PrintWriter out,
				boolean es_propietario_grupo,int grupo_actual,int iduser,
				String nombre_grupo_actual,int numero_grupo_actual,
				int tipo_grupo_actual,int estado_grupo_actual,String descripcion,
				String listado_grupos,
				int c_numero_contactos_grupo,int c_numero_activos_grupo,
				String listado_usuarios_registrados,
				String listado_usuarios_no_registrados,
				int returned_accion_agregar,
				String numtelefono,
				String error_formato_telefono,
				String nombre,int provincia,
				UserVo vo,boolean b_esmovil,int paiscontacto,int ID_LANGUAGE){
		
			try{
				
					 String PRE_IMAGES_LANG = "UtilsService.getPRE_IMAGES_LANG(ID_LANGUAGE)";

					 out.println("\t<!-- contenido central -->");
					 out.println("\t<div id=\"centro\">");
					
					 out.println("<table border=0 width=\"975px\" height=\"110px\"><tr><td valign=\"top\" style=\"text-align: center;\"></td></tr></table>");
					 
					 out.println("\t\t<div>");
					 out.println("\t\t<table width=\"975\" height=\"550\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
					 out.println("  <tr>");
					 out.println("    <td id=\"menu_lateral\">");
					 out.println("\t<div class=\"roundedcornr_box_916072\">");
					 out.println("   <div class=\"roundedcornr_top_916072\"><div></div></div>");
					 out.println("      <div class=\"roundedcornr_content_916072\">");
					 out.println("                  <table width=\"150\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
					 out.println("<tr>");
					 out.println("<td colspan=\"4\" valign=\"top\" class=\"misbuenasnoticiason\"><table><tr>");
					 out.println("<td class=\"misbuenasnoticiason\"><div style=\"margin:0px 7px 2px 0px\"><img src=\"http://"+HTTP_WEB_PROJECT+PRE_IMAGES_LANG+"/imagenes/misbuenasnoticias.png\" width=\"27\" height=\"33\"></div></td><td><a href=\"buenasnoticiashoy?\" class=\"misbuenasnoticiason\"><span class=\"misbuenasnoticiason\">buenasnoticiashoy_title</a></a></td></tr></table></td>");
					 out.println("</tr>");
					 out.println("<tr>");
					 out.println("     <td valign=\"top\" colspan=\"4\" class=\"mismensajes\"><table><tr><td><a href=\"mismensajes?\" class=\"mismensajes\">misgrupos_MIS_MENSAJES</a></td>");
					 out.println("<td><div style=\"margin:10px 0px 0px 10px\"><img src=\"http://"+HTTP_WEB_PROJECT+PRE_IMAGES_LANG+"/imagenes/mis-mensajes.png\" width=\"20\" height=\"20\"></div></td></tr></table>   </td>");
					 out.println("</tr>");

					 	out.println("                    <tr> ");
						out.println("                      <td colspan=\"4\" class=\"titulo\">misgrupos_MIS_GRUPOS</td>");
						out.println("                    </tr>");
						
						// equalsIgnoreCase returns false for null, so both an empty string and
						// null reach the no-groups message.
						if(("".equalsIgnoreCase(listado_grupos))||(listado_grupos==null)){
							
							out.println("<tr>");
							out.println("   <td width=\"120\"> No tienes ning&uacute;n grupo creado</td>");
		        			out.println("</tr>");
							
						}else{
						
							out.println(listado_grupos);
						}
					 
					 out.println("                  </table>");
					 out.println("\t\t\t\t  <div class=\"nuevo_grupo\"><img src=\"http://"+HTTP_WEB_PROJECT+PRE_IMAGES_LANG+"/imagenes/iconos/mas.jpg\"> ");
					 out.println("                    <a href=\"creargrupo?\">misgrupos_crear_nuevo_grupo</a></div>");
					 out.println("\t\t\t\t  <div class=\"editar\">");
					 out.println("\t\t\t\t    <table width=\"140\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
					 out.println("                      <tr> ");
					 out.println("                        <td><img src=\"http://"+HTTP_WEB_PROJECT+PRE_IMAGES_LANG+"/imagenes/iconos/lapiz-verde.png\" width=\"16\" height=\"16\"></td>");
					 out.println("                        <td><a href=\"micuenta?\">misgrupos_editar_mis_datos</a></td>");
					 out.println("                      </tr>");
					 out.println("                    </table>");
					 out.println("\t\t\t\t  </div>");
					 out.println("      </div>");
					 out.println("   <div class=\"roundedcornr_bottom_916072\"><div></div></div>");
					 out.println("</div>");
					 out.println("<div align=\"center\"><a target=\"_blank\" href=\"https://play.google.com/store/apps/details?id=com.norlanex\"><img border=\"0\" src=\"http://"+HTTP_WEB_PROJECT+PRE_IMAGES_LANG+"/imagenes/banner_twinmobile.gif\" width=\"160\" height=\"300\"></a></div>");
					 // PROJECT_NUMBER is 1 as declared, so the empty redes block is printed; any
					 // other value prints the compartir block instead. The redes block below is
					 // printed in both cases.
					 if(PROJECT_NUMBER==1){
						 // Seccion central a cero
						 out.println("<div id=\"redes\">");
						 out.println("</div>"); 
					 }else{
						 out.println("<div id=\"compartir\">");
						 out.println("<div>redes_sociales_compartir_en...</div>");
						 out.println("</div>");
					 }
					 out.println("<div id=\"redes\">");
					 out.println("</div>");
					 out.println("\t</td>");
					 out.println("<td valign=\"top\">");
					 out.println("<table width=\"98%\" border=\"0\" cellspacing=\"5\" cellpadding=\"5\"><tr><td>&nbsp;</td></tr></table>");
					// The spacer table is built as one string and printed with a single println.
					String returned = "";
	        		returned = returned+"<table width=\"98%\" border=\"0\">";
	        		
	        		
	        		returned = returned+"        <tr> ";
	        		
	        		returned = returned+"        <td><table style=\"vertical-align:top;\" border=0><tr style=\"vertical-align:top;\">";
					returned = returned+"        <td >&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td>";
					
					returned = returned+"        </tr></table><br>";
					
					returned = returned+"        </td></tr>";
					returned = returned+"</table>";
					
					out.println(returned);
	        	    
					out.println("      <table id=\"listado\" width=\"98%\" border=\"0\" cellspacing=\"5\" cellpadding=\"5\"><tr><td>");
					
					out.println("<div style=\"width: 100%\">");
					// Writes exactly six article blocks, i from 0 to 5. The unbraced ifs govern
					// only the truncation; every println below runs on each iteration.
					for (int i = 0; i < 6; i++) {
						String contenido =  "PublicidadService.post_curiosithings_contenido.elementAt(i)";
						// Only non-null text longer than 240 characters is cut, to its characters
						// 0 through 239. A 300-character value, for example, loses its last 60.
						if (contenido!=null)
							if (contenido.length()>240)
								contenido = contenido.substring(0, 240);
					out.println("<article class=\"latestPost excerpt  \">");

					out.println("<header>");
							out.println("<h2 class=\"ct-title front-view-title\"><a target=\"_blank\" href=\"PublicidadService.post_curiosithings_url.elementAt(i)\" title=\"PublicidadService.post_curiosithings_titulo.elementAt(i)\">PublicidadService.post_curiosithings_titulo.elementAt(i)</a></h2>");
							out.println("</header>\t\t\t");
							out.println("<div class=\"div-table\">");
							out.println("\t<div class=\"div-table-row\">");
							out.println("<div class=\"div-table-col-imagen\">");
							out.println("<a target=\"_blank\" href=\"PublicidadService.post_curiosithings_url.elementAt(i)\" title=\"PublicidadService.post_curiosithings_titulo.elementAt(i)\" rel=\"follow\" id=\"ct-featured-thumbnail\" class=\"clearfix\">");
							out.println("<div class=\"ct-featured-thumbnail\"><img width=\"200\" src=\"PublicidadService.post_curiosithings_imagen.elementAt(i)\" class=\"attachment-featured wp-post-image\" alt=\"PublicidadService.post_curiosithings_titulo.elementAt(i)\" title=\"\" /></div>");
							out.println("</a>");
							out.println("</div>");
							out.println("<div class=\"div-table-col-descripcion\">");
							// contenido is inserted into the HTML unescaped. A null value prints
							// as the text "null" through string concatenation.
							out.println( "<div class=\"ct-front-view-content\">"+contenido+"<div class=\"ct-readMore\">");
							out.println("<a target=\"_blank\" href=\"PublicidadService.post_curiosithings_url.elementAt(i)\" title=\"PublicidadService.post_curiosithings_titulo.elementAt(i)\" rel=\"follow\">Leer m\u00e1s...</a>");
							out.println("</div>");
							out.println("</div>");
							out.println("</div>");
							out.println("</div>");
							out.println("</div>");
							out.println("</article>");
					}
					out.println("</div>");
					out.println("</td></tr>      </table>");
					out.println("<div style=\"padding-top: 100px; text-align: center\">");
				    out.println("PublicidadService.getPublicidadGoogleCuadradoPiePaginas_DobleHorizontal(vo)");
				    out.println("</div>");
					out.println("</td>");
					out.println("  </tr>");
					out.println("</table>");
					// These closings match the div at the start of the method, then the centro
					// div, then one more div that this method never opens.
					out.println("\t\t</div>");
					out.println("\t</div>");
					out.println("\t</div>"); // CentroComun
					return;
				
			}catch(Exception e){
				
			// Output written before the exception has already gone to out, so the page may be left
			// partly written.
			System.out.println("Buenas noticias hoy  exception. Exception [writeNoticias]: "+e.getMessage());
		
			}
		}
	
}
