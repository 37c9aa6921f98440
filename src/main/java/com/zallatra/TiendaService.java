/*
 * Keeps connection settings as public static constants beside two private static ints; instances
 * carry no state.
 */
package com.zallatra;

import java.io.Serializable;

public class TiendaService implements Serializable {

    public static final String DB_TYPE = "TWIN";
    public static final String DriverClass = "com.zallatra";
    public static final String Url = "jdbc:odbc:twin";
    public static final String User = "twin";
    public static final String Password = "";
    private static int TARIFA_SMS_NORMAL = 8;
    private static int TARIFA_SMS_OFERTA = 6;
    /**
     * This is a void method, not a constructor, so creating an object never runs it.
     */
    public void TiendaService()
    {
    }



}
