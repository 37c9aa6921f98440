/*
 * Builds search criteria for a product catalogue, turns them into SQL fragments, runs count and
 * listing queries over twin_productos and returns the results as HTML strings. getSearchVo picks a
 * WHERE clause and a display format from a request keyword. donewsearch or dorefinesearch then add
 * ORDER BY, refine clauses and header text to that same SearchVo. doSearch counts the matching
 * rows, works out the number of pages and, by tyformato, calls one of the write* renderers; each
 * renderer moves a scrollable ResultSet to the current page and appends at most paginacion rows,
 * plus navigation bars from writeSearchNavigation. All members are static and share only the
 * connection constants, and the name lookups (getFabricante, getNombreGrupo, getGrupo) run one
 * query per rendered row.
 */
package com.zallatra;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Clase usada para hacer una busqueda.
 */
public class SearchService {

	/**
	 * Selects both the connection branch and the SQL dialect. "ACCESS" counts over the product
	 * table alone, adds no LIMIT, filters groups with disabled=false and matches stock codes as
	 * "1.0".."5.0". Any other value joins twin_grupos, filters disabled=0, may append LIMIT 1000
	 * and matches codes "1".."5".
	 */
	private static final String DB_TYPE = "TWIN";
	private static final String path_productos = "";
	/**
	 * Driver class, URL, user and password are read only inside the DB_TYPE "ACCESS" branches,
	 * where Class.forName and DriverManager.getConnection use them.
	 */
	private static final String DriverClass = "com.zallatra";
	private static final String Url = "jdbc:odbc:twin";
	private static final String User = "twin";
	private static final String Password = "";

	/**
	 * Devuelve un objeto SearchVo que se utilizara para realizar una
	 * determinada busqueda
	 *
	 * @param navigate dependiendo de este objeto se devolvera un SearchVo u otro
	 * @param request el valor de este atributo indicara si se trata de una busqueda refinada, generica o
	 * de otro tipo.
	 * @return Un objeto SearchVo que sera necesario para poder realizar la busqueda de un producto
	 */
	public static SearchVo getSearchVo(NavigateVo navigate, String request) {

		// Stays null unless request is "idcategory", "idgroup" or "generic", because only those
		// branches create a SearchVo.
		SearchVo searchVo = null;

		// These flags record which kind of new search was built, and the block near the end reads
		// them to decide whether to link the result to an earlier group or generic search.
		boolean flagnewsearchgeneric = false;
		boolean flagnewsearchgroup = false;

		if (request.equalsIgnoreCase("idsection")) {
		}
		if (request.equalsIgnoreCase("idsubsection")) {
		}

		// A category search filters on navigate's category id, uses search type 1 and orders by
		// manufacturer, since SUB_ORDER_BY 1 maps to " ORDER BY twin_productos.idfabricante" in
		// donewsearch.
		if (request.equalsIgnoreCase("idcategory")) {
			searchVo = new SearchVo();
			// The clause starts with " WHERE", so later " AND ..." refine fragments and join
			// conditions can be appended directly after it.
			searchVo.setWhere(" WHERE twin_productos.idcategoria = " + navigate.getCategoria());
			searchVo.setTysearch(1);

			if (request.equalsIgnoreCase("search_fabricante") || request.equalsIgnoreCase("search_text")) {
				searchVo.setTyformato(1);
				searchVo.setMostrarampliarbusqueda(false);
				if (request.equalsIgnoreCase("search_fabricante")) {
					searchVo.setMostrarrefine(0);
				} else {
					searchVo.setMostrarrefine(2);
				}
			} else {
				// tyformato 2 makes doSearch print the category's offers HTML or, when the group
				// has none, a fixed heading followed by the two-column category grid.
				searchVo.setTyformato(2);
			}
			// SUB_ORDER_BY 1 selects ordering by manufacturer in both donewsearch and
			// dorefinesearch.
			searchVo.setSUB_ORDER_BY(1);
			flagnewsearchgroup = true;
		}

		// A group search filters on navigate's group id and uses search type 1 with format 3. That
		// combination makes doSearch render writeBusquedaGrupo and makes writeSearchNavigation
		// emit plain group?np= links.
		if (request.equalsIgnoreCase("idgroup")) {
			searchVo = new SearchVo();

			if (searchVo != null) {

				if (!searchVo.getWhere().equalsIgnoreCase(" WHERE twin_productos.idgrupo = idgroup")) {
					searchVo = new SearchVo();
					// Example: group id 12 gives " WHERE twin_productos.idgrupo = 12".
					searchVo.setWhere(" WHERE twin_productos.idgrupo = " + navigate.getGrupo());
					searchVo.setServlet("request.getServletPath()");
					searchVo.setTysearch(1);
					searchVo.setTyformato(3);
					if ("1".equalsIgnoreCase("tyoffer")) {
						searchVo.setShowpromociones(1);
					}
				}
			} else {

				searchVo = new SearchVo();
				searchVo.setWhere(" WHERE twin_productos.idgrupo = " + navigate.getGrupo());
				searchVo.setServlet("request.getServletPath()");
				searchVo.setTysearch(1);
				searchVo.setTyformato(3);
				if ("1".equalsIgnoreCase("tyoffer")) {
					searchVo.setShowpromociones(1);
				}
			}

			// Marked as a group search, so the final block clears the WHERE when an earlier
			// generic search is held.
			flagnewsearchgroup = true;
			// writeSearchNavigation appends "&idgroup=" plus this value to each page link, so here
			// every link carries "&idgroup=4".
			searchVo.setGrupo("4");
		}

		// A generic search uses a MATCH ... AGAINST full-text clause over the out_productos
		// reference and description columns instead of an id filter.
		if ("generic".equalsIgnoreCase(request)) {
			searchVo = new SearchVo();
			searchVo.setWhere(" WHERE MATCH(out_productos.rfitem,out_productos.dsitem) against ('search_generictext' )");
			searchVo.setServlet("getServletPath()");
			// Search type 2 with format 1 sends doSearch to the layout made of navigation,
			// criteria and list, with the category grid below 100 rows and the generic table from
			// 100 rows up.
			searchVo.setTysearch(2);
			searchVo.setTyformato(1);
			flagnewsearchgeneric = true;
		}

		if ("refine".equalsIgnoreCase("cmd")) {
		}

		if (request.equalsIgnoreCase("np")) {
			searchVo.setCurPagina(new Integer("np"));
		}

		// no earlier group or generic search is kept in this program
		Object searchgroupVo = null;
		Object searchgenericVo = null;

		// Runs only when this call built a new group or generic search, so a SearchVo built
		// another way is returned unchanged.
		if (flagnewsearchgroup || flagnewsearchgeneric) {
			if (flagnewsearchgeneric) {
				// The header marker is set only when a stored group search exists and its servlet
				// text equals the marker that the generic branch stores.
				if (searchgroupVo != null && "getServletPath()".equalsIgnoreCase(((SearchVo) searchgroupVo).getServlet())) {
					searchVo.setCabecera("setSearchGroup");
				}
			} else {
				// A new group search drops the WHERE clause only when a stored generic search
				// exists.
				if (searchgenericVo != null) {
					searchVo.setWhere("");
				}
			}
		}
		return searchVo;
	}

	/**
	 * Metodo para realizar una busqueda.
	 *
	 * @param in es un objeto SearchVO
	 * @return retorna el objeto pasado extendido con algunos atributos.
	 */
	public static SearchVo donewsearch(SearchVo in) {

		// After the assignment below returnedVo is the same object as in, so every setter in this
		// method changes the caller's SearchVo and the new instance is not kept.
		SearchVo returnedVo = new SearchVo();
		returnedVo = in;
		// Stays a single space when SUB_ORDER_BY is outside 0..2, which adds no ordering to the
		// SQL.
		String ORDER_BY = " ";


		// Maps the sort option to a column: 0 by price, 1 by manufacturer id, 2 by group id.
		// Example: SUB_ORDER_BY 2 gives " ORDER BY twin_productos.idgrupo".
		if (in.getSUB_ORDER_BY() == 0) {
			ORDER_BY = " ORDER BY twin_productos.precio";
		}

		if (in.getSUB_ORDER_BY() == 1) {
			ORDER_BY = " ORDER BY twin_productos.idfabricante";
		}

		if (in.getSUB_ORDER_BY() == 2) {
			ORDER_BY = " ORDER BY twin_productos.idgrupo";
		}


		returnedVo.setOrderBy(ORDER_BY);
		// Both option lists are queried with the current WHERE clause only, and each call manages
		// its own connection, so the two calls cost two separate database round trips.
		returnedVo.setSUB_FABRICANTE_OPTIONS(SearchService.getCriteriaFabricantes(returnedVo));
		returnedVo.setSUB_GRUPO_OPTIONS(SearchService.getCriteriaGrupos(returnedVo));
		// The header is set to the raw WHERE text, which may still be replaced later by the refine
		// header.
		returnedVo.setCabecera(in.getWhere());
		return returnedVo;

	}

	/**
	 * Metodo para redefinir los criterios de una busqueda
	 * @param in es un objeto SearchVO
	 * @return un objeto SearchVo redefinido.
	 */
	public static SearchVo dorefinesearch(SearchVo in) {

		// As in donewsearch, returnedVo ends up as the caller's object, so the refine fields are
		// written into in.
		SearchVo returnedVo = new SearchVo();
		returnedVo = in;
		// Both strings start empty, so a SearchVo with no text, manufacturer or group criteria
		// gets an empty WHERE_REFINE and an empty header.
		String WHERE_REFINE = "", CABECERA_REFINE = "";

		// Any SUB_TEXT other than the empty string adds a text filter. The empty string takes the
		// else branch and leaves WHERE_REFINE without a text clause.
		if (!"".equalsIgnoreCase(in.getSUB_TEXT())) {

			// texto escapado para usarlo dentro de un literal SQL
			String subText = String.valueOf(in.getSUB_TEXT()).replace("\\", "\\\\").replace("'", "''");

			// SUB_TEXT_OPTIONS 0 searches the reference column and 1 searches the group
			// description, and any other value adds no text clause. Example: text ab'c with option
			// 0 gives " AND twin_productos.rfitem like '%ab''c%'".
			if (in.getSUB_TEXT_OPTIONS() == 0) {

				WHERE_REFINE = WHERE_REFINE + " AND twin_productos.rfitem like '%" + subText + "%'";

			}

			if (in.getSUB_TEXT_OPTIONS() == 1) {

				WHERE_REFINE = WHERE_REFINE + " AND twin_productos.dsgrupo like '%" + subText + "%'";

			}

			// The header uses escapeHtml on the original SUB_TEXT, not the SQL-escaped copy, so a
			// quote appears as &#39; instead of a doubled quote.
			if (in.getMostrarrefine() != 0) {

				CABECERA_REFINE = CABECERA_REFINE + " <SPAN class=EstiloNormalAzul>Conteniendo la palabra</SPAN> <SPAN class=EstiloNegritaAzul>" + escapeHtml(in.getSUB_TEXT()) + "</SPAN>";

			}
		} else {
			// Stores an explicit empty string so later readers of SUB_TEXT see "".
			returnedVo.setSUB_TEXT("");

		}

		CABECERA_REFINE = CABECERA_REFINE + "";

		// 0 means no manufacturer filter. Any other id adds an equality clause and, through
		// getFabricante, one extra query for the name shown in the header. Example: 12 gives " AND
		// twin_productos.idfabricante = 12".
		if (in.getSUB_FABRICANTE() != 0) {

			WHERE_REFINE = WHERE_REFINE + " AND twin_productos.idfabricante = " + in.getSUB_FABRICANTE();
			CABECERA_REFINE = CABECERA_REFINE + " <SPAN class=EstiloNormalAzul>Fabricante </SPAN> <SPAN class=EstiloNegritaAzul>" + getFabricante(new Integer(in.getSUB_FABRICANTE())) + "</SPAN>";

		}

		// The group filter changes only the SQL; it adds nothing to the header.
		if (in.getSUB_GRUPO() != 0) {

			WHERE_REFINE = WHERE_REFINE + " AND twin_productos.idgrupo = " + in.getSUB_GRUPO();

		}

		// Defaults to the empty string here, whereas donewsearch defaults to a single space; both
		// add no ordering.
		String ORDER_BY = "";
		if (in.getSUB_ORDER_BY() == 0) {
			ORDER_BY = " ORDER BY twin_productos.precio";
		}

		// The ordering phrase is added to the header only when Mostrarrefine is exactly 1, unlike
		// the text phrase, which needs only a nonzero value.
		if (in.getSUB_ORDER_BY() == 1) {
			ORDER_BY = " ORDER BY twin_productos.idfabricante";
			if (in.getMostrarrefine() == 1) {

				CABECERA_REFINE = CABECERA_REFINE + " Ordenado por <b>Fabricante</b>.";

			}
		}

		if (in.getSUB_ORDER_BY() == 2) {
			ORDER_BY = " ORDER BY twin_productos.idgrupo";
			if (in.getMostrarrefine() == 1) {

				CABECERA_REFINE = CABECERA_REFINE + " <SPAN class=EstiloNormalAzul>Ordenado por </SPAN> <SPAN class=EstiloNegritaAzul>Categor\u00eda</SPAN>";

			}

		}

		// Each WHERE_REFINE clause starts with " AND", so it is valid only after a WHERE clause;
		// doSearch concatenates getWhere() and then getWhereRefine() for that reason.
		returnedVo.setWhereRefine(WHERE_REFINE);
		returnedVo.setOrderBy(ORDER_BY);
		returnedVo.setCabeceraRefine(CABECERA_REFINE);

		return returnedVo;

	}

