/*
 * Builds HTML fragments for a three-level navigation menu and refreshes product counts from a JDBC
 * database. The levels live in parallel static arrays linked by parent id: a level-2 entry belongs
 * to the level-1 entry whose i_ value equals its u_ value, and a level-3 group belongs to a
 * level-2 category in the same way. actualizar_productos_menu fills n_nivel2 and n_nivel3 with
 * active-product counts, throttled by a stored timestamp, and the category, group, search and
 * store views call it before they read those counts. The search and store views get group ids from
 * the database, then take each group's name and count from the in-memory level-3 arrays, and lay
 * the cells out in rows of three.
 */
package com.zallatra;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Random;

/**
 * Holds no instance state. The level arrays, refresh timestamps and cached banner are static, so
 * every caller in the process reads and writes one shared copy, and the print methods read the
 * counts that the refresh methods write.
 */
public class menu {

	// Tipo de base de datos que se va a utilizar en esta App.
	public static final String DB_TYPE="TWIN";

	/**
	 * Loaded with Class.forName just before DriverManager.getConnection, and only in the branches
	 * where DB_TYPE equals ACCESS, ignoring case.
	 */
	public static final String DriverClass="com.zallatra";

	public static final String Password="";

	/**
	 * Passed with User and Password to each DriverManager.getConnection call in this class.
	 */
	public static final String Url="jdbc:odbc:twin";

	public static final String User="twin";

	// Niveles del menu: u_ = id del padre, i_ = id, s_ = nombre, n_ = productos activos,
	// p_ = grupo enlazado desde la categoria (0 si enlaza a la categoria).
	public static int [] u_nivel1={1};
	/**
	 * Holds one level-1 entry. Its parent value 1 in u_nivel1 places it in section 1, so with this
	 * data only section 1 gets a heading in formateaMenuDinamico and printMenu. Level-2 entries
	 * attach to it by storing 848 in u_nivel2.
	 */
	public static int [] i_nivel1={848};
	public static String [] s_nivel1={" "};

	/**
	 * The level-2 arrays start empty and must be replaced together. Each loop runs to
	 * i_nivel2.length and reads u_nivel2 and s_nivel2 at the same index, so a shorter companion
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	public static int [] u_nivel2={};
	public static int [] i_nivel2={};
	public static String [] s_nivel2={}; 
	/**
	 * Fixed at 20 slots and read at the same index as u_nivel2 by printMenu. A value of 0 makes
	 * the level-2 link point at its category page; any other value becomes the idgroup of the
	 * link.
	 */
	public static int [] p_nivel2 = new int[20];
	/**
	 * Filled by actualizar_productos_menu at the same index as i_nivel2, so i_nivel2 may hold at
	 * most 20 entries. A 21st makes the refresh throw inside its try block, and lastUpdate is then
	 * not set.
	 */
	public static int [] n_nivel2 = new int[20];

	/**
	 * The level-3 arrays follow the same rule as level 2: all three must have the same length,
	 * because loops bound on one and index the others.
	 */
	public static int [] u_nivel3={};
	public static int [] i_nivel3={};
	public static String [] s_nivel3={};
	/**
	 * Has 189 slots, written by actualizar_productos_menu at each i_nivel3 index and read by the
	 * print methods, so level 3 may hold at most 189 groups.
	 */
	public static int [] n_nivel3 = new int[189];
	/**
	 * The last HTML built by menuDerechoTopDescuentos. It is null until that method first builds
	 * it, and the method returns it.
	 */
	static String banner_derecho_top_descuentos=null;
	/**
	 * Placed before the hyphenated name in every nm= link parameter. It is empty here, so a name
	 * "Sofas de piel" yields nm=Sofas-de-piel.
	 */
	static String prefijo_title = "";
	
	/**
	 * Time of the last completed run of actualizar_productos_menu. Null means it has never
	 * completed or was forced, and then the next call queries the database.
	 */
	private static Date lastUpdate=null;
	/**
	 * Time of the last completed per-store recount. It follows the same null and forcing rules as
	 * lastUpdate.
	 */
	private static Date lastUpdate_productos_por_tienda=null;

	/**
	 * Time the top-discount banner was last built. It is compared against a zero delay, so it does
	 * not hold back rebuilds.
	 */
	private static Date lastUpdate_banner_derecho_top_descuentos=null;
	
	// 3 horas
	private static final long PORTLET_REFRESH_DELAY = 10800000L;
	/**
	 * With a zero delay the cutoff is the current time. A stored time is never after it unless it
	 * lies in the future, so menuDerechoTopDescuentos rebuilds the banner on each call.
	 */
	private static final long PORTLET_REFRESH_DELAY_BANNER_DERECHO_TOP_DESCUENTOS = 0L;
	/**
	 * The same three hours as PORTLET_REFRESH_DELAY (3 × 3,600,000 ms), applied to the per-store
	 * product counts.
	 */
	private static final long PORTLET_REFRESH_DELAY_PRODUCTOS_POR_TIENDA = 10800000L;

/**
 * Returns six lists, ddsubmenu1 to ddsubmenu6. Each lists its section's level-1 headings in bold
 * upper case, then their level-2 categories as links, each with a nested list of its level-3 group
 * links. Children are matched by parent id, and the last child at each level gets a bottom border.
 */
public static String formateaMenuDinamico(){
	int seccion=1; 
	int subseccion=0; 
	int lastcategoria=0;
	int categoria=0; 
	int grupo_=0; 
	int lastgrupo=0;
	int lcategoria=0;
	
	String aux="";
	
	try{
		// Section ids are fixed at 1 to 6. A level-1 entry whose parent is outside this range
		// never appears, while a section with no entries still yields an empty ul.
		for(seccion=1;seccion<=6;seccion++){
			aux+="<ul id=\"ddsubmenu"+seccion+"\" class=\"ddsubmenustyle\">";
			
			for(subseccion=0;subseccion<i_nivel1.length;subseccion++){
				if(u_nivel1[subseccion]==seccion){
					aux+="<li><a><b>"+s_nivel1[subseccion].toUpperCase()+"</b></a></li>";
					
					//localizar el ultimo indice
						lastcategoria=0;
						// This first pass finds the highest index of a level-2 child of this
						// heading, so the second pass can give that item the border. With children
						// at indices 0, 2 and 5, lastcategoria ends at 5. With no children it
						// stays 0, but then the second pass prints nothing.
						for(lcategoria=0;lcategoria<i_nivel2.length;lcategoria++){
							if(u_nivel2[lcategoria]==i_nivel1[subseccion]){
								lastcategoria=lcategoria;
							}
						}
					for(categoria=0;categoria<i_nivel2.length;categoria++){
						if(u_nivel2[categoria]==i_nivel1[subseccion]){
							
							// Only the last child gets the inline bottom border. Each category
							// opens an inner ul, which is closed after its groups are written.
							if(categoria==lastcategoria)
								aux+="<li style=\"border-bottom: 1px solid black;\"><a href=\"category?idcategory="+i_nivel2[categoria]+"\">"+s_nivel2[categoria]+"</a><ul>";
							else
								aux+="<li><a href=\"category?idcategory="+i_nivel2[categoria]+"\">"+s_nivel2[categoria]+"</a><ul>";
							
							//localizar el ultimo indice
							lastgrupo=0;
							// The same last-index search one level down: lastgrupo marks the final
							// group of this category for the border style.
							for(grupo_=0;grupo_<i_nivel3.length;grupo_++)
								if(u_nivel3[grupo_]==i_nivel2[categoria]){
									lastgrupo=grupo_;
								}
							for(grupo_=0;grupo_<i_nivel3.length;grupo_++)
							{
								if(u_nivel3[grupo_]==i_nivel2[categoria]){
									if(grupo_==lastgrupo)
										aux +="<li style=\"border-bottom: 1px solid black;\"><a href=\"group?idgroup="+i_nivel3[grupo_]+"\">"+s_nivel3[grupo_]+"</a></li>";
									else
										aux +="<li><a href=\"group?idgroup="+i_nivel3[grupo_]+"\">"+s_nivel3[grupo_]+"</a></li>";
								}
							}
							
							// Closes the inner group list and the category item. A category
							// without groups still gets an empty inner list.
							aux+="</ul></li>";
						}
					}
				}
			}
			
			aux+="</ul>";
		}
	
	}
	catch(Exception e){

	}
	// The catch above swallows any exception, for example from a companion array shorter than its
	// i_ array, and the string built up to that point is returned.
	return aux;
}

	/**
	 * @param idcategoria
	 * @return String
	 */
	public static String devuelve_grupos_por_categoria(int idcategoria){
		// Returns the ids of the level-3 groups whose parent equals idcategoria as a comma list
		// after a leading space. Groups 1002 and 1005 give " 1002,1005"; no match gives " ".
		String aux=" ";
		// primero keeps the comma off the first id and is cleared after the first match.
		boolean primero = true;
		for(int i=0;i<i_nivel3.length;i++){
			if(u_nivel3[i]==idcategoria){
				if(!primero){
					aux+=","+i_nivel3[i];
				}
				else
				{
					aux+=""+i_nivel3[i];
				}
				primero = false;
			}
		}
		return aux;
	}

	/**
	 * Recounts active products (estado=1) for each level-2 category and each level-3 group,
	 * storing each count at the index of its id in n_nivel2 or n_nivel3. It runs at most once per
	 * PORTLET_REFRESH_DELAY unless forzar is true.
	 */
	public static void actualizar_productos_menu(boolean forzar) {
		// Forcing clears the timestamp, so the freshness test below cannot return early.
		if (forzar) lastUpdate=null;
		// Returns early when the last success is newer than now minus three hours: a refresh two
		// hours ago returns here, one four hours ago falls through. The timestamp is set only at
		// the end of a successful run, so a failed run is tried again on the next call.
		if (lastUpdate!=null && lastUpdate.after(new Date(System.currentTimeMillis()-PORTLET_REFRESH_DELAY))) return;
		
		Connection conexion=null;
		Statement stmt=null;
		try{
			System.out.println(" ******************** REDIMENSIONANDO INDICE CATEGOR\u00cdAS ****************");
			// A connection is opened only when DB_TYPE is ACCESS; for any other value, including
			// the current TWIN, conexion is left null before createStatement.
			if (DB_TYPE.equalsIgnoreCase("ACCESS")){
				Class.forName(DriverClass);
				conexion=DriverManager.getConnection(Url, User,Password);
			} else {
				conexion=null;
			}
			
			stmt=conexion.createStatement();
			
			// One count query per category. The result goes into n_nivel2 at the same index i as
			// the id, which keeps the two arrays aligned.
			for(int i=0;i<i_nivel2.length;i++){
				conexion.setAutoCommit(true);
				// The id is an int read from the array and concatenated into the SQL text.
				String strSQL="SELECT count(*) FROM twin_productos WHERE estado=1 AND idcategoria = "+i_nivel2[i]+";";
				ResultSet rst;
				rst=stmt.executeQuery(strSQL);
				// count(*) yields a single row, so this loop reads exactly one value.
				while (rst.next()){
					n_nivel2[i]=rst.getInt(1);
				}
			}
			// The same per-id count for groups, stored in n_nivel3 at the group's index.
			for(int i=0;i<i_nivel3.length;i++){
				conexion.setAutoCommit(true);
				String strSQL="SELECT count(*) FROM twin_productos WHERE estado=1 AND idgrupo = "+i_nivel3[i]+";";
				ResultSet rst;
				rst=stmt.executeQuery(strSQL);
				while (rst.next()){
					n_nivel3[i]=rst.getInt(1);
				}
			}
			conexion.setAutoCommit(true);
			conexion.commit();
			// Stamped only after both loops finish without an exception. A failure part way leaves
			// the counts already written in the arrays and keeps the old timestamp.
			lastUpdate=new Date();
		}catch(Exception e){
			// Failures are only printed, and the method still returns normally.
			System.out.println("actualizar_productos_menu : "+e.getMessage());
		}
		finally{
			// Each close has its own try, so a null or failing statement still lets the connection
			// close.
			try{stmt.close();}catch(Exception ez){}
			try{conexion.close();}catch(Exception excc){}
		}
	}
	
