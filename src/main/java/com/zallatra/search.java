/*
 * An Android screen that sets the locale, a fixed orientation and a title-less window, then calls
 * helpers that build HTML for a product search page. The helpers write markup to a PrintWriter and
 * read from the twin_grupos, twin_productos, twin_seccion and twin_fabricantes tables through JDBC
 * Statements. They write, in order, the search body, a two-column product listing, the category
 * and manufacturer filter selects, and a breadcrumb for group 7, which is handed to
 * UserService.getListContactsInGrupo. Last, three views are wired to open other activities. The
 * static mContext and the newPage flag are the only state the methods share.
 */
package com.zallatra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norlanex.R;
import com.ixsavio.UserService;
import com.ixsavio.UtilsService;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class search extends Activity{
	/**
	 * Set in onCreate to the application context and read by every click listener to build its
	 * Intent. Being static, it is shared by all instances of this activity.
	 */
	static Context mContext;

	String HTTP_WEB_PROJECT="search";
	/**
	 * Stays false in this class, so writeCuerpoFrmListado runs its count query each time.
	 */
	boolean newPage = false;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	
		// Runs with the base context before setContentView, so whatever it sets on that context is
		// in place when the layout's resources load.
		UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());
        // NOSENSOR makes the screen ignore the device's rotation sensor.
        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_NOSENSOR); 
    	// Android only accepts window features requested before setContentView, so this call must
    	// stay ahead of the next line.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);	
		// The application context is used instead of the activity itself, and it lives as long as
		// the process.
		mContext = getApplication();
		// Everything from here to the listeners sits in one try whose catch is empty, so an
		// exception in any helper also skips the click handler setup below, with no log.
		try{	
		    // Cuerpo principal
		   this.writeCuerpoSearch(null,null, null,"response");
		   writeCuerpoFrmListado(null, null);
		   // The WHERE text is placed directly after the table name in the helper's subqueries.
		   // true makes the criteria table visible.
		   this.writeSearchCriteria(null, "WHERE idsection=2",null, true);
		   // Returns the breadcrumb HTML for group 7, or the literal "Unkown" if the lookup
		   // throws.
		   String contactos = this.getPathGrupo(null,7);
		   
			UserService.getListContactsInGrupo(mContext,contactos);
			
			 // Fin de cuerpo principal
			
			LinearLayout capa_boton_crear = (LinearLayout)findViewById(R.id.capa_boton_crear);
			// Tapping the create-button area opens mycampaign.
			capa_boton_crear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,mycampaign.class);
					startActivity(intent);
				}
			});
			// Tapping the main search area opens datostwin.
			final LinearLayout capa_buscar = (LinearLayout)findViewById(R.id.capanesearchpral);
			capa_buscar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,datostwin.class);
					startActivity(intent);
				}
			});
			
			ImageView menu = (ImageView)findViewById(R.id.btn_setting);
			// The settings icon opens menuemp.
			menu.setOnClickListener(new View.OnClickListener() 
			{ public void onClick(View v) {
				   Intent intent = new Intent(mContext,menuemp.class);
		        startActivity(intent); 
				   }
				  });
			
		} catch (Exception e) {
		}
	    
	}

	@Override
	public void onResume() {
		// Only defers to the framework. No screen state is refreshed on return.
		super.onResume();
		
	}
	 /**
	  * An ordinary public method, not the onDestroy lifecycle callback, so the framework never
	  * calls it by itself.
	  */
	 public void destroy() {
		
	}

	//WRITE CUERPO DE SEARCH
	public void writeCuerpoSearch(PrintWriter out, NavigateVo modelNavigate, SearchVo modelSearch, String res) {
	    // Wraps the output of menu.printMenuSearch and SearchService.doSearch in a single-cell,
	    // 740-pixel table. Because the catch only logs, a failure partway leaves an unclosed table
	    // in the output.
	    try {
	    	out.println("<table width=\"740\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
			out.println("  <tr> ");
			out.println("    <td valign=\"top\"> ");
			 out.println(menu.printMenuSearch(modelNavigate, modelSearch));
			
			out.println(SearchService.doSearch(modelSearch, modelNavigate));
			
			out.println("\t</td></tr>");
			out.println("      </table>");
	    } catch (Exception e) {System.out.println("writeCuerpoSearch : "+e.getMessage()); }
	}

	//WRITECUERPO FRMLISTADO - List view
	public void writeCuerpoFrmListado(Connection conexion, PrintWriter out) {
		// Alternates between 1 and 2 to place products two per row. It is 1 at a row's left cell
		// and 2 at its right cell.
		int posicion=1;
		// Ensures the vertical divider cell, which spans 7 rows, is written only once, before the
		// first right-hand product.
		boolean td=false;
		Statement stmt = null;
		Statement stmt2 = null;
		// With this value, the SCROLLABLE branch below is not taken, and the else branch lists
		// every row.
		String RESULTSET_MODE = "active";
		String ptImagenList = " ";
		
		try {
			
			// Two separate Statements are needed because, under JDBC, running a new query on a
			// Statement closes its previous ResultSet. This keeps the count and the listing
			// results independent.
			stmt = conexion.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			stmt2 = conexion.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			String rfItem;
			String idItem;
			String precio;
			String dsListado;
			String resumenList;
			
			// Contar numero de resultados
			String strSQL="";
			// The count query only runs while newPage is false.
			if (!newPage) {
			System.out.println("Retrieving elements ...");
			strSQL = "SELECT count(idItem) FROM twin_productos "+"mySessionView.getWhere()"+"mySessionView.getWhereRefine()"; 
			ResultSet rst2 = stmt2.executeQuery(strSQL);
			int total=0;
			// The count query returns one row, so total ends up holding that single value.
			while(rst2.next()) {
				total = rst2.getInt(1);
			}	
			}
			
			// A GET form to "group" that carries a hidden newPage field set to NO_PAGE.
			out.println("<FORM action=\"group\" method=get name=frm>");
			out.println("<INPUT name=\"newPage\" type=hidden value=\"NO_PAGE\">");
			out.println("      <TABLE border=0 cellPadding=0 cellSpacing=0 width=\"99%\">");
			out.println("        <TBODY>"); 
			out.println("<!-- End cabecera de resultados de la busqueda -->");
			out.println("   </td></TR>");
			
			out.println(" </TBODY></TABLE>");
			out.println("</form>");
			out.println("      <TABLE border=0 cellPadding=8 cellSpacing=0 width=\"100%\">");
			out.println("        <TBODY>");      
			
			// The literal goes first, so equalsIgnoreCase would also cope with a null mode.
			if( "SCROLLABLE".equalsIgnoreCase(RESULTSET_MODE) ) {
				int count = 0;
				strSQL = "SELECT idItem,rfItem,precio,dsListado,resumenList,ptImagenList FROM twin_productos "+"mySessionView.getWhere()"+"mySessionView.getWhereRefine()"; 
				ResultSet rst = stmt.executeQuery(strSQL);
				int NUM_RESULTADOS_PAGINA=10;
				// rst.next() is evaluated before the count check. At most 10 items are written,
				// but on the eleventh pass the cursor still moves one row before the loop stops.
				while( (rst.next()) && (count < NUM_RESULTADOS_PAGINA) ) {
					count++;
					
					rfItem = rst.getString("rfItem");
					idItem = rst.getString("idItem");
					precio = rst.getString("precio");
					dsListado = rst.getString("dsListado");
					resumenList = rst.getString("resumenList");
					// Keeps only the text after the first '?' and turns line breaks into spaces.
					resumenList = getDsTecnica(resumenList);
					ptImagenList = rst.getString("ptImagenList");
					
					if (posicion==1) out.println("        <TR>");
					if (posicion==2) {
						if(!td) {
							out.println("          <TD background=../images_buy/cat_divide2.gif rowSpan=7 vAlign=top ");
							out.println("          width=\"2%\"><IMG align=center border=0 height=1 ");
							out.println("            src=\"../images_buy/clear.gif\" width=15></TD>");
							td=true;
						}					             
					}
					out.println("          <TD vAlign=top width=\"49%\"><STRONG><A "); 
					out.println("            href=\"item?id="+idItem+"\"><IMG ");
					out.println("            align=left alt=\""+rfItem+"\" border=0"); 
					out.println("            src=\""+ptImagenList+"\"></A>");
					out.println("          \t<BR><IMG border=0 height=2 ");  
					out.println("            src=\"../images_buy/clear.gif\" width=1><BR><B "); 
					out.println("            class=adDescription>Our Price: </B><B "); 
					out.println("            class=adPrice>"+precio+" &euro;</B>&nbsp;&nbsp;&nbsp;<BR><B "); 
					out.println("            class=adDescription>You Save: </B><SPAN ");  
					out.println("            class=adDescription>$185.01</SPAN> <A ");   
					out.println("            align=absMiddle alt=\"Buy Now\" border=0 height=12 hspace=3 ");   
					out.println("            src=\"../images_buy/btn_small_buynow.gif\" width=62></A><BR><IMG ");    
					out.println("            border=0 height=5 src=\"../images_buy/clear.gif\" width=1><BR><SPAN");
					out.println("            class=adDescription>");
					out.println(dsListado);
					out.println("\t\t\t\t<IMG border=0 height=8 ");
					out.println("            src=\"../images_buy/triangle.gif\" width=10>");
					out.println("/SPAN><BR></DIV><BR></TD>");
					if (posicion==2) out.println("        </TR>");
					if (posicion==1) posicion=2; else posicion=1;
				}
				
			} else {
				strSQL = "SELECT idItem,rfItem,precio,dsListado,resumenList,ptImagenList FROM twin_productos "+"mySessionView.getWhere()"+"mySessionView.getWhereRefine()"; 
				ResultSet rst = stmt.executeQuery(strSQL);
				
				while(rst.next()) {
					
					rfItem = rst.getString("rfItem");
					idItem = rst.getString("idItem");
					precio = rst.getString("precio");
					dsListado = rst.getString("dsListado");
					// Same cleanup as the scrollable branch, done in one step.
					resumenList = getDsTecnica(rst.getString("resumenList"));
					ptImagenList = rst.getString("ptImagenList");
					
					if (posicion==1) out.println("        <TR>");
					 
					if (posicion==2) {
						if(!td) {
							out.println("          <TD background=../images_buy/cat_divide2.gif rowSpan=7 vAlign=top ");
							out.println("          width=\"2%\"><IMG align=center border=0 height=1 ");
							out.println("            src=\"../images_buy/clear.gif\" width=15></TD>");
							td=true;
						}					             
					}
					
					out.println("          <TD vAlign=top width=\"49%\"><A "); 
					out.println("            href=\"item?id="+idItem+"\"><IMG "); 
					out.println("            align=left alt=\""+rfItem+"\" border=0 "); 
					out.println("            src=\""+ptImagenList+"\" ></A>");  
					out.println("            <DIV style=\"MARGIN-LEFT: 5px\"><A class=medBlueText ");

					out.println("          \t<BR><IMG border=0 height=2 "); 
					out.println("            src=\"../images_buy/clear.gif\" width=1><BR><B "); 
					out.println("            class=adDescription>Our Price: </B><B "); 
					out.println("            class=adPrice>"+precio+" &euro;</B>&nbsp;&nbsp;&nbsp;<BR><B "); 
					out.println("            class=adDescription>You Save: </B><SPAN "); 
					out.println("            class=adDescription>$185.01</SPAN> <A "); 
					out.println("            align=absMiddle alt=\"Buy Now\" border=0 height=12 hspace=3 ");
					out.println("            src=\"../images_buy/btn_small_buynow.gif\" width=62></A><BR><IMG ");
					out.println("            border=0 height=5 src=\"../images_buy/clear.gif\" width=1><BR><SPAN ");
					out.println("            class=adDescription>");  
					out.println(dsListado);
					out.println("\t\t\t\t<IMG border=0 height=8 ");
					out.println("            src=\"../images_buy/triangle.gif\" width=10>");
					// resumenList ends up inside a single-quoted JavaScript string inside a
					// double-quoted HTML attribute. escapeTip therefore escapes for both layers.
					out.println("<a href=\"//\" onmouseover=\"tip1('"+escapeTip(resumenList)+"')\" onmouseout=\"tip0()\" class=blueHoverLink><NOBR><B>more info</B></NOBR></a>");
					out.println("</SPAN><BR></DIV><BR></TD>");
					if (posicion==2) out.println("        </TR>");
					if (posicion==1) posicion=2; else posicion=1;
				}
			}
			// With an odd number of items, the last row is still open here and is closed.
			if (posicion==2) out.println("        </TR>");
		} catch (Exception e) {System.out.println("writeCuerpoFrmListado : "+e.getMessage());   }
		finally { 
			try{
				stmt.close();
				stmt2.close();
			} catch (Exception e2) {}
		}
		   
		// The closing tags sit in their own try, after the listing's finally block, so they are
		// attempted even when the listing threw.
		try {
			out.println("        <TR></TR></TBODY></TABLE>");
			
		} catch (Exception e) {}
		
		
		
	}
	
	
	/**
	 * Returns " " for null. Otherwise it keeps the text after the first '?', but only if something
	 * follows it, then replaces each CR and LF with a space. For example, "ref?de\r\nf" gives "de
	 * f", while "abc?" is returned unchanged as "abc?".
	 */
	private String getDsTecnica(String res) {
		if (res==null) return " ";
		char c ='?';
		int pos = res.indexOf(c);
		if (pos>=0 && (pos+1)<res.length()) res= res.substring(pos+1); 
		res = res.replace('\r',' ');
		res = res.replace('\n',' ');
		return res;
	}
	
	private String escapeTip(String s) {
		// Backslashes are escaped before quotes, so the backslash added to a quote is not doubled.
		// '&' becomes &amp; before the other entities, so their ampersands are not escaped again.
		// For example, O'Neil & "x" becomes O\'Neil &amp; &quot;x&quot;.
		s = s.replace("\\", "\\\\").replace("'", "\\'");
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * Walks up twin_grupos three levels through idUpper: from the group, to its parent
	 * (categoria), to that one's parent (subseccion). Each level needs its own Statement, because
	 * an outer ResultSet must stay open while the inner queries run. A level with no row leaves
	 * its name empty, and when several rows match, the last one wins.
	 */
	private String getPathGrupo(Connection conexion, Integer idGrupo) {
		Statement stmt1 = null;
		Statement stmt2 = null;
		Statement stmt3 = null;
		String subseccion="";
		String categoria="";
		String grupo="";
		ResultSet rst = null;
		ResultSet rst2 = null;
		ResultSet rst3 = null;
		String res = "Unkown";
		try {
			stmt1 = conexion.createStatement();
			stmt2 = conexion.createStatement();
			stmt3 = conexion.createStatement();
			rst = stmt1.executeQuery("SELECT idSeccion,idUpper,dsGrupo FROM twin_grupos WHERE idGrupo = "+(idGrupo.toString()).trim());
			while( (rst.next()) ) {
				grupo = rst.getString("dsGrupo");
				rst2 = stmt2.executeQuery("SELECT idSeccion,idUpper,dsGrupo FROM twin_grupos WHERE idGrupo = "+(rst.getString("idUpper")).trim());
				while((rst2.next())) {
					categoria = rst2.getString("dsGrupo");
					rst3 = stmt3.executeQuery("SELECT idSeccion,idUpper,dsGrupo FROM twin_grupos WHERE idGrupo = "+(rst2.getString("idUpper")).trim());
					while((rst3.next())) {
						subseccion = rst3.getString("dsGrupo");
					}
				}
			}		
			// The breadcrumb reads subseccion > categoria > grupo and adds a "Volver" link to
			// "section".
			res = "<table width=\"100%\"><tr><td height=\"61\"  valign=\"top\"><hr color=\"#FF9900\"><font color=\"#666666\" size=\"2\">&gt;&gt;&gt; "+subseccion+" &gt; "+categoria+"&gt;</font> <font color=\"#000000\" size=\"2\">"+grupo+"</font>&nbsp; <hr color=\"#FF9900\"></td><TD align=right>    <TABLE><td height=1 align=right><IMG  alt=\"\" border=0 src=\"../images/common/flecha_izda.gif\"></td><td height=1 align=right><B><a class=techsubmenu  href=\"section\">&nbsp;&nbsp;Volver</a></B></td></TR></TABLE><TD></tr></table>";
		} catch (Exception e) {System.out.println("getPathGrupo : "+e.getMessage());}
		finally {
			// The null checks are needed because a throw can leave later result sets never
			// created.
			try {
				if (rst != null) rst.close();
				if (rst2 != null) rst2.close();
				if (rst3 != null) rst3.close();
				stmt1.close();
				stmt2.close();
				stmt3.close();
			} catch (Exception e) {}
		}		
		
		return res;
	}
	
	
	// Funciones privadas
	private String getGrupo(Statement stmt,Integer idGrupo) {
		// Runs on the caller's Statement and closes only its own ResultSet, so the Statement stays
		// with the caller. It returns the dsGrupo of the last matching row, or "Unkown" when
		// nothing matches or the query fails.
		ResultSet rst = null;
		String res = "Unkown";
		try {
			rst = stmt.executeQuery("SELECT idSeccion,idUpper,dsGrupo FROM twin_grupos WHERE idGrupo = "+(idGrupo.toString()).trim());
			while( (rst.next()) ) {
				res = rst.getString("dsGrupo");
			}
		} catch (Exception e) {System.out.println("getGrupo : "+e.getMessage());}
		finally {
			try {
				rst.close();
			} catch (Exception e) {}
		}
		return res;
	}

	/**
	 * Same pattern as getGrupo, but reads nmSeccion from twin_seccion.
	 */
	private String getSeccion(Statement stmt,Integer idSeccion) {
		ResultSet rst = null;
		String res = "Unkown";
		try {
			rst = stmt.executeQuery("SELECT idSeccion,nmSeccion FROM twin_seccion WHERE idSeccion = "+(idSeccion.toString()).trim());
			while( (rst.next()) ) {
				res = rst.getString("nmSeccion");
			}
		} catch (Exception e) {System.out.println("getSeccion : "+e.getMessage());}
		finally {
			try {
				rst.close();
			} catch (Exception e) {}
		}		
		
		
		return res;
	}
	
	/**
	 * Returns "0" when no row matches. The ResultSet is not closed here, so it stays open until
	 * the Statement runs another query or is closed.
	 */
	private String getIdSeccion(Statement stmt,Integer idCategory){
		String res = "0";
		try {
			ResultSet rst = stmt.executeQuery("SELECT idSeccion FROM twin_grupos WHERE idGrupo = "+(idCategory.toString()).trim());
			while((rst.next())) {
				res = rst.getString("idSeccion");
			}	
		} catch (Exception e) {System.out.println("getSeccion : "+e.getMessage()); }
		return res;
	}
	
	private String getIdSubseccion(Statement stmt,Integer idCategory){
		String res = "0";
		try {
			// Returns the group's idUpper, or "0" when there is no match or the query fails.
			ResultSet rst = stmt.executeQuery("SELECT idUpper FROM twin_grupos WHERE idGrupo = "+(idCategory.toString()).trim());
			while((rst.next())) {
				res = rst.getString("idUpper");
			}	
		} catch (Exception e) {System.out.println("getSubseccion : "+e.getMessage()); }
		return res;
	}

	private String getIdCategory(Statement stmt,Integer idCategory){
		String res = "0";
		try {
			// Runs the same idUpper lookup as getIdSubseccion. Only its log prefix differs.
			ResultSet rst = stmt.executeQuery("SELECT idUpper FROM twin_grupos WHERE idGrupo = "+(idCategory.toString()).trim());
			while((rst.next())) {
				res = rst.getString("idUpper");
			}	
		} catch (Exception e) {System.out.println("getCategory : "+e.getMessage()); }
		return res;
	}
	
	/**
	 * Returns nmFabricante for the id, or "Unkown", and closes only its own ResultSet.
	 */
	private String getFabricante(Statement stmt,Integer idFabricante) {
		ResultSet rst = null;
		String res = "Unkown";
		try {
			rst = stmt.executeQuery("SELECT idFabricante,nmFabricante FROM twin_fabricantes WHERE idFabricante = "+(idFabricante.toString()).trim());
			while( (rst.next()) ) {
				res = rst.getString("nmFabricante");
			}
		} catch (Exception e) {System.out.println("getFabricante : "+e.getMessage());}
		finally {
			try {
				rst.close();
			} catch (Exception e) {}
		}
		return res;
	}
	
	
	public void writeSearchCriteria(Statement stmt, String where,PrintWriter out, boolean desplegado) {
		ResultSet rst = null;
		try {
			
			// desplegado chooses between a visible and a hidden DISPLAY style, so the criteria
			// table can be toggled on the client.
			if (desplegado) out.println("<TABLE width=500 border=0 id=search_criterias style=\"DISPLAY: ''\">");
			else out.println("<TABLE width=500 border=0 id=search_criterias style=\"DISPLAY: 'none'\">");
			out.println("<TBODY>");
			out.println("                      <TR><br>");
			// This line only logs a query text. The query actually run is on the next line.
			System.out.println("SELECT DISTINCT grupos.idGrupo, grupos.dsGrupo FROM grupos, productos "+where+" AND grupos.idGrupo = productos.idGrupo;");
			
			// The `where` argument is appended inside the subquery. For example, "WHERE
			// idsection=2" limits the list to categories that have products matching that filter.
			rst = stmt.executeQuery("SELECT idGrupo,dsGrupo FROM twin_grupos WHERE idGrupo IN ( SELECT DISTINCT idGrupo FROM twin_productos "+where+");");
			out.println("                 \t\t<TD align=bottom width=\"55%\"><span class=\"adDescription\"><NOBR>                        ");
			out.println("  <B>Categorías:</B><BR><SELECT "); 
			out.println("                          tabIndex=5 name=where_seccion class=\"adDescription\"><OPTION value=\"\" selected>Todas las "); 
			out.println("                            Categorías</OPTION>");
			// The category select is always written, and it keeps its "Todas" option even when no
			// rows come back.
			while((rst.next())) {
				out.println("\t\t\t\t\t\t\t<OPTION value="+rst.getString(1)+">"+rst.getString(2)+"</OPTION> ");
			}
			out.println("\t\t\t\t</SELECT></NOBR></SPAN></TD>");
			
			System.out.println("Wir.....HEREEEEEE : "+where);
			// Reusing stmt closes the category ResultSet, which is already fully read at this
			// point.
			rst = stmt.executeQuery("SELECT idFabricante,nmFabricante FROM twin_fabricantes WHERE idFabricante IN ( SELECT DISTINCT idFabricante FROM twin_productos "+where+");");
			// The manufacturer select is only written when at least one row exists. Since this
			// check already moves to the first row, the loop below is a do-while so that row is
			// not skipped.
			if (rst.next()) {
				out.println("                        <TD align=left><span class=\"adDescription\"><NOBR><B> ");
				out.println("                          Fabricantes:</B><BR><SELECT tabIndex=5 "); 
				out.println("                            name=idBrand class=\"adDescription\"><OPTION value=\"\" selected>Todos los "); 
				out.println("                            Fabricantes");
				do {
					out.println("\t\t\t\t\t\t\t<OPTION value="+rst.getString(1)+">"+rst.getString(2)+"</OPTION> ");
				} while (rst.next());
				out.println("</SELECT>&nbsp;<INPUT id=refine tabIndex=5 type=submit value=Go name=refine></NOBR></SPAN></TD>                         ");
			}
		
			
			out.println("                      </TR><TR><TD>&nbsp;</TD></TR>");	
			
			out.println("</TBODY></TABLE>");
		
			
		} catch (Exception e) {System.out.println("writeSearchCriteria : "+e.getMessage()); }
		finally {
			try {
				// Only the last ResultSet is still open here, because the earlier one was closed
				// by reusing stmt.
				rst.close();
			} catch (Exception e) {}
		}
	}
	
	


}//End Class