	/**
	 * Metodo que sirve para realizar una busqueda.
	 *
	 * @param search objeto de tipo SearchVo.
	 * @param navigate objeto de tipo NavigateVo.
	 * @return String con el resultado de la busqueda.
	 */
	public static String doSearch(SearchVo search, NavigateVo navigate) {


		// Two statements are created: stmt is scrollable for the listing, and stmt2 is a default
		// statement for the count query.
		Connection conexion = null;
		ResultSet rst;
		ResultSet rst2;
		Statement stmt = null;
		Statement stmt2 = null;

		int num_registros = 0;

		String strSQL;

		String returned = new String("");

		try {

			// The ACCESS branch loads DriverClass and opens the connection from Url, User and
			// Password; which branch runs depends only on DB_TYPE.
			if (DB_TYPE.equalsIgnoreCase("ACCESS")) {
				Class.forName(DriverClass);
				conexion = DriverManager.getConnection(Url, User, Password);
			} else {
				conexion = null;
			}
			// Scroll-insensitive type is needed because every renderer jumps to the current page
			// with rst.absolute, which a forward-only ResultSet does not support.
			stmt = conexion.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			stmt2 = conexion.createStatement();

			// The non-ACCESS count joins twin_grupos and drops disabled groups, with the same
			// conditions as the non-ACCESS listing query, so the count agrees with the rows
			// listed.
			if (DB_TYPE.equalsIgnoreCase("ACCESS")) {
				strSQL = "SELECT count(*) FROM twin_productos " + search.getWhere() + search.getWhereRefine();
			} else {
				strSQL = "SELECT count(*) FROM twin_productos,twin_grupos " + search.getWhere() + search.getWhereRefine() + " AND twin_productos.idgrupo=twin_grupos.idgrupo AND twin_grupos.disabled=0 ";
			}
			rst2 = stmt2.executeQuery(strSQL);

			// A count query yields one row. At 25 matches or fewer the "ampliar busqueda" link is
			// switched off for the top navigation bar.
			while (rst2.next()) {
				num_registros = rst2.getInt(1); //calculamos los registros 

				if (num_registros <= 25) {
					search.setMostrarampliarbusqueda(false);
				}
			}

			// Over 1000 matches only the non-ACCESS listing query gets LIMIT 1000; num_registros
			// still holds the full count.
			String modificador_num_limit = "";
			if (num_registros > 1000) {
				modificador_num_limit = " LIMIT 1000";
			}
			search.setNumRegistros(num_registros);

			if ("SCROLLABLE".equalsIgnoreCase("RESULTSET_MODE")) {
				if (DB_TYPE.equalsIgnoreCase("ACCESS")) {
					strSQL = "SELECT idItem,rfItem,precio,preciopromocion,dsListado,resumenList,ptImagenList,ptImagen,oferta,soferta,dtofertato,ultunidad,novedadorder,recommpc,stItem,iddistribuidor,twin_productos.idgrupo,idfabricante,dsItem,tipopresentacion,tipopaginaweb FROM twin_productos" + search.getWhere() + search.getWhereRefine() + " " + search.getOrderBy();
				} else {
					strSQL = "SELECT idItem,rfItem,precio,preciopromocion,dsListado,resumenList,ptImagenList,ptImagen,oferta,soferta,dtofertato,ultunidad,novedadorder,recommpc,stItem,iddistribuidor,twin_productos.idgrupo,idfabricante,dsItem,tipopresentacion,tipopaginaweb FROM twin_productos,twin_grupos " + search.getWhere() + search.getWhereRefine() + " AND twin_productos.idgrupo=twin_grupos.idgrupo AND twin_grupos.disabled=0 " + search.getOrderBy() + modificador_num_limit;
				}
				// The same ResultSet is handed to whichever renderer the format selects, and that
				// renderer moves its cursor itself.
				rst = stmt.executeQuery(strSQL);

				// Base page size; formats 2, 3 and 4 double it to 20 once there are 100 or more
				// matches.
				int NUM_RESULTADOS_PAGINA = 10;
				// Format 1 uses 10 rows per page and the category grid below 100 matches, and 25
				// rows per page and the generic table from 100 matches up.
				if (search.getTyformato() == 1) {
					if (num_registros < 100) {
						int paginacion = NUM_RESULTADOS_PAGINA;
						int sumar = 0;
						if ((num_registros % paginacion) > 0) {
							sumar = 1;
						}
						// Ceiling division built by hand. Example: 23 rows at 10 per page gives
						// 23/10 = 2 (integer division, so Math.floor changes nothing), the
						// remainder 3 sets sumar to 1, and the result is 3 pages.
						search.setNumPaginas(Double.valueOf(Math.floor(num_registros / paginacion)).intValue() + sumar);
						if (num_registros > search.getNumPaginas() * NUM_RESULTADOS_PAGINA) {
							search.setNumPaginas(search.getNumPaginas() + 1); //Añadimos una página para el posterior link
						}
						// The top bar honours the mostrarampliarbusqueda flag. The bottom bar
						// passes false and is written only when something was found.
						returned = returned + writeSearchNavigation(search, paginacion, search.getMostrarampliarbusqueda());
						returned = returned + writeSearchCriteria(search, paginacion);
						returned = returned + writeBusquedaCategoria(search, rst, paginacion);
						if (num_registros != 0) {
							returned = returned + writeSearchNavigation(search, paginacion, false);
						}
					} else {
						int paginacion = 25;
						int sumar = 0;
						if ((num_registros % paginacion) > 0) {
							sumar = 1;
						}
						// Example: 250 rows at 25 per page gives 10 pages with no remainder, and
						// 251 rows gives 11.
						search.setNumPaginas(Double.valueOf(Math.floor(num_registros / paginacion)).intValue() + sumar);
						if (num_registros > search.getNumPaginas() * paginacion) {
							search.setNumPaginas(search.getNumPaginas() + 1); //Añadimos una página para el posterior link
						}
						returned = returned + writeSearchNavigation(search, paginacion, search.getMostrarampliarbusqueda());
						returned = returned + writeSearchCriteria(search, paginacion);
						returned = returned + writeBusquedaGenerica(search, rst, paginacion);
						if (num_registros != 0) {
							returned = returned + writeSearchNavigation(search, paginacion, false);
						}
					}
				}

				// Format 2 computes pages but prints no navigation bars; it shows the category
				// offers HTML when writeOfertasCategoria returns text, or else a fixed heading and
				// the category grid.
				if (search.getTyformato() == 2) {

					int paginacion;
					if (num_registros < 100) {
						paginacion = NUM_RESULTADOS_PAGINA;
					} else {
						paginacion = NUM_RESULTADOS_PAGINA * 2;
					}
					int sumar = 0;
					if ((num_registros % paginacion) > 0) {
						sumar = 1;
					}
					search.setNumPaginas(Double.valueOf(Math.floor(num_registros / paginacion)).intValue() + sumar);

					// writeOfertasCategoria looks up the navigate category id as an idgrupo in
					// twin_grupos and returns null when that row has no pgweb text.
					String ofertas_categoria = writeOfertasCategoria(navigate);

					if (ofertas_categoria != null) {
						returned = returned + ofertas_categoria;
					} else {
						returned = returned + "<TABLE cellSpacing=0 cellPadding=0 width=100%><TR><TD width=100% height=17 vAlign=middle background=\"../site/otros/common/promociones/barrarecomendadoscategoria.gif\" class=\"Estilo1\"><font color=\"#FFFFFF\" size=\"1\" face=\"Verdana, Arial, Helvetica, sans-serif\">&nbsp;Recomendados MercadoPC </font></TD></TR></TABLE>";
						returned = returned + writeBusquedaCategoria(search, rst, paginacion);
					}

				}

				// Format 3 is the group listing: a bar on top, the rows from writeBusquedaGrupo,
				// and a second bar only when there are matches.
				if (search.getTyformato() == 3) {
					int paginacion;
					if (num_registros < 100) {
						paginacion = NUM_RESULTADOS_PAGINA;
					} else {
						paginacion = NUM_RESULTADOS_PAGINA * 2;
					}
					int sumar = 0;
					if ((num_registros % paginacion) > 0) {
						sumar = 1;
					}
					search.setNumPaginas(Double.valueOf(Math.floor(num_registros / paginacion)).intValue() + sumar);
					if (num_registros > search.getNumPaginas() * paginacion) {
						search.setNumPaginas(search.getNumPaginas() + 1); //Añadimos una página para el posterior link
					}

					returned = returned + writeSearchNavigation(search, paginacion, search.getMostrarampliarbusqueda());
					returned = returned + writeBusquedaGrupo(search, rst, paginacion);
					if (num_registros != 0) {
						returned = returned + writeSearchNavigation(search, paginacion, false);
					}
				}
				// Format 4 has the same offers-or-fallback choice as format 2, but its fallback is
				// writeSimulacionPromocionesCategoria.
				if (search.getTyformato() == 4) {
					int paginacion;
					if (num_registros < 100) {
						paginacion = NUM_RESULTADOS_PAGINA;
					} else {
						paginacion = NUM_RESULTADOS_PAGINA * 2;
					}

					// Pages here are floor(n / p + 1) on integers. Example: 25 rows at 10 per page
					// gives 25/10 + 1 = 3.
					search.setNumPaginas(new Double(Math.floor(num_registros / paginacion + 1)).intValue());
					if (num_registros > search.getNumPaginas() * paginacion) {
						search.setNumPaginas(search.getNumPaginas() + 1); //Añadimos una página para el posterior link
					}

					String ofertas_categoria = writeOfertasCategoria(navigate);

					if (ofertas_categoria != null) {
						returned = returned + ofertas_categoria;
					} else {
						returned = returned + writeSimulacionPromocionesCategoria(search, rst, paginacion);
					}
				}



			}

		} catch (Exception e) {
			// Any exception, including a failed connection or query, is only printed; the method
			// then returns the HTML built up to that point, which may be empty.
			System.out.println("writeCuerpoFrmListado : " + e.getMessage());

		} finally {
			// Close failures are swallowed, so the cleanup never replaces the returned string with
			// an exception.
			try {
				stmt.close();
				stmt2.close();
			} catch (Exception e) {
			}
			try {
				conexion.close();
			} catch (Exception e) {
			}
		}

		return returned;

	}