	/**
	 * Actualiza en twin_tiendas el numero de productos activos de cada tienda.
	 */
	public static void actualizar_productos_por_tienda(boolean forzar) {
		// Forcing and the freshness test work as in actualizar_productos_menu, with the per-store
		// timestamp and a three-hour window.
		if (forzar) lastUpdate_productos_por_tienda=null;
		if (lastUpdate_productos_por_tienda!=null && lastUpdate_productos_por_tienda.after(new Date(System.currentTimeMillis()-PORTLET_REFRESH_DELAY_PRODUCTOS_POR_TIENDA))) return;
		Connection conexion=null;
		Statement stmt=null;
		Statement stmt2=null;
		Statement stmt3=null;
		try{
			System.out.println(" ******************** REDIMENSIONANDO INDICE PRODUCTOS POR TIENDA ****************");
			if (DB_TYPE.equalsIgnoreCase("ACCESS")){
				Class.forName(DriverClass);
				conexion=DriverManager.getConnection(Url,User,Password);
			} else {
				conexion=null;
			}
			
			// Three statements are used because the store ResultSet from stmt stays open while
			// counting and updating. Under JDBC, executing a Statement again closes its current
			// ResultSet, so reusing stmt would end the outer loop.
			stmt=conexion.createStatement();
			stmt2=conexion.createStatement();
			stmt3=conexion.createStatement();
			// With auto-commit off, all store updates form one transaction. The switch back to
			// auto-commit below commits it, as JDBC defines for changing that mode
			// mid-transaction.
			conexion.setAutoCommit(false);
			
			// Only stores whose estado is below 5 are recounted.
			String strSQL="SELECT idtienda FROM twin_tiendas WHERE estado < 5;";
			ResultSet rst;
			rst=stmt.executeQuery(strSQL);
			while (rst.next()){
				int idtienda=rst.getInt(1);
				
				// Counts this store's active products. The store id comes from the previous query
				// as an int.
				String strSQL2="SELECT count(*) FROM twin_productos WHERE twin_productos.estado=1 AND idtienda = "+idtienda+";";
				ResultSet rst2;
				rst2=stmt2.executeQuery(strSQL2);
				while (rst2.next()){
					// The count row turns strSQL2 into the UPDATE that stmt3 runs next, which sets
					// numeroprodactivos for this store.
					strSQL2="UPDATE twin_tiendas SET numeroprodactivos = "+rst2.getInt(1) +" WHERE idtienda = "+idtienda+";";
				}
				stmt3.executeUpdate(strSQL2);
				
			}
			conexion.setAutoCommit(true);
			conexion.commit();
			// Stamped only when every store was processed without an exception.
			lastUpdate_productos_por_tienda=new Date();
		}catch(Exception e){
			System.out.println("actualizar_productos_por_tienda : "+e.getMessage());
		}
		finally{
			// Closes the statements, then the connection. Exceptions here, including those from
			// references left null by a failed setup, are ignored.
			try{stmt.close();stmt2.close();stmt3.close();}catch(Exception ez){}
			try{conexion.close();}catch(Exception excc){}
		}
	}
	
	/**
	 * Builds a header line of category links separated by " | ", skipping ids 861 and 859. The
	 * result starts with a space.
	 */
	public static String printMenuCabecera(){
		String aux=" ";
		int c = 0;
		for(int i=0;i<i_nivel2.length;i++)
		{
			if(i_nivel2[i]!=861 && i_nivel2[i]!=859)
			{
						// c counts the links printed so far, so the separator goes before every
						// link but the first. Categories A, B and C give " A | B | C", each name
						// as a link.
						if (++c > 1) aux+=" | ";
						// The nm parameter carries prefijo_title plus the name with each space
						// replaced by a hyphen.
						aux+="<a href=\"category?idcategory="	+ i_nivel2[i] 
								  + "&nm="+prefijo_title+s_nivel2[i].replaceAll(" ", "-")
								  + "\" class=\"enlaceBlanco11\">"
								  + s_nivel2[i]
								  + "</a>";
			}
		}
		return aux;
	}
	
	public static String getNombrecategoria(int valor){
		// Returns a space followed by the hyphenated name of the level-2 entry with id valor. No
		// match gives " ", and a duplicate id would append both names.
		String aux=" ";
		for(int i=0;i<i_nivel2.length;i++){
			if(i_nivel2[i]==valor){
				aux+=s_nivel2[i].replaceAll(" ", "-");
			}
		}
		return aux;
	}
	
	public static String getNombregrupo(int valor){
		// The same lookup over level 3: a space plus the hyphenated group name, or " " when valor
		// is not a group id.
		String aux=" ";
		for(int i=0;i<i_nivel3.length;i++){
			if(i_nivel3[i]==valor){
				aux+=s_nivel3[i].replaceAll(" ", "-");
			}
		}
		return aux;
	}
	
	/**
	 * @param repNavigateBean
	 * @return <Code>String</Code>
	 */
	public static String printMenuCategoria(NavigateVo repNavigateBean){
		// Both refreshes are throttled, so they usually do no database work. They run first so the
		// counts read below are refreshed once they are older than three hours.
		actualizar_productos_menu(false);	
		actualizar_productos_por_tienda(false);
		String aux=" ";
		String nombre_categoria="";
		String numero_productos_categoria=" ";
		
		//numero_prod por cada categoria
		for(int i=0;i<i_nivel2.length;i++)
			if(i_nivel2[i]==repNavigateBean.getCategoria()){
				// If the category id appears more than once, the last match sets the name and
				// count.
				nombre_categoria=s_nivel2[i];
				numero_productos_categoria=" ("+n_nivel2[i]+")";
			}
		
		//Preparar grupos
		int num=0;
		// This first pass counts the groups under the category, so the compact arrays below can be
		// sized exactly.
		for(int i=0;i<i_nivel3.length;i++)
			if(u_nivel3[i]==repNavigateBean.getCategoria())
			{
				num++;
			}
		
		// listado, valor_listado and num_listado hold each child group's id, name and count in
		// array order, at positions 0 to num-1 filled through cc.
		int [] listado = new int[num];
		String[] valor_listado = new String[num];
		int [] num_listado = new int[num];
		int cc=0;
		for(int i=0;i<i_nivel3.length;i++)
			if(u_nivel3[i]==repNavigateBean.getCategoria())
			{
				listado[cc]=i_nivel3[i];
				valor_listado[cc]=s_nivel3[i];
				num_listado[cc]=n_nivel3[i];
				cc++;
			}
		
		  aux += "      <!-- CAJA SUBCATEGORIAS --> ";
          aux += "      <div class=\"caja_verde\"> ";
          aux += "        <div class=\"caja_verde_arriba\"> ";
          aux += "          <div></div> ";
          aux += "        </div> ";
          aux += "        <div class=\"caja_verde_contenido\"> ";
          aux += "          <p> ";
          aux += "          <div class=\"titulo_caja_central\"> ";
          aux += "            <img src=\"../imagenes/iconos/icono-lista.gif\" alt=\""+nombre_categoria+"\" width=\"10\" height=\"10\"> ";
          aux += "              Subcategor\u00edas en " + nombre_categoria + "</div> ";
          
          // Three or fewer groups go in a single table row read straight from the level-3 arrays.
          // More groups use the row grid below.
          if (num <= 3) {

              aux += "              <div class=\"subcat\"><table width=\"705\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr> ";
              for (int i = 0; i < i_nivel3.length; i++) {
                  if (u_nivel3[i] == repNavigateBean.getCategoria()) {

                      aux += "    <td class=\"subcat_imagen\"><img src=\"../imagenes/categorias/" + i_nivel3[i] + ".jpg\" width=\"25\" height=\"25\">            <td class=\"subcat_nombre\"><a href=\"group?idgroup=" + i_nivel3[i] + "&nm=" + prefijo_title + s_nivel3[i].replaceAll(" ", "-") + "\">";
                      // The product count is appended only when it is positive.
                      if (n_nivel3[i] > 0)
                          aux += s_nivel3[i] + " (" + (n_nivel3[i]) + ")</a></td>";
                      else
                          aux += s_nivel3[i] + "</a></td>";
                  }
              }

              aux += "              </tr></table></div>";
          } else {
              // The row count is the ceiling of num/3: num=7 gives 7/3=2, and 2*3<7 raises it to
              // 3. num exceeds 3 in this branch, so num_filas is at least 2 and the modulo below
              // never divides by zero.
              int num_filas = (num / 3);
              if (num_filas * 3 < num) num_filas++;
              // Row strings are used at indices 1 to num_filas; slot 0 exists only because the row
              // formula yields 1-based numbers.
              String[] filas = new String[num_filas + 1];

              for (int i = 0; i < num_filas + 1; i++) {
                  filas[i] = "";
              }
              // Visits num_filas*3 cell positions, fills positions past num with blank cells, and
              // deals cells out column by column. With num=7 and 3 rows, fila for i=0..8 is
              // 1,2,3,1,2,3,1,2,3. Row 1 gets groups 0, 3 and 6; row 2 gets 1, 4 and a blank; row
              // 3 gets 2, 5 and a blank, so the names read down the columns.
              for (int i = 0; i < num_filas * 3; i++) {
                  String celda = "";
                  if (i < num) {
                      if (num_listado[i] > 0)

                          celda += "<td class=\"subcat_imagen\"><img src=\"../imagenes/categorias/" + listado[i] + ".jpg\" width=\"25\" height=\"25\"></td><td  class=\"subcat_nombre\"><a href=\"group?idgroup=" + listado[i] + "&nm=" + prefijo_title + valor_listado[i].replaceAll(" ", "-") + "\">" + valor_listado[i].trim() + " (" + num_listado[i] + ")" + "</a></td>";
                      else
                          celda += "<td class=\"subcat_imagen\"><img src=\"../imagenes/categorias/" + listado[i] + ".jpg\" width=\"25\" height=\"25\"></td><td class=\"subcat_nombre\"><a href=\"group?idgroup=" + listado[i] + "&nm=" + prefijo_title + valor_listado[i].replaceAll(" ", "-") + "\">" + valor_listado[i].trim() + "</a></td>";
                  } else {

                      celda += "<td>&nbsp;</td><td></td>";
                  }
                  
                  // reparte las celdas por filas, en columnas
                  int fila = (i + 1) - ((i + 1) / num_filas) * num_filas;
                  if (fila == 0)
                      fila = num_filas;
                  filas[fila] += celda;
              }

              // Each row is written as its own one-row table inside a subcat div.
              for (int i = 1; i <= num_filas; i++) {
                  aux += "<div class=\"subcat\"><table width=\"705\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr>" + filas[i] + "</tr></table></div>";

              }
          } 
          
          aux += "\t\t</p> ";
          aux += "        </div> ";
          aux += "        <div class=\"caja_verde_abajo\"> ";
          aux += "          <div></div> ";
          aux += "        </div> ";
          aux += "      </div> ";
          aux += "      <!-- FIN CAJA SUBCATEGORIAS --> ";

		return aux;
		}
	
