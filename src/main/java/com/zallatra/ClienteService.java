/*
 * Reads and writes product, customer and order-line rows through JDBC, copying result columns onto
 * ProductoVo, ClienteVo and ItemVo objects, and also builds reference strings from an id and the
 * current date. Each database method opens its own connection from the DB_TYPE, DriverClass, Url,
 * User and Password constants, runs its statements, and closes statement and connection in a
 * finally block that ignores close errors. The save methods choose between UPDATE and INSERT by
 * whether the value object already carries an id. On insert, a private helper first obtains the
 * next id on a separate connection, and the same object comes back with that id set on it. Dates
 * are written as dd/MM/yyyy text when DB_TYPE is ACCESS and as java.sql.Date text otherwise.
 */
package com.zallatra;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ClienteService
{

    /**
     * DB_TYPE decides the branch taken in every method that touches the database. Only the text
     * ACCESS, in any letter case, makes a method load DriverClass and open a connection, and it
     * also switches date literals to dd/MM/yyyy strings. Any other value leaves the connection
     * variable null and renders dates through java.sql.Date.toString, which yields yyyy-mm-dd.
     */
    public static final String DB_TYPE = "TWIN";
    public static final String DriverClass = "com.zallatra";
    /**
     * Url, User and Password are passed unchanged to DriverManager.getConnection. Each database
     * method opens a fresh connection with them and closes it before returning, so no connection
     * is shared between calls.
     */
    public static final String Url = "jdbc:odbc:twin";
    public static final String User = "twin";
    public static final String Password = "";

    /**
     * Inserts or updates one product row in twin_productos and returns the same ProductoVo, with
     * its id set on insert. It first walks the category hierarchy in twin_grupos, then turns the
     * vigencia code into an offer end date. The SQL text it builds has numeric fields concatenated
     * in and text fields bound as 22 positional parameters by setTextosProducto. Because the
     * method is static synchronized, calls to it within one JVM run one at a time, so two inserts
     * here cannot both read the same max(iditem) through getNextProductoId before either writes
     * its row.
     */
    public static final synchronized ProductoVo saveProducto(final ProductoVo producto)
    {

        Connection conexion = null;
        Statement stmt = null;
        Statement stmt2 = null;
        Statement stmt3 = null;

        ProductoVo vo = null;

        try
        {

            // A connection is opened only on the ACCESS branch. Class.forName loads the class
            // named by DriverClass before DriverManager is asked for a connection.
            if ("ACCESS".equalsIgnoreCase(DB_TYPE))
            {
                Class.forName(DriverClass);
                conexion = DriverManager.getConnection(Url, User, Password);
            } else
            {
                conexion = null;
            }

            int idseccion = 0;
            int idsubseccion = 0;
            int idcategoria = 0;

            // The product's categoria value is taken as the group id at the lowest level of
            // twin_grupos, and the two queries below walk upward from it.
            final int idgrupo = producto.getCategoria();

            stmt2 = conexion.createStatement();
            stmt3 = conexion.createStatement();

            // The first lookup reads the group's idUpper, its parent, and stores it as
            // idcategoria. If several rows match, the loop keeps the last one. If none match,
            // idcategoria stays 0 and the next query looks up group 0.
            String strSQL2 = "SELECT idUpper FROM twin_grupos WHERE idgrupo=" + idgrupo;
            ResultSet myResultSet = stmt2.executeQuery(strSQL2);

            while (myResultSet.next())
            {
                // The column is read as text and parsed, so a null or non-numeric idUpper throws
                // here and the whole save ends in the catch block.
                idcategoria = new Integer(myResultSet.getString(1)).intValue();
            }

            // The second lookup, on the parent row, gives two more levels: its idseccion, and its
            // own idupper stored as idsubseccion. Example: group 30 with idUpper 12, where row 12
            // holds idseccion 2 and idupper 5, saves idgrupo 30, idcategoria 12, idsubseccion 5
            // and idseccion 2.
            final String strSQL3 = "SELECT idseccion,idupper FROM twin_grupos WHERE idgrupo=" + idcategoria;
            myResultSet = stmt3.executeQuery(strSQL3);

            while (myResultSet.next())
            {
                idseccion = new Integer(myResultSet.getString(1)).intValue();
                idsubseccion = new Integer(myResultSet.getString(2)).intValue();
            }

            // One Calendar instant feeds both today's date and the offer end date, so both come
            // from the same moment. fecha_string is today as dd/MM/yyyy and is used only on the
            // ACCESS branch.
            final Calendar cal = Calendar.getInstance();
            final java.util.Date dtupdate = new java.util.Date(cal.getTimeInMillis());
            final DateFormat fechaUpdateFormat = new SimpleDateFormat("dd/MM/yyyy");
            final String fecha_string = fechaUpdateFormat.format(dtupdate);

            // vigencia maps to an offer length in seconds: 1 is 86400 (one day), 2 is 604800 (7
            // days), 3 is 1209600 (14 days), 4 is 2592000 (30 days) and 5 is 7776000 (90 days).
            // Any other code leaves 0, so the offer end date equals today.
            long valor_desfase = 0;

            if (producto.getVigencia() == 1)
            {
                valor_desfase = 86400;
            }

            if (producto.getVigencia() == 2)
            {
                valor_desfase = 604800;
            }

            if (producto.getVigencia() == 3)
            {
                valor_desfase = 1209600;
            }

            if (producto.getVigencia() == 4)
            {
                valor_desfase = 2592000;
            }

            if (producto.getVigencia() == 5)
            {
                valor_desfase = 7776000;
            }

            // valor_desfase is a long, so 1000 * valor_desfase is computed in long arithmetic and
            // converts seconds to milliseconds without int overflow. Example: vigencia 2 adds
            // 604800000 ms, putting dtofertato seven days after now.
            final java.util.Date dtofertato = new java.util.Date(cal.getTimeInMillis() + 1000 * valor_desfase);
            final String fecha_oferta_to = fechaUpdateFormat.format(dtofertato);

            String strSQL = null;

            // A nonzero item id means the row already exists and is updated in place. Zero selects
            // the insert branch with a newly computed id.
            if (producto.getIdItem() != 0)
            {

                // Text columns are ? placeholders, while numbers and ids are concatenated as
                // literals. The placeholders run rfitem, marca, link, dsitem, dslistado,
                // dsprincipal, tags, ptimagen, imagen2 to imagen10, poblacion, nmtienda,
                // formapagotext, formaenviotext, plazo_enviotext. That is exactly the order in
                // which setTextosProducto binds indexes 1 to 22, so reordering one without the
                // other shifts every value. tipo is set to 0 and estado to 1 on each update.
                strSQL = "UPDATE twin_productos set  rfitem=?" +
                        " ,marca=?" +
                        " ,link=?" +
                        " ,dsitem=?" +
                        " ,dslistado=?" +
                        " ,dsprincipal=?" +
                        " ,tags=?" +
                        " ,ptimagen=?" +
                        " ,imagen2=?" +
                        " ,imagen3=?" +
                        " ,imagen4=?" +
                        " ,imagen5=?" +
                        " ,imagen6=?" +
                        " ,imagen7=?" +
                        " ,imagen8=?" +
                        " ,imagen9=?" +
                        " ,imagen10=?" +
                        " ,preciopromocion=" + producto.getPrecioinicial() +
                        " ,precio=" + producto.getPrecio() +
                        " ,descuento=" + producto.getDescuento() +
                        " ,numerouds=" + producto.getUnidades() +
                        " ,idseccion=" + idseccion +
                        " ,idsubseccion=" + idsubseccion +
                        " ,idcategoria=" + idcategoria +
                        " ,idgrupo=" + idgrupo +
                        " ,provincia=" + producto.getProvincia() +
                        " ,poblacion=?" +
                        " ,tipo=0" +
                        " ,estado=1" +
                        " ,vigencia=" + producto.getVigencia() +
                        " ,idtienda=" + producto.getIdtienda() +
                        " ,nmtienda=?" +
                        " ,formapago=" + producto.getFormaPago() +
                        " ,formapagotext=?" +
                        " ,formaenvio=" + producto.getFormaEnvio() +
                        " ,formaenviotext=?" +
                        " ,precios_iva=" + producto.getOpcionPreciosIva() +
                        " ,portes=" + producto.getOpcionPortes() +
                        " ,plazo_envio=" + producto.getPlazoEnvio() +
                        " ,plazo_enviotext=?";

                // Date columns are written as quoted literals: dd/MM/yyyy text for ACCESS,
                // otherwise java.sql.Date text. dtupdate and dtultacceso get today, dtbaja is
                // cleared to null, and dtofertato gets the vigencia-based end date.
                if ("ACCESS".equalsIgnoreCase(DB_TYPE))
                {
                    strSQL += ",dtupdate='" + fecha_string +
                            "'" + " ,dtbaja=null" +
                            " ,dtultacceso='" + fecha_string +
                            "'" + " ,dtofertato='" + fecha_oferta_to + "'";
                } else
                {
                    // Each new java.sql.Date(System.currentTimeMillis()) reads the clock again,
                    // whereas dtofertato is based on the earlier Calendar instant. The two can
                    // differ by the milliseconds between the calls, or by a day when the calls
                    // straddle midnight.
                    strSQL += ",dtupdate='" + new java.sql.Date(System.currentTimeMillis()) +
                            "'" + " ,dtbaja=null" +
                            " ,dtultacceso='" + new java.sql.Date(System.currentTimeMillis()) +
                            "'" + " ,dtofertato='" + new java.sql.Date(cal.getTimeInMillis() + 1000 * valor_desfase) +
                            "'";
                }

                // The WHERE clause is appended last, after the date assignments, so every SET item
                // must already be in strSQL at this point.
                strSQL += " WHERE iditem =" + producto.getIdItem();

                // pstmt is also stored in stmt so that the finally block closes it.
                final PreparedStatement pstmt = conexion.prepareStatement(strSQL);
                stmt = pstmt;
                setTextosProducto(pstmt, producto);
                pstmt.executeUpdate();

                // The caller's object is returned as given, whether or not a row with that iditem
                // matched the update.
                vo = producto;

            } else
            {

                // getNextProductoId opens its own connection and returns max(iditem) + 1. It
                // throws IllegalStateException on failure, which lands in this method's catch
                // block.
                final int nextId = getNextProductoId();

                // The column list and VALUES must stay aligned. iditem gets nextId as a literal,
                // followed by 17 placeholders for rfitem through imagen10, numeric literals for
                // prices, units and the category levels, and placeholders for poblacion, nmtienda,
                // formapagotext, formaenviotext and plazo_enviotext. This gives the same
                // 22-parameter order as the UPDATE, so setTextosProducto serves both; tipo is 0
                // and estado 1 here too.
                strSQL = "INSERT INTO twin_productos  (iditem, rfitem,marca,link,dsitem,dslistado,dsPrincipal,tags,ptimagen,imagen2,imagen3,imagen4,imagen5,imagen6,imagen7,imagen8,imagen9,imagen10,preciopromocion,precio,descuento,numerouds,idseccion,idsubseccion,idcategoria,idgrupo,provincia,poblacion,tipo,estado,vigencia,idtienda,nmtienda,formapago,formapagotext,formaenvio,formaenviotext,precios_iva,portes,plazo_envio,plazo_enviotext,dtalta,dtupdate,dtbaja,dtultacceso,dtofertato) VALUES(" + nextId +
                        " ,?" + " ,?" + " ,?" + " ,?" + " ,?" + " ,?" + " ,?" + " ,?" + " ,?" + " ,?" + " ,?" + " ,?" + " ,?" + " ,?" + " ,?" + " ,?" + " ,?" + " ," + producto.getPrecioinicial() +
                        " ," + producto.getPrecio() +
                        " ," + producto.getDescuento() +
                        " ," + producto.getUnidades() +
                        " ," + idseccion +
                        " ," + idsubseccion +
                        " ," + idcategoria +
                        " ," + idgrupo +
                        " ," + producto.getProvincia() +
                        " ,?" +
                        " ,0" + " ,1" + " ," + producto.getVigencia() +
                        " ," + producto.getIdtienda() +
                        " ,?" +
                        " ," + producto.getFormaPago() +
                        " ,?" +
                        " ," + producto.getFormaEnvio() +
                        " ,?" +
                        " ," + producto.getOpcionPreciosIva() +
                        " ," + producto.getOpcionPortes() +
                        " ," + producto.getPlazoEnvio() + " ,?";

                // The trailing values fill dtalta, dtupdate, dtbaja, dtultacceso and dtofertato
                // with today, today, null, today and the offer end date.
                if ("ACCESS".equalsIgnoreCase(DB_TYPE))
                {
                    strSQL += " ,'" + fecha_string +
                            "'" + " ,'" + fecha_string +
                            "'" + " ,null" + " ,'" + fecha_string +
                            "'" + " ,'" + fecha_oferta_to + "'";
                } else
                {
                    strSQL += " ,'" + new java.sql.Date(System.currentTimeMillis()) +
                            "'" + " ,'" + new java.sql.Date(System.currentTimeMillis()) +
                            "'" + " ,null" + " ,'" + new java.sql.Date(System.currentTimeMillis()) +
                            "'" + " ,'" + new java.sql.Date(cal.getTimeInMillis() + 1000 * valor_desfase) +
                            "'";
                }

                // The closing parenthesis is added after the date branch so that both branches
                // share it.
                strSQL += " );";

                final PreparedStatement pstmt = conexion.prepareStatement(strSQL);
                stmt = pstmt;
                setTextosProducto(pstmt, producto);
                pstmt.executeUpdate();

                // The returned object is the caller's ProductoVo with idItem set to the new id, so
                // the caller's own reference sees the new id as well.
                vo = producto;
                vo.setIdItem(new Integer(nextId));
            }

        } catch (final Exception e)
        {
            // vo is assigned only after executeUpdate returns, so any exception before that point,
            // including one from the id lookup or from parsing, leaves the method returning null.
            System.out.println("ClienteService  exception. Exception [saveCliente]: " + e.getMessage());
        } finally
        {

            // Statements are closed before the connection, and errors while closing are ignored.
            try
            {
                stmt.close();
                stmt2.close();
                stmt3.close();
            } catch (final Exception e)
            {
                ;
            }

            try
            {
                conexion.close();
            } catch (final Exception e)
            {
                ;
            }

        }

        return vo;
    }

    /**
     * Binds, by position only, the 22 text parameters shared by the INSERT and UPDATE built in
     * saveProducto. Indexes 4 and 5 both take the short description, so dsitem and dslistado
     * receive the same text. Index 19 fills nmtienda from getNmuser.
     */
    private static void setTextosProducto(final PreparedStatement pstmt, final ProductoVo producto) throws SQLException
    {
        pstmt.setString(1, producto.getRfItem());
        pstmt.setString(2, producto.getMarca());
        pstmt.setString(3, producto.getLink());
        pstmt.setString(4, producto.getDescripcioncorta());
        pstmt.setString(5, producto.getDescripcioncorta());
        pstmt.setString(6, producto.getDescripcionlarga());
        pstmt.setString(7, producto.getTags());
        pstmt.setString(8, producto.getImagen1());
        pstmt.setString(9, producto.getImagen2());
        pstmt.setString(10, producto.getImagen3());
        pstmt.setString(11, producto.getImagen4());
        pstmt.setString(12, producto.getImagen5());
        pstmt.setString(13, producto.getImagen6());
        pstmt.setString(14, producto.getImagen7());
        pstmt.setString(15, producto.getImagen8());
        pstmt.setString(16, producto.getImagen9());
        pstmt.setString(17, producto.getImagen10());
        pstmt.setString(18, producto.getPoblacion());
        pstmt.setString(19, producto.getNmuser());
        pstmt.setString(20, producto.getFormaPagoText());
        pstmt.setString(21, producto.getFormaEnvioText());
        pstmt.setString(22, producto.getPlazoEnvioText());
    }

    /**
     * Binds an Integer that may be null: null becomes SQL NULL of type INTEGER, and any other
     * value goes through setInt. Used for the optional numeric customer fields.
     */
    private static void setEntero(final PreparedStatement pstmt, final int index, final Integer value) throws SQLException
    {
        if (value == null)
        {
            pstmt.setNull(index, Types.INTEGER);
        } else
        {
            pstmt.setInt(index, value.intValue());
        }
    }

    /**
     * Reads a column as text and parses it, returning null for a SQL NULL instead of the 0 that
     * ResultSet.getInt would give. Text that is not a whole number throws NumberFormatException to
     * the caller.
     */
    private static Integer getEntero(final ResultSet rs, final String column) throws SQLException
    {
        final String value = rs.getString(column);
        return value == null ? null : new Integer(value);
    }

    /**
     * Loads one product by iditem into a new ProductoVo, or returns null when no row matches.
     * Numeric columns read with getInt arrive as 0 when NULL, and text columns keep null. The four
     * dates are converted to dd/MM/yyyy strings, or to empty strings when NULL.
     */
    public static final ProductoVo getProducto(final Integer iditem)
    {

        Connection conexion = null;
        Statement stmt = null;
        ResultSet myResultSet = null;

        ProductoVo vo = null;

        try
        {

            if ("ACCESS".equalsIgnoreCase(DB_TYPE))
            {
                Class.forName(DriverClass);
                conexion = DriverManager.getConnection(Url, User, Password);
            } else
            {
                conexion = null;
            }

            stmt = conexion.createStatement();

            // iditem is concatenated into the SQL text, so its toString form is what the database
            // compares.
            final String strSQL = "SELECT iditem,rfitem,dsitem,dsprincipal,ptimagen,imagen2,imagen3,imagen4,imagen5,imagen6,imagen7,imagen8,imagen9,imagen10,idgrupo,provincia,poblacion,tipo,estado,vigencia,valoracion,idtienda,precio,preciopromocion,descuento,link,tags,marca,numerouds,nmtienda,formapago,formapagotext,formaenvio,formaenviotext,precios_iva,portes,plazo_envio,plazo_enviotext,dtalta,dtupdate,dtbaja,dtofertato FROM twin_productos " +
                    " WHERE iditem =" + iditem;

            myResultSet = stmt.executeQuery(strSQL);

            // If several rows matched, each would build a new object and only the last would be
            // returned.
            while (myResultSet.next())
            {
                vo = new ProductoVo();
                vo.setIdItem(new Integer(myResultSet.getString("iditem")));
                vo.setRfItem(myResultSet.getString("rfitem"));
                vo.setMarca(myResultSet.getString("marca"));
                vo.setLink(myResultSet.getString("link"));
                vo.setDescripcioncorta(myResultSet.getString("dsitem"));
                vo.setDescripcionlarga(myResultSet.getString("dsPrincipal"));
                vo.setTags(myResultSet.getString("tags"));
                // ptimagen feeds both the Ptimagen and the Imagen1 properties. Each image setter
                // is called only for a non-null column, so a missing image keeps whatever value
                // the new ProductoVo starts with.
                String comodin = myResultSet.getString("ptimagen");
                if (comodin != null)
                {
                    vo.setPtimagen(myResultSet.getString("ptimagen"));
                    vo.setImagen1(comodin);
                }
                comodin = myResultSet.getString("imagen2");
                if (comodin != null)
                {
                    vo.setImagen2(comodin);
                }
                comodin = myResultSet.getString("imagen3");
                if (comodin != null)
                {
                    vo.setImagen3(comodin);
                }
                comodin = myResultSet.getString("imagen4");
                if (comodin != null)
                {
                    vo.setImagen4(comodin);
                }
                comodin = myResultSet.getString("imagen5");
                if (comodin != null)
                {
                    vo.setImagen5(comodin);
                }
                comodin = myResultSet.getString("imagen6");
                if (comodin != null)
                {
                    vo.setImagen6(comodin);
                }
                comodin = myResultSet.getString("imagen7");
                if (comodin != null)
                {
                    vo.setImagen7(comodin);
                }
                comodin = myResultSet.getString("imagen8");
                if (comodin != null)
                {
                    vo.setImagen8(comodin);
                }
                comodin = myResultSet.getString("imagen9");
                if (comodin != null)
                {
                    vo.setImagen9(comodin);
                }
                comodin = myResultSet.getString("imagen10");
                if (comodin != null)
                {
                    vo.setImagen10(comodin);
                }
                // getInt returns 0 for a NULL column, so these numeric fields receive 0 rather
                // than a null.
                vo.setUnidades(myResultSet.getInt("numerouds"));
                vo.setPrecio(myResultSet.getInt("precio"));
                vo.setPrecioinicial(myResultSet.getInt("preciopromocion"));
                vo.setDescuento(myResultSet.getInt("descuento"));
                vo.setTipo(myResultSet.getInt("tipo"));
                vo.setEstado(myResultSet.getInt("estado"));
                // vigencia is read as text so that a NULL can be told apart from 0, and it is set
                // only when present.
                final String vigencia = myResultSet.getString("vigencia");
                if (vigencia != null)
                {
                    vo.setVigencia(new Integer(vigencia));
                }
                vo.setIdtienda(myResultSet.getInt("idtienda"));
                vo.setNmuser(myResultSet.getString("nmtienda"));
                // idgrupo is parsed from text, so a NULL group throws here and the method moves to
                // the catch block.
                vo.setCategoria(new Integer(myResultSet.getString("idgrupo")));
                vo.setFormaPago(myResultSet.getInt("formapago"));
                vo.setFormaPagoText(myResultSet.getString("formapagotext"));
                vo.setFormaEnvio(myResultSet.getInt("formaenvio"));
                vo.setFormaEnvioText(myResultSet.getString("formaenviotext"));
                vo.setOpcionPreciosIva(myResultSet.getInt("precios_iva"));
                vo.setOpcionPortes(myResultSet.getInt("portes"));
                vo.setPlazoEnvio(myResultSet.getInt("plazo_envio"));
                vo.setPlazoEnvioText(myResultSet.getString("plazo_enviotext"));

                // getDate returns a java.sql.Date, a subclass of java.util.Date, so it can be
                // formatted directly. A NULL column becomes the empty string rather than null.
                final Date fechalta = myResultSet.getDate("dtalta");
                if (fechalta == null)
                {
                    vo.setDtalta("");
                } else
                {
                    final DateFormat fechaUpdateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    final String fecha_alta_string = fechaUpdateFormat.format(fechalta);
                    vo.setDtalta(fecha_alta_string);
                }

                final Date fechabaja = myResultSet.getDate("dtbaja");
                if (fechabaja == null)
                {
                    vo.setDtbaja("");
                } else
                {
                    final DateFormat fechaUpdateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    final String fecha_string = fechaUpdateFormat.format(fechabaja);
                    vo.setDtbaja(fecha_string);
                }

                final Date fechaupdate = myResultSet.getDate("dtupdate");
                if (fechaupdate == null)
                {
                    vo.setDtupdate("");
                } else
                {
                    final DateFormat fechaUpdateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    final String fecha_string = fechaUpdateFormat.format(fechaupdate);
                    vo.setDtupdate(fecha_string);
                }

                final Date fechaofertato = myResultSet.getDate("dtofertato");
                if (fechaofertato == null)
                {
                    vo.setOfertato("");
                } else
                {
                    final DateFormat fechaUpdateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    final String fecha_string = fechaUpdateFormat.format(fechaofertato);
                    vo.setOfertato(fecha_string);
                }

            }

        } catch (final Exception e)
        {
            System.out.println("ClienteService  exception. Exception [getProductoVo]: " + e.getMessage());
        } finally
        {
            try
            {
                stmt.close();
            } catch (final Exception e)
            {
                ;
            }

            try
            {
                conexion.close();
            } catch (final Exception e)
            {
                ;
            }

        }
        return vo;
    }

    /**
     * Computes the next product id as max(iditem) + 1 on its own connection. On an empty table max
     * returns NULL, getInt turns that into 0 and the result is 1; with 41 as the highest id, the
     * result is 42. Failures are rethrown as IllegalStateException rather than swallowed.
     */
    private static Integer getNextProductoId()
    {

        Integer idPedido = new Integer(0);

        Connection conexion = null;
        Statement stmt = null;
        ResultSet myResultSet = null;
        int nex = 0;

        try
        {

            if ("ACCESS".equalsIgnoreCase(DB_TYPE))
            {
                Class.forName(DriverClass);
                conexion = DriverManager.getConnection(Url, User, Password);
            } else
            {
                conexion = null;
            }

            stmt = conexion.createStatement();

            String strSQL = "";
            idPedido = new Integer(0);

            strSQL = "SELECT max(iditem) FROM twin_productos";
            myResultSet = stmt.executeQuery(strSQL);

            while (myResultSet.next())
            {
                // An aggregate without GROUP BY yields exactly one row, so this body runs once.
                nex = myResultSet.getInt(1) + 1;
                System.out.println("Siguiente iditem = " + nex);
            }
        } catch (final Exception e)
        {
            e.printStackTrace();
            // The stack trace is printed before the exception is rethrown. saveProducto's catch
            // then prints only the message, while the full trace has already gone to standard
            // error.
            throw new IllegalStateException("No se pudo obtener el siguiente iditem: " + e.getMessage());
        } finally
        {
            try
            {
                stmt.close();
            } catch (final Exception e)
            {
                ;
            }

            try
            {
                conexion.close();
            } catch (final Exception e)
            {
                ;
            }
        }
        return new Integer(nex);

    }

    /**
     * Loads one customer by idcliente into a new ClienteVo, or returns null when no row matches.
     * Optional integer columns go through getEntero and may be null. residencia, formapago and
     * idbanco are parsed directly, so a NULL in any of them throws and ends in the catch block.
     */
    public static final ClienteVo getCliente(final Integer idcliente)
    {

        Connection conexion = null;
        Statement stmt = null;
        ResultSet myResultSet = null;

        ClienteVo vo = null;

        try
        {

            if ("ACCESS".equalsIgnoreCase(DB_TYPE))
            {
                Class.forName(DriverClass);
                conexion = DriverManager.getConnection(Url, User, Password);
            } else
            {
                conexion = null;
            }

            stmt = conexion.createStatement();

            // idcliente is concatenated into the SQL text, so its toString form is what the
            // database compares.
            final String strSQL = "SELECT idcliente,nombre,apellido1,apellido2,razonsocial,fechanacimiento,perfilpersona,telefono,fax,mail,tipocalle,calle,numerocalle,poblacion,provincia,cpostal,residencia,pais,nifcif,password,admkey,flagrecibirinformac,opcionaltrabajo,opcionalcomoconocid,observacionesclient,observacionesempres,flagaceptocondicion,formapago,idbanco FROM twin_clientes " +
                    " WHERE idcliente =" + idcliente;

            myResultSet = stmt.executeQuery(strSQL);

            while (myResultSet.next())
            {
                vo = new ClienteVo();
                vo.setIdcliente(new Integer(myResultSet.getString("idcliente")));
                vo.setNombre(myResultSet.getString("nombre"));
                vo.setApellido1(myResultSet.getString("apellido1"));
                vo.setApellido2(myResultSet.getString("apellido2"));
                vo.setRazonsocial(myResultSet.getString("razonsocial"));
                vo.setPerfilpersona(getEntero(myResultSet, "perfilpersona"));
                vo.setTelefono(myResultSet.getString("telefono"));
                vo.setFax(myResultSet.getString("fax"));
                vo.setMail(myResultSet.getString("mail"));
                vo.setTipocalle(getEntero(myResultSet, "tipocalle"));
                vo.setCalle(myResultSet.getString("calle"));
                vo.setNumerocalle(myResultSet.getString("numerocalle"));
                vo.setPoblacion(myResultSet.getString("poblacion"));
                vo.setProvincia(getEntero(myResultSet, "provincia"));
                vo.setCpostal(myResultSet.getString("cpostal"));
                vo.setResidencia(new Integer(myResultSet.getString("residencia")));
                vo.setNifcif(myResultSet.getString("nifcif"));
                vo.setPassword(myResultSet.getString("password"));
                vo.setAdmkey(myResultSet.getString("admkey"));
                // new Boolean(String) yields true only for the text true, ignoring case. Any other
                // text, or NULL, gives false.
                vo.setFlagrecibirinformacion(new Boolean(myResultSet.getString("flagrecibirinformac")));
                vo.setOpcionaltrabajo(getEntero(myResultSet, "opcionaltrabajo"));
                vo.setOpcionalcomoconocido(getEntero(myResultSet, "opcionalcomoconocid"));
                vo.setObservacionescliente(myResultSet.getString("observacionesclient"));
                vo.setObservacionesempresa(myResultSet.getString("observacionesempres"));
                vo.setFlagaceptocondiciones(new Boolean(myResultSet.getString("flagaceptocondicion")));
                vo.setFormapago(new Integer(myResultSet.getString("formapago")));
                vo.setIdbanco(new Integer(myResultSet.getString("idbanco")));
                // A found row marks the customer as logged in; the lookups by mail and by user and
                // password set the same flag.
                vo.setIslogged(true);
            }

        } catch (final Exception e)
        {
            System.out.println("ClienteService  exception. Exception [getCliente]: " + e.getMessage());
        } finally
        {
            try
            {
                stmt.close();
            } catch (final Exception e)
            {
                ;
            }

            try
            {
                conexion.close();
            } catch (final Exception e)
            {
                ;
            }

        }
        return vo;
    }

    /**
     * Uses the same row mapping as getCliente by id, but selects by mail through a bound
     * parameter, so the address is passed as a value rather than spliced into the SQL. If several
     * customers share a mail, the last row read wins.
     */
    public static final ClienteVo getClienteByMail(final String mailcliente)
    {

        Connection conexion = null;
        Statement stmt = null;
        ResultSet myResultSet = null;

        ClienteVo vo = null;

        try
        {

            if ("ACCESS".equalsIgnoreCase(DB_TYPE))
            {
                Class.forName(DriverClass);
                conexion = DriverManager.getConnection(Url, User, Password);
            } else
            {
                conexion = null;
            }

            final String strSQL = "SELECT idcliente,nombre,apellido1,apellido2,razonsocial,fechanacimiento,perfilpersona,telefono,fax,mail,tipocalle,calle,numerocalle,poblacion,provincia,cpostal,residencia,pais,nifcif,password,admkey,flagrecibirinformac,opcionaltrabajo,opcionalcomoconocid,observacionesclient,observacionesempres,flagaceptocondicion,formapago,idbanco FROM twin_clientes " +
                    " WHERE mail =?";

            final PreparedStatement pstmt = conexion.prepareStatement(strSQL);
            stmt = pstmt;
            // setString with a null mail binds SQL NULL, and mail = NULL matches no row in SQL, so
            // the method then returns null.
            pstmt.setString(1, mailcliente);

            myResultSet = pstmt.executeQuery();

            while (myResultSet.next())
            {
                vo = new ClienteVo();
                vo.setIdcliente(new Integer(myResultSet.getString("idcliente")));
                vo.setNombre(myResultSet.getString("nombre"));
                vo.setApellido1(myResultSet.getString("apellido1"));
                vo.setApellido2(myResultSet.getString("apellido2"));
                vo.setRazonsocial(myResultSet.getString("razonsocial"));
                vo.setPerfilpersona(getEntero(myResultSet, "perfilpersona"));
                vo.setTelefono(myResultSet.getString("telefono"));
                vo.setFax(myResultSet.getString("fax"));
                vo.setMail(myResultSet.getString("mail"));
                vo.setTipocalle(getEntero(myResultSet, "tipocalle"));
                vo.setCalle(myResultSet.getString("calle"));
                vo.setNumerocalle(myResultSet.getString("numerocalle"));
                vo.setPoblacion(myResultSet.getString("poblacion"));
                vo.setProvincia(getEntero(myResultSet, "provincia"));
                vo.setCpostal(myResultSet.getString("cpostal"));
                vo.setResidencia(new Integer(myResultSet.getString("residencia")));
                vo.setNifcif(myResultSet.getString("nifcif"));
                vo.setPassword(myResultSet.getString("password"));
                vo.setAdmkey(myResultSet.getString("admkey"));
                vo.setFlagrecibirinformacion(new Boolean(myResultSet.getString("flagrecibirinformac")));
                vo.setOpcionaltrabajo(getEntero(myResultSet, "opcionaltrabajo"));
                vo.setOpcionalcomoconocido(getEntero(myResultSet, "opcionalcomoconocid"));
                vo.setObservacionescliente(myResultSet.getString("observacionesclient"));
                vo.setObservacionesempresa(myResultSet.getString("observacionesempres"));
                vo.setFlagaceptocondiciones(new Boolean(myResultSet.getString("flagaceptocondicion")));
                vo.setFormapago(new Integer(myResultSet.getString("formapago")));
                vo.setIdbanco(new Integer(myResultSet.getString("idbanco")));
                vo.setIslogged(true);
            }

        } catch (final Exception e)
        {
            System.out.println("ClienteService  exception. Exception [getCliente]: " + e.getMessage());
        } finally
        {
            try
            {
                stmt.close();
            } catch (final Exception e)
            {
                ;
            }

            try
            {
                conexion.close();
            } catch (final Exception e)
            {
                ;
            }

        }
        return vo;
    }

    /**
     * Looks up a customer by the user and password columns, both bound as parameters, and maps the
     * row like the other two lookups. Customers inserted by saveCliente have their mail address
     * stored as user, so for them the user argument is the mail.
     */
    public static final ClienteVo getCliente(final String user, final String password)
    {

        Connection conexion = null;
        Statement stmt = null;
        ResultSet myResultSet = null;

        ClienteVo vo = null;

        try
        {

            if ("ACCESS".equalsIgnoreCase(DB_TYPE))
            {
                Class.forName(DriverClass);
                conexion = DriverManager.getConnection(Url, User, Password);
            } else
            {
                conexion = null;
            }

            final String strSQL = "SELECT idcliente,nombre,apellido1,apellido2,razonsocial,fechanacimiento,perfilpersona,telefono,fax,mail,tipocalle,calle,numerocalle,poblacion,provincia,cpostal,residencia,pais,nifcif,password,admkey,flagrecibirinformac,opcionaltrabajo,opcionalcomoconocid,observacionesclient,observacionesempres,flagaceptocondicion,formapago,idbanco FROM twin_clientes " +
                    " WHERE user =? and password=?";

            final PreparedStatement pstmt = conexion.prepareStatement(strSQL);
            stmt = pstmt;
            pstmt.setString(1, user);
            pstmt.setString(2, password);

            myResultSet = pstmt.executeQuery();

            while (myResultSet.next())
            {
                vo = new ClienteVo();
                vo.setIdcliente(new Integer(myResultSet.getString("idcliente")));
                vo.setNombre(myResultSet.getString("nombre"));
                vo.setApellido1(myResultSet.getString("apellido1"));
                vo.setApellido2(myResultSet.getString("apellido2"));
                vo.setRazonsocial(myResultSet.getString("razonsocial"));
                vo.setPerfilpersona(getEntero(myResultSet, "perfilpersona"));
                vo.setTelefono(myResultSet.getString("telefono"));
                vo.setFax(myResultSet.getString("fax"));
                vo.setMail(myResultSet.getString("mail"));
                vo.setTipocalle(getEntero(myResultSet, "tipocalle"));
                vo.setCalle(myResultSet.getString("calle"));
                vo.setNumerocalle(myResultSet.getString("numerocalle"));
                vo.setPoblacion(myResultSet.getString("poblacion"));
                vo.setProvincia(getEntero(myResultSet, "provincia"));
                vo.setCpostal(myResultSet.getString("cpostal"));
                vo.setResidencia(new Integer(myResultSet.getString("residencia")));
                vo.setNifcif(myResultSet.getString("nifcif"));
                vo.setPassword(myResultSet.getString("password"));
                vo.setAdmkey(myResultSet.getString("admkey"));
                vo.setFlagrecibirinformacion(new Boolean(myResultSet.getString("flagrecibirinformac")));
                vo.setOpcionaltrabajo(getEntero(myResultSet, "opcionaltrabajo"));
                vo.setOpcionalcomoconocido(getEntero(myResultSet, "opcionalcomoconocid"));
                vo.setObservacionescliente(myResultSet.getString("observacionesclient"));
                vo.setObservacionesempresa(myResultSet.getString("observacionesempres"));
                vo.setFlagaceptocondiciones(new Boolean(myResultSet.getString("flagaceptocondicion")));
                vo.setFormapago(new Integer(myResultSet.getString("formapago")));
                vo.setIdbanco(new Integer(myResultSet.getString("idbanco")));
                vo.setIslogged(true);
            }

        } catch (final Exception e)
        {
            System.out.println("ClienteService  exception. Exception [getCliente]: " + e.getMessage());
        } finally
        {
            try
            {
                stmt.close();
            } catch (final Exception e)
            {
                ;
            }

            try
            {
                conexion.close();
            } catch (final Exception e)
            {
                ;
            }

        }
        return vo;
    }

    /**
     * Updates an existing customer when idcliente is set; otherwise it inserts a new one, with an
     * id from the twin_parameter counter and an admkey from UUID.getClientUID. It returns the
     * caller's own ClienteVo, with idcliente, admkey and isNewAlta set on insert, or null when an
     * exception occurs before the statement completes.
     */
    public static final ClienteVo saveCliente(final ClienteVo cliente)
    {

        Connection conexion = null;
        Statement stmt = null;

        ClienteVo vo = null;

        try
        {

            if ("ACCESS".equalsIgnoreCase(DB_TYPE))
            {
                Class.forName(DriverClass);
                conexion = DriverManager.getConnection(Url, User, Password);
            } else
            {
                conexion = null;
            }

            String strSQL = null;

            final Calendar cal = Calendar.getInstance();
            final java.util.Date dtupdate = new java.util.Date(cal.getTimeInMillis());

            final DateFormat fechaUpdateFormat = new SimpleDateFormat("dd/MM/yyyy");
            final String fecha_string = fechaUpdateFormat.format(dtupdate);

            // A null idcliente is what selects the insert branch. Any non-null value, 0 included,
            // updates the row with that id.
            if (cliente.getIdcliente() != null)
            {

                // Placeholders 1 to 19 are the editable fields in this order, and placeholder 20
                // is the WHERE id. flagrecibirinformac is assigned to itself, which leaves its
                // stored value unchanged. An update does not touch password, user, admkey,
                // formapago or idbanco.
                strSQL = "UPDATE twin_clientes set  nombre=?" +
                        " ,apellido1=?" +
                        " ,apellido2=?" +
                        " ,razonsocial=?" +
                        " ,perfilpersona=?" +
                        " ,telefono=?" +
                        " ,fax=?" +
                        " ,mail=?" +
                        " ,calle=?" +
                        " ,tipocalle=?" +
                        " ,numerocalle=?" + " ,poblacion=?" + " ,provincia=?" + " ,cpostal=?" + " ,residencia=?" + " ,nifcif=?" + " ,opcionaltrabajo=?" + " ,opcionalcomoconocid=?" + " ,observacionesclient=?" +
                        " ,flagrecibirinformac=flagrecibirinformac";

                // On update, dtupdate and dtacceso become today and dtbaja is cleared.
                if ("ACCESS".equalsIgnoreCase(DB_TYPE))
                {
                    strSQL += ",dtupdate='" + fecha_string +
                            "'" + " ,dtbaja=null" + " ,dtacceso='" + fecha_string + "'";
                } else
                {
                    strSQL += ",dtupdate='" + new java.sql.Date(System.currentTimeMillis()) +
                            "'" + " ,dtbaja=null" + " ,dtacceso='" + new java.sql.Date(System.currentTimeMillis()) + "'";
                }

                strSQL += " WHERE idcliente =?";

                final PreparedStatement pstmt = conexion.prepareStatement(strSQL);
                stmt = pstmt;
                pstmt.setString(1, cliente.getNombre());
                pstmt.setString(2, cliente.getApellido1());
                pstmt.setString(3, cliente.getApellido2());
                pstmt.setString(4, cliente.getRazonsocial());
                // setEntero lets the optional integer fields be stored as NULL, while residencia
                // is bound as text through String.valueOf.
                setEntero(pstmt, 5, cliente.getPerfilpersona());
                pstmt.setString(6, cliente.getTelefono());
                pstmt.setString(7, cliente.getFax());
                pstmt.setString(8, cliente.getMail());
                pstmt.setString(9, cliente.getCalle());
                setEntero(pstmt, 10, cliente.getTipocalle());
                pstmt.setString(11, cliente.getNumerocalle());
                pstmt.setString(12, cliente.getPoblacion());
                setEntero(pstmt, 13, cliente.getProvincia());
                pstmt.setString(14, cliente.getCpostal());
                pstmt.setString(15, String.valueOf(cliente.getResidencia()));
                pstmt.setString(16, cliente.getNifcif());
                setEntero(pstmt, 17, cliente.getOpcionaltrabajo());
                setEntero(pstmt, 18, cliente.getOpcionalcomoconocido());
                pstmt.setString(19, cliente.getObservacionescliente());
                pstmt.setInt(20, cliente.getIdcliente().intValue());
                pstmt.executeUpdate();

                vo = cliente;

            } else
            {

                // The admkey and the numeric id come from two independent sources.
                // getNextClienteId commits its counter increment on its own connection before this
                // insert runs, so a failed insert still uses up that number.
                final String nextIdCliente = new UUID().getClientUID();
                final Integer nextId = getNextClienteId();

                // The 23 placeholders fill idcliente through password; formapago and idbanco are
                // fixed at 1 and pais at null. The date branch then supplies dtcreate, dtupdate,
                // dtbaja and dtacceso as today, null, null and today, and closes the VALUES list.
                // numerocalle comes before calle in this column list, the reverse of the UPDATE,
                // and the bind indexes below follow that order.
                strSQL = "INSERT INTO twin_clientes  (idcliente, admkey,nombre,apellido1,apellido2,razonsocial,perfilpersona,telefono,fax,mail,tipocalle,numerocalle,calle, poblacion,provincia,cpostal,residencia,nifcif,opcionaltrabajo,opcionalcomoconocid,observacionesclient,user,password,formapago,idbanco,pais,dtcreate,dtupdate,dtbaja,dtacceso) VALUES(?" +
                        " ,?" +
                        " ,?" +
                        " ,?" +
                        " ,?" +
                        " ,?" +
                        " ,?" +
                        " ,?" +
                        " ,?" +
                        " ,?" +
                        " ,?" +
                        " ,?" + " ,?" + " ,?" + " ,?" + " ,?" + " ,?" + " ,?" + " ,?" + " ,?" + " ,?" +
                        " ,?" +
                        " ,?" +
                        " ,1" + " ,1" + " ,null";

                if ("ACCESS".equalsIgnoreCase(DB_TYPE))
                {
                    strSQL += ",'" + fecha_string +
                            "'" + " ,null" + " ,null" + " ,'" + fecha_string + "'" + " );";
                } else
                {
                    strSQL += " ,'" + new java.sql.Date(System.currentTimeMillis()) +
                            "'" + " ,null" + " ,null" + " ,'" + new java.sql.Date(System.currentTimeMillis()) + "'" + " );";
                }

                final PreparedStatement pstmt = conexion.prepareStatement(strSQL);
                stmt = pstmt;
                setEntero(pstmt, 1, nextId);
                pstmt.setString(2, nextIdCliente);
                pstmt.setString(3, cliente.getNombre());
                pstmt.setString(4, cliente.getApellido1());
                pstmt.setString(5, cliente.getApellido2());
                pstmt.setString(6, cliente.getRazonsocial());
                setEntero(pstmt, 7, cliente.getPerfilpersona());
                pstmt.setString(8, cliente.getTelefono());
                pstmt.setString(9, cliente.getFax());
                pstmt.setString(10, cliente.getMail());
                setEntero(pstmt, 11, cliente.getTipocalle());
                pstmt.setString(12, cliente.getNumerocalle());
                pstmt.setString(13, cliente.getCalle());
                pstmt.setString(14, cliente.getPoblacion());
                setEntero(pstmt, 15, cliente.getProvincia());
                pstmt.setString(16, cliente.getCpostal());
                pstmt.setString(17, String.valueOf(cliente.getResidencia()));
                pstmt.setString(18, cliente.getNifcif());
                setEntero(pstmt, 19, cliente.getOpcionaltrabajo());
                setEntero(pstmt, 20, cliente.getOpcionalcomoconocido());
                pstmt.setString(21, cliente.getObservacionescliente());
                // The user column receives the mail address, so a later getCliente(user, password)
                // for this customer matches on the mail.
                pstmt.setString(22, cliente.getMail());
                pstmt.setString(23, cliente.getPassword());
                pstmt.executeUpdate();

                // vo is the caller's object, so the new id and admkey are visible through the
                // caller's reference, and isNewAlta marks the insert path.
                vo = cliente;
                vo.setIdcliente(nextId);
                vo.setAdmkey(nextIdCliente);
                vo.setIsNewAlta(true);
            }

        } catch (final Exception e)
        {
            System.out.println("ClienteService  exception. Exception [saveCliente]: " + e.getMessage());
        } finally
        {

            try
            {
                stmt.close();
            } catch (final Exception e)
            {
                ;
            }

            try
            {
                conexion.close();
            } catch (final Exception e)
            {
                ;
            }

        }

        return vo;
    }

    /**
     * Sets dtacceso to today for one customer and returns the number of rows executeUpdate
     * changed. The result stays 0 when no row matches or when anything fails. The date string is
     * prepared before the try so that the ACCESS branch can use it.
     */
    public static final int actualizaFechaAcceso(final int idcliente)
    {
        Connection conexion = null;
        Statement stmt = null;

        int resultado = 0;
        String strSQL = "";
        final java.util.Calendar cal = java.util.Calendar.getInstance();
        final java.util.Date dtacceso = new java.util.Date(cal.getTimeInMillis());
        final DateFormat fechaUpdateFormat = new SimpleDateFormat("dd/MM/yyyy");
        final String fecha_string = fechaUpdateFormat.format(dtacceso);

        try
        {
            if ("ACCESS".equalsIgnoreCase(DB_TYPE))
            {
                Class.forName(DriverClass);
                conexion = DriverManager.getConnection(Url, User, Password);
            } else
            {
                conexion = null;
            }

            stmt = conexion.createStatement();

            if ("ACCESS".equalsIgnoreCase(DB_TYPE))
            {
                // Both branches update only dtacceso, and the idcliente int is concatenated
                // directly into the WHERE clause.
                strSQL = "UPDATE twin_clientes SET dtacceso='" + fecha_string + "'" + " WHERE idcliente=" + idcliente;
            } else
            {
                strSQL = "UPDATE twin_clientes SET dtacceso='" + new java.sql.Date(System.currentTimeMillis()) + "'" + " WHERE idcliente=" + idcliente;
            }

            // executeUpdate returns the count of changed rows, which becomes the method's result.
            resultado = stmt.executeUpdate(strSQL);

        } catch (final Exception e)
        {
            System.out.println("actualizaFechaAcceso Exception [actualizaFechaAcceso]: " + e.getMessage());
        } finally
        {
            try
            {
                stmt.close();
            } catch (final Exception e)
            {
                ;
            }

            try
            {
                conexion.close();
            } catch (final Exception e)
            {
                ;
            }
        }

        return resultado;
    }

    private static Integer getNextClienteId(final String admkeyin)
    {

        Integer found = new Integer(0);
        Integer idCliente = new Integer(0);

        Connection conexion = null;
        Statement stmt = null;
        ResultSet myResultSet = null;

        try
        {

            if ("ACCESS".equalsIgnoreCase(DB_TYPE))
            {
                Class.forName(DriverClass);
                conexion = DriverManager.getConnection(Url, User, Password);
            } else
            {
                conexion = null;
            }

            stmt = conexion.createStatement();

            String strSQL = "";
            found = new Integer(0);

            strSQL = "SELECT max(idcliente) FROM twin_clientes";
            myResultSet = stmt.executeQuery(strSQL);

            System.out.println("strSQL 1 + admkey = [" + admkeyin + "]");

            while (myResultSet.next())
            {
                idCliente = new Integer(myResultSet.getString(1));
                found = idCliente;
            }

        } catch (final Exception e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                stmt.close();
            } catch (final Exception e)
            {
                ;
            }

            try
            {
                conexion.close();
            } catch (final Exception e)
            {
                ;
            }
        }

        return found;

    }

    /**
     * Reserves the next customer id from the idCliente row of twin_parameter. With auto-commit
     * off, it increments the counter, reads it back and commits, so the increment and the read
     * form one transaction. The returned id is the value before the increment: a stored 100
     * becomes 101 and 100 is returned. On failure the transaction is rolled back and 0 is
     * returned; if no counter row exists, the loop never runs and 0 is returned too.
     */
    private static Integer getNextClienteId()
    {

        Integer found = new Integer(0);
        Integer idPedido = new Integer(0);

        Connection conexion = null;
        Statement stmt = null;
        ResultSet myResultSet = null;

        try
        {

            if ("ACCESS".equalsIgnoreCase(DB_TYPE))
            {
                Class.forName(DriverClass);
                conexion = DriverManager.getConnection(Url, User, Password);
            } else
            {
                conexion = null;
            }

            stmt = conexion.createStatement();

            String strSQL = "";
            found = new Integer(0);

            // This must come before the UPDATE so that the increment and the following SELECT
            // commit together.
            conexion.setAutoCommit(false);

            strSQL = "UPDATE twin_parameter SET valParameter = valParameter + 1 WHERE nmParameter ='idCliente'";
            stmt.executeUpdate(strSQL);

            strSQL = "SELECT valParameter FROM twin_parameter WHERE nmParameter ='idCliente'";
            myResultSet = stmt.executeQuery(strSQL);

            while (myResultSet.next())
            {
                idPedido = new Integer(myResultSet.getString("valParameter"));
                // After incrementing, the counter holds the next free id, so subtracting 1 gives
                // the id just reserved.
                found = new Integer(idPedido.intValue() - 1);
            }

            conexion.commit();

        } catch (final Exception e)
        {
            e.printStackTrace();
            found = new Integer(0);
            try
            {
                conexion.rollback();
            } catch (final Exception e2)
            {
                ;
            }
        } finally
        {
            try
            {
                stmt.close();
            } catch (final Exception e)
            {
                ;
            }

            try
            {
                conexion.close();
            } catch (final Exception e)
            {
                ;
            }
        }

        return found;
    }

    public static final List getPedidoscliente(final Integer idcliente)
    {

        Connection conexion = null;
        Statement stmt = null;
        ResultSet myResultSet = null;

        final List pedidos = new ArrayList();

        try
        {

            if ("ACCESS".equalsIgnoreCase(DB_TYPE))
            {
                Class.forName(DriverClass);
                conexion = DriverManager.getConnection(Url, User, Password);
            } else
            {
                conexion = null;
            }

            stmt = conexion.createStatement();

            final String strSQL = "SELECT idpedido,rfpedido, idcliente,dtalta,stpedido,formapago,idbanco,observacionesclient,observacionesempres,cttotalproductos,ctgastosenvio,ctgastosenvio,ctpedido,codpromot,codpromov,codpromos" +
                    " FROM pedidos WHERE idcliente =" +
                    idcliente.toString();

            myResultSet = stmt.executeQuery(strSQL);

            while (myResultSet.next())
            {

            }

        } catch (final Exception e)
        {
            System.out.println("ClienteService  exception. Exception [getPedidoscliente] : " + e.getMessage());
        } finally
        {
            try
            {
                stmt.close();
            } catch (final Exception e)
            {
                ;
            }

            try
            {
                conexion.close();
            } catch (final Exception e)
            {
                ;
            }

        }

        return pedidos;
    }

    /**
     * Builds the lines of one pedido. Each itempedido row is turned into an ItemVo by getItemVo,
     * which opens its own connection per line, and idpedido, nbitem and ctitem from that row are
     * then copied onto it. Lines whose iditem has no row in twin_productos are left out. If a line
     * throws, the list returned holds the lines added before it.
     */
    public static final List getItemsPedido(final Integer idpedido)
    {

        Connection conexion = null;
        Statement stmt = null;
        ResultSet myResultSet = null;

        final List items = new ArrayList();

        try
        {

            if ("ACCESS".equalsIgnoreCase(DB_TYPE))
            {
                Class.forName(DriverClass);
                conexion = DriverManager.getConnection(Url, User, Password);
            } else
            {
                conexion = null;
            }

            stmt = conexion.createStatement();

            final String strSQL = "SELECT idpedido,iditem,nbitem,ctitem FROM itempedido" +
                    " WHERE idpedido =" +
                    idpedido.toString();

            myResultSet = stmt.executeQuery(strSQL);

            while (myResultSet.next())
            {
                // getItemVo returns null for an iditem with no product row, and this check skips
                // such a line.
                final ItemVo vo = getItemVo(new Integer(myResultSet.getString("iditem")));
                if (vo != null)
                {
                    vo.setIdPedido(new Integer(myResultSet.getString("idpedido")));
                    vo.setNbItem(new Integer(myResultSet.getString("nbitem")));
                    // ctitem from the order line replaces the precio value that getItemVo stored
                    // in CtItem, so each item carries the itempedido value rather than the
                    // product's current precio.
                    vo.setCtItem(new Double(myResultSet.getString("ctitem")));
                    items.add(vo);
                }
            }

        } catch (final Exception e)
        {
            System.out.println("ClienteService  exception. Exception [getItemsPedido] : " + e.getMessage());
        } finally
        {

            try
            {
                stmt.close();
            } catch (final Exception e)
            {
                ;
            }

            try
            {
                conexion.close();
            } catch (final Exception e)
            {
                ;
            }

        }

        return items;
    }

    public static final List getHistoricPedido(final Integer idpedido)
    {

        Connection conexion = null;
        Statement stmt = null;
        ResultSet myResultSet = null;

        final List historic = new ArrayList();

        try
        {

            if ("ACCESS".equalsIgnoreCase(DB_TYPE))
            {
                Class.forName(DriverClass);
                conexion = DriverManager.getConnection(Url, User, Password);
            } else
            {
                conexion = null;
            }

            stmt = conexion.createStatement();

            final String strSQL = "SELECT pedidos_historic.idpedido As idpedido,pedidos_historic.idestado As idestado, twin_stpedido.dsstpedido As dsstpedido,pedidos_historic.dtestado As dtestado" +
                    " FROM pedidos_historic,twin_stpedido WHERE pedidos_historic.idestado = twin_stpedido.idstpedido AND pedidos_historic.idpedido =" +
                    idpedido.toString();

            myResultSet = stmt.executeQuery(strSQL);

            while (myResultSet.next())
            {
            }

        } catch (final Exception e)
        {
            System.out.println("ClienteService  exception. Exception [getHistoricPedido] : " + e.getMessage());
        } finally
        {
            try
            {
                stmt.close();
            } catch (final Exception e)
            {
                ;
            }

            try
            {
                conexion.close();
            } catch (final Exception e)
            {
                ;
            }

        }

        return historic;
    }

    /**
     * Loads the product fields an order line needs, or returns null when no row has that idItem.
     * rfDistribuidor becomes the reference when present; otherwise a reference is built from the
     * id. The rfItem column goes into DsItem, precio and preciocoste into CtItem and CtdItem, and
     * stItem into Idenvio.
     */
    public static ItemVo getItemVo(final Integer idProducto)
    {

        ItemVo newVo = null;
        Connection conexion = null;
        Statement stmt = null;
        String strSQL = "";
        ResultSet myResultSet = null;

        try
        {
            if ("ACCESS".equalsIgnoreCase(DB_TYPE))
            {
                Class.forName(DriverClass);
                conexion = DriverManager.getConnection(Url, User, Password);
            } else
            {
                conexion = null;
            }

            stmt = conexion.createStatement();

            strSQL = "SELECT rfDistribuidor,rfItem,precio,preciocoste,ptImagenList,stitem" +
                    " FROM twin_productos" +
                    " WHERE idItem =" +
                    idProducto.toString();

            myResultSet = stmt.executeQuery(strSQL);

            // idItem is expected to match one row; if several matched, each would build a new
            // ItemVo and only the last would be kept.
            while (myResultSet.next())
            {
                newVo = new ItemVo();
                newVo.setIdItem(idProducto);
                final String auxstring = myResultSet.getString("rfDistribuidor");
                if (auxstring != null)
                {
                    newVo.setRfItem(auxstring);
                } else
                {
                    // This fallback is used only when rfDistribuidor is NULL. Example: product 57
                    // gets COD-57.
                    newVo.setRfItem("COD-" + idProducto.toString());
                }

                newVo.setDsItem(myResultSet.getString("rfItem"));
                // precio and preciocoste are parsed from text with new Double, so NULL or
                // non-numeric values throw, and the catch block prints the message.
                newVo.setCtItem(new Double(myResultSet.getString("precio")));
                newVo.setCtdItem(new Double(myResultSet.getString("preciocoste")));
                newVo.setPtimagen(myResultSet.getString("ptImagenList"));
                // getInt turns a NULL stItem into 0.
                newVo.setIdenvio(myResultSet.getInt("stItem"));
            }

        } catch (final Exception e)
        {
            System.out.println(e.getMessage());
        } finally
        {
            try
            {
                stmt.close();
            } catch (final Exception e)
            {
                ;
            }

            try
            {
                conexion.close();
            } catch (final Exception e)
            {
                ;
            }

        }

        return newVo;

    }

    /**
     * Builds a reference from MPC, the day and month as two digits each, the id left-padded with
     * zeros to five digits, a slash and the last two digits of the year. For id 42 the id part is
     * 00042, giving MPC + ddMM + 00042 + / + yy. Ids of five or more digits are used as they are,
     * neither padded nor cut.
     */
    public static String getName(final Integer id)
    {
        String sId = id.toString();

        int i = 0;
        // The loop starts at the current length and prepends one zero per step until the length is
        // 5. 42 has length 2, so three zeros are added.
        for (i = sId.length(); i < 5; i++)
        {
            sId = "0" + sId;
        }

        // java.sql.Date inherits the deprecated java.util.Date getters, which read the date in the
        // default time zone. getMonth is zero-based and getYear counts from 1900, hence the +1 and
        // the +1900.
        final java.sql.Date fecha = new java.sql.Date(System.currentTimeMillis());

        String s_dia = new Integer(fecha.getDate()).toString();
        for (i = s_dia.length(); i < 2; i++)
        {
            s_dia = "0" + s_dia;
        }

        String s_mes = new Integer(fecha.getMonth() + 1).toString();
        for (i = s_mes.length(); i < 2; i++)
        {
            s_mes = "0" + s_mes;
        }

        String s_year = new Integer(fecha.getYear() + 1900).toString();
        // substring(2) drops the first two characters, keeping the last two digits of a four-digit
        // year.
        s_year = s_year.substring(2);

        return "MPC" + s_dia + s_mes + sId + '/' + s_year;
    }

    /**
     * Uses the same padded day, month, id and year parts as getName, without the MPC prefix: ddMM
     * + five-digit id + / + yy.
     */
    public static String getNameCyberpac(final Integer id)
    {
        String sId = id.toString();

        int i = 0;
        for (i = sId.length(); i < 5; i++)
        {
            // '0' is a char and sId a String, so + concatenates rather than adding numerically,
            // and the result matches the "0" string form in getName.
            sId = '0' + sId;
        }

        final java.sql.Date fecha = new java.sql.Date(System.currentTimeMillis());

        String s_dia = new Integer(fecha.getDate()).toString();
        for (i = s_dia.length(); i < 2; i++)
        {
            s_dia = '0' + s_dia;
        }

        String s_mes = new Integer(fecha.getMonth() + 1).toString();
        for (i = s_mes.length(); i < 2; i++)
        {
            s_mes = '0' + s_mes;
        }

        String s_year = new Integer(fecha.getYear() + 1900).toString();
        s_year = s_year.substring(2);

        return s_dia + s_mes + sId + '/' + s_year;
    }

    /**
     * Uses the same parts as getNameCyberpac without the slash, so id 42 gives ddMM00042yy. For
     * non-negative ids of up to five digits, the result is 11 digits long.
     */
    public static String getNamePdf(final Integer id)
    {
        String sId = id.toString();

        int i = 0;
        for (i = sId.length(); i < 5; i++)
        {
            sId = '0' + sId;
        }

        final java.sql.Date fecha = new java.sql.Date(System.currentTimeMillis());

        String s_dia = new Integer(fecha.getDate()).toString();
        for (i = s_dia.length(); i < 2; i++)
        {
            s_dia = '0' + s_dia;
        }

        String s_mes = new Integer(fecha.getMonth() + 1).toString();
        for (i = s_mes.length(); i < 2; i++)
        {
            s_mes = '0' + s_mes;
        }

        String s_year = new Integer(fecha.getYear() + 1900).toString();
        s_year = s_year.substring(2);

        return s_dia + s_mes + sId + s_year;
    }
}