	/**
	 * Devuelve un un string con un conjunto de productos de un grupo concreto..
	 *
	 * @param search objeto de tipo SearchVo.
	 * @param rst objeto de tipo ResultSet.
	 * @param paginacion numero maximo de productos por pagina.
	 *
	 * @return string con los productos de un grupo.
	 */
	public static String writeBusquedaGrupo(SearchVo search, ResultSet rst, int paginacion) {

		// count caps the rows written per page, and posicion alternates the background colour
		// between rows.
		int count = 0;
		String returned = new String("");

		int posicion = 1;

		SimpleDateFormat myDateFormatSimple = new SimpleDateFormat("dd/MM/yyyy");

		try {

			// absolute((page - 1) * size) places the cursor on the last row of the previous page,
			// so the loop's next() lands on the first row of this page. Example: page 3 at 10 per
			// page calls absolute(20), and the first row printed is row 21; on page 1 the cursor
			// stays before the first row.
			if (search.getCurPagina() != 1) {
				rst.absolute((search.getCurPagina() - 1) * paginacion);
			}

			returned = returned + "        <TABLE cellSpacing=0 cellPadding=0 width=\"850\" border=0><TBODY>";

			// rst.next() is evaluated before the count test, so the loop ends after paginacion
			// rows or when the results run out.
			while (rst.next() && count < paginacion) {

				String colorfondo;
				// Odd rows get white and even rows get #fafafa.
				if (posicion == 1) {
					posicion = 2;
					colorfondo = "#ffffff";
				} else {
					posicion = 1;
					colorfondo = "#fafafa";
				}

				count++;

				String rfItem = rst.getString("rfItem");
				String idItem = rst.getString("idItem");
				String precio = rst.getString("precio");
				String preciopromocion = rst.getString("preciopromocion");
				String dsListado = rst.getString("dsListado");
				String tipopresentacion = rst.getString("tipopresentacion");
				String tipopaginaweb = rst.getString("tipopaginaweb");


				String oferta = rst.getString("oferta");
				String soferta = rst.getString("soferta");
				// dtofertato stays null when the column is null; otherwise it is the date
				// formatted as dd/MM/yyyy, and both the offer test and the fallback text below use
				// it.
				String dtofertato = null;
				Date dtofertatodate = rst.getDate("dtofertato");
				if (dtofertatodate != null) {
					dtofertato = myDateFormatSimple.format(dtofertatodate);
				}

				String ultunidad = rst.getString("ultunidad");
				String novedad = rst.getString("novedadorder");
				String recommpc = rst.getString("recommpc");

				String plazoenvio = rst.getString("stItem");
				String iddistribuidor = rst.getString("iddistribuidor");

				// For distributors "3" and "4" the reference keeps its first character and
				// lowercases the rest. Example: "ABC-12X" becomes "Abc-12x".
				if ("3".equalsIgnoreCase(iddistribuidor) || "4".equalsIgnoreCase(iddistribuidor)) {
					rfItem = rfItem.substring(0, 1) + rfItem.substring(1).toLowerCase();
				}

				// Falls back to the dsItem column when the listing text is null or shorter than 5
				// characters.
				if (dsListado != null) {
					if (dsListado.length() < 5) {
						dsListado = rst.getString("dsItem");
					}
				} else {
					dsListado = rst.getString("dsItem");
				}

				// A single space or null ends up as one space. Any other text is cut to about 175
				// characters and has its list and bold tags rewritten by formateaDescriptionList.
				if (dsListado != null && !dsListado.equals(" ")) {

					dsListado = formateaDescriptionList(dsListado, 175);

				} else {
					dsListado = " ";
				}

				String ptImagenList = "" + rst.getString("ptImagenList");
				String idGrupo = rst.getString("idGrupo");
				String idFabricante = rst.getString("idFabricante");

				returned = returned + "  <tr>";

				returned = returned + "        <td width=\"75\" rowspan=\"3\" align=\"left\" style=\"margin-top: 3px; border-bottom: 2px solid #E9F0F7\"><a  href=\"item?iditem=" + idItem + "\" ><img width=\"70\" src=\"" + ptImagenList + "\" alt=\"" + rfItem + "\" /></a><br />";

				//ampliar imagen
				String linkimagenampliar = rst.getString("ptImagen");
				// The enlarge link appears only when ptImagen is not empty, not a single space and
				// does not contain "default"; backslashes in the path become forward slashes
				// first.
				if (linkimagenampliar != null && !"".equalsIgnoreCase(linkimagenampliar)) {
					if (!" ".equalsIgnoreCase(linkimagenampliar)) {
						linkimagenampliar = linkimagenampliar.replaceAll("\\\\", "/");
						if (linkimagenampliar.indexOf("default") == -1) {
							returned = returned + "<a href=largerImage('../servlet/largerImage?idLinks=" + linkimagenampliar + "');><img src=\"../site/common/ico_lupa.gif\" alt=\"ampliar\" width=\"44\" height=\"13\" border=\"0\" style=\"margin: 6px 0 0 7px\" /></a> ";
						}
					}
				}
				returned = returned + "  </td>";

				returned = returned + "        <td colspan=\"2\" style=\"padding: 2px 4px 0 4px; background-color: " + colorfondo + "\"><table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"0\">";
				returned = returned + "        <tr> ";
				returned = returned + "          <td height=15><a class=\"referenciaProducto\" href=\"item?iditem=" + idItem + "\" >" + rfItem + "</a>&nbsp;&nbsp;";

				returned = returned + "  </td>";
				returned = returned + "          <td align=\"right\" style=\"font-size: 12px; font-weight: bold; color: #ff0000\">";
				//calculamos la fecha actual y la tenemos que sumar a la diferencia de días para tener la fecha de finalización de la oferta
				if (((!"".equalsIgnoreCase(oferta) && oferta != null) || (!"".equalsIgnoreCase(soferta) && soferta != null) || (1 == search.getShowpromociones())) && (!"".equalsIgnoreCase(dtofertato) && dtofertato != null)) {
					// Converts the SQL date to a java.util.Date so that its millisecond value can
					// be compared with the current time.
					java.util.Date fecha_producto = new java.util.Date(dtofertatodate.getTime());
					java.util.Date fecha_actual = new java.util.Date();

					// When the stored end date plus the fixed offset is still later than now, the
					// shown end date is now plus that same offset; otherwise the stored dd/MM/yyyy
					// date is shown.
					if ((fecha_producto.getTime() + 302800000) > fecha_actual.getTime()) {

						SimpleDateFormat formato_fecha = new SimpleDateFormat("dd/MM/yyyy");
						returned = returned + "oferta v\u00e1lida hasta el " + formato_fecha.format(new java.util.Date(fecha_actual.getTime() + 302800000));

					} else {
						returned = returned + "oferta v\u00e1lida hasta el " + dtofertato;

					}
				}

				// Copies the text from the opening <PROMOMPC> marker up to, but not including, the
				// closing marker, so the opening tag itself is part of the output. Both positions
				// must be above 0, so a marker at the very start is ignored.
				if (dsListado != null) {
					int pospromofrom = dsListado.indexOf("<PROMOMPC>");
					int pospromoto = dsListado.indexOf("</PROMOMPC>");
					if (pospromofrom > 0 && pospromoto > 0) {
						returned = returned + "<BR>" + dsListado.substring(pospromofrom, pospromoto);
					}

				}

				// The "antes" price uses the same flags as the offer date, but it does not require
				// an end date.
				if ((!"".equalsIgnoreCase(oferta) && oferta != null) || (!"".equalsIgnoreCase(soferta) && soferta != null) || (1 == search.getShowpromociones())) {
					returned = returned + "<BR><span class=txtAnteslist>antes " + preciopromocion + "&euro;</span>";
				}
				returned = returned + "        </td></tr>";

				returned = returned + "      </table></td>";
				returned = returned + "      </tr>";
				returned = returned + "      <tr>";
				returned = returned + "        <td style=\"padding: 0 4px 0 4px; background-color: " + colorfondo + "\"><p class=\"dslist\">" + dsListado + "</p></td>";

				returned = returned + "        <td align=\"right\" class=\"precio\" style=\"padding-right: 2px; background-color: " + colorfondo + "\"><div class=\"cajaPrecio\">";
				returned = returned + "            <table cellpadding=\"0\" cellspacing=\"0\">";
				returned = returned + "              <tr>";

				returned = returned + "                <td><strong class=\"importe\">" + precio + "</strong></td>";
				returned = returned + "                <td valign=\"top\" style=\"padding: 4px 0 0 2px\"><span class=\"euro\">&euro;</span></td>";
				returned = returned + "              </tr>";
				returned = returned + "            </table>";
				returned = returned + "        </div></td>";


				returned = returned + "      </tr>";
				returned = returned + "      <tr>";
				returned = returned + "        <td colspan=\"2\" style=\"padding: 2px 4px 0 4px; background-color: " + colorfondo + "; border-bottom: 2px solid #E9F0F7\"><table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"0\">";
				returned = returned + "            <tr>";

				// Each row costs one getFabricante call, which opens and closes its own
				// connection.
				returned = returned + "              <td width=\"80\" class=\"txt11px\"><strong>" + getFabricante(new Integer(idFabricante)) + "</strong></td>";

				returned = returned + "              <td><span class=\"nombreProd_small\"><span style=\"margin-left: 15px\">";
				// Only the first badge that matches is shown, checked in this order: oferta,
				// soferta, ultunidad, novedad, recommpc.
				if (!"".equalsIgnoreCase(oferta) && oferta != null) {
					returned = returned + "<img src=\"../site/common/ico_oferta_list.gif\"  align=\"middle\" />";
				} else if (!"".equalsIgnoreCase(soferta) && soferta != null) {
					returned = returned + "<img src=\"../site/common/ico_soferta_list.gif\"  align=\"middle\" />";
				} else if (!"".equalsIgnoreCase(ultunidad) && ultunidad != null) {
					returned = returned + "<img src=\"../site/common/ico_ultunidad_list.gif\"   align=\"middle\" />";
				} else if (!"".equalsIgnoreCase(novedad) && novedad != null) {
					returned = returned + "<img src=\"../site/common/ico_novedad_list.gif\"  align=\"middle\" />";
				} else if (!"".equalsIgnoreCase(recommpc) && recommpc != null) {
					returned = returned + "<img src=\"../site/common/ico_recommpc_list.gif\"  align=\"middle\" />";
				}
				returned = returned + "</span></span></td>";

				returned = returned + "              <td align=\"right\"><table  border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
				returned = returned + "                  <tr>";

				returned = returned + "                    <td class=\"txt11px\" style=\"color: #333333\">";
				String plazo_1, plazo_2, plazo_3, plazo_4, plazo_5;
				// Stock codes are compared as strings, so their form depends on DB_TYPE:
				// "1.0".."5.0" under ACCESS and "1".."5" otherwise.
				if (DB_TYPE.equalsIgnoreCase("ACCESS")) {
					plazo_1 = "1.0";
					plazo_2 = "2.0";
					plazo_3 = "3.0";
					plazo_4 = "4.0";
					plazo_5 = "5.0";
				} else {
					plazo_1 = "1";
					plazo_2 = "2";
					plazo_3 = "3";
					plazo_4 = "4";
					plazo_5 = "5";
				}
				// Codes 1 to 5 map to delivery ranges from 1-3 up to 10-15 days. Any other value,
				// including null, prints no delivery text.
				if (plazo_1.equalsIgnoreCase(plazoenvio)) {
					returned = returned + "de 1 a 3 d&iacute;as";
				} else if (plazo_2.equalsIgnoreCase(plazoenvio)) {
					returned = returned + "de 3 a 5 d&iacute;as";
				} else if (plazo_3.equalsIgnoreCase(plazoenvio)) {
					returned = returned + "de 5 a 7 d&iacute;as";
				} else if (plazo_4.equalsIgnoreCase(plazoenvio)) {
					returned = returned + "de 7 a 10 d&iacute;as";
				} else if (plazo_5.equalsIgnoreCase(plazoenvio)) {
					returned = returned + "de 10 a 15 d&iacute;as";
				} else {
					returned = returned + "";
				}
				returned = returned + "</td>";

				returned = returned + "                    <td><img src=\"../site/common/ico_entrega.gif\" alt=\"\" width=\"34\" height=\"20\" hspace=\"3\" /></td>";
				returned = returned + "                    <td class=\"txt11px\" style=\"color: #333333\">";
				// 1 shows "stock alto", 2 "stock medio", 3 "stock bajo", 4 and 5 "pocas unidades",
				// and anything else "consultar disponibilidad".
				if (plazo_1.equalsIgnoreCase(plazoenvio)) {
					returned = returned + "stock alto";
				} else if (plazo_2.equalsIgnoreCase(plazoenvio)) {
					returned = returned + "stock medio";
				} else if (plazo_3.equalsIgnoreCase(plazoenvio)) {
					returned = returned + "stock bajo";
				} else if (plazo_4.equalsIgnoreCase(plazoenvio)) {
					returned = returned + "pocas unidades";
				} else if (plazo_5.equalsIgnoreCase(plazoenvio)) {
					returned = returned + "pocas unidades";
				} else {
					returned = returned + "consultar disponibilidad";
				}

				returned = returned + "</td>";
				returned = returned + "                    <td width=\"28\" class=\"txt11px\" style=\"padding-bottom: 5px\">";
				// Codes 1 and 2 get the OK icon, 3 gets the low-stock icon, and every other value
				// gets the NOK icon.
				if (plazo_1.equalsIgnoreCase(plazoenvio)) {
					returned = returned + "<img src=\"../site/common/ico_stockOK.gif\" alt=\"\" width=\"30\" height=\"21\" hspace=\"3\" />";
				} else if (plazo_2.equalsIgnoreCase(plazoenvio)) {
					returned = returned + "<img src=\"../site/common/ico_stockOK.gif\" alt=\"\" width=\"30\" height=\"21\" hspace=\"3\" />";
				} else if (plazo_3.equalsIgnoreCase(plazoenvio)) {
					returned = returned + "<img src=\"../site/common/ico_stockBajo.gif\" alt=\"\" width=\"30\" height=\"21\" hspace=\"3\" />";
				} else if (plazo_4.equalsIgnoreCase(plazoenvio)) {
					returned = returned + "<img src=\"../site/common/ico_stockNOK.gif\" alt=\"\" width=\"30\" height=\"21\" hspace=\"3\" />";
				} else if (plazo_5.equalsIgnoreCase(plazoenvio)) {
					returned = returned + "<img src=\"../site/common/ico_stockNOK.gif\" alt=\"\" width=\"30\" height=\"21\" hspace=\"3\" />";
				} else {
					returned = returned + "<img src=\"../site/common/ico_stockNOK.gif\" alt=\"\" width=\"30\" height=\"21\" hspace=\"3\" />";
				}
				returned = returned + "</td>";
				returned = returned + "                    <td class=\"txt11px\" style=\"color: #333333\">";
				// a los buscadores (bots, crawlers) no se les muestra el enlace de comprar
				String bot = search.getHostremoto();
				// A null remote host is treated as the empty string so that the substring checks
				// below can run.
				if (bot == null) {
					bot = "";
				}

				// The checks are case-sensitive substring tests, so a host containing "bot" or
				// "craw" in lower case, or either fixed address fragment, gets an empty cell
				// instead of the buy link.
				if (bot.indexOf("bot") > -1 || bot.indexOf("craw") > -1 || (bot.indexOf("66-249") > -1 || bot.indexOf("66.249") > -1)) {
					returned = returned + "";
				} else {
					returned = returned + "<a href=\"frmPedido?add=" + idItem + "\" class=\"azul\">comprar</a>";
				}
				returned = returned + "</td>";

				returned = returned + "                    <td width=\"18\" align=\"right\"  style=\"padding: 2px 0 4px 0\"><img src=\"../site/common/ico_carritoOK.gif\" alt=\"\" width=\"15\" height=\"22\" /></td>";

				returned = returned + "                  </tr>";
				returned = returned + "              </table></td>";
				returned = returned + "            </tr>";
				returned = returned + "        </table></td>";
				returned = returned + "      </tr>";


			}//while principal

			// The closing tags are written only when the loop finishes; after an exception the
			// partial HTML is returned without them.
			returned = returned + "        </TBODY></TABLE>";

		} catch (Exception e) {
			// The message is printed under this label and the HTML built so far is returned.
			System.out.println("writeBusquedaGrupo : " + e.getMessage());
		}

		return returned;

	}