	/**
	 * Builds a breadcrumb with the current category and group names, followed by the groups that
	 * share that category. Up to three siblings are written inline; a larger set is laid out in
	 * rows inside the related-categories list.
	 */
	public static String printMenuGrupo(NavigateVo repNavigateBean)
	{
		
		actualizar_productos_menu(false);
		actualizar_productos_por_tienda(false);
		String aux=" ";
		String nombre_categoria="";
		String nombre_grupo="";
		int numero_grupo=0;
		// For both names the last matching entry wins. numero_grupo stays 0 when the group id is
		// not in level 3.
		for(int i=0;i<i_nivel2.length;i++)
			if(i_nivel2[i]==repNavigateBean.getCategoria()){
				nombre_categoria=s_nivel2[i];
			}
		for(int i=0;i<i_nivel3.length;i++)
			if(i_nivel3[i]==repNavigateBean.getGrupo()){
				nombre_grupo=s_nivel3[i];
				numero_grupo=i_nivel3[i];
			}
		
		//Preparar grupos
				int num=0;
				// Counts the siblings so the compact arrays can be sized; the current group is
				// included.
				for(int i=0;i<i_nivel3.length;i++)
					if(u_nivel3[i]==repNavigateBean.getCategoria())
					{
						num++;
					}
				
				int [] listado = new int[num];
				String[] valor_listado = new String[num];
				String[] tipo_nombre = new String[num];
				int [] num_listado = new int[num];
				int cc=0;
				for(int i=0;i<i_nivel3.length;i++)
					if(u_nivel3[i]==repNavigateBean.getCategoria())
					{
						if(numero_grupo==i_nivel3[i]) tipo_nombre[cc]="subcat_nombre_normal";
						else
							tipo_nombre[cc]="subcat_nombre_normal";
						listado[cc]=i_nivel3[i];
						valor_listado[cc]=s_nivel3[i];
						num_listado[cc]=n_nivel3[i];
						cc++;
			}
		
				aux += " <!-- RUTA Y OTRAS SUBCATEGORIAS -->";
			aux += "   <div class=\"caja_verde\">";
	          aux += "     <div class=\"caja_verde_arriba\"> ";
	          aux += "       <div></div> ";
	          aux += "     </div> ";
	          aux += "     <div class=\"caja_verde_contenido\"> ";
	          aux += "       <p>                 ";
	          aux += "         <table width=\"700\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\"> ";
	          aux += "           <tr> ";
	          aux += "             <td><!-- ruta --> ";
	          aux += "       <div class=\"ruta_grande\" style=\"padding: 0 0 7 14\"> ";
	          aux += "\t\t<a href=\"#\">Inicio</a> <img src=\"../imagenes/iconos/icono-flecha.gif\" width=\"10\" height=\"10\"> ";
	          aux += "         <a href=\"#\">"+nombre_categoria+"</a><img src=\"../imagenes/iconos/icono-flecha.gif\" width=\"10\" height=\"10\"> ";
	          aux += "         <a href=\"#\">"+nombre_grupo+"</a> </div> ";
	          aux += "\t\t<!-- fin ruta --> ";
	  		
	// Collects the grid rows, which are emitted inside the related-categories list further down.
	// It stays empty when there are three or fewer siblings.
	String table="";
  // With three or fewer siblings the cells go directly into aux, ahead of the related-categories
  // list.
  if (num <= 3) {
  
      
      aux += "              <div class=\"subcat\"><table width=\"705\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr> ";
      for (int i = 0; i < i_nivel3.length; i++) {
          if (u_nivel3[i] == repNavigateBean.getCategoria()) {

        	  if (numero_grupo == i_nivel3[i]) {
          		aux += "    <td class=\"subcat_imagen\"><img src=\"../imagenes/categorias/" + i_nivel3[i] + ".jpg\" width=\"25\" height=\"25\">            <td class=\"subcat_nombre_normal\"><a href=\"group?idgroup=" + i_nivel3[i] + "&nm="+prefijo_title+s_nivel3[i].replaceAll(" ", "-")+ "\">";
        	  } else {
        		  aux += "    <td class=\"subcat_imagen\"><img src=\"../imagenes/categorias/" + i_nivel3[i] + ".jpg\" width=\"25\" height=\"25\">            <td class=\"subcat_nombre_normal\"><a href=\"group?idgroup=" + i_nivel3[i] + "&nm="+prefijo_title+s_nivel3[i].replaceAll(" ", "-")+ "\">";
        	  }
          
          if (n_nivel3[i] > 0)
                    aux += s_nivel3[i]  + " (" + (n_nivel3[i]) + ")</a></td>";
                else
                    aux += s_nivel3[i] + "</a></td>";
          }
      }

      aux += "              </tr></table></div>";
  } else {
  
  
  	  // Row count is the ceiling of num/3, as in printMenuCategoria; num is above 3 here, so
  	  // num_filas is at least 2.
  	  int num_filas=(num/3);
  	  if ((num_filas * 3)<num) num_filas++;
  	  String[] filas = new String[num_filas+1];
  	  
  	  for (int i=0;i<num_filas+1;i++){
  		  filas[i]="";
  	  }
  	  // Cells are dealt column by column: cell i goes to row (i+1) mod num_filas, with 0 mapped to
  	  // the last row, and positions past num become blanks.
  	  for (int i=0;i<num_filas*3;i++){
  		  String celda="";
  		  if (i<num){
	             	if(num_listado[i]>0)
	     			            celda+="<td class=\"subcat_imagen\"><img src=\"../imagenes/categorias/" + listado[i] + ".jpg\" width=\"25\" height=\"25\"></td><td ><a href=\"group?idgroup="+ listado[i] + "&nm="+prefijo_title+valor_listado[i].replaceAll(" ", "-")+ "\">" + valor_listado[i].trim() + " (" + num_listado[i] + ")"+"</a></td>";
	     			 else
	     			 			celda+="<td class=\"subcat_imagen\"><img src=\"../imagenes/categorias/" + listado[i] + ".jpg\" width=\"25\" height=\"25\"></td><td><a href=\"group?idgroup="+listado[i]+ "&nm="+prefijo_title+valor_listado[i].replaceAll(" ", "-")+"\">"+valor_listado[i].trim()+"</a></td>";
	         }
  		  else
  			  celda+="<td>&nbsp;</td><td></td>";
  		  
  		  int fila=(i+1)-(((i+1)/num_filas)*(num_filas));
  		  if (fila==0) fila=num_filas;
  		  filas[fila]+=celda;

  	  }
  	  
  	  // Rows go into table, not aux, so they appear inside the dl block written next.
  	  for (int i=1;i<=num_filas;i++){
  		  table+="<tr>"+filas[i]+"</tr>";
  	  }
  
}
	          
	        // The related-categories list is written in both branches; with three or fewer
	        // siblings its table has no rows.
	        aux +="\t<div id=\"mas_subcat\"><dl><dt><img src=\"../imagenes/iconos/flecha_doble_verde2.jpg\"><a href=\"#\">categor\u00edas relacionadas</a></dt><dd><table "+"  border=\"0\" cellspacing=\"0\" cellpadding=\"0\">";
	        aux += table;        
	        aux +="\t</table></dd></dl></div>";
			
			aux +="\t\t\t\t  </td>";
			aux +="              </tr> ";
			aux +="            </table>";
			aux +="\t\t\t</p>";
	          aux +="        </div>";
	          aux +="        <div class=\"caja_verde_abajo\">";
	          aux +="          <div></div>";
	          aux +="        </div>";
	          aux +="      </div>";
	          aux +="\t\t<!-- FIN RUTA Y OTRAS SUBCATEGORIAS --> ";

		return aux;
		
		
	}
	
	/**
	 * Lists the level-3 groups whose dsgrupo or pgweb matches the search text, labelled "category
	 * > group" with product counts, in the same boxed markup as printMenuCategoria. It returns " "
	 * when nothing matches or a step fails.
	 */
	public static String printMenuSearch(NavigateVo repNavigateBean,SearchVo repSearchBean){
		
		// The search text is used as given; an empty string gives the pattern "%%" and a separate
		// generic title below.
		String busqueda = repSearchBean.getSUB_TEXT();
		actualizar_productos_menu(false);
		Connection conexion=null;
		PreparedStatement stmt=null;
		String aux=" ";
		try{
			int num=0;
		
			if (DB_TYPE.equalsIgnoreCase("ACCESS")){
				Class.forName(DriverClass);
				conexion=DriverManager.getConnection(Url, User,Password);
			} else {
				conexion=null;
			}
			
			conexion.setAutoCommit(false);
			
			// el texto buscado se pasa como parametro de la consulta
			String patron="%"+busqueda+"%";
			// Only groups with lvgrupo=3 and an id above 1001 are counted. The second query
			// repeats the same filter, so this count can size its arrays.
			String strSQL="SELECT count(*) FROM twin_grupos WHERE (dsgrupo Like ? Or pgweb Like ?) and lvgrupo=3 and idgrupo > 1001";
			stmt=conexion.prepareStatement(strSQL);
			stmt.setString(1, patron);
			stmt.setString(2, patron);
			ResultSet rst2;
			rst2=stmt.executeQuery();
			while(rst2.next())
			{
				// The single count row gives num, which sizes the arrays below.
				num=rst2.getInt(1);
			}
			
			// With no matches the box is not written and only " " is returned.
			if(num>0)
			{

				 aux += "      <!-- CAJA SUBCATEGORIAS --> ";
		          aux += "      <div class=\"caja_verde\"> ";
		          aux += "        <div class=\"caja_verde_arriba\"> ";
		          aux += "          <div></div> ";
		          aux += "        </div> ";
		          aux += "        <div class=\"caja_verde_contenido\"> ";
		          aux += "          <p> ";
		          aux += "          <div class=\"titulo_caja_central\"> ";
		          aux += "            <img src=\"../imagenes/iconos/icono-lista.gif\" width=\"10\" height=\"10\"> ";
		          // An empty search shows a generic title; otherwise the search text is
		          // HTML-escaped before it goes into the page.
		          if("".equalsIgnoreCase(busqueda))aux += "              Productos en Ejemplotienda" + "</div> ";
		          else aux += "              Subcategor\u00edas que contienen la palabra " + escaparHtml(busqueda) + "</div> ";
		          
		          
		          aux+="<table width=\"705\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">";
		          strSQL="SELECT idgrupo,dsgrupo,idUpper FROM twin_grupos WHERE (dsgrupo Like ? Or pgweb Like ?) and lvgrupo=3 and idgrupo > 1001";
					
				// The counting statement is closed before a new one is prepared. The finally block
				// then closes whichever statement stmt refers to last.
				stmt.close();
				stmt=conexion.prepareStatement(strSQL);
				stmt.setString(1, patron);
				stmt.setString(2, patron);
				rst2=stmt.executeQuery();
				
				int [] listado = new int[num];
				int [] num_listado = new int[num];
				String[] valor_listado = new String[num];
				String[] valor_categoria = new String[num];
				int cc=0;
				String nombre_categoria="";
				while(rst2.next())
				{
					int valor=rst2.getInt(1);
					// Column 3, idUpper, is the parent category id, used to look up the category
					// name among the level-2 entries.
					int i_categoria = rst2.getInt(3);
					nombre_categoria="";
					// valor_categoria[cc] is written only when idUpper matches a level-2 id;
					// otherwise it keeps its default null.
					for(int nc = 0;nc<i_nivel2.length;nc++){
						if(i_nivel2[nc]==i_categoria) {
							nombre_categoria = s_nivel2[nc].trim();
							valor_categoria[cc]=nombre_categoria;
						}
					}
					
					// cc advances only when the group id exists in i_nivel3, and the in-memory
					// arrays supply the name and count that are shown.
					for(int i=0;i<i_nivel3.length;i++)
					{
						if(i_nivel3[i]==valor)
						{

							listado[cc]=i_nivel3[i];
							valor_listado[cc]=s_nivel3[i];
							num_listado[cc]=n_nivel3[i];
							cc++;
						}
					}
				}
				
				 // Up to three results go in one row; each id is looked up again in i_nivel3 and
				 // labelled with its row's category name.
				 if (num <= 3) {
		              aux += "              <tr> ";
		              for (int i = 0; i < num; i++) {
		                  int valor = listado[i];
		                  for (int i2 = 0; i2 < i_nivel3.length; i2++) {
		                      if (i_nivel3[i2] == valor) {
		                          aux += "                <td width=\"33%\"><img src=\"../imagenes/iconos/icono-flecha.gif\" width=\"10\" height=\"10\">  <a href=\"group?idgroup=" + i_nivel3[i2] + "&nm="+prefijo_title+s_nivel3[i2].replaceAll(" ", "-") + "\" class=\"enlaceNaranja11\">";

		                          if (n_nivel3[i2] > 0)
		                              aux += valor_categoria[i] + " > " + s_nivel3[i2] + " (" + (n_nivel3[i2]) + ")</a></td>";
		                          else
		                              aux += valor_categoria[i] + " > " + s_nivel3[i2] + "</a></td>";
		                      }
		                  }

		              }
		              // Blank cells pad one or two results out to three columns, so each keeps its
		              // 33% width.
		              if (num==1) {
		            	  aux += "<td width=\"33%\"></td><td width=\"33%\"></td>";
		              }
		              if (num==2) {
		            	  aux += "<td width=\"33%\"></td>";
		              }
		              aux += "              </tr>";
		              aux += "              <tr>&nbsp;</tr>";
		          } else {
		        	  // Row count is the ceiling of num/3, and num above 3 keeps num_filas at 2 or
		        	  // more.
		        	  int num_filas=(num/3);
			          if ((num_filas * 3)<num) num_filas++;
			          String[] filas = new String[num_filas+1];

		        	  
		        	  for (int i=0;i<num_filas+1;i++){
		        		  filas[i]="";
		        	  }
		        	  for (int i=0;i<num_filas*3;i++){
		        		  String celda="";
		        		  if (i<num){
		        			  
			             	if(num_listado[i]>0)
					                           celda += "<td width=\"33%\"><img src=\"../imagenes/iconos/icono-flecha.gif\" width=\"10\" height=\"10\">  <a href=\"group?idgroup=" + listado[i] + "&nm="+prefijo_title+valor_listado[i].replaceAll(" ", "-") + "\" class=\"enlaceNaranja11\">" + valor_categoria[i]+ " > " + valor_listado[i] + " (" + num_listado[i] + ")"+"</a></td>";
					     			 else
					     				 celda += "<td width=\"33%\"><img src=\"../imagenes/iconos/icono-flecha.gif\" width=\"10\" height=\"10\">  <a href=\"group?idgroup=" + listado[i] + "&nm="+prefijo_title+valor_listado[i].replaceAll(" ", "-") + "\" class=\"enlaceNaranja11\">" + valor_categoria[i]+ " > " + valor_listado[i]+"</a></td>";
			         
			              }
					                     else
					                    	celda += "<td width=\"33%\">&nbsp;</td>";
		        		 
		        		  // The same column-by-column dealing as in printMenuCategoria: cell i
		        		  // goes to row (i+1) mod num_filas, with 0 mapped to the last row.
		        		  int fila=(i+1)-(((i+1)/num_filas)*(num_filas));
		        		  if (fila==0) fila=num_filas;
		        		  filas[fila]+=celda;

		        	  }
		        	  
		        	  for (int i=1;i<=num_filas;i++){
		        		  aux+="<tr >"+filas[i]+"</tr>";
		        	  }
				}

			        aux += "\t\t</table> ";
			        aux += "\t\t</p> ";
			          aux += "        </div> ";
			          aux += "        <div class=\"caja_verde_abajo\"> ";
			          aux += "          <div></div> ";
			          aux += "        </div> ";
			         aux += "      </div> ";
	          aux += "      <!-- FIN CAJA SUBCATEGORIAS --> ";
		      
			}

			// The queries only read, so the commit just ends the transaction opened by turning
			// auto-commit off.
			conexion.setAutoCommit(true);
			conexion.commit();
		}catch(Exception e){
			// Errors are printed, and the markup built so far is returned.
			System.out.println("printMenuSearch : "+e.getMessage());
		}
		finally{
			try{stmt.close();}catch(Exception ez){}
			try{conexion.close();}catch(Exception excc){}
		}		
		return aux;
	}
	
