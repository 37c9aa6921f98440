/*
 * Builds HTML breadcrumb strings for catalogue pages from the ids held in a NavigateVo, and logs
 * page views to a trace table. getPathPagina and getPathPaginaInterior open a JDBC connection,
 * read category and group descriptions from twin_grupos and the item reference from
 * twin_productos, and join them into anchor tags. The interior variant then passes its link string
 * to traceNavigation, which opens its own connection and inserts that string with the session
 * value and the current time into twin_trace. The private id lookups each run one query on a
 * Statement the caller already opened, and fall back to "0". The only state shared between calls
 * is the set of static connection constants.
 */
package com.zallatra;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NavigationService {
    /**
     * DB_TYPE picks the connection path: every method here opens a DriverManager connection with
     * DriverClass, Url, User and Password only when DB_TYPE equals ACCESS, ignoring case.
     * traceNavigation also uses it to choose the format of the time column.
     */
    public static final String DB_TYPE = "TWIN";
    public static final String DriverClass = "com.zallatra";
    public static final String Password = "";
    public static final String Url = "jdbc:odbc:twin";
    public static final String User = "twin";

    /**
     * Devuelve el id de la sección de la categoría que se le pasa como parametro.
     * 
     * @param stmt
     *            Sentencia ya iniciada con la conexion abierta.
     * @param idCategory
     *            Id de la categoría de la que se quiere obtener la seccion.
     * @return Identificador de la sección.
     */
    private String getIdSeccion(java.sql.Statement stmt, Integer idCategory) {
        // Starts at "0" so that a query with no rows, or one that fails, still returns a value. If
        // several rows match, the loop keeps the idSeccion of the last row read.
        String res = "0";
        try {
            // A null idCategory throws inside the try, so it also ends in the "0" fallback.
            ResultSet rst = stmt.executeQuery("SELECT idSeccion FROM twin_grupos WHERE idGrupo = " + idCategory.toString().trim());
            while (rst.next()) {
                res = rst.getString("idSeccion");
            }

        } catch (Exception e) {
            System.out.println("getSeccion : " + e.getMessage());
        }
        return res;
    }

    /**
     * Devuelve el id de la subsección del grupo que se le pasa como parametro.
     * 
     * @param stmt
     *            Sentencia ya iniciada con la conexion abierta.
     * @param idCategory
     *            Id de la categoría de la que se quiere obtener la subseccion.
     * @return Identificador de la subsección.
     */
    private String getIdSubseccion(java.sql.Statement stmt, Integer idCategory) {
        // Same fallback rules as getIdSeccion: "0" when nothing matches or the query fails,
        // otherwise the idUpper of the last row read.
        String res = "0";
        try {
            ResultSet rst = stmt.executeQuery("SELECT idUpper FROM twin_grupos WHERE idGrupo = " + idCategory.toString().trim());
            while (rst.next()) {
                res = rst.getString("idUpper");
            }
        } catch (Exception e) {
            System.out.println("getSubseccion : " + e.getMessage());
        }
        return res;
    }

    /**
     * Devuelve el id de la categoría del grupo que se le pasa como parametro.
     * 
     * @param stmt
     *            Sentencia ya iniciada con la conexion abierta.
     * @param idCategory
     *            Id de la categoría de la que se quiere obtener la categoría.
     * @return Identificador de la categoría.
     */
    private String getIdCategory(java.sql.Statement stmt, Integer idCategory) {
        // Reads the idUpper column of the given group row, with the same "0" fallback and last-row
        // rule.
        String res = "0";
        try {
            ResultSet rst = stmt.executeQuery("SELECT idUpper FROM twin_grupos WHERE idGrupo = " + idCategory.toString().trim());
            while (rst.next()) {
                res = rst.getString("idUpper");
            }
        } catch (Exception e) {
            System.out.println("getCategory : " + e.getMessage());
        }
        return res;
    }

    /**
     * Devuelve el id del grupo del item que se le pasa como parametro.
     * 
     * @param stmt
     *            Sentencia ya iniciada con la conexion abierta.
     * @param idProducto
     *            Id del producto que se quiere buscar.
     * @return Identificador del grupo.
     */
    private String getIdGrupo(java.sql.Statement stmt, Integer idProducto) {
        // Looks the product up in twin_productos rather than twin_grupos. A missing idItem row, a
        // null id or a failed query all return "0".
        String res = "0";
        try {
            ResultSet rst = stmt.executeQuery("SELECT idGrupo FROM twin_productos WHERE idItem = " + idProducto.toString().trim());
            while (rst.next()) {
                res = rst.getString("idGrupo");
            }
        } catch (Exception e) {
            System.out.println("getIdGrupo : " + e.getMessage());
        }
        return res;
    }

    /**
     * Devuelve el path de navegacion del producto pasado como parametro.
     * 
     * @param navigate
     *            objeto con el id de la seccion, subseccion, categoria, grupo, producto.
     * @return String con el path de navegacion.
     */
    public final String getPathPagina(NavigateVo navigate) {
        // Delegates with an empty refine string, so nothing but spacing follows the links in the
        // table cell.
        return getPathPagina(navigate, "");
    }

    /**
     * Returns a one-row HTML table that holds the category and group links followed by refine, or
     * a fixed notice table when the subsection is 389. Example: with category 5 and group 0, the
     * cell gets one category?idcategory=5 anchor and no separator. A nonzero group 7 appends
     * &nbsp;/&nbsp; and a group?idgroup=7 anchor after it.
     */
    public String getPathPagina(NavigateVo navigate, String refine) {

        String res = "";
        if (navigate.getSubseccion() != 389) {

            Connection conexion = null;
            Statement stmt1 = null;
            Statement stmt2 = null;
            Statement stmt3 = null;
            Statement stmt4 = null;
            Statement stmt5 = null;

            String categoria = "";
            String grupo = "";
            String item = "";

            ResultSet rst1 = null;
            ResultSet rst2 = null;
            ResultSet rst3 = null;
            ResultSet rst4 = null;
            ResultSet rst5 = null;

            String defaultlink = "";
            String linkitem = "";

            try {

                // A connection is opened only in the ACCESS case. In any other case conexion stays
                // null before the statements are created.
                if ("ACCESS".equalsIgnoreCase(DB_TYPE)) {
                    Class.forName(DriverClass);
                    conexion = DriverManager.getConnection(Url, User, Password);
                } else {
                    conexion = null;
                }

                // All five statements are scroll-insensitive and read-only, each created from the
                // one connection.
                stmt1 = conexion.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                stmt2 = conexion.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                stmt3 = conexion.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                stmt4 = conexion.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                stmt5 = conexion.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

                // A zero id skips its lookup, and that part of the breadcrumb is left out. Each
                // matching row appends another anchor, so duplicate idGrupo rows would repeat the
                // link.
                if (navigate.getCategoria() != 0) {
                    rst3 = stmt3.executeQuery("SELECT dsGrupo FROM twin_grupos WHERE idGrupo = " + navigate.getCategoria());
                    while (rst3.next()) {
                        categoria = rst3.getString(1);
                        defaultlink += "<a href=\"category?idcategory=" + navigate.getCategoria() + "\" class=\"enlaceNegro10\">" + categoria + "</a>";
                    }
                }

                if ((navigate.getGrupo() != 0)) {
                    rst4 = stmt4.executeQuery("SELECT dsGrupo FROM twin_grupos WHERE idGrupo = " + navigate.getGrupo());
                    while (rst4.next()) {
                        grupo = rst4.getString(1);
                        defaultlink += "&nbsp;/&nbsp;<a href=\"group?idgroup=" + navigate.getGrupo() + "\" class=\"enlaceNegro10\">" + grupo + "</a>";
                    }
                }

                // item ends up holding the rfItem of the last row read. It stays "" when the
                // product id is 0, has no row, or the query fails.
                if (navigate.getProducto() != 0) {
                    rst5 = stmt5.executeQuery("SELECT rfItem FROM twin_productos WHERE iditem = " + navigate.getProducto());
                    while (rst5.next()) {
                        item = rst5.getString(1);
                        linkitem += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<a href=\"item?iditem=" + navigate.getProducto() + "\" class=\"enlaceNegro10\">" + item
                                + "</a>";
                    }

                }

            } catch (Exception e) {
                // Any exception is printed to standard output and not rethrown. The method carries
                // on with whatever links were built before the failure.
                System.out.println("getPathGrupo : " + e.getMessage());
            } finally {
                // All these closes share one try, so the first close that throws skips the rest.
                // The connection close has its own try, so it is still attempted after that.
                try {
                    rst1.close();
                    rst2.close();
                    rst3.close();
                    rst4.close();
                    rst5.close();
                    stmt1.close();
                    stmt2.close();
                    stmt3.close();
                    stmt4.close();
                    stmt5.close();
                } catch (Exception e) {
                }
                try {
                    conexion.close();
                } catch (Exception e) {
                }
            } // Fin del try principal.
            // The single cell holds the breadcrumb, then four non-breaking spaces, then refine as
            // given. The vAlign=bottom setting and the class list are passed through unchanged.
            res += "<TABLE  cellSpacing=0 cellPadding=0 width=\"100%\" border=0><!--DWLayoutTable-->" + "<TBODY>" + "<TR>"
                    + "  <TD width=\"100%\" class=\"Estilo10 Estilo22 Estilo17\" vAlign=bottom  " + "  >" + defaultlink + "&nbsp;&nbsp;&nbsp;&nbsp;" + refine
                    + " </TD>" + "</TR></TBODY></TABLE>";

            if ("".equalsIgnoreCase(item)) {
                defaultlink += "&nbsp;&nbsp;&nbsp;&nbsp;" + refine + " ITEM: <b>-" + navigate.getProducto() + "-</b>";
            } else {
                defaultlink += "&nbsp;&nbsp;&nbsp;&nbsp;" + refine + refine + " ITEM: <b> " + navigate.getProducto() + " " + item + "</b>";
            }

        } else {

            // The notice is built only from fixed strings and image paths. None of the navigate
            // ids appear in it, and no database access happens on this branch.
            res += ("                        <TABLE width=\"100%\" cellSpacing=0 cellPadding=0 border=0>");
            res += ("                    <TBODY><TR><TD width=30>&nbsp;</TD><TD width=60><IMG height=45 ");
            res += ("                              src=\"../site/buysteps/login_archivos/exclamacion.gif\" ");
            res += ("                              width=45 border=0></TD>&nbsp;<TD width=30>&nbsp;</TD><TD>");
            res += ("                    <TABLE><TBODY>");
            res += ("<TR height = 15><TD><IMG  ");
            res += ("                              src=\"../site/buysteps/login_archivos/flechaerror.gif\" ");
            res += ("                               border=0></TD><TD>");
            res += ("Lo sentimos, este producto ya no se encuentra disponible por tratarse de un producto obsoleto o descatalogado por el fabricante. Por favor acceda a las \u00faltimas ofertas y novedades disponibles.");
            res += ("</TD></TR>");
            res += ("                    </TBODY></TABLE>");
            res += ("                    </TD></TR></TBODY></TABLE>");

        }

        return res;

    }

    /**
     * Builds the same breadcrumb with the fichaCategoria link class and a small-font slash
     * separator, and returns the bare link string rather than a table. On this branch the string
     * is also logged under the request value through traceNavigation. For subsection 389 the
     * method returns the same fixed notice as getPathPagina and logs nothing.
     */
    public String getPathPaginaInterior(NavigateVo navigate, String request) {

        String res = "";
        String defaultlink = "";
        if (navigate.getSubseccion() != 389) {

            Connection conexion = null;
            Statement stmt1 = null;
            Statement stmt2 = null;
            Statement stmt3 = null;
            Statement stmt4 = null;
            Statement stmt5 = null;

            String categoria = "";
            String grupo = "";

            ResultSet rst1 = null;
            ResultSet rst2 = null;
            ResultSet rst3 = null;
            ResultSet rst4 = null;
            ResultSet rst5 = null;

            defaultlink = "";
            String linkitem = "";

            try {

                if ("ACCESS".equalsIgnoreCase(DB_TYPE)) {
                    Class.forName(DriverClass);
                    conexion = DriverManager.getConnection(Url, User, Password);
                } else {
                    conexion = null;
                }

                stmt1 = conexion.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                stmt2 = conexion.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                stmt3 = conexion.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                stmt4 = conexion.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                stmt5 = conexion.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

                // Same zero-skip and one-anchor-per-row rules as in getPathPagina. Only the CSS
                // class and the separator markup differ.
                if (navigate.getCategoria() != 0) {
                    rst3 = stmt3.executeQuery("SELECT dsGrupo FROM twin_grupos WHERE idGrupo = " + navigate.getCategoria());
                    while (rst3.next()) {
                        categoria = rst3.getString(1);
                        defaultlink += "<a href=\"category?idcategory=" + navigate.getCategoria() + "\" class=\"fichaCategoria\">" + categoria + "</a>";
                    }
                }

                if ((navigate.getGrupo() != 0)) {
                    rst4 = stmt4.executeQuery("SELECT dsGrupo FROM twin_grupos WHERE idGrupo = " + navigate.getGrupo());
                    while (rst4.next()) {
                        grupo = rst4.getString(1);
                        defaultlink += "<font size=\"1\">&nbsp;/</font> <a href=\"group?idgroup=" + navigate.getGrupo() + "\" class=\"fichaCategoria\">" + grupo + "</a>";
                    }
                }

                if (navigate.getProducto() != 0) {
                    rst5 = stmt5.executeQuery("SELECT rfItem FROM twin_productos WHERE iditem = " + navigate.getProducto());
                    while (rst5.next()) {
                        String item = rst5.getString(1);
                        linkitem += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<a href=\"item?iditem=" + navigate.getProducto() + "\" class=\"linkpath\">" + item
                                + "</a>";
                    }

                }

            } catch (Exception e) {
                // The message prefix is the same one getPathPagina prints, so log lines from the
                // two methods cannot be told apart.
                System.out.println("getPathGrupo : " + e.getMessage());
            } finally {
                // As above, the first close that throws skips the remaining ones. The connection
                // close is attempted separately.
                try {
                    rst1.close();
                    rst2.close();
                    rst3.close();
                    rst4.close();
                    rst5.close();
                    stmt1.close();
                    stmt2.close();
                    stmt3.close();
                    stmt4.close();
                    stmt5.close();
                } catch (Exception e) {
                }
                try {
                    conexion.close();
                } catch (Exception e) {
                }
            } // Fin del try principal.

            // Runs after this method's connection has been closed, because traceNavigation opens
            // its own. It runs even when the lookups failed, and then logs whatever defaultlink
            // holds, which may be "".
            traceNavigation(request, defaultlink);

        } else {

            res += ("                        <TABLE width=\"100%\" cellSpacing=0 cellPadding=0 border=0>");
            res += ("                    <TBODY><TR><TD width=30>&nbsp;</TD><TD width=60><IMG height=45 ");
            res += ("                              src=\"../site/buysteps/login_archivos/exclamacion.gif\" ");
            res += ("                              width=45 border=0></TD>&nbsp;<TD width=30>&nbsp;</TD><TD>");
            res += ("                    <TABLE><TBODY>");
            res += ("<TR height = 15><TD><IMG  ");
            res += ("                              src=\"../site/buysteps/login_archivos/flechaerror.gif\" ");
            res += ("                               border=0></TD><TD>");
            res += ("Lo sentimos, este producto ya no se encuentra disponible por tratarse de un producto obsoleto o descatalogado por el fabricante. Por favor acceda a las \u00faltimas ofertas y novedades disponibles.");
            res += ("</TD></TR>");
            res += ("                    </TBODY></TABLE>");
            res += ("                    </TD></TR></TBODY></TABLE>");
            // Copied into defaultlink because that is the variable the method returns. res is
            // otherwise not returned from this method.
            defaultlink = res;
        }

        return defaultlink;

    }

    /**
     * Inserts one twin_trace row made of the session value, the page string and the time. The
     * request string itself serves as the session id, and a null request skips the connection and
     * the insert. Nothing is returned, and failures are only printed.
     */
    public static void traceNavigation(String request, String page) {
        Date dtupdate;
        Calendar cal;
        Connection conexion = null;
        Statement stmt = null;
        String dt = "";
        String navigator = "User-Agent";
        if (navigator == null)
            navigator = " ";
        navigator.replaceAll("'", "");

        try {
            String sessionKey = "twin" + request;
            String session = request;
            // Only a non-null request leads to a connection attempt and an insert.
            if (session != null) {

                String idsession = request;
                if ("ACCESS".equalsIgnoreCase(DB_TYPE)) {
                    Class.forName(DriverClass);
                    conexion = DriverManager.getConnection(Url, User, Password);
                } else {
                    conexion = null;
                }
                // Values are bound as parameters instead of being concatenated into the SQL text
                PreparedStatement insert = conexion.prepareStatement("INSERT INTO twin_trace  ( idsession,page,hora) VALUES(? ,? ,? );");
                stmt = insert;
                String hora = "";
                // In the ACCESS case the hora column gets the text of java.sql.Time, which is
                // hours, minutes and seconds. Otherwise it gets a full local timestamp in
                // yyyy-MM-dd HH:mm:ss form, where 2:05:09 PM ends in 14:05:09.
                if ("ACCESS".equalsIgnoreCase(DB_TYPE)) {
                    hora = new Time(System.currentTimeMillis()).toString();
                } else {
                    cal = Calendar.getInstance();
                    dtupdate = new Date(cal.getTimeInMillis());
                    dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dtupdate);

                    hora = dt;
                }

                // Parameters are bound in the column order of the INSERT: idsession, then page,
                // then hora. All three are bound as strings.
                insert.setString(1, idsession);
                insert.setString(2, page);
                insert.setString(3, hora);
                insert.executeUpdate();
            }
        }

        catch (Exception e) {

            System.out.println("traceNavigation  exception. Exception [traceNavigation]: " + e.getMessage());

        }

        finally {

            // stmt holds the prepared insert so it can be closed here. Each close has its own try,
            // so a null or failing statement does not stop the connection close.
            try {
                stmt.close();
            } catch (Exception e) {
            }

            try {
                conexion.close();
            } catch (Exception e) {
            }

        }

    }

}