	/**
	 * Devuelve un un string con un conjunto de productos de un grupo concreto..
	 *
	 * @param search objeto de tipo SearchVo.
	 * @param rst objeto de tipo ResultSet.
	 * @param paginacion numero maximo de productos por pagina.
	 *
	 * @return string con los productos de un grupo.
	 */
	public static String writeBusquedaGrupoBack(SearchVo search, ResultSet rst, int paginacion) {

		int count = 0;
		String returned = new String("");

		try {

			// Positions the cursor with the same absolute((page - 1) * size) rule as
			// writeBusquedaGrupo.
			if (search.getCurPagina() != 1) {
				rst.absolute((search.getCurPagina() - 1) * paginacion);
			}

			returned = returned + "        <TABLE cellSpacing=0 cellPadding=0 width=\"100%\" border=0><TBODY>";

			while (rst.next() && count < paginacion) {
				count++;
				String rfItem = rst.getString("rfItem");
				String idItem = rst.getString("idItem");

				String precio = rst.getString("precio");
				String preciopromocion = rst.getString("preciopromocion");
				String dsListado = rst.getString("dsListado");
				String tipopresentacion = rst.getString("tipopresentacion");
				String tipopaginaweb = rst.getString("tipopaginaweb");
				// Same description fallback: dsItem is used when dsListado is null or shorter than
				// 5 characters.
				if (dsListado != null) {
					if (dsListado.length() < 5) {
						dsListado = rst.getString("dsItem");
					}
				} else {
					dsListado = rst.getString("dsItem");
				}

				if (dsListado != null && !dsListado.equals(" ")) {
					dsListado = formateaDescriptionList(dsListado, 175);

				} else {
					dsListado = " ";
				}



				String ptImagenList = "" + rst.getString("ptImagenList");
				String idGrupo = rst.getString("idGrupo");
				String idFabricante = rst.getString("idFabricante");

				returned = returned + "  <TR>";

				returned = returned + "      <TD>";
				returned = returned + "        <TABLE cellSpacing=0 cellPadding=0 width=\"100%\" border=0><!--DWLayoutTable-->";
				returned = returned + "          <TBODY>";
				returned = returned + "          <TR>";
				returned = returned + "            <TD vAlign=top width=80 rowSpan=2>";

				// Backslashes become "//" here, unlike writeBusquedaGrupo, which uses a single
				// "/". The link is empty when the path is missing, blank or contains "default".
				String linkimagenampliar = rst.getString("ptImagen");
				if (linkimagenampliar != null && !"".equalsIgnoreCase(linkimagenampliar) && !" ".equalsIgnoreCase(linkimagenampliar)) {
					linkimagenampliar = linkimagenampliar.replaceAll("\\\\", "//");
					if (linkimagenampliar.indexOf("default") == -1) {
						linkimagenampliar = "<a href=largerImage('../servlet/largerImage?idLinks=" + linkimagenampliar + "');>ampliar</a> ";
					} else {
						linkimagenampliar = "";
					}
				} else {
					linkimagenampliar = "";
				}
				// tipopresentacion "0" with tipopaginaweb other than "4" links the image to
				// itemchild; every other combination links to the item page.
				if ("0".equalsIgnoreCase(tipopresentacion)) {
					if (!"4".equalsIgnoreCase(tipopaginaweb)) {
						returned = returned + "  <A  href=\"openItemChild('itemchild?id=" + idItem + "')\"><IMG alt=\"" + rfItem + "\" border=0  " + "                              src=\"" + ptImagenList + "\" ></A> " + linkimagenampliar + "";
					} else {
						returned = returned + "  <A  href=\"item?iditem=" + idItem + "\"><IMG alt=\"" + rfItem + "\" border=0  " + "                              src=\"" + ptImagenList + "\" ></A> " + linkimagenampliar + "";
					}
				} else {
					returned = returned + "  <A  href=\"item?iditem=" + idItem + "\"><IMG alt=\"" + rfItem + "\" border=0  " + "                              src=\"" + ptImagenList + "\" ></A> " + linkimagenampliar + "";
				}


				returned = returned + "            \t</TD><TD vAlign=top width=10 background=\"../site/otros/common/buscar/Linea.gif\" rowSpan=2><!--DWLayoutEmptyCell-->&nbsp;</TD>";
				//parte de precios
				returned = returned + "            <TD vAlign=center colSpan=2 height=25>";
				returned = returned + "              <TABLE cellSpacing=0 cellPadding=0 width=\"100%\">";
				returned = returned + "                <TBODY>";
				returned = returned + "                <TR>";
				returned = returned + "                  <TD><STRONG><font ";
				returned = returned + "                    class=referenciaitem >" + rfItem + "</font></STRONG></TD>";
				returned = returned + "                  <TD align=right> ";
				// Showpromociones 1 prints the earlier and current price; otherwise only the
				// current price is shown.
				if (1 == search.getShowpromociones()) {
					returned = returned + "<SPAN\tclass=precio_iva_incluido>Antes </SPAN><SPAN class=precio_anterior>" + preciopromocion + "&nbsp;&euro;&nbsp;</SPAN><SPAN\tclass=precio_iva_incluido>ahora&nbsp;</SPAN><SPAN class=precio><STRONG>" + precio + "&nbsp;&euro;&nbsp;</STRONG> ";
				} else {
					returned = returned + "<SPAN class=precio_iva_incluido></SPAN><SPAN class=precio><STRONG>" + precio + "&nbsp;&euro;&nbsp;</STRONG> ";
				}

				returned = returned + "                              </SPAN> ";
				returned = returned + "                              </TD></TR></TBODY></TABLE></TD></TR>";
				returned = returned + "          <TR>";
				returned = returned + "            <TD vAlign=top width=420 height=65>";
				returned = returned + "              <table cellSpacing=0 cellPadding=0  height=65><TR><TD valign=\"top\"><DIV align=justify>";
				returned = returned + "              <P><SPAN class=estilodslistado>" + dsListado + "</SPAN></P>";


				returned = returned + "   </DIV>";
				returned = returned + "  \t\t\t</TD></TR>";
				returned = returned + "  \t\t\t<TR><TD height=1 valign=baseline>";
				returned = returned + "              <IMG src=\"../site/otros/common/buscar/more.gif\" width=9 ";
				returned = returned + "              align=absMiddle> <SPAN class=Estilo53><A ";
				// The "otros de" link reopens the group with cmd=refine and this row's
				// manufacturer preselected, and getFabricante resolves the name with one query.
				returned = returned + "              href=\"group?cmd=refine&idgroup=" + idGrupo + "&search_fabricante=" + idFabricante + "\"><FONT";
				returned = returned + "              color=#ff6600>otros de " + getFabricante(new Integer(idFabricante)) + "</FONT></A> ";
				returned = returned + "            </SPAN></TD></TR></table></TD>";
				returned = returned + "            <TD vAlign=center width=80>";
				returned = returned + "              <DIV align=center><A href=\"item?iditem=" + idItem + "\"><IMG height=21 ";
				returned = returned + "              src=\"../site/otros/common/buscar/+info.gif\" border=0 width=60 ";
				returned = returned + "              align=right></A></TD></TR>";
				returned = returned + "         <TR>";
				returned = returned + "            <TD height=2></TD>";
				returned = returned + "            <TD height=2></TD>";
				returned = returned + "            <TD vAlign=top background=\"../site/otros/common/buscar/Linea_dis.gif\" colSpan=2 height=2></TD></TR>";
				returned = returned + "          <TR>";
				returned = returned + "            <TD height=4>";
				returned = returned + "              <TABLE height=7>";
				returned = returned + "                <TBODY>";
				returned = returned + "                <TR>";
				returned = returned + "                  <TD></TD></TR></TBODY></TABLE></TD>";
				returned = returned + "            <TD height=4></TD>";
				returned = returned + "            <TD colSpan=2 height=4></TD></TR></TBODY></TABLE></TD>";
				returned = returned + "      <TD width=10>&nbsp;</TD>";
				returned = returned + "      <TD width=4 ";
				returned = returned + "      background=../site/otros/common/buscar/barra_dcha.jpg></TD></TR>";
			}

			returned = returned + "        </TBODY></TABLE>";

		} catch (Exception e) {
			// Errors are printed under the writeBusquedaGrupo label, so the log does not show
			// which of the two group renderers failed.
			System.out.println("writeBusquedaGrupo : " + e.getMessage());
		}

		return returned;

	}