	/**
	 * Escapa los caracteres especiales de HTML del texto dado.
	 */
	private static String escaparHtml(String texto){
		// Null passes through as null. Otherwise each of the five characters becomes its entity:
		// a<b & "c" turns into a&lt;b &amp; &quot;c&quot;.
		if (texto == null) return null;
		// "&" must be replaced first. Otherwise the "&" inside the entities produced by the later
		// replacements would be escaped again, e.g. "<" would become "&amp;lt;".
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
	
	/**
	 * Lists the groups that have products, in one store or across all stores, labelled "category >
	 * group", in the boxed layout used by printMenuSearch.
	 */
	public static String printMenuTiendas(NavigateVo repNavigateBean,SearchVo repSearchBean,String idtienda_in){
		// The store name is used only in the title, after escaping.
		String busqueda = repSearchBean.getSUB_TIENDA_NOMBRE();
		actualizar_productos_menu(false);
		Connection conexion=null;
		Statement stmt=null;
		String aux=" ";
		
		String idtienda = null;
		// A null or empty idtienda_in leaves idtienda null, which selects the all-stores query.
		// The store filter value itself comes from getSUB_TIENDA(), not from idtienda_in.
		if (idtienda_in != null && !"".equalsIgnoreCase(idtienda_in)) idtienda = idtienda_in;
		
		try{
			int num=0;
		
			if (DB_TYPE.equalsIgnoreCase("ACCESS")){
				Class.forName(DriverClass);
				conexion=DriverManager.getConnection(Url, User,Password);
			} else {
				conexion=null;
			}
			
			stmt=conexion.createStatement();
			conexion.setAutoCommit(false);

			
			String strSQL="";
			if (idtienda != null) {
				// getSUB_TIENDA() is concatenated into the SQL, and idgrupo > 1001 keeps the same
				// id range as the search listing.
				strSQL="SELECT DISTINCT(idgrupo) FROM twin_productos WHERE idtienda = "+repSearchBean.getSUB_TIENDA()+" AND idgrupo > 1001";
			}
			else {
				strSQL="SELECT DISTINCT(idgrupo) FROM twin_productos WHERE idgrupo > 1001";
			}
			ResultSet rst2;
			rst2=stmt.executeQuery(strSQL);
			String compose_grupos="";
			boolean primervalor=true;
			// Ids are prepended, so the list comes out reversed: rows 1010, 1020, 1030 give
			// "1030,1020,1010". num counts the distinct group ids and later sizes the arrays.
			while(rst2.next())
			{
				if(!primervalor){
					compose_grupos=","+compose_grupos;
				}
				primervalor=false;
				compose_grupos=rst2.getInt(1)+compose_grupos;
				num++;
			}
			
			// With no groups the box is not written and only " " is returned.
			if(num>0)
			{

				 aux += "      <!-- CAJA SUBCATEGORIAS --> ";
		          aux += "      <div class=\"caja_verde\"> ";
		          aux += "        <div class=\"caja_verde_arriba\"> ";
		          aux += "          <div></div> ";
		          aux += "        </div> ";
		          aux += "        <div class=\"caja_verde_contenido\"> ";
		          aux += "          <p> ";
		          aux += "          <div class=\"titulo_caja_central\"> ";
		          aux += "            <img src=\"../imagenes/iconos/icono-lista.gif\" width=\"10\" height=\"10\"> ";
		          // A store id of 0 selects the generic title; otherwise the title uses the
		          // escaped store name.
		          if(repSearchBean.getSUB_TIENDA() == 0) aux += "              Productos en Ejemplotienda" + "</div> ";
		          else aux += "              Subcategor\u00edas en la tienda " + escaparHtml(busqueda) + "</div> ";
		          
		          
		          aux+="<table valign=top width=\"705\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">";
		            // Both branches issue the same query; the IN list built above already carries
		            // any store restriction.
		            if (idtienda != null) {
		          	  strSQL="SELECT idgrupo,dsgrupo,idUpper FROM twin_grupos WHERE idgrupo IN ("+compose_grupos+")";
		            }
		            else {
		          	  strSQL="SELECT idgrupo,dsgrupo,idUpper FROM twin_grupos WHERE idgrupo IN ("+compose_grupos+")";
		            }
					
				// Executing stmt again closes the first ResultSet, which has already been read to
				// the end.
				rst2=stmt.executeQuery(strSQL);
				
				int [] listado = new int[num];
				int [] num_listado = new int[num];
				String[] valor_listado = new String[num];
				String[] valor_categoria = new String[num];
				int cc=0;
				String nombre_categoria="";
				while(rst2.next())
				{
					int valor=rst2.getInt(1);
					// idUpper gives the parent category, whose trimmed name fills
					// valor_categoria[cc] only when it matches a level-2 id.
					int i_categoria = rst2.getInt(3);
					nombre_categoria="";
					for(int nc = 0;nc<i_nivel2.length;nc++){
						if(i_nivel2[nc]==i_categoria) {
							nombre_categoria = s_nivel2[nc].trim();
							valor_categoria[cc]=nombre_categoria;
						}
					}
					
					for(int i=0;i<i_nivel3.length;i++)
					{
						// cc advances only for ids present in i_nivel3, whose entries supply the
						// displayed name and count.
						if(i_nivel3[i]==valor)
						{

							listado[cc]=i_nivel3[i];
							valor_listado[cc]=s_nivel3[i];
							num_listado[cc]=n_nivel3[i];
							cc++;
						}
					}
				}
				
				 // In this branch each cell is labelled with nombre_categoria, which after the
				 // loop holds the name found for the last row read, or "" if that row matched no
				 // category. The grid branch uses each row's own valor_categoria instead.
				 if (num <= 3) {
		              aux += "              <tr> ";
		              for (int i = 0; i < num; i++) {
		                  int valor = listado[i];
		                  for (int i2 = 0; i2 < i_nivel3.length; i2++) {
		                      if (i_nivel3[i2] == valor) {
		                          aux += "                <td valign=top width=\"33%\"><img src=\"../imagenes/iconos/icono-flecha.gif\" width=\"10\" height=\"10\">  <a href=\"group?idgroup=" + i_nivel3[i2] + "&nm="+prefijo_title+s_nivel3[i2].replaceAll(" ", "-") + "\" class=\"enlaceNaranja11\">";

		                          if (n_nivel3[i2] > 0)
		                              aux += nombre_categoria + " > " + s_nivel3[i2] + " (" + (n_nivel3[i2]) + ")</a></td>";
		                          else
		                              aux += nombre_categoria + " > " + s_nivel3[i2] + "</a></td>";
		                      }
		                  }

		              }
		              // Blank cells pad one or two results out to three 33% columns.
		              if (num==1) {
		            	  aux += "<td valign=top width=\"33%\"></td><td width=\"33%\"></td>";
		              }
		              if (num==2) {
		            	  aux += "<td valign=top width=\"33%\"></td>";
		              }
		              aux += "              </tr>";
		              aux += "              <tr>&nbsp;</tr>";
		          } else {
		        	  // Row count is the ceiling of num/3, at least 2 because num exceeds 3 here.
		        	  int num_filas=(num/3);
			          if ((num_filas * 3)<num) num_filas++;
			          String[] filas = new String[num_filas+1];

		        	  
		        	  for (int i=0;i<num_filas+1;i++){
		        		  filas[i]="";
		        	  }
		        	  for (int i=0;i<num_filas*3;i++){
		        		  String celda="";
		        		  if (i<num){
		        			  
			             	if(num_listado[i]>0)
					                           celda += "<td valign=top  width=\"33%\"><img src=\"../imagenes/iconos/icono-flecha.gif\" width=\"10\" height=\"10\">  <a href=\"group?idgroup=" + listado[i] + "&nm="+prefijo_title+valor_listado[i].replaceAll(" ", "-") + "\" class=\"enlaceNaranja11\">" + valor_categoria[i]+ " > " + valor_listado[i] + " (" + num_listado[i] + ")"+"</a></td>";
					     			 else
					     				 celda += "<td valign=top width=\"33%\"><img src=\"../imagenes/iconos/icono-flecha.gif\" width=\"10\" height=\"10\">  <a href=\"group?idgroup=" + listado[i] + "&nm="+prefijo_title+valor_listado[i].replaceAll(" ", "-") + "\" class=\"enlaceNaranja11\">" + valor_categoria[i]+ " > " + valor_listado[i]+"</a></td>";
			         
			              }
					                     else
					                    	celda += "<td valign=top width=\"33%\">&nbsp;</td>";
		        		 
		        		  // Column-by-column dealing: cell i goes to row (i+1) mod num_filas, with
		        		  // 0 mapped to the last row.
		        		  int fila=(i+1)-(((i+1)/num_filas)*(num_filas));
		        		  if (fila==0) fila=num_filas;
		        		  filas[fila]+=celda;

		        	  }
		        	  
		        	  for (int i=1;i<=num_filas;i++){
		        		  aux+="<tr >"+filas[i]+"</tr>";
		        	  }
				}

			        aux += "\t\t</table> ";
			        aux += "\t\t</p> ";
			          aux += "        </div> ";
			          aux += "        <div class=\"caja_verde_abajo\"> ";
			          aux += "          <div></div> ";
			          aux += "        </div> ";
			         aux += "      </div> ";
	          aux += "      <!-- FIN CAJA SUBCATEGORIAS --> ";
		      
			}

			// The queries only read, so this commit just closes the transaction opened by turning
			// auto-commit off.
			conexion.setAutoCommit(true);
			conexion.commit();
		}catch(Exception e){
			// Errors are printed, and whatever markup was built before the failure is returned.
			System.out.println("printMenuTiendas : "+e.getMessage());
		}
		finally{
			try{stmt.close();}catch(Exception ez){}
			try{conexion.close();}catch(Exception excc){}
		}		
		return aux;
	}
	
	/**
	 * Runs the same group queries and layout as printMenuTiendas, but writes table rows for an
	 * enclosing table: a breadcrumb row first, then a bordered cell holding the group rows.
	 */
	public static String printMenuTiendasDisponibles(NavigateVo repNavigateBean,SearchVo repSearchBean,String idtienda_in){
		String busqueda = repSearchBean.getSUB_TIENDA_NOMBRE();
		actualizar_productos_menu(false);
		Connection conexion=null;
		Statement stmt=null;
		String aux=" ";
		
		String idtienda = null;
		if (idtienda_in != null && !"".equalsIgnoreCase(idtienda_in)) idtienda = idtienda_in;
		
		
 	  // The breadcrumb row is written before the database work, so it is returned even when the
 	  // connection or a query fails.
 	  aux+="        <tr> ";
 	  aux+="          <td class=\"textoNegro11\" style=\"padding-bottom: 12px\"><a href=\"#\" class=\"enlaceNegro11\">Inicio</a> ";
 	  aux+="            <img src=\"../imagenes/iconos/icono-flecha-mini.gif\" width=\"7\" height=\"9\"> ";
 	  // A store id of 0 gives the all-stores breadcrumb; otherwise it shows the escaped store
 	  // name.
 	  if(repSearchBean.getSUB_TIENDA() == 0) aux+="            <a href=\"#\" class=\"enlaceNegro11\"><strong>Tiendas en ejemplotienda.example</strong></a></td>";
 	  else aux+="            <a href=\"#\" class=\"enlaceNegro11\"><strong>Productos en la tienda "+escaparHtml(busqueda)+"</strong></a></td>";
 	  aux+="        </tr>";
		
		
		try{
			int num=0;
		
			if (DB_TYPE.equalsIgnoreCase("ACCESS")){
				Class.forName(DriverClass);
				conexion=DriverManager.getConnection(Url, User,Password);
			} else {
				conexion=null;
			}
			
			stmt=conexion.createStatement();
			conexion.setAutoCommit(false);

			
			String strSQL="";
			// As in printMenuTiendas, idtienda only chooses whether to filter, and the filter
			// value comes from getSUB_TIENDA().
			if (idtienda != null) {
				strSQL="SELECT DISTINCT(idgrupo) FROM twin_productos WHERE idtienda = "+repSearchBean.getSUB_TIENDA()+" AND idgrupo > 1001";
			}
			else {
				strSQL="SELECT DISTINCT(idgrupo) FROM twin_productos WHERE idgrupo > 1001";
			}
			ResultSet rst2;
			rst2=stmt.executeQuery(strSQL);
			String compose_grupos="";
			boolean primervalor=true;
			// Builds the comma list in reverse order by prepending, and counts the distinct ids in
			// num.
			while(rst2.next())
			{
				if(!primervalor){
					compose_grupos=","+compose_grupos;
				}
				primervalor=false;
				compose_grupos=rst2.getInt(1)+compose_grupos;
				num++;
			}
			
			// With no groups only the breadcrumb row is returned.
			if(num>0)
			{

				 aux+="        <tr > ";
				  aux+="          <td valign=top style=\"padding-bottom: 12px\"><table valign=top width=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" bgcolor=\"#f9e6dc\" style=\"border: 1px solid #d94e00\">";
				  aux+="              <tr valign=top> ";
				  aux+="                <td valign=top colspan=\"3\" class=\"textoAzul12\"><strong><img src=\"../imagenes/iconos/icono-lista.gif\" alt=\"Top descuentos en Ejemplotienda\" width=\"10\" height=\"10\"> ";
				  aux+="                  </strong><span class=\"textoNegro12\"><strong>Subcategor&iacute;as ";
				  // The heading ends with the all-stores text for store 0, or with the escaped
				  // store name.
				  if(repSearchBean.getSUB_TIENDA() == 0) aux+="                  en ejemplotienda.example</strong></span></td>";
				  else aux+="                  de "+escaparHtml(busqueda)+"</strong></span></td>";
				  aux+="              </tr>";
		          
		          
		            if (idtienda != null) {
		          	  strSQL="SELECT idgrupo,dsgrupo,idUpper FROM twin_grupos WHERE idgrupo IN ("+compose_grupos+")";
		            }
		            else {
		          	  strSQL="SELECT idgrupo,dsgrupo,idUpper FROM twin_grupos WHERE idgrupo IN ("+compose_grupos+")";
		            }
					
				// Executing stmt again closes the exhausted id ResultSet and reads the group rows
				// for the IN list.
				rst2=stmt.executeQuery(strSQL);
				
				int [] listado = new int[num];
				int [] num_listado = new int[num];
				String[] valor_listado = new String[num];
				String[] valor_categoria = new String[num];
				int cc=0;
				String nombre_categoria="";
				while(rst2.next())
				{
					int valor=rst2.getInt(1);
					// idUpper is the parent category id, used to fill valor_categoria[cc] only
					// when it matches a level-2 id.
					int i_categoria = rst2.getInt(3);
					nombre_categoria="";
					for(int nc = 0;nc<i_nivel2.length;nc++){
						if(i_nivel2[nc]==i_categoria) {
							nombre_categoria = s_nivel2[nc].trim();
							valor_categoria[cc]=nombre_categoria;
						}
					}
					
					for(int i=0;i<i_nivel3.length;i++)
					{
						if(i_nivel3[i]==valor)
						{

							listado[cc]=i_nivel3[i];
							valor_listado[cc]=s_nivel3[i];
							num_listado[cc]=n_nivel3[i];
							cc++;
						}
					}
				}
				
				 // Up to three results share one row and are labelled with nombre_categoria, the
				 // name from the last row read; the grid below uses each row's own category name.
				 if (num <= 3) {
		              aux += "              <tr> ";
		              for (int i = 0; i < num; i++) {
		                  int valor = listado[i];
		                  for (int i2 = 0; i2 < i_nivel3.length; i2++) {
		                      if (i_nivel3[i2] == valor) {
		                          aux += "                <td width=\"33%\"><img src=\"../imagenes/iconos/icono-flecha.gif\" width=\"10\" height=\"10\">  <a href=\"group?idgroup=" + i_nivel3[i2] + "&nm="+prefijo_title+s_nivel3[i2].replaceAll(" ", "-") + "\" class=\"enlaceNaranja11\">";

		                          if (n_nivel3[i2] > 0)
		                              aux += nombre_categoria + " > " + s_nivel3[i2] + " (" + (n_nivel3[i2]) + ")</a></td>";
		                          else
		                              aux += nombre_categoria + " > " + s_nivel3[i2] + "</a></td>";
		                      }
		                  }

		              }
		              // Blank cells pad the row to three 33% columns.
		              if (num==1) {
		            	  aux += "<td width=\"33%\"></td><td width=\"33%\"></td>";
		              }
		              if (num==2) {
		            	  aux += "<td width=\"33%\"></td>";
		              }
		              aux += "              </tr>";
		              aux += "              <tr>&nbsp;</tr>";
		          } else {
		        	  // Row count is the ceiling of num/3, at least 2 in this branch.
		        	  int num_filas=(num/3);
			          if ((num_filas * 3)<num) num_filas++;
			          String[] filas = new String[num_filas+1];

		        	  
		        	  for (int i=0;i<num_filas+1;i++){
		        		  filas[i]="";
		        	  }
		        	  for (int i=0;i<num_filas*3;i++){
		        		  String celda="";
		        		  if (i<num){
		        			  
			             	if(num_listado[i]>0)
					                           celda += "<td width=\"33%\"><img src=\"../imagenes/iconos/icono-flecha.gif\" width=\"10\" height=\"10\">  <a href=\"group?idgroup=" + listado[i] + "&nm="+prefijo_title+valor_listado[i].replaceAll(" ", "-") + "\" class=\"enlaceNaranja11\">" + valor_categoria[i]+ " > " + valor_listado[i] + " (" + num_listado[i] + ")"+"</a></td>";
					     			 else
					     				 celda += "<td width=\"33%\"><img src=\"../imagenes/iconos/icono-flecha.gif\" width=\"10\" height=\"10\">  <a href=\"group?idgroup=" + listado[i] + "&nm="+prefijo_title+valor_listado[i].replaceAll(" ", "-") + "\" class=\"enlaceNaranja11\">" + valor_categoria[i]+ " > " + valor_listado[i]+"</a></td>";
			         
			              }
					                     else
					                    	celda += "<td width=\"33%\">&nbsp;</td>";
		        		 
		        		  // Cell i goes to row (i+1) mod num_filas, with 0 mapped to the last row,
		        		  // so results read down the columns.
		        		  int fila=(i+1)-(((i+1)/num_filas)*(num_filas));
		        		  if (fila==0) fila=num_filas;
		        		  filas[fila]+=celda;

		        	  }
		        	  
		        	  for (int i=1;i<=num_filas;i++){
		        		  aux+="<tr >"+filas[i]+"</tr>";
		        	  }
				}

				  // Closes the bordered inner table and its enclosing row.
				  aux+="            </table></td>";
				  aux+="        </tr>";
		          
			}

			conexion.setAutoCommit(true);
			conexion.commit();
		}catch(Exception e){
			// Uses the same log prefix as printMenuTiendas, so the two cannot be told apart in the
			// output.
			System.out.println("printMenuTiendas : "+e.getMessage());
		}
		finally{
			try{stmt.close();}catch(Exception ez){}
			try{conexion.close();}catch(Exception excc){}
		}		
		return aux;
	}
	
	/**
	 * Produces the same output shape as printMenuTiendasDisponibles, but with a categories
	 * breadcrumb. Unlike that method, it leaves auto-commit unchanged and trims num to the groups
	 * actually found in level 3 before laying them out.
	 */
	public static String printMenuCategorias(NavigateVo repNavigateBean,SearchVo repSearchBean,String idtienda_in){
		String busqueda = repSearchBean.getSUB_TIENDA_NOMBRE();
		actualizar_productos_menu(false);
		Connection conexion=null;
		Statement stmt=null;
		String aux=" ";
		
 	  aux+="        <tr> ";
 	  aux+="          <td class=\"textoNegro11\" style=\"padding-bottom: 12px\"><a href=\"#\" class=\"enlaceNegro11\">Inicio</a> ";
 	  aux+="            <img src=\"../imagenes/iconos/icono-flecha-mini.gif\" width=\"7\" height=\"9\"> ";
 	  // A store id of 0 gives the all-categories breadcrumb; otherwise it shows the escaped store
 	  // name.
 	  if(repSearchBean.getSUB_TIENDA() == 0) aux+="            <a href=\"#\" class=\"enlaceNegro11\"><strong>Categorias en ejemplotienda.example</strong></a></td>";
 	  else aux+="            <a href=\"#\" class=\"enlaceNegro11\"><strong>Productos en la tienda "+escaparHtml(busqueda)+"</strong></a></td>";
 	  aux+="        </tr>";
		
		String idtienda = null;
		if (idtienda_in != null && !"".equalsIgnoreCase(idtienda_in)) idtienda = idtienda_in;
		
		try{
			int num=0;
		
			if (DB_TYPE.equalsIgnoreCase("ACCESS")){
				Class.forName(DriverClass);
				conexion=DriverManager.getConnection(Url, User,Password);
			} else {
				conexion=null;
			}
			
			// No auto-commit change or commit follows; the statements only read.
			stmt=conexion.createStatement();

			
			String strSQL="";
			if (idtienda != null) {
				strSQL="SELECT DISTINCT(idgrupo) FROM twin_productos WHERE idtienda = "+repSearchBean.getSUB_TIENDA()+" AND idgrupo > 1001";
			}
			else {
				strSQL="SELECT DISTINCT(idgrupo) FROM twin_productos WHERE idgrupo > 1001";
			}
			ResultSet rst2;
			// Distinct group ids with products, for one store or for all, depending on idtienda.
			rst2=stmt.executeQuery(strSQL);
			String compose_grupos="";
			boolean primervalor=true;
			while(rst2.next())
			{
				if(!primervalor){
					compose_grupos=","+compose_grupos;
				}
				primervalor=false;
				// Prepending reverses the id order in the comma list; num counts the ids.
				compose_grupos=rst2.getInt(1)+compose_grupos;
				num++;
			}
			
			if(num>0)
			{

				 aux+="        <tr > ";
				  aux+="          <td valign=top style=\"padding-bottom: 12px\"><table valign=top width=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" bgcolor=\"#f9e6dc\" style=\"border: 1px solid #d94e00\">";
				  aux+="              <tr valign=top> ";
				  aux+="                <td valign=top colspan=\"3\" class=\"textoAzul12\"><strong><img src=\"../imagenes/iconos/icono-lista.gif\" alt=\"Top descuentos en Ejemplotienda\" width=\"10\" height=\"10\"> ";
				  aux+="                  </strong><span class=\"textoNegro12\"><strong>Subcategor&iacute;as ";
				  if(repSearchBean.getSUB_TIENDA() == 0) aux+="                  enn ejemplotienda.example</strong></span></td>";
				  else aux+="                  de "+escaparHtml(busqueda)+"</strong></span></td>";
				  aux+="              </tr>";
		          
		          
		            if (idtienda != null) {
		          	  strSQL="SELECT idgrupo,dsgrupo,idUpper FROM twin_grupos WHERE idgrupo IN ("+compose_grupos+")";
		            }
		            else {
		          	  strSQL="SELECT idgrupo,dsgrupo,idUpper FROM twin_grupos WHERE idgrupo IN ("+compose_grupos+")";
		            }
					
				// Reads the id, name and parent of each listed group.
				rst2=stmt.executeQuery(strSQL);
				
				int [] listado = new int[num];
				int [] num_listado = new int[num];
				String[] valor_listado = new String[num];
				String[] valor_categoria = new String[num];
				int cc=0;
				String nombre_categoria="";
				while(rst2.next())
				{
					int valor=rst2.getInt(1);
					int i_categoria = rst2.getInt(3);
					nombre_categoria="";
					for(int nc = 0;nc<i_nivel2.length;nc++){
						if(i_nivel2[nc]==i_categoria) {
							nombre_categoria = s_nivel2[nc].trim();
							valor_categoria[cc]=nombre_categoria;
						}
					}
					
					for(int i=0;i<i_nivel3.length;i++)
					{
						if(i_nivel3[i]==valor)
						{

							listado[cc]=i_nivel3[i];
							valor_listado[cc]=s_nivel3[i];
							num_listado[cc]=n_nivel3[i];
							cc++;
						}
					}
				}
				
				// num is reset to cc, the number of ids also found in i_nivel3, so the layout has
				// no gaps. If the database returned 5 ids and 4 are known, num becomes 4, which
				// gives 2 grid rows with two blank cells. The arrays keep their original size.
				num = cc;
				 // Up to three found groups go in one row, labelled with the category name from
				 // the last row read.
				 if (num <= 3) {
		              aux += "              <tr> ";
		              for (int i = 0; i < num; i++) {
		                  int valor = listado[i];
		                  for (int i2 = 0; i2 < i_nivel3.length; i2++) {
		                      if (i_nivel3[i2] == valor) {
		                          aux += "                <td width=\"33%\"><img src=\"../imagenes/iconos/icono-flecha.gif\" width=\"10\" height=\"10\">  <a href=\"group?idgroup=" + i_nivel3[i2] + "&nm="+prefijo_title+s_nivel3[i2].replaceAll(" ", "-") + "\" class=\"enlaceNaranja11\">";

		                          if (n_nivel3[i2] > 0)
		                              aux += nombre_categoria + " > " + s_nivel3[i2] + " (" + (n_nivel3[i2]) + ")</a></td>";
		                          else
		                              aux += nombre_categoria + " > " + s_nivel3[i2] + "</a></td>";
		                      }
		                  }

		              }
		              // Blank cells pad the row to three 33% columns.
		              if (num==1) {
		            	  aux += "<td width=\"33%\"></td><td width=\"33%\"></td>";
		              }
		              if (num==2) {
		            	  aux += "<td width=\"33%\"></td>";
		              }
		              aux += "              </tr>";
		              aux += "              <tr>&nbsp;</tr>";
		          } else {
		        	  // Row count is the ceiling of num/3, at least 2 in this branch.
		        	  int num_filas=(num/3);
			          if ((num_filas * 3)<num) num_filas++;
			          String[] filas = new String[num_filas+1];

		        	  
		        	  for (int i=0;i<num_filas+1;i++){
		        		  filas[i]="";
		        	  }
		        	  for (int i=0;i<num_filas*3;i++){
		        		  String celda="";
		        		  if (i<num){
		        			  
			             	if(num_listado[i]>0)
					                           celda += "<td width=\"33%\"><img src=\"../imagenes/iconos/icono-flecha.gif\" width=\"10\" height=\"10\">  <a href=\"group?idgroup=" + listado[i] + "&nm="+prefijo_title+valor_listado[i].replaceAll(" ", "-") + "\" class=\"enlaceNaranja11\">" + valor_categoria[i]+ " > " + valor_listado[i] + " (" + num_listado[i] + ")"+"</a></td>";
					     			 else
					     				 celda += "<td width=\"33%\"><img src=\"../imagenes/iconos/icono-flecha.gif\" width=\"10\" height=\"10\">  <a href=\"group?idgroup=" + listado[i] + "&nm="+prefijo_title+valor_listado[i].replaceAll(" ", "-") + "\" class=\"enlaceNaranja11\">" + valor_categoria[i]+ " > " + valor_listado[i]+"</a></td>";
			         
			              }
					                     else
					                    	celda += "<td width=\"33%\">&nbsp;</td>";
		        		 
		        		  // Cell i goes to row (i+1) mod num_filas, with 0 mapped to the last row.
		        		  int fila=(i+1)-(((i+1)/num_filas)*(num_filas));
		        		  if (fila==0) fila=num_filas;
		        		  filas[fila]+=celda;

		        	  }
		        	  
		        	  for (int i=1;i<=num_filas;i++){
		        		  aux+="<tr >"+filas[i]+"</tr>";
		        	  }
				}

				  aux+="            </table></td>";
				  aux+="        </tr>";
		          
			}

		}catch(Exception e){
			// Uses the same log prefix as printMenuTiendas.
			System.out.println("printMenuTiendas : "+e.getMessage());
		}
		finally{
			try{stmt.close();}catch(Exception ez){}
			try{conexion.close();}catch(Exception excc){}
		}		
		return aux;
	}
	
	/**
	 * Lays out every level-2 category except ids 861 and 859, two per table row. Each shows its
	 * name with the count, its image and its first five groups, plus a collapsible list of any
	 * further groups.
	 */
	public static String printMenuTodasCategorias(NavigateVo repNavigateBean,SearchVo repSearchBean,String idtienda_in){
		String busqueda = repSearchBean.getSUB_TIENDA_NOMBRE();
		actualizar_productos_menu(false);
		String aux=" ";
	
		// contador is the category's position within the current row, 1 or 2.
		int contador=0;
		
		for(int i=0;i<i_nivel2.length;i++){
			 
			 if(i_nivel2[i]!=861 && i_nivel2[i]!=859) {

				  String pre="";
				  String post="";
				  int contadorgrupo = 0;
				  
				  // dos categorias por fila
				  if (++contador > 2) {
					  // The third category of a row resets contador to 1 after the row is closed,
					  // so the sequence runs 1, 2, 1, 2. A 1 opens a row and cell; a 2 closes the
					  // first cell and opens the second.
					  contador=1;
					  aux+="</tr>";
				  }
				  if (contador==1) aux+="<tr><td valign=\"top\">";
				  if (contador==2) aux+="</td><td valign=\"top\">";
				  
			 
				  aux+=" <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\"> ";
				  aux+="     <tr>";
				  aux+="       <td valign=\"top\" id=\"categorias\"> ";
				  
				  // The category count is shown only when positive.
				  if (n_nivel2[i]>0)
					  aux+="\t\t<div>"+s_nivel2[i]+" ("+n_nivel2[i]+")</div> ";
				  else aux+="\t\t<div>"+s_nivel2[i]+"</div> ";
				  
				  // los cinco primeros grupos se muestran; el resto va en la capa desplegable
				  for(  int c3=0;c3<i_nivel3.length;c3++){
					  
					  if(u_nivel3[c3]==i_nivel2[i])
					  {
						  // contadorgrupo numbers the category's groups in array order: groups 1
						  // to 5 go to pre, group 6 and later go to post.
						  contadorgrupo++;
						  if (contadorgrupo<=5) {
							  if (n_nivel3[c3]>0)
						  		pre+="   <div><img src=\"../imagenes/iconos/flecha_doble_gris.jpg\"><a href=\"group?idgroup="+i_nivel3[c3]+"&nm="+prefijo_title+s_nivel3[c3].replaceAll(" ", "-") +"\">"+s_nivel3[c3]+" ("+n_nivel3[c3]+")</a></div> ";
							  else pre+="   <div><img src=\"../imagenes/iconos/flecha_doble_gris.jpg\"><a href=\"group?idgroup="+i_nivel3[c3]+"&nm="+prefijo_title+s_nivel3[c3].replaceAll(" ", "-") +"\">"+s_nivel3[c3]+"</a></div> ";
						  }
						  if (contadorgrupo>5) {
							  if (n_nivel3[c3]>0)
								  post+="\t          <div><img src=\"../imagenes/iconos/flecha_doble_gris.jpg\"><a href=\"group?idgroup="+i_nivel3[c3]+"&nm="+prefijo_title+s_nivel3[c3].replaceAll(" ", "-") +"\">"+s_nivel3[c3]+" ("+n_nivel3[c3]+")</a></div>";
							  else post+="\t          <div><img src=\"../imagenes/iconos/flecha_doble_gris.jpg\"><a href=\"group?idgroup="+i_nivel3[c3]+"&nm="+prefijo_title+s_nivel3[c3].replaceAll(" ", "-") +"\">"+s_nivel3[c3]+"</a></div>";
						  }
					  }
				  }
				  aux+=pre;
				  aux+="   </td>";
				  aux+="    <td class=\"imagen_categorias\"><img src=\"../imagenes/categorias/"+i_nivel2[i]+".jpg\" alt=\""+s_nivel2[i]+" en ejemplotienda\" width=\"100\" height=\"100\"></td> ";
				  // The extra row with the "more" list is written only when the category has more
				  // than five groups, so post is used only then.
				  aux+="\t\t</tr> "; if (contadorgrupo>5) { aux+="<tr>";	
				  aux+="      <td colspan=\"2\">";
				  aux+="\t\t<dl> ";
				  aux+="     <dt id=\"mas_categorias\"><a href=\"#\">ver m\u00e1s categor\u00edas en "+s_nivel2[i]+"</a> <img src=\"../imagenes/iconos/flecha_doble_verde.jpg\" width=\"10\" height=\"10\"></dt> ";
				  aux+="\t\t<dd id=\"capa_categorias\"> ";
				  aux+=post;
				  aux+="\t\t</dd> ";
				  aux+="\t\t</dl> ";
				  aux+="\t\t</td> "; 
				  aux+="     </tr> ";  }
				  aux+="   </table> ";
			 }
		}
		
		// With an odd number of categories the last row has one cell, which is padded here with an
		// empty second cell before the row is closed. The same text is appended when no category
		// passed the filter, since contador is then 0.
		if(contador < 2) aux+="</td><td>&nbsp;</td></tr>";
		return aux;
	}
	
	
	/**
	 * @param nombre
	 * @param mode
	 * @param selected
	 * @return String
	 */
	public static String getCategoria(String nombre, int mode,int selected){
		// Mode 1 returns plain "category - group" text for the group whose id equals selected. Any
		// other mode returns a SELECT element with a placeholder option 0 and one option per
		// group. Both modes consider only categories with ids above 1000.
		String valor = "";
		// In text mode, no match returns an empty string, and several matches are concatenated.
		if (mode==1){
			for(int i=0;i<i_nivel2.length;i++)
			{
					if (i_nivel2[i]>1000)
					{

						for(int j=0;j<i_nivel3.length;j++)
						{
							if(u_nivel3[j]==i_nivel2[i]) {
								if ( selected==i_nivel3[j]) {
									valor+=completarespacios(s_nivel2[i])+" - "+s_nivel3[j];
								}
							}
						}
					}
			}
			return valor;
		}
		else {
			// nombre goes into the name attribute without quotes, so it must be a single token
			// without spaces.
			valor="<SELECT class=inputEmpresaObligatorio name="+nombre+">";
			// A selected value of 0 marks the placeholder; otherwise the option whose group id
			// equals selected is marked.
			if ( selected==0) valor+="<OPTION value=0 selected>Seleccionar categor\u00eda adecuada</OPTION>"; 
			else valor+="<OPTION value=0 >Seleccionar categor\u00eda adecuada</OPTION>";
			for(int i=0;i<i_nivel2.length;i++)
			{
					if (i_nivel2[i]>1000)
					{
						for(int j=0;j<i_nivel3.length;j++)
						{
							if(u_nivel3[j]==i_nivel2[i]) {
								if (selected==i_nivel3[j]) {
									valor+="<OPTION value="+i_nivel3[j]+" selected>"+completarespacios(s_nivel2[i])+" - "+s_nivel3[j]+"</OPTION>";
								}
								else valor+="<OPTION value="+i_nivel3[j]+" >"+completarespacios(s_nivel2[i])+" - "+s_nivel3[j]+"</OPTION>";
							}
						}

					}


			}
			valor+="</SELECT>";
			return valor;
		}
	}

	
	/**
	 * @param valor
	 * @return String
	 */
	public static String completarespacios(String valor){
		// Returns valor unchanged; getCategoria passes category names through it before printing.
		String valor_mod = valor;
		return valor_mod;
	}
	/**
	 * @param seccion
	 * @param subseccion
	 * @param grupo
	 * @param subgrupo
	 * @return String
	 */
	public static String printMenu(int seccion,int subseccion,int grupo,int subgrupo)
	{
		// Builds the left-hand menu table. Which of the four ids are zero picks at most one block:
		// seccion only, seccion with subseccion, those plus grupo, or all four. The footer links
		// and help image follow in every case, and the ad images only in the section view.
		String aux=" ";
		int i=0;
		aux+="<table  border=\"0\" cellpadding=\"0\" cellspacing=\"0\" id=\"menuSeccion\" width=\"142\">";
		// Section view: each level-1 entry of the section becomes a cell, with its level-2
		// children as links.
		if((seccion!=0)&&(subseccion==0))
		{
			int c = 0;
			for(i=0;i<i_nivel1.length;i++)
			{
				
				if(u_nivel1[i]==seccion)
				{
					aux+="<tr>";
					
					// c counts the entries printed; the first uses the top background image and
					// later ones use the separator image.
					if (c==0)
						aux+="<td style=\"padding: 4px 6px; background: transparent url(../site/common/bkg_menuSXtop.gif) no-repeat top left\"><span class=\"niveluno\">";
					else 
						aux+="<td style=\"padding: 6px 6px 4px 6px; background: transparent url(../site/common/separador_menu.gif) no-repeat top left\"><span class=\"niveluno\">";
					aux+=s_nivel1[i]+"</span><br />";
					aux+="\t<table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"2\">";
					
					// This loop bounds on u_nivel2.length and indexes p_nivel2, so the level-2
					// count must not exceed the 20 slots of p_nivel2.
					for(int j=0;j<u_nivel2.length;j++)
					{
						if(u_nivel2[j]==i_nivel1[i])
						{
							// A p_nivel2 value of 0 links the item to its category page; any other
							// value links to the group page with that id.
							if ( p_nivel2[j] == 0 ) {
								aux+="<tr onmouseover=\"this.style.backgroundImage='url(../site/common/bkg_menuOver.gif)'\"";
								aux+=" onmouseout=\"this.style.backgroundImage='';\">";
								aux+="<td valign=\"top\"><img src=\"../site/common/flecha_blancaMenu_dcha.gif\" alt=\"\" width=\"4\" height=\"9\" /></td>";
								aux+="<td ><a  href=\"category?idcategory="+i_nivel2[j]+"\"><p class=niveldos>"+s_nivel2[j]+"</p></a></td>";
								aux+="</tr>";
							}
							else {
								aux+="<tr onmouseover=\"this.style.backgroundImage='url(../site/common/bkg_menuOver.gif)'\"";
								aux+=" onmouseout=\"this.style.backgroundImage='';\">";
								aux+="<td valign=\"top\"><img src=\"../site/common/flecha_blancaMenu_dcha.gif\" alt=\"\" width=\"4\" height=\"9\" /></td>";
								aux+="<td ><a href=\"group?idgroup="+ p_nivel2[j] +"\"><p class=niveldos>"+s_nivel2[j]+"</p></a></td>";
								aux+="</tr>";
							}
						}
					}
					
					aux+="</table>";
					aux+="</td>";
					aux+="</tr>";
					c++;
				}
			}
		}
		
		
		
		// Subsection view: one hidden table per category of the subsection, with ids menu0, menu1
		// and so on in order, each listing that category's groups.
		if((seccion!=0)&&(subseccion!=0)&&(grupo==0))
		{
			int c=0;
			for(i=0;i<i_nivel2.length;i++)
			{
				if(u_nivel2[i]==subseccion)
				{
					aux+="<TABLE style=\"display: none\" border = 0 id=\"menu"+c+"\"  cellSpacing=0 cellPadding=1  ><TBODY>";
					for(int j=0;j<u_nivel3.length;j++)
					{  
						if(u_nivel3[j]==i_nivel2[i])
						aux+="<TR><TD width=2 align=right valign=top><img src=\"../site/otros/common/punto_menu.gif\" border=\"0\"></TD><TD><a class='linkblk' href=\"group?idgroup="+i_nivel3[j]+"\">"+s_nivel3[j]+"</A></TD></TR>";
					}
					aux+="</TBODY></TABLE>";
					c++;
				}
			}
		}
		// Group view: the category that matches both subseccion and grupo, with all its groups as
		// hover rows.
		if((seccion!=0)&&(subseccion!=0)&&(grupo!=0)&&(subgrupo==0))
		{
			int c=0;
			for(i=0;i<i_nivel2.length;i++)
			{
				if((u_nivel2[i]==subseccion)&&(i_nivel2[i]==grupo))
				{
					aux+="<tr>";
					if (c==0)
						aux+="<td style=\"padding: 4px 6px; background: transparent url(../site/common/bkg_menuSXtop.gif) no-repeat top left\"><a href=\"category?idcategory="+i_nivel2[i]+"\"><span class=\"niveluno\">";
					else 
						aux+="<td style=\"padding: 6px 6px 4px 6px; background: transparent url(../site/common/separador_menu.gif) no-repeat top left\"><a href=\"category?idcategory="+i_nivel2[i]+"\"><span class=\"niveluno\">";
					aux+=s_nivel2[i]+"</span></a><br />";
					aux+="\t<table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"2\">";
					
					for(int j=0;j<u_nivel3.length;j++)
					{
						if(u_nivel3[j]==i_nivel2[i])
						{
							
								aux+="<tr onmouseover=\"this.style.backgroundImage='url(../site/common/bkg_menuOver.gif)'\"";
								aux+=" onmouseout=\"this.style.backgroundImage='';\">";
								aux+="<td valign=\"top\"><img src=\"../site/common/flecha_blancaMenu_dcha.gif\" alt=\"\" width=\"4\" height=\"9\" /></td>";
								aux+="<td ><a href=\"group?idgroup="+i_nivel3[j]+"\"><p class=niveldos>"+s_nivel3[j]+"</p></a></td>";
								aux+="</tr>";
							
						}
					}
					aux+="</table>";
					aux+="</td>";
					aux+="</tr>";
					
					
					c++;
				}
			}
		}
		
		
		// Subgroup view: like the group view, but the heading link follows p_nivel2 as in the
		// section view. The subgrupo row gets a fixed highlighted background instead of the hover
		// handlers.
		if((seccion!=0)&&(subseccion!=0)&&(grupo!=0)&&(subgrupo!=0))
		{
			int c=0;
			for(i=0;i<i_nivel2.length;i++)
			{
				if((u_nivel2[i]==subseccion)&&(i_nivel2[i]==grupo))
				{
					
					if ( p_nivel2[i] == 0 ) {
						
						aux+="<tr>";
						if (c==0)
							aux+="<td style=\"padding: 4px 6px; background: transparent url(../site/common/bkg_menuSXtop.gif) no-repeat top left\"><a href=\"category?idcategory="+i_nivel2[i]+"\"><span class=\"niveluno\">";
						else 
							aux+="<td style=\"padding: 6px 6px 4px 6px; background: transparent url(../site/common/separador_menu.gif) no-repeat top left\"><a href=\"category?idcategory="+i_nivel2[i]+"\"><span class=\"niveluno\">";
						aux+=s_nivel2[i]+"</span></a><br />";
					}
					else {	
						aux+="<tr>";
					if (c==0)
						aux+="<td style=\"padding: 4px 6px; background: transparent url(../site/common/bkg_menuSXtop.gif) no-repeat top left\"><a href=\"group?idgroup="+p_nivel2[i]+"\"><span class=\"niveluno\">";
					else 
						aux+="<td style=\"padding: 6px 6px 4px 6px; background: transparent url(../site/common/separador_menu.gif) no-repeat top left\"><a href=\"group?idgroup="+p_nivel2[i]+"\"><span class=\"niveluno\">";
					aux+=s_nivel2[i]+"</span></a><br />";
					
					}
						
					if(i_nivel2[i]==grupo)
					{
						
						aux+="\t<table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"2\">";
						for(int j=0;j<u_nivel3.length;j++)
						{
							if(u_nivel3[j]==i_nivel2[i])
							{
								// The selected group's row gets a fixed background, and its
								// siblings keep the mouse-over effect.
								if(i_nivel3[j]==subgrupo)
								{
									aux+="<tr style=\"background-image: url(../site/common/bkg_menuOver.gif)\" ";
									aux+=" >";
									aux+="<td valign=\"top\"><img src=\"../site/common/flecha_blancaMenu_dcha.gif\" alt=\"\" width=\"4\" height=\"9\" /></td>";
									aux+="<td ><a href=\"group?idgroup="+i_nivel3[j]+"\"><p class=niveldos>"+s_nivel3[j]+"</p></a></td>";
									aux+="</tr>";
								}	
								else
								{
									aux+="<tr onmouseover=\"this.style.backgroundImage='url(../site/common/bkg_menuOver.gif)'\"";
									aux+=" onmouseout=\"this.style.backgroundImage='';\">";
									aux+="<td valign=\"top\"><img src=\"../site/common/flecha_blancaMenu_dcha.gif\" alt=\"\" width=\"4\" height=\"9\" /></td>";
									aux+="<td ><a href=\"group?idgroup="+i_nivel3[j]+"\"><p class=niveldos>"+s_nivel3[j]+"</p></a></td>";
									aux+="</tr>";
								}	
							}
						}
						aux+="</table>";
						aux+="</td>";
						aux+="</tr>";
						c++;
					}
				}
			}
			
		}
		// The footer rows with the offer links are added whatever the ids are, even when seccion
		// is 0 and no menu block was written.
		aux+="\t<tr>";
		aux+="       <td style=\"padding: 8px 6px 4px 6px; background: transparent url(../site/common/separador_menu.gif) no-repeat top left\">";
		aux+="\t\t<table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"2\">";
		aux+="         <tr>";
		aux+="\t\t  \t<td><img src=\"../site/pagina_inicio/menu_izdo/ico_visitaultimasunidades.gif\" alt=\"\" width=\"20\" height=\"32\" /></td>";
		aux+="           <td><a href=\"offers?ty=3\"><p class=niveldos>Visita la secci&oacute;n &Uacute;ltimas unidades</p></a></td>";									
		aux+="         </tr>";
		aux+="       </table>";
		aux+="       </td>";
		aux+="     </tr>";
		aux+="     <tr>";
		aux+="       <td style=\"padding: 8px 6px 5px 6px; background: transparent url(../site/common/separador_menu.gif) no-repeat top left\">";
		aux+="\t\t<table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"2\">";
		aux+="         <tr>";
		aux+="           <td><img src=\"../site/pagina_inicio/menu_izdo/ico_todosrecomendadosmpc.gif\" alt=\"\" width=\"25\" height=\"31\" /></td>";
		aux+="           <td><a href=\"offers?ty=5\"><p class=niveldos>Todos los recomendados Demoshop</p></a></td>";									
		aux+="         </tr>";
		aux+="       </table>";
		aux+="       </td>";
		aux+="     </tr>";
		aux+="</table>";
		
		aux+="<p style=\"margin: 6px 0\"><a href=\"buyhelp\"><img src=\"../site/pagina_inicio/menu_izdo/ayudaenlacompra_interno.gif\" alt=\"Ayuda en la compra\" width=\"143\" height=\"54\" border=\"0\" /></a></p>";
		
		// The extra images are added only in the section view.
		if((seccion!=0)&&(subseccion==0))
		{
			aux+="\t<p style=\"margin: 0 0 6px 0\"><img src=\"../site/pagina_inicio/menu_izdo/consultaonline_interno.gif\" alt=\"Consulta on line: 555 00 00 00.\" width=\"143\" height=\"158\" border=\"0\" /></p>";
			aux+="\t<p style=\"margin: 0 0 6px 0\"><img src=\"../site/pagina_inicio/menu_izdo/ivaincluido_interno.gif\" alt=\"En todos los precios IVA INCLUIDO\" width=\"143\" height=\"49\" /></p>";
			aux+="\t<p style=\"margin: 0 0 6px 0\"><a href=\"register?cmd=new\"><img src=\"../site/pagina_inicio/menu_izdo/descuento_interno.gif\" alt=\"Descuento adicional del -2% s&oacute;lo por darte de alta en Demoshop\" width=\"143\" height=\"126\" border=\"0\" /></a></p>";	
		}
		
		
		return aux;
	}

	/**
	 * Writes the page opening up to an open FORM. printEnd writes the matching closing tags, so
	 * the two wrap the content on the same writer. Write errors are printed as "Error" and not
	 * rethrown.
	 */
	public static void printHead(FileWriter out)
	{
		try
		{
			out.write("<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=ISO-8859-1\"><title>Estad\u00edsticas de acceso</title>");
			out.write("<link rel=\"STYLESHEET\" type=\"text/css\" href=\"GwStyles.css\">");
		out.write("<script src=\"toggle.js\"></script>");
			out.write("</head><body bgcolor=#ffffff text=#000000 onload=\"toggleAll(false,'menu');\">");
			out.write("<link rel=\"stylesheet\" href=\"e-filing2.css\" type=\"text/css\">");
		out.write("<FORM>");
		}
		catch(Exception e)
		{
			System.out.println("Error");
		}		
	}
	/**
	 * Closes the FORM, body and html opened by printHead; errors are printed as "Error".
	 */
	public static void printEnd(FileWriter out)
	{
		try
		{
			out.write("</FORM>");
			out.write("</body></html>");
		}
		catch(Exception e)
		{
			System.out.println("Error");
		}		
	}
	/**
	 * Builds the top-discounts banner. One featured product is chosen at random from ranks 1 to 19
	 * by discount and shown with its image, prices and discount, and five more from ranks 20 to 29
	 * go in a nested table. The HTML is stored in banner_derecho_top_descuentos and returned.
	 */
	public static String menuDerechoTopDescuentos()
	{
	// inicio menu derecho top descuentos.	
			
		String returned = "";
		// primeros bounds the featured rank, and segundos is the number of rows read from the
		// discount-ordered query.
		int primeros=20;
		int segundos=30;
		// Rebuilds when the banner was never built or the last build is not newer than now minus
		// the delay. The delay is zero, so in practice every call rebuilds.
		if ((lastUpdate_banner_derecho_top_descuentos==null || !lastUpdate_banner_derecho_top_descuentos.after(new Date(System.currentTimeMillis()-PORTLET_REFRESH_DELAY_BANNER_DERECHO_TOP_DESCUENTOS))))
		{
		    returned+="        <tr> ";
		    returned+="          <td valign=\"top\" style=\"padding-bottom: 12px\"> <table width=\"100%\" border=\"0\" cellpadding=\"3\" cellspacing=\"0\" bgcolor=\"#FFFFFF\" style=\"border: 1px solid #a3a3a3\">";
		    returned+="              <tr> ";
		    returned+="                <td colspan=\"2\" class=\"textoAzul12\" style=\"padding-left: 10px; padding-top: 10px\"><img src=\"../imagenes/iconos/icono-estrella.gif\" alt=\"Top descuentos en Ejemplotienda\" width=\"10\" height=\"10\"><strong> ";
		    returned+="                  Top descuentos</strong></td>";
		    returned+="              </tr>";
			
			Connection conexion=null;
			Statement stmt=null;
			try{
				System.out.println(" ******************** CALCULANDO BANNER DERECHO TOP DESCUENTOS ****************");
				if (DB_TYPE.equalsIgnoreCase("ACCESS")){
					Class.forName(DriverClass);
					conexion=DriverManager.getConnection(Url, User,Password);
				} else {
					conexion=null;
				}
				stmt=conexion.createStatement();
				conexion.setAutoCommit(false);
				int contador=0;
				String limit = "";
				// Databases other than ACCESS get LIMIT 51 (30 + 21), more than the 30 rows the
				// loop reads.
				if (!DB_TYPE.equalsIgnoreCase("ACCESS")){
					 limit=" LIMIT "+(segundos+21);
				}
				// un producto destacado entre los primeros y cinco distintos a continuacion
				Random rand=new Random();
				// nextInt(19) gives 0 to 18, so primero is a rank from 1 to 19.
				int primero= rand.nextInt(primeros-1)+1;
				
				// segundo is drawn from 20 to 29; since primero is below 20, the loop body runs
				// once.
				int segundo=primero;
				while (segundo == primero) segundo= rand.nextInt(10)+primeros;
				
				// The next four ranks are drawn from 20 to 28 and redrawn until each differs from
				// those already chosen. At least eight values remain free, so the loops end. A
				// chosen rank beyond the rows returned is simply not shown.
				int tercero=primero;
				while (tercero == primero || tercero == segundo ) tercero= rand.nextInt(9)+primeros;
				
				int cuarto=primero;
				while (cuarto == primero || cuarto == segundo || cuarto == tercero) cuarto= rand.nextInt(9)+primeros;
				
				int quinto=primero;
				while (quinto == primero || quinto == segundo || quinto == tercero || quinto == cuarto) quinto= rand.nextInt(9)+primeros;
				
				int sexto=primero;
				while (sexto == primero || sexto == segundo || sexto == tercero || sexto == cuarto || sexto == quinto) sexto= rand.nextInt(9)+primeros;
				
				// Active products by descending discount; contador below turns the row order into
				// the rank.
				String strSQL="SELECT iditem,rfitem,precio,preciopromocion,descuento,ptimagen FROM twin_productos WHERE estado=1 ORDER BY descuento DESC "+limit+";";
				ResultSet rst;
				rst=stmt.executeQuery(strSQL);
				// contador is the 1-based rank of the current row. Reading stops after 30 rows or
				// at the end of the result.
				while (rst.next() && contador<segundos){
					contador ++;	

						String referencia=rst.getString(2);
						
						String link = "item?iditem="+rst.getString(1)+"&nm="+prefijo_title+referencia;
						String descuento = rst.getString(5);
						
						// A missing or empty discount is shown as 20.
						if (descuento==null || "".equalsIgnoreCase(descuento)) descuento = "20";
						int precio = rst.getInt(3);
						int precioinicial = rst.getInt(4);
						String pathbase = "path_repository_imagenes";
						String imagenlistado = rst.getString(6);
						String imagen = "";
						
						// Image markup is built only for the featured rank, and only when the
						// composed path names an existing file; otherwise imagen stays empty.
						if (contador == primero && imagenlistado!=null && !"".equalsIgnoreCase(imagenlistado)) {
							imagenlistado = "UtilsService.formateaPath(imagenlistado)";
							String path = pathbase+imagenlistado;
							File f = new File(path);
							
							if (f.isFile()) {
								imagen = calcular_dimensiones_topofertas(path,imagenlistado);
							}
						}
						
					// The featured block cuts the reference to 25 characters, then writes the
					// link, image, discount, old and new prices, and opens the nested table that
					// holds the other five.
					if (contador==primero) {
						if (referencia!=null &&!"".equalsIgnoreCase(referencia) && referencia.length() > 25) {
							referencia = referencia.substring(0,25);
						}
			    		 returned+="              <tr> ";
		   		    	returned+="                <td colspan=\"2\" style=\"text-align: center\"><a href=\""+link+"\" class=\"enlaceNaranja11\"><strong>"+referencia+"</strong></a></td>";
		   		    	returned+="              </tr>";
		   		    	returned+="              <tr> ";
		   		    	returned+="                <td width=\"50%\"><div align=\"center\">"+imagen+"</div></td>";
		   		    	returned+="                <td class=\"textoRojo30\" align=\"center\">-"+descuento+"%</td>";
		   		    	returned+="              </tr>";
		   		    	returned+="              <tr> ";
		   		    	returned+="                <td colspan=\"2\" style=\"text-align: center\"><span class=\"textoGris11\">Antes ";
		   		    	returned+="                  "+precioinicial+" &euro;</span> <span class=\"textoRojo11\">Ahora s&oacute;lo ";
		   		    	returned+="                  "+precio+" &euro;</span></td>";
		   		    	returned+="              </tr>";
		   		    	returned+="              <tr> ";
		   		    	returned+="                <td colspan=\"2\" style=\"text-align: center\"><table width=\"100%\" border=\"0\" cellspacing=\"5\" cellpadding=\"3\">";
					}
		   		    // Each of the five other ranks becomes one bordered row, with its reference
		   		    // cut to 21 characters.
		   		    if (contador==segundo || contador==tercero || contador==cuarto || contador==quinto || contador==sexto) {
		   		        if (referencia!=null &&!"".equalsIgnoreCase(referencia) && referencia.length() > 21) {
		   		        	referencia = referencia.substring(0,21);
						}
				    	returned+="                    <tr> ";
				    	returned+="                      <td bgcolor=\"f9e6dc\" style=\"border: 1px solid #e2001a\"><table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">";
				    	returned+="                          <tr> ";
				    	returned+="                            <td><a href=\""+link+"\" class=\"enlaceGris10\">"+referencia+"</a></td>";
				    	returned+="                            <td width=\"35\" class=\"textoRojo10\"><strong>-"+descuento+"%</strong></td>";
				    	returned+="                          </tr>";
				    	returned+="                        </table></td>";
				    	returned+="                    </tr>";
		   		     
		   		    }
				}
				
				conexion.setAutoCommit(true);
				conexion.commit();
				// Stamped only after the query loop completes without an exception.
				lastUpdate_banner_derecho_top_descuentos=new Date();
			}catch(Exception e){
				// Errors are printed, and the rows built so far stay in returned.
				System.out.println("actualizar_menuDerechoTopDescuentos : "+e.getMessage());
			}
			finally{
				try{stmt.close();}catch(Exception ez){}
				try{conexion.close();}catch(Exception excc){}
			}
			
	    	// These closing tags are appended whether or not the query succeeded.
	    	returned+="                  </table></td>";
	    	returned+="              </tr>";
		    returned+="            </table></td>";
		    returned+="        </tr>";
		    
		    // Fin menu derecho top descuentos.
		
		 banner_derecho_top_descuentos= returned;
		}
		// Returns the cached HTML. It is null only if the build branch has never run.
		return banner_derecho_top_descuentos;
	}
	
	
	/**
	 * @param source origen
	 * @param path parte del path
	 * @return String con la imagen a mostrar
	 */
	public static String calcular_dimensiones_topofertas(String source,String path){		
		// Returns an img tag pointing at ../imagesprod/ followed by path, with a fixed height of
		// 30 and no width. A path "a/b.jpg" gives <img border=0 src="../imagesprod/a/b.jpg"
		// height=30>.
		String returned = null;  
		new File(source);
		try {
		    String s_ancho = "";
		    String s_alto = " height=30";
		    
		    returned = "<img border=0 src="+ "\"../imagesprod/" + path + "\""+s_ancho+s_alto+">";
		    
		    }catch(Exception ed){	
			 }
		return returned;
	}
}