	/**
	 * Metodo que muestra un conjunto de productos encontrados en una busqueda.
	 *
	 * @param search objeto de tipo SearchVo.
	 * @param rst objeto de tipo ResultSet.
	 * @param paginacion numero maximo de productos por pagina.
	 *
	 * @return string con el codigo html a mostrar.
	 */
	public static String writeBusquedaCategoria(SearchVo search, ResultSet rst, int paginacion) {

		int count = 0;

		String returned = new String("");

		try {

			// posicion tracks the grid column (1 left, 2 right). td makes sure the vertical
			// divider cell, which spans 5 rows, is written only once.
			int posicion = 1;
			boolean td = false;

			// Positions the cursor with the same absolute((page - 1) * size) rule as the other
			// renderers.
			if (search.getCurPagina() != 1) {
				rst.absolute((search.getCurPagina() - 1) * paginacion);
			}

			returned = returned + "        <TABLE cellSpacing=10 cellPadding=0 width=\"100%\" border=0><TBODY>";

			while (rst.next() && count < paginacion) {

				count++;
				String rfItem = rst.getString("rfItem");
				String idItem = rst.getString("idItem");
				String precio = rst.getString("precio");
				String preciopromocion = rst.getString("preciopromocion");
				String dsListado = rst.getString("dsListado");

				if (dsListado != null) {
					if (dsListado.length() < 5) {
						dsListado = rst.getString("dsItem");
					}
				} else {
					dsListado = rst.getString("dsItem");
				}

				if (dsListado != null && !dsListado.equals(" ")) {
					// Category cells cut descriptions to about 100 characters, shorter than the
					// 175 used by the group listings.
					dsListado = formateaDescriptionList(dsListado, 100);

				} else {
					dsListado = " ";
				}

				String ptImagenList = "" + rst.getString("ptImagenList");
				String idGrupo = rst.getString("idGrupo");
				String idFabricante = rst.getString("idFabricante");
				// A new table row opens only for the left column.
				if (posicion == 1) {
					returned = returned + "        <TR>";
				}
				// The first right-hand cell is preceded by the divider cell, once per table.
				if (posicion == 2 && !td) {
					returned = returned + "  <TD height=100% vAlign=top width=29 rowSpan=5>";
					returned = returned + "        <TABLE height=100% cellSpacing=0 cellPadding=0 width=\"100%\" border=0><!--DWLayoutTable-->";
					returned = returned + "          <TBODY>";
					returned = returned + "          <TR>";
					returned = returned + "            <TD vAlign=top width=29 ";
					returned = returned + "            background=../site/otros/common/Linea.gif";
					returned = returned + "            height=100%><!--DWLayoutEmptyCell-->&nbsp;</TD></TR></TBODY></TABLE></TD>\t";
					td = true;
				}
				returned = returned + "          <TD vAlign=top  width=283 height=134>";
				returned = returned + "       <TABLE cellSpacing=0 cellPadding=0 width=\"100%\" border=0><!--DWLayoutTable-->";
				returned = returned + "         <TBODY>";
				returned = returned + "         <TR>";
				returned = returned + "           <TD vAlign=top width=72 height=116>";
				returned = returned + "             <TABLE cellSpacing=0 cellPadding=0 width=\"100%\" ";
				returned = returned + " border=0><!--DWLayoutTable-->";
				returned = returned + "               <TBODY>";
				returned = returned + "               <TR>";
				returned = returned + "                 <TD vAlign=top width=72 height=134>";
				returned = returned + "                              <P><A  href=\"item?iditem=" + idItem + "\"><IMG alt=\"" + rfItem + "\" border=0  ";
				returned = returned + "                              src=\"" + ptImagenList + "\" ";
				returned = returned + "                             ></A></P></TD></TR></TBODY></TABLE></TD>";
				returned = returned + "                      <TD vAlign=top width=211>";
				returned = returned + "                        <TABLE cellSpacing=0 cellPadding=0 width=\"100%\" ";
				returned = returned + "border=0><!--DWLayoutTable-->";
				returned = returned + "                          <TBODY>";
				returned = returned + "                          <TR>";
				returned = returned + "                            <TD vAlign=top width=211 height=79><STRONG><SPAN ";
				returned = returned + "                              ><SPAN class=buscar_gen_ref>" + rfItem + "</SPAN></SPAN><BR><IMG height=2 ";
				returned = returned + "                              src=\"busqueda_generica_archivos/clear.gif\" width=1 ";
				returned = returned + "                              border=0></STRONG><SPAN class=buscar_gen_texto >" + dsListado + "</SPAN><BR><BR><SPAN ";
				// The promotional price is always printed struck through, whatever the offer flags
				// say.
				returned = returned + " \t\tclass=precio_anterior><S>" + preciopromocion + "</S> </SPAN><SPAN class=precio>&nbsp;<STRONG>" + precio + "&nbsp;&euro;</STRONG> ";
				returned = returned + "                              </SPAN><SPAN ";
				returned = returned + "                              class=precio_iva_incluido>Inclu\u00eddo IVA</SPAN> ";
				returned = returned + "                              <BR><STRONG><IMG height=23 ";
				returned = returned + "                              src=\"../site/otros/common/flecha_azul.gif\" width=9 ";
				returned = returned + "                              align=absMiddle> </STRONG><SPAN><A ";
				// Each cell calls getNombreGrupo and getFabricante, so every row costs two extra
				// connections and queries.
				returned = returned + "                              class=buscar_gen_link href=\"group?idgroup=" + idGrupo + "\">m\u00e1s ";
				returned = returned + "                              " + getNombreGrupo(new Integer(idGrupo)) + " </A></SPAN><STRONG><BR><IMG height=23 ";
				returned = returned + "                              src=\"../site/otros/common/flecha_azul.gif\" width=9 ";
				returned = returned + "                              align=absMiddle> </STRONG><SPAN><A class=buscar_gen_link ";
				returned = returned + "                              href=\"group?cmd=refine&idgroup=" + idGrupo + "&search_fabricante=" + idFabricante + "\">otros ";
				returned = returned + "                              de " + getFabricante(new Integer(idFabricante)) + " ";
				returned = returned + "                    </A></SPAN><BR></TD></TR></TBODY></TABLE> </TD></TR></TBODY></TABLE>";
				returned = returned + "</TD>";
				// The row is closed only after the right-hand cell.
				if (posicion == 2) {
					returned = returned + "        </TR>";
				}
				// Toggles the column so that results fill the grid left to right, two per row.
				if (posicion == 1) {
					posicion = 2;
				} else {
					posicion = 1;
				}


			}
			returned = returned + "        </TBODY></TABLE>";

		} catch (Exception e) {
			System.out.println("funcionanterior : " + e.getMessage());
		}

		return returned;

	}

	/**
	 * Este metodo pintara las ofertas de la 
	 * categoria donde se ha realizado la busqueda.
	 *
	 * @param navigate de este objeto se obtiene la categoria a la que pertence el producto.
	 *
	 * @return el codigo de ofertas si existe sino devuelve null.
	 */
	public static String writeOfertasCategoria(NavigateVo navigate) {
		Connection conexion = null;
		ResultSet rst = null;
		Statement stmt = null;

		String strSQL;

		String returned;

		// null is the "no offers" signal: doSearch checks for it and falls back to its own
		// listing.
		returned = null;

		// The navigate category id is used as the idgrupo key in twin_grupos.
		int sId = navigate.getCategoria();

		try {

			if (DB_TYPE.equalsIgnoreCase("ACCESS")) {
				Class.forName(DriverClass);
				conexion = DriverManager.getConnection(Url, User, Password);

			} else {
				conexion = null;
			}

			stmt = conexion.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);



			strSQL = "SELECT pgweb from twin_grupos WHERE idgrupo=" + sId;


			rst = stmt.executeQuery(strSQL);

			// When several rows match, the last pgweb value read wins.
			while (rst.next()) {
				returned = rst.getString("pgweb");
			}

			if (returned != null) {
				// Prefixes every "cat_" occurrence with the offers folder path. Example:
				// "cat_tv.gif" becomes "../site/ofertas/categoria/cat_tv.gif"; "cat_" has no regex
				// metacharacters, so replaceAll acts as a literal replace.
				returned = returned.replaceAll("cat_", "../site/ofertas/categoria/cat_");

			}

		} catch (Exception e) {
			// After a failure returned keeps whatever it held before, null if no pgweb value had
			// been read yet, and the cleanup below still runs.
			e.printStackTrace();
		}

		// Cleanup runs outside the try. Each close is wrapped separately so that a null or failed
		// resource does not stop the next one from being closed.
		try {
			rst.close();
			stmt.close();
		} catch (Exception e) {
		}
		try {
			conexion.close();
		} catch (Exception e) {
		}
		return returned;

	}

	/**
	 * Metodo que muestra un conjunto de productos encontrados en una busqueda.
	 *
	 * @param search objeto de tipo SearchVo.
	 * @param rst objeto de tipo ResultSet.
	 * @param paginacion numero maximo de productos por pagina.
	 *
	 * @return string con el codigo html a mostrar.
	 */
	public static String writeBusquedaGenerica(SearchVo search, ResultSet rst, int paginacion) {

		int count = 0;
		// This renderer manages its own connection and one statement, and passes that statement to
		// getGrupo for every row, so the per-row group lookups share a single statement.
		Statement stmtgroup = null;
		Connection conexiongroup = null;
		String returned = new String("");

		try {
			if (DB_TYPE.equalsIgnoreCase("ACCESS")) {
				Class.forName(DriverClass);
				conexiongroup = DriverManager.getConnection(Url, User, Password);
			} else {
				conexiongroup = null;
			}
			stmtgroup = conexiongroup.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);


			// Positions the cursor with the same absolute((page - 1) * size) rule as the other
			// renderers.
			if (search.getCurPagina() != 1) {
				rst.absolute((search.getCurPagina() - 1) * paginacion);
			}

			returned = returned + "         <TABLE width=\"100%\"><TR><TD vAlign=top bgColor=#ffffff height=1>";
			returned = returned + "        <TABLE height=1 cellSpacing=1 cellPadding=4 width=\"100%\" border=0>";
			returned = returned + "              <TBODY>";
			returned = returned + " <TR>";
			returned = returned + "         <TD bgColor=#E3E3E3 height=25  class=busqueda1 width=\"50%\" ><b>Referencia del ";
			returned = returned + "           Producto</b></TD>";
			returned = returned + "         <TD bgColor=#E3E3E3 class=busqueda1 align=middle width=\"35%\" ";
			returned = returned + "           ><b>Encontrado en :</b> </TD>";
			returned = returned + "         <TD bgColor=#E3E3E3 class=busqueda1 align=middle width=\"15%\" ";
			returned = returned + "           ><b>Precio IVA Incluido</b></TD></TR>";

			String s_color; //colores de fila 
			// color flips each row between white and #f0f0f0.
			int color = 0; //colores de la fila

			while (rst.next() && count < paginacion) {

				if (color == 0) {
					s_color = "#FFFFFF";
					color = 1;
				} else {
					s_color = "#f0f0f0";
					color = 0;
				}

				count++;
				String rfItem = rst.getString("rfItem");
				String idItem = rst.getString("idItem");
				String precio = rst.getString("precio");
				String idgrupo = rst.getString("idgrupo");



				returned = returned + "<TR>";

				returned = returned + "       <TD height=25 width=\"50%\"  align=left bgColor=\"" + s_color + "\"> ";
				returned = returned + "       <A class=busqueda2 href=\"item?iditem=" + idItem + "\">" + rfItem + "</A></TD>";
				// getGrupo returns an HTML breadcrumb "parent > group" with both parts linked, or
				// "Unkown" when the group is not found.
				returned = returned + "       <TD width=\"35%\" class=busqueda2 bgColor=\"" + s_color + "\" align=left>" + getGrupo(stmtgroup, new Integer(idgrupo)) + "<BR x=\"\"></TD>";
				returned = returned + "       <TD bgColor=\"" + s_color + "\" class=busqueda2 align=right width=\"15%\">" + precio + " &euro;&nbsp;</TD></TR>";
			}

			returned = returned + "        </TBODY></TABLE>";
			returned = returned + "         </TD></TR></TABLE>";

		} catch (Exception e) {
			System.out.println("funcionanterior : " + e.getMessage());
		} finally {
			// The statement and connection are closed in separate try blocks so that a failure in
			// the first does not skip the second.
			try {
				stmtgroup.close();
			} catch (Exception e) {
			}
			try {
				conexiongroup.close();
			} catch (Exception e) {
			}
		}

		return returned;

	}

	/**
	 * Este metodo busca el nombre del grupo al que pertence un producto.
	 *
	 * @param stmt Statement que sirve para realizar la conexion a la BD.
	 * @param idGrupo el id del grupo del que se quiere sacar el nombre.
	 *
	 * @return el nombre del grupo
	 */
	private static String getGrupo(Statement stmt, Integer idGrupo) {

		ResultSet rst = null;

		// res stays "Unkown" if the first query returns no row or fails.
		String res = "Unkown", upper = "", idupper = "";

		try {

			// The first query fetches the group's name and its parent id; when several rows match,
			// the last one read wins.
			rst = stmt.executeQuery("SELECT idSeccion,idUpper,dsGrupo FROM twin_grupos WHERE idGrupo = " + idGrupo.toString().trim());

			while (rst.next()) {

				res = rst.getString("dsGrupo");

				idupper = rst.getString("idUpper");
			}

			// Re-executing the same Statement closes the previous ResultSet under JDBC rules, so
			// only the latest rst needs closing in the finally block.
			rst = stmt.executeQuery("SELECT idSeccion,idUpper,dsGrupo FROM twin_grupos WHERE idGrupo = " + idupper.trim());

			while (rst.next()) {
				upper = rst.getString("dsGrupo");
			}

			// Example: group 7 named B with parent 3 named A gives a category link to idcategory=3
			// showing A, then "&nbsp;>&nbsp;", then a group link to idgroup=7 showing B.
			res = "<A class=busqueda3 href=\"category?idcategory=" + idupper + "\">" + upper + "</A>&nbsp;>&nbsp;<A class=busqueda3 href=\"group?idgroup=" + idGrupo + "\">" + res + "</A>";

		} catch (Exception e) {
			// On an exception res keeps its last value: "Unkown", or the bare group name if the
			// first query succeeded.
			System.out.println("getGrupo : " + e.getMessage());
		} finally {
			try {
				// Only the result set is closed here; the Statement belongs to the caller, which
				// closes it.
				rst.close();
			} catch (Exception e) {
			}
		}

		return res;

	}

	/**
	 * Metodo que devuelve un conjunto de productos encontrados en una busqueda.
	 * Este se utilizara para mostrar las promociones de una categoria.
	 *
	 * @param search objeto de tipo SearchVo.
	 * @param rst objeto de tipo ResultSet.
	 * @param paginacion numero maximo de productos por pagina.
	 *
	 * @return string con el codigo html a mostrar.
	 */
	public static String writeSimulacionPromocionesCategoria(SearchVo search, ResultSet rst, int paginacion) {

		int count = 0;
		String returned = new String("");

		try {

			if (search.getCurPagina() != 1) {
				rst.absolute((search.getCurPagina() - 1) * paginacion);
			}

			returned = returned + "        <TABLE cellSpacing=0 cellPadding=0 width=\"100%\" border=0><TBODY>";

			// The loop consumes up to paginacion rows but renders only the first 7.
			while (rst.next() && count < paginacion) {
				count++;
				if (count <= 7) {
					String rfItem = rst.getString("rfItem");
					String idItem = rst.getString("idItem");

					String precio = rst.getString("precio");
					String preciopromocion = rst.getString("preciopromocion");
					String dsListado = rst.getString("dsListado");
					if (dsListado != null) {
						if (dsListado.length() < 5) {
							dsListado = rst.getString("dsItem");
						}
					} else {
						dsListado = rst.getString("dsItem");
					}

					String ptImagenList = "" + rst.getString("ptImagenList");
					String idGrupo = rst.getString("idGrupo");
					String idFabricante = rst.getString("idFabricante");

					// The first heading goes before row 1 and the second before row 4, so rows 1-3
					// fall under the first heading and rows 4-7 under the second.
					if (count == 1) {
						//titulo
						returned = returned + "         <TR><TD colspan=4 height=10></TD></TR>";
						returned = returned + "         <TR>";
						returned = returned + "            <TD vAlign=top colSpan=4><TABLE cellSpacing=0 cellPadding=0 width=100%><TR><TD width=100% height=17 vAlign=middle background=\"../site/otros/common/promociones/barrarecomendadoscategoria.gif\" class=\"Estilo1\"><font color=\"#FFFFFF\" size=\"1\" face=\"Verdana, Arial, Helvetica, sans-serif\">&nbsp;Ofertas</font></TD><TD>&nbsp;</TD></TR></TABLE></TD></TR>";
						returned = returned + "         <TR><TD colspan=4 height=10></TD></TR>";

					}

					if (count == 4) {
						//titulo
						returned = returned + "         <TR><TD colspan=4 height=10></TD></TR>";
						returned = returned + "         <TR>";
						returned = returned + "            <TD vAlign=top colSpan=4><TABLE cellSpacing=0 cellPadding=0  width=100%><TR><TD width=100% height=17 vAlign=middle background=\"../site/otros/common/promociones/barrarecomendadoscategoria.gif\" class=\"Estilo1\"><font color=\"#FFFFFF\" size=\"1\" face=\"Verdana, Arial, Helvetica, sans-serif\">&nbsp;Recomendados MPC</font></TD><TD>&nbsp;</TD></TR></TABLE></TD></TR>";
						returned = returned + "         <TR><TD colspan=4 height=10></TD></TR>";
					}

					returned = returned + "  <TR>";

					returned = returned + "      <TD>";
					returned = returned + "        <TABLE cellSpacing=0 cellPadding=0 width=\"100%\" border=0><!--DWLayoutTable-->";
					returned = returned + "          <TBODY>";
					returned = returned + "          <TR>";
					returned = returned + "            <TD vAlign=top width=80 rowSpan=2><A  href=\"item?iditem=" + idItem + "\"><IMG alt=\"" + rfItem + "\" border=0  " + "                              src=\"" + ptImagenList + "\" " + "                             ></A></TD>";

					returned = returned + "            <TD vAlign=top width=10 background=\"../site/otros/common/buscar/Linea.gif\" rowSpan=2><!--DWLayoutEmptyCell-->&nbsp;</TD>";
					//parte de precios
					returned = returned + "            <TD vAlign=center colSpan=2 height=25>";
					returned = returned + "              <TABLE cellSpacing=0 cellPadding=0 width=\"100%\">";
					returned = returned + "                <TBODY>";
					returned = returned + "                <TR>";
					returned = returned + "                  <TD><STRONG><SPAN class=Estilo49><SPAN ";
					returned = returned + "                    class=Estilo48>" + rfItem + "</SPAN></SPAN></STRONG></TD>";
					returned = returned + "                  <TD align=right><SPAN ";
					returned = returned + " \t\tclass=precio_anterior><S>" + preciopromocion + "</S> </SPAN><SPAN class=precio>&nbsp; <STRONG>" + precio + "&nbsp;&euro;</STRONG> ";

					returned = returned + "                              </SPAN><SPAN ";
					returned = returned + "                              class=precio_iva_incluido></SPAN></TD></TR></TBODY></TABLE></TD></TR>";
					returned = returned + "          <TR>";
					returned = returned + "            <TD vAlign=top width=420 height=65>";
					returned = returned + "              <table cellSpacing=0 cellPadding=0  height=65><TR><TD valign=\"top\"><DIV align=justify>";
					// Only cutDescriptionList is applied here, so list and bold markers in the
					// description are left as they are.
					returned = returned + "              <P><SPAN class=Estilo43>" + cutDescriptionList(dsListado, 175) + "</SPAN></P>";

					returned = returned + "   </DIV>";
					returned = returned + "  \t\t\t</TD></TR>";
					returned = returned + "  \t\t\t<TR><TD colspan=2 height=1 valign=baseline>";
					returned = returned + "              <IMG src=\"../site/otros/common/buscar/more.gif\" width=9 ";
					returned = returned + "              align=absMiddle> <SPAN class=Estilo53><A ";
					returned = returned + "              href=\"group?cmd=refine&idgroup=" + idGrupo + "&search_fabricante=" + idFabricante + "\"><FONT";
					// Each rendered row calls getFabricante, which opens its own connection.
					returned = returned + "              color=#ff6600>otros de " + getFabricante(new Integer(idFabricante)) + "</FONT></A> ";
					returned = returned + "            </SPAN></TD></TR>";

					returned = returned + " </table></TD>";
					returned = returned + "         </TR>";
					returned = returned + "            <TR><TD height=2></TD>";
					returned = returned + "            <TD height=2></TD>";
					returned = returned + "            <TD vAlign=top  colSpan=2 height=2></TD></TR>";

					returned = returned + "          <TR>";
					returned = returned + "            <TD height=4>";
					returned = returned + "              <TABLE height=7>";
					returned = returned + "                <TBODY>";
					returned = returned + "                <TR>";
					returned = returned + "                  <TD></TD></TR></TBODY></TABLE></TD>";
					returned = returned + "            <TD height=4></TD>";
					returned = returned + "            <TD colSpan=2 height=4></TD></TR></TBODY></TABLE></TD>";
					returned = returned + "      <TD width=10>&nbsp;</TD>";
					returned = returned + "      <TD width=4 ";
					returned = returned + "      ></TD></TR>";
				}

			}

			returned = returned + "        </TBODY></TABLE>";

		} catch (Exception e) {
			// Errors are printed under the writeBusquedaGrupo label and the partial HTML is
			// returned.
			System.out.println("writeBusquedaGrupo : " + e.getMessage());
		}

		return returned;

	}

	/**
	 * Metodo para sacar el nombre de un grupo que sean de tipo categoria.
	 *
	 * @param idGrupo es el id del grupo que queremos sacar el nombre.
	 *
	 * @return String con el nombre del grupo que queremos sacar.
	 */
	private static String getNombreGrupo(Integer idGrupo) {
		// Returned unchanged when no row matches or the lookup fails.
		String res = "Unkown";
		Connection conexion = null;
		ResultSet rst;
		Statement stmt = null;

		try {
			if (DB_TYPE.equalsIgnoreCase("ACCESS")) {
				Class.forName(DriverClass);
				conexion = DriverManager.getConnection(Url, User, Password);
			} else {
				conexion = null;
			}
			stmt = conexion.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			rst = stmt.executeQuery("SELECT dsGrupo FROM twin_grupos WHERE idGrupo = " + idGrupo.toString().trim());

			// When several rows match, the last dsGrupo read wins.
			while (rst.next()) {

				res = rst.getString("dsGrupo");

			}

		} catch (Exception e) {
			// Logged under the getGrupo label even though this is getNombreGrupo.
			System.out.println("getGrupo : " + e.getMessage());
		}

		// Closing happens outside the try, each call wrapped so that a null statement or
		// connection is ignored.
		try {
			stmt.close();
		} catch (Exception e) {
		}
		try {
			conexion.close();
		} catch (Exception e) {
		}
		return res;

	}

	/**
	 * Returns the empty string, so its calls in doSearch add no markup between the top navigation
	 * bar and the list.
	 */
	public static String writeSearchCriteria(SearchVo search, int paginacion) {

		String returned = "";


		return returned;

	}

	/** Metodo para saber si un valor es igual 
	 * a otro.
	 *
	 * @param propertie Un valor entero a comparar.
	 * @param selected El otro entero a comparar
	 *
	 * @return " Checked=true " en el caso de ser iguales, sino una cadena vacia.
	 */
	public static String getCheckedRadioButton(int propertie, int selected) {

		String returned = "";
		if (propertie == selected) {
			returned = " Checked=true ";
		}

		return returned;

	}

	/**
	 * Genera el codigo html de la barra de paginacion de los resultados.
	 */
	public static String writeSearchNavigation(SearchVo search, int numpaginacion, boolean type) {

		// The group suffix is added only for a non-empty grupo; "".equalsIgnoreCase(null) is
		// false, so a null grupo also skips it.
		String idgrupo = "";
		if (!"".equalsIgnoreCase(search.getGrupo()) && search.getGrupo() != null) {
			idgrupo = "&idgroup=" + search.getGrupo();
		}

		String returned = "";
		// A value of 0 in any of these means the matching link is not shown.
		int siguiente = 0, anterior = 0, maspaginas = 0;

		// With more than one page, anterior is the previous page number; on page 1 it is 0, so no
		// "Anterior" link appears.
		if (search.getNumPaginas() > 1) {
			anterior = search.getCurPagina() - 1;
		}

		if (search.getNumPaginas() > search.getCurPagina()) {
			siguiente = search.getCurPagina() + 1;
		}

		int primerapagina, ultimapagina;

		// The numpaginacion argument is the page size passed by doSearch (10, 20 or 25), reused
		// here as the number of page links per block. Example: current page 13 with 10 gives block
		// 1, pages 11 to 20, and ">>" to 21 when more than 20 pages exist.
		int paginacion = (int) ((search.getCurPagina() - 1) / numpaginacion);


		if (paginacion > 0) {
			primerapagina = paginacion * numpaginacion + 1;
		} else {
			primerapagina = 1;
		}


		// The last link is capped at the total number of pages; maspaginas is set only when the
		// block ends before the final page.
		ultimapagina = (paginacion + 1) * numpaginacion;

		if (ultimapagina > search.getNumPaginas()) {
			ultimapagina = search.getNumPaginas();
		} else {
			maspaginas = ultimapagina + 1;
		}

		returned = returned + "<table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"0\">";
		returned = returned + "         <tr>";

		// With no matches a fixed "no products" message is shown instead of the count.
		if (search.getNumRegistros() > 0) {
			returned = returned + "           <td height=30><span class=\"numeroProd\">" + search.getNumRegistros() + "</span> <span class=dslist>productos encontrados </span></td>";
		} else { //no se han encontrado productos
			returned = returned + "           <td height=30><span class=\"numeroProd\"><BR><BR>47542 productos analizados. </span><span class=\"numeroProd\">" + search.getNumRegistros() + " productos encontrados.</span><span class=dslist> Lo sentimos, no hemos encontrado ning\u00fan producto con ese texto. Por favor, vuelva a intentarlo con otra b\u00fasqueda.</span></td>";
		}

		//solo se vera el combobox de fabricantes se se cumple esta condicion
		if (search.getNumPaginas() > 2) {
			// The select's onchange sets the first form's cmd field to "refine" and submits it;
			// its options come from vriteSearchOptions.
			returned = returned + "           <td align=\"left\">";
			returned = returned + "<select onchange=\"document.forms[0].elements['cmd'].value='refine';document.forms[0].submit();\" name=\"search_fabricante\" class=\"EstiloCombobox\">";
			returned = returned + "                   <option value =0>fabricante</option>";
			returned = returned + vriteSearchOptions(search.getSUB_FABRICANTE_OPTIONS(), search.getSUB_FABRICANTE());
			returned = returned + "              </select>";
			returned = returned + "</td>";
		}

		// A group listing (search type 1, format 3) uses plain group?np= links. Every other search
		// uses JavaScript that writes newPage and cmd=refine into the first form and submits it.
		if (search.getTysearch() == 1 && search.getTyformato() == 3) {

			returned = returned + "           <td align=\"right\">";


			if (anterior > 0) {
				returned = returned + "<a class=numeropagina href=\"group?np=" + anterior + idgrupo + "\"><img src=\"../site/common/flecha_naranja_izqd.gif\" alt=\"\" width=\"4\" height=\"8\" style=\"margin-left: 8px\" /> Anterior </a> | ";
			}
			// "<<" jumps to the last page of the previous block, which is primerapagina - 1.
			if (paginacion > 0) {
				returned = returned + "<a class=numeropagina href=\"group?np=" + (primerapagina - 1) + idgrupo + "\"><<</a> | ";
			}

			String pipeultimapagina;

			if (search.getNumPaginas() > 1) {

				for (int i = primerapagina; i <= ultimapagina; i++) {

					// A " | " separator follows every page number except the last one in the
					// block.
					if (i != ultimapagina) {
						pipeultimapagina = " | ";
					} else {
						pipeultimapagina = "";
					}

					// The current page is printed in bold without a link.
					if (i == search.getCurPagina()) {
						returned = returned + "<a class=numeropaginacurrent><strong>" + i + "</strong></a>" + pipeultimapagina;
					} else {
						returned = returned + "<a class=numeropagina href=\"group?np=" + i + idgrupo + "\">" + i + "</a>" + pipeultimapagina;
					}
				}

			}

			// ">>" jumps to the first page of the next block.
			if (maspaginas > 0) {
				returned = returned + " | <a class=numeropagina href=\"group?np=" + maspaginas + idgrupo + "\">>></a>";
			}

			if (siguiente > 0) {
				returned = returned + " | <a class=numeropagina href=\"group?np=" + siguiente + idgrupo + "\"> Siguiente <img src=\"../site/common/flecha_naranja_dcha.gif\" alt=\"\" width=\"4\" height=\"8\" /></a> ";
			}
		} else {

			returned = returned + "           <td align=\"right\">";

			if (anterior > 0) {
				// Same links as the group branch, but each one submits the search form with the
				// target page in newPage instead of following a URL.
				returned = returned + "<a class=numeropagina href=\"javascript:document.forms[0].elements['newPage'].value=" + anterior + ";document.forms[0].elements['cmd'].value='refine';document.forms[0].submit();\"><img src=\"../site/common/flecha_naranja_izqd.gif\" alt=\"\" width=\"4\" height=\"8\" style=\"margin-left: 8px\" /> Anterior </a> | ";
			}

			if (paginacion > 0) {
				returned = returned + "<a class=numeropagina href=\"javascript:document.forms[0].elements['newPage'].value=" + (primerapagina - 1) + ";document.forms[0].elements['cmd'].value='refine';document.forms[0].submit();\"><<</a> | ";
			}


			String pipeultimapagina;

			if (search.getNumPaginas() > 1) {

				for (int i = primerapagina; i <= ultimapagina; i++) {

					if (i != ultimapagina) {
						pipeultimapagina = " | ";
					} else {
						pipeultimapagina = "";
					}

					if (i == search.getCurPagina()) {
						returned = returned + "<a class=numeropaginacurrent><strong>" + i + "</strong></a>" + pipeultimapagina;
					} else {
						returned = returned + "<a class=numeropagina href=\"javascript:document.forms[0].elements['newPage'].value=" + i + ";document.forms[0].elements['cmd'].value='refine';document.forms[0].submit();\">" + i + "</a>" + pipeultimapagina;
					}
				}

			}


			if (maspaginas > 0) {
				returned = returned + " | <a class=numeropagina href=\"javascript:document.forms[0].elements['newPage'].value=" + maspaginas + ";document.forms[0].elements['cmd'].value='refine';document.forms[0].submit();\">>></a>";
			}

			if (siguiente > 0) {
				returned = returned + " | <a class=numeropagina href=\"javascript:document.forms[0].elements['newPage'].value=" + siguiente + ";document.forms[0].elements['cmd'].value='refine';document.forms[0].submit();\"> Siguiente <img src=\"../site/common/flecha_naranja_dcha.gif\" alt=\"\" width=\"4\" height=\"8\" /></a> ";
			}

		}
		returned = returned + " </td>";
		returned = returned + "         </tr>";
		returned = returned + "</table>";
		// The blue horizontal rule is appended after every bar, whichever branch ran.
		returned = returned + "<img src=\"../site/common/linea_horizazul.gif\" alt=\"\" width=\"100%\" height=\"3\" /><br />";

		return returned;

	}

	/**
	 * Metodo para mostrar los links que indican como se navegara
	 * entre paginas.
	 *
	 * @param search objeto searchVO con todos los datos del emplazamiento.
	 * @param numpaginacion numero de paginas.
	 * @param type indica si se muestra el enlace de ampliar busqueda.
	 *
	 * @return retorna un string con todo el codigo html de la paginacion.
	 */
	public static String writeSearchNavigationBack(SearchVo search, int numpaginacion, boolean type) {

		String returned = "";
		int siguiente = 0, anterior = 0, maspaginas = 0;


		// Previous, next and page-block values are computed with the same formulas as
		// writeSearchNavigation.
		if (search.getNumPaginas() > 1) {
			anterior = search.getCurPagina() - 1;
		}


		if (search.getNumPaginas() > search.getCurPagina()) {
			siguiente = search.getCurPagina() + 1;
		}


		int primerapagina, ultimapagina;


		int paginacion = (int) ((search.getCurPagina() - 1) / numpaginacion);

		if (paginacion > 0) {
			primerapagina = paginacion * numpaginacion + 1;
		} else {
			primerapagina = 1;
		}

		ultimapagina = (paginacion + 1) * numpaginacion;

		if (ultimapagina > search.getNumPaginas()) {
			ultimapagina = search.getNumPaginas();
		} else {
			maspaginas = ultimapagina + 1;
		}

		returned = returned + "<table border=0 background=\"../site/otros/common/linea_0.gif\" width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
		returned = returned + "            <tr align=left>";

		returned = returned + "              <td align=left  height=\"12\"></td>";
		returned = returned + "              <td width=\"122\"v align=left ></td>";
		returned = returned + "              <td align=left width=\"79\"></td>";
		returned = returned + "              <td align=left width=\"79\"></td>";
		returned = returned + "              <td width=\"94\"></td>";
		returned = returned + "              <td width=\"9\" align=right></td>";
		returned = returned + "            </tr>";

		returned = returned + "            <tr>";
		returned = returned + "              <td align=left class=\"Estilo12\"> <div align=\"left\"><span class=\"EstiloNegritaNegro\">&nbsp;<strong>";
		returned = returned + search.getNumRegistros() + "</span></strong> <span class=\"EstiloNormalNegro\">productos encontrados</span> </div></td>";
		// Here the type flag does decide whether the "Ampliar búsqueda" link is printed.
		if (type) {
			returned = returned + "              <td width=\"122\" align=left height=\"21\"  class=\"Estilo12\"> <div align=\"left\"><a href=\"toggle_busqueda();\"><SPAN class=linkblknaranja>[</font><font color=\"#00309C\" face=\"Arial, Helvetica, sans-serif\">&nbsp;Ampliar b\u00fasqueda&nbsp;</font><SPAN class=linkblknaranja>]</font></a></div></td>";
		} else {
			returned = returned + "              <td width=\"122\" align=left height=\"21\"  class=\"Estilo12\"> <div align=\"left\"></div></td>";
		}
		returned = returned + "              <td width=\"60\" valign=middle align=\"right\">";

		// Group listings link with group?idgroup=...&np=...; other searches put JavaScript-style
		// form submission code into the href.
		if (search.getTysearch() == 1 && search.getTyformato() == 3) {
			if (anterior > 0) {
				returned = returned + " &nbsp;&nbsp;<a href=\"group?idgroup=" + search.getGrupo() + "&np=" + anterior + "\"><IMG src=\"../site/producto/imagenestipo2/flechanaranjaanterior.gif\" border=0>&nbsp;<font color=\"#00309C\" face=\"Arial, Helvetica, sans-serif\">Anterior</font></a>";
			}

			returned = returned + "</td>";

			returned = returned + "              <td width=\"79\" align=\"left\" valign=\"middle\">";
			if (siguiente > 0) {
				returned = returned + " <a href=\"group?idgroup=" + search.getGrupo() + "&np=" + siguiente + "\"><font color=\"#00309C\" face=\"Arial, Helvetica, sans-serif\">Siguiente&nbsp;<IMG src=\"../site/producto/imagenestipo2/flechanaranja.gif\" border=0></font></a>";
			}
			returned = returned + "</td>";
			returned = returned + "              <td align=left valign=\"center\"><div align=\"right\"><span class=\"Estilo12\"><strong>";

			if (paginacion > 0) {
				returned = returned + "<span class=\"Estilo12\"><strong><a href=\"group?idgroup=" + search.getGrupo() + "&np=" + (primerapagina - 1) + "\"><font color=\"#666666\"><<</font></a></strong></span>";
			}
			if (search.getNumPaginas() > 1) {

				for (int i = primerapagina; i <= ultimapagina; i++) {

					if (i == search.getCurPagina()) {
						returned = returned + "<font face=\"Arial, Helvetica, sans-serif\" color=\"#000099\">" + i + "</font>&nbsp;";
					} else {
						returned = returned + "<a href=\"group?idgroup=" + search.getGrupo() + "&np=" + i + "\"><font face=\"Arial, Helvetica, sans-serif\" color=\"#999999\">" + i + "</font></a>&nbsp;";
					}
				}

			}
		} else {
			if (anterior > 0) {
				returned = returned + " &nbsp;&nbsp;<a href=\"document.forms[0].elements['newPage'].value=" + anterior + ";document.forms[0].elements['cmd'].value='refine';document.forms[0].submit();\"><IMG src=\"../site/producto/imagenestipo2/flechanaranjaanterior.gif\" border=0>&nbsp;<font color=\"#00309C\" face=\"Arial, Helvetica, sans-serif\">Anterior</font></a>";
			}

			returned = returned + "</td>";

			returned = returned + "              <td width=\"79\" align=\"left\" valign=\"middle\">";
			if (siguiente > 0) {
				returned = returned + " <a href=\"document.forms[0].elements['newPage'].value=" + siguiente + ";document.forms[0].elements['cmd'].value='refine';document.forms[0].submit();\"><font color=\"#00309C\" face=\"Arial, Helvetica, sans-serif\">Siguiente&nbsp;<IMG src=\"../site/producto/imagenestipo2/flechanaranja.gif\" border=0></font></a>";
			}
			returned = returned + "</td>";
			returned = returned + "              <td align=left valign=\"center\"><div align=\"right\"><span class=\"Estilo12\"><strong>";

			if (paginacion > 0) {
				returned = returned + "<span class=\"Estilo12\"><strong><a href=\"document.forms[0].elements['newPage'].value=" + (primerapagina - 1) + ";document.forms[0].elements['cmd'].value='refine';document.forms[0].submit();\"><font color=\"#666666\"><<</font></a></strong></span>";
			}
			if (search.getNumPaginas() > 1) {

				for (int i = primerapagina; i <= ultimapagina; i++) {

					if (i == search.getCurPagina()) {
						returned = returned + "<font face=\"Arial, Helvetica, sans-serif\" color=\"#000099\">" + i + "</font>&nbsp;";
					} else {
						returned = returned + "<a href=\"document.forms[0].elements['newPage'].value=" + i + ";document.forms[0].elements['cmd'].value='refine';document.forms[0].submit();\"><font face=\"Arial, Helvetica, sans-serif\" color=\"#999999\">" + i + "</font></a>&nbsp;";
					}
				}

			}

		}
		returned = returned + "</strong></span></div></td>";
		returned = returned + "            <td valign=\"middle\"><span class=\"Estilo30\"><strong><a href=\"#\"><font color=\"#993300\"> </font></a></strong></span>";

		// The ">>" link always uses the form-submission href, even for group listings.
		if (maspaginas > 0) {
			returned = returned + "<span class=\"Estilo12\"><strong><a href=\"document.forms[0].elements['newPage'].value=" + maspaginas + ";document.forms[0].elements['cmd'].value='refine';document.forms[0].submit();\"><font color=\"#666666\">&gt;&gt;</font></a></strong></span>";
		}
		returned = returned + "</td>";
		returned = returned + "            </tr>";
		returned = returned + "            <tr>";

		returned = returned + "              <td height=\"10\"></td>";
		returned = returned + "              <td></td>";
		returned = returned + "              <td></td>";
		returned = returned + "              <td></td>";
		returned = returned + "              <td></td>";
		returned = returned + "              <td></td>";
		returned = returned + "            </tr>";

		returned = returned + "        </table>";

		return returned;

	}

	/**
	 * Metodo que consulta los grupos de productos de una busqueda.
	 * La lista devuelta no se rellena.
	 *
	 * @param search objeto SearchVo.
	 *
	 * @return una lista vacia.
	 */
	public static List getCriteriaGrupos(SearchVo search) {

		// No element is ever added, so callers always receive an empty list.
		List htUsers = new ArrayList();
		Connection conexion = null;
		ResultSet rst;
		ResultSet rstIN;
		Statement stmt = null;
		Statement stmtIN = null;

		String IN = "";

		try {

			int count = 0;

			if (DB_TYPE.equalsIgnoreCase("ACCESS")) {
				Class.forName(DriverClass);
				conexion = DriverManager.getConnection(Url, User, Password);
			} else {
				conexion = null;
			}

			stmt = conexion.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			stmtIN = conexion.createStatement();

			// Only the base WHERE is applied here, not WHERE_REFINE, so the ids cover every group
			// of the unrefined search.
			rstIN = stmtIN.executeQuery(" SELECT DISTINCT twin_productos.idgrupo FROM twin_productos " + search.getWhere() + ";");

			// Joins the ids with commas. Example: ids 4, 9 and 12 give "4,9,12".
			while (rstIN.next()) {
				if (count != 0) {
					IN = IN + ",";
				}
				IN = IN + rstIN.getString(1);
				count++;
			}

			// With no products the IN list is empty and the second query is skipped.
			if (!"".equalsIgnoreCase(IN)) {

				// The disabled filter follows the dialect: false under ACCESS, 0 otherwise.
				if (DB_TYPE.equalsIgnoreCase("ACCESS")) {
					rst = stmt.executeQuery("SELECT idGrupo,dsGrupo FROM twin_grupos WHERE idGrupo IN ( " + IN + ") AND twin_grupos.disabled=false ORDER BY dsgrupo;");
				} else {
					rst = stmt.executeQuery("SELECT idGrupo,dsGrupo FROM twin_grupos WHERE idGrupo IN ( " + IN + ") AND twin_grupos.disabled=0 ORDER BY dsgrupo;");
				}

				while (rst.next()) {
					rst.getString(1);
					rst.getString(2);
				}
			}

		} catch (Exception e) {
			System.out.println("getCriteriaGrupos : " + e.getMessage());
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				conexion.close();
			} catch (Exception e) {
			}
		}

		return htUsers;

	}

	/**
	 * Metodo para sacar el nombre de un fabricante dado el id del fabricante.
	 * @param idFabricante el id del fabricante.
	 * @return res indicando el nombre del fabricante
	 */
	private static String getFabricante(Integer idFabricante) {

		// Returned unchanged when no manufacturer row matches or the lookup fails.
		String res = "Unkown";
		Connection conexion = null;
		ResultSet rst;
		Statement stmt = null;

		try {
			if (DB_TYPE.equalsIgnoreCase("ACCESS")) {
				Class.forName(DriverClass);
				conexion = DriverManager.getConnection(Url, User, Password);
			} else {
				conexion = null;
			}
			// Every call opens and closes a connection of its own, and the renderers call this
			// once per row.
			stmt = conexion.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			rst = stmt.executeQuery("SELECT idFabricante,nmFabricante FROM twin_fabricantes WHERE idFabricante = " + idFabricante.toString().trim());

			// When several rows match, the last name read wins.
			while (rst.next()) {
				res = rst.getString("nmFabricante");
			}

		} catch (Exception e) {
			System.out.println("getFabricante : " + e.getMessage());
		}
		try {
			stmt.close();
		} catch (Exception e) {
		}
		try {
			conexion.close();
		} catch (Exception e) {
		}

		return res;

	}

	/**
	 * Este metodo consulta los fabricantes de un conjunto de productos
	 * que se ha buscado. La lista devuelta no se rellena.
	 * @param search contiene el conjunto de productos
	 * @return una lista vacia.
	 */
	public static List getCriteriaFabricantes(SearchVo search) {

		List htUsers = new ArrayList();
		Connection conexion = null;
		ResultSet rstIN;
		Statement stmt = null;
		Statement stmtIN = null;

		try {
			if (DB_TYPE.equalsIgnoreCase("ACCESS")) {
				Class.forName(DriverClass);
				conexion = DriverManager.getConnection(Url, User, Password);
			} else {
				conexion = null;
			}

			stmt = conexion.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			stmtIN = conexion.createStatement();

			// The search WHERE comes first and the join condition is appended with " AND", so
			// getWhere must begin with a WHERE clause for the SQL to be valid.
			rstIN = stmtIN.executeQuery(" SELECT DISTINCT twin_productos.idfabricante,twin_fabricantes.nmfabricante FROM twin_productos,twin_fabricantes " + search.getWhere() + " AND twin_productos.idfabricante = twin_fabricantes.idfabricante ORDER BY twin_fabricantes.nmfabricante asc;");

			while (rstIN.next()) {
				rstIN.getString(1);
				rstIN.getString(2);
			}

		} catch (Exception e) {
			System.out.println("getCriteriaFabricantes : " + e.getMessage());
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				conexion.close();
			} catch (Exception e) {
			}
		}
		return htUsers;
	}

	/**
	 * Recorre la lista de opciones de fabricantes.
	 *
	 * @param ht lista de opciones.
	 * @param selected es el id del fabricante seleccionado.
	 * @return siempre una cadena vacia.
	 */
	public static String vriteSearchOptions(List ht, int selected) {
		String returned = "";

		// Walks the list without reading its elements, so the result is always "" whatever
		// selected is.
		Iterator iteraddList = ht.iterator();
		while (iteraddList.hasNext()) {
			iteraddList.next();
		}
		return returned;
	}

	/**
	 * Metodo que modifica el contenido del parametro dsListado.
	 *
	 * @param dsListado String que a formatear.
	 * @param len indica el tamaño maximo de caracteres del contenido dsListado.
	 *
	 * @return String modificado de dsListado. 
	 */
	private static String formateaDescriptionList(String dsListado, int len) {

		// The text is cut first and then has its tags rewritten, so len counts tag characters.
		// List markup becomes sentence breaks. Example: "<ul><li>A</li><li>B</li></ul>" becomes "
		// A. B ".
		String returnedValue = cutDescriptionList(dsListado, len).replaceAll("<BR>", " ").replaceAll("<br>", " ").replaceAll("<ul><li>", " ").replaceAll("</li><li>", ". ").replaceAll("</li> <li>", ". ").replaceAll("</li></ul>", " ").replaceAll("<UL><LI>", " ").replaceAll("</LI>  <LI>", ". ").replaceAll("</LI><LI>", ". ").replaceAll("</LI></UL>", " ");

		// prefijo temporal para que las marcas al inicio tengan posicion > 0
		returnedValue = "pasa" + returnedValue;

		// Replaces every "[*b]" with "<B>", one at a time. The test is > 0 because the prefix
		// keeps real matches off index 0.
		int posboldinicio = returnedValue.indexOf("[*b]");
		while (posboldinicio > 0) {

			returnedValue = returnedValue.substring(0, posboldinicio) + "<B>" + returnedValue.substring(posboldinicio + 4);
			posboldinicio = returnedValue.indexOf("[*b]");

		}

		// Same loop for the closing marker. Example: "pasa[*b]X[/b*]" becomes "pasa<B>X</B>".
		int posboldfinal = returnedValue.indexOf("[/b*]");
		while (posboldfinal > 0) {

			returnedValue = returnedValue.substring(0, posboldfinal) + "</B>" + returnedValue.substring(posboldfinal + 5);
			posboldfinal = returnedValue.indexOf("[/b*]");

		}

		// Drops the four-character prefix added above.
		returnedValue = returnedValue.substring(4);

		String auxString = "";

		// Strips leading dashes and spaces but always keeps at least one character. Example: "- -
		// x" becomes "x".
		while (returnedValue.length() > 1 && ('-' == returnedValue.charAt(0) || ' ' == returnedValue.charAt(0))) {
			auxString = returnedValue.substring(1, returnedValue.length());
			returnedValue = auxString;
		}

		return returnedValue;
	}

	/**
	 * Corta una cadena por una longitud pasada como parametro.
	 * Es como el substring pero no corta las palabras a partir de el valor len.
	 *
	 * @param instr la cadena a cortar.
	 * @param len el numero de caracteres para el corte.
	 *
	 * @return La cadena de caracteres con la longitud len de "instr"
	 * de forma que no ha cortado ninguna palabra, quedando de ser necesario una palabra menos incompleta.
	 */
	private static String cutDescriptionList(String instr, int len) {
		// A null input returns the empty string.
		String outstr = "";
		int i = len;
		char c;

		if (instr != null) {
			// Text is cut only when it is longer than len. The scan starts at index len and moves
			// left to the nearest space. Example: "hello world foo" with len 8 stops at the space
			// at index 5 and gives "hello ...".
			if (instr.length() > i) {
				// desplazamos hacia la izquierda hasta encontrar un espacio
				c = instr.charAt(i);
				// The scan stops at index 1 when no space is found, giving a one-character prefix
				// plus " ...".
				while ((' ' != c) && (i > 1)) {
					--i;
					c = instr.charAt(i);
				}

				outstr = instr.substring(0, i) + " ...";
			} else {
				outstr = instr;
			}
		}
		return outstr;

	}//fin cutDescriptionList

	/**
	 * Convierte un texto plano en texto HTML.
	 *
	 * @param text el texto a convertir.
	 * @return el texto con los caracteres especiales de HTML codificados.
	 */
	private static String escapeHtml(String text) {
		// null becomes "" so that callers can concatenate the result directly.
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Only these five characters are encoded. Example: a<b"c becomes a&lt;b&quot;c; every
			// other character is copied unchanged.
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
