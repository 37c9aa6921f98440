/*
 * Builds HTML form fragments as strings. It makes select lists of Spanish provinces from fixed
 * arrays, of countries from TelefonoService.paises_iso, and of towns and named value lists read
 * over JDBC, plus text and password inputs. Every method is static and returns markup for a caller
 * to place in a page, and only the constant arrays and connection settings are shared between
 * calls. The two database methods open a connection per call, query, build the markup row by row,
 * and close the statement and connection in finally. The mode argument picks the output: 1 and 2
 * give form controls, with 2 marking the chosen value, while some other values give just the
 * chosen value as plain text.
 */
package com.zallatra;

import com.ixsavio.TelefonoService;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class PermitvalService {  
  
  /**
   * Compared with "ACCESS", ignoring case, in both database methods to decide whether a connection
   * is opened from DriverClass, Url, User and Password.
   */
  public static final String DB_TYPE = "TWIN";
  public static final String DriverClass = "com.zallatra";
  public static final String Password = "";
  public static final String Url = "jdbc:odbc:twin";
  public static final String User = "twin";
          
  /**
   * Parallel to provincias: both arrays hold 53 entries and each id equals its index, so id 0
   * pairs with "Seleccionar" and id 28 with "Madrid". The loops index provincias up to
   * idprovincias.length, so the two arrays must keep the same length.
   */
  private static int[] idprovincias = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52};      
  private static String[] provincias = {"Seleccionar", "Alava", "Albacete", "Alicante",       
                                          "Almería", "Avila", "Badajoz", "Baleares", "Barcelona", "Burgos", "Cáceres",      
                                          "Cádiz", "Castellón", "Ciudad Real", "Córdoba","Coruña (A)", "Cuenca", "Girona", "Granada",      
                                          "Guadalajara", "Guipúzcoa","Huelva", "Huesca", "Jaén", "León", "Lleida", "Rioja (La)", "Lugo", "Madrid", "Málaga",          
                                           "Murcia", "Navarra", "Ourense","Asturias", "Palencia", "Palmas (Las)", "Pontevedra", "Salamanca",       
                                         "Sta C.Tenerife","Cantabria", "Segovia", "Sevilla", "Soria", "Tarragona", "Teruel", "Toledo", "Valencia", "Valladolid", "Vizcaya", "Zamora", "Zaragoza", "Ceuta", "Melilla"};  
  
  
  /**
   * Declared with a void return type, so this is an ordinary instance method that does nothing,
   * and the class keeps its implicit default constructor.
   */
  public void PermitvalService(){}

  /**
   * Lists the province arrays, including the "Seleccionar" entry at id 0, in a select named pais.
   * The option whose id equals selected gets the selected attribute, and when nothing matches, no
   * option is marked.
   */
  public static String getListadoPaisesPantallaCompletarDatos(int  selected) {
      String returned=""; 
      
      returned="<select name=\"pais\" id=\"pais\">";
        
      for(int i=0;i<idprovincias.length; i++) {        
        // Boxing and unboxing gives back the same int, so this is a plain equality test as in
        // getProvincias.
        if (selected == Integer.valueOf(idprovincias[i]).intValue()) { 
              returned=returned+"                            <option value=\""+idprovincias[i]+"\" selected>"+provincias[i]+"</option>";  
        }else{
              returned=returned+"                            <option value=\""+idprovincias[i]+"\">"+provincias[i]+"</option>";  
        }                        
      }              
      returned=returned+"                          </select>";
      
      return returned;    
  }

  
  
  /**
   * Builds a fixed 130-pixel select named nuevopais. Column 0 of each row is both the option value
   * and the id compared with selected, and column 1 is the label.
   */
  public static String getPaisSinTodos(int  selected) {
      String returned=""; 
      
      returned="<select name=\"nuevopais\" width=\"130\" style=\"width: 130px\">";
        
      // Starting at 1 leaves row 0 of the table out of the list.
      for(int i=1;i<TelefonoService.paises_iso.length; i++) {        
        if (selected == Integer.valueOf(TelefonoService.paises_iso[i][0]).intValue()) { 
              returned=returned+"                            <option value=\""+TelefonoService.paises_iso[i][0]+"\" selected>"+TelefonoService.paises_iso[i][1]+"</option>";  
        }else{
              returned=returned+"                            <option value=\""+TelefonoService.paises_iso[i][0]+"\">"+TelefonoService.paises_iso[i][1]+"</option>";  
        }                        
      }              
      returned=returned+"                          </select>";
      
      return returned;    
  }
  
  /**
   * Same output as getListadoPaisesPantallaCompletarDatos except that the select is named
   * provincia.
   */
  public static String getProvincias(int  selected) {
      String returned=""; 
      
      returned="<select name=\"provincia\" id=\"provincia\">";
        
      for(int i=0;i<idprovincias.length; i++) {        
        if (selected == idprovincias[i]) { 
              returned=returned+"                            <option value=\""+idprovincias[i]+"\" selected>"+provincias[i]+"</option>";  
        }else{
              returned=returned+"                            <option value=\""+idprovincias[i]+"\">"+provincias[i]+"</option>";  
        }                        
      }              
      returned=returned+"                          </select>";
      
      return returned;    
  }

  public static String getProvinciaPantallaGestion(int  selected) {        
      String returned = "";
      
      returned="<select name=\"idprovincia\" id=\"idprovincia\">"; 
        
      // Slot 0 is replaced by a "Toda España" option with value 0, so selected 0 marks it, while
      // selected 7 marks "Baleares" in the loop below.
      if(selected == 0){  
        returned=returned+"<option value=\"0\" selected=\"selected\">Toda España</option>";  
      }else{
        returned=returned+"<option value=\"0\">Toda España</option>";    
      }          
      
      for(int i=1;i<idprovincias.length; i++) {        
        if (selected == idprovincias[i]) { 
              returned=returned+"                            <option value=\""+idprovincias[i]+"\" selected>"+provincias[i]+"</option>";  
        }else{
              returned=returned+"                            <option value=\""+idprovincias[i]+"\">"+provincias[i]+"</option>";  
        }                        
      }              
      returned=returned+"                          </select>";
      
      return returned;    
  }
  
  /**
   * Returns the towns of one province ordered by name. In modes 1 and 2 they come as a select
   * named poblacion, headed by a value-0 placeholder. In any other mode only the matching town's
   * text is returned, or "" if none matches.
   */
  public static String getPoblaciones(int mode, int provincia, int selected){
    String valor="";
    
    
     Connection conexion = null;
     Statement stmt = null;
     
      try {          
        
        
        // When DB_TYPE does not match, conexion is left null.
        if ("ACCESS".equalsIgnoreCase(DB_TYPE) ) {
              Class.forName(DriverClass);                               
              conexion = DriverManager.getConnection (Url,User,Password);    
        } 
        else {
                conexion = null;
        }                    
        
        
          stmt = conexion.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                                               ResultSet.CONCUR_READ_ONLY);  

          // The numeric provincia is placed directly into the statement text as the filter value.
          String strSQL = "SELECT idlocalidad,cpostal,poblacion FROM twin_poblaciones WHERE provincia =" + provincia + " ORDER BY poblacion ASC";            
                            
          ResultSet myResultSet = stmt.executeQuery(strSQL);        
          
          // Only modes 1 and 2 get the wrapping tag and placeholder, and other modes produce text
          // without markup.
          if (mode == 1 || mode == 2) {
              valor="<SELECT name=\"poblacion\" id=\"poblacion\">";                
          }    
          
          if ((mode == 1 || mode == 2) && (selected == 0 || selected == 1)) {
             valor=valor+"<OPTION selected value=0 selected>Seleccionar localidad</OPTION>"; 
          }else if (mode == 1 || mode == 2) {
             valor=valor+"<OPTION value=0 selected>Seleccionar localidad</OPTION>";         
          }    
          
          while(myResultSet.next()) {                                         
              // The label is postcode, hyphen, town, cut to 22 characters. "08001-Barcelona" has
              // 15 and is kept whole, while a 30-character label keeps only its first 22.
              String descripcion = myResultSet.getString("cpostal") + "-" + myResultSet.getString("poblacion");
              if (descripcion.length() > 22) {
                  descripcion = descripcion.substring(0,22);
              }              
              int permitvalue = myResultSet.getInt("idlocalidad");  
              
              // In mode 2 the match is marked selected, in mode 1 it is listed like any other row,
              // and in other modes only its label is appended.
              if (permitvalue == selected) {
                         if (mode==2){
                             valor=valor+"<OPTION value="+permitvalue+" selected>"+descripcion+"</OPTION>";
                         } else if(mode==1){
                             valor=valor+"<OPTION value="+permitvalue+">"+descripcion+"</OPTION>";
                         } else{
                             valor=valor+descripcion;
                         }
              }else{
                         if (mode==1 || mode == 2) {                                       
                             valor=valor+"<OPTION value="+permitvalue+">"+descripcion+"</OPTION>";
                         }
              }
          }            
          if (mode==1 || mode == 2) {
              valor=valor+"</SELECT>";
          }
           
      } catch (Exception e) {            
            // The message is printed and valor is returned as built so far, which is "" if the
            // failure comes before the first assignment.
            System.out.println("PermitvalService  exception. Exception [getPoblaciones]: " + e.getMessage());
      } finally{    
        // Each close has its own try, so a failure or null in the statement close still lets the
        // connection close.
        try {
             stmt.close();
        } catch (Exception ignore){}
        try  {
             conexion.close();
         } catch (Exception ignore) {}       
      } 
             

    return valor;
  }
  
  
  
   /**
    * Mode 1 gives an empty text input, mode 2 fills it with the escaped valor, mode 3 returns only
    * the escaped text, and any other mode returns "". A mandatory field gets the
    * EstiloComboboxObligado class instead of EstiloCombobox.
    */
   public static String getInput(String nombre, int mode, String valor, int longitud, int size,boolean obligado){
    String combobox = "EstiloCombobox";
    if(obligado){
      combobox = "EstiloComboboxObligado";
    }
    String retorno = "";    
    if(mode==1) {
      retorno="<INPUT class="+combobox +" size="+size+" maxLength="+longitud+" value=\""+""+"\" name="+nombre+">";
    }
    if(mode==2) {
      // A null valor escapes to null, and string concatenation writes that as the text null.
      retorno="<INPUT class="+combobox+" size="+size+" maxLength="+longitud+" value=\""+escapeHtml(valor)+"\" name="+nombre+">";
    }    
    if(mode==3) {
      retorno = escapeHtml(valor);
    }
    
    return retorno;
   }
   
   /**
    * Same modes as getInput, but the inputs are password fields. A null valor is first turned into
    * "", so mode 3 returns "" rather than null.
    */
   public static String getInputProtected(String nombre, int mode, String valor, int longitud, int size,boolean obligado){
    String combobox = "EstiloCombobox";
    if(obligado){
      combobox = "EstiloComboboxObligado";
    }
    
    
    if (valor == null) {
        valor = "";
    }
    
    String retorno = "";
    if(mode==1) {
      retorno="<INPUT  type=password class="+combobox +" size="+size+" maxLength="+longitud+" value=\""+""+"\" name="+nombre+">";
    }
    if(mode==2) {
      retorno="<INPUT  type=password class="+combobox+" size="+size+" maxLength="+longitud+" value=\""+escapeHtml(valor)+"\" name="+nombre+">";
    }    
    if(mode==3) {
      retorno = escapeHtml(valor);
    }  
    return retorno;
   }      

   /**
    * Null in gives null out. Only these five characters change, so "a<b&c" becomes "a&lt;b&amp;c".
    * Because each input character is replaced once, an existing "&lt;" turns into "&amp;lt;".
    */
   private static String escapeHtml(String s) {
    if (s == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
   }
   
/**
 * Lists the valor and descripcion pairs stored under nombre, ordered by valor. They come in a
 * select of class inputEmpresa that reuses nombre as its name, with no placeholder and no label
 * truncation. In other modes only the matching description is returned.
 */
public static String getPermitval(String nombre, int mode, int selected) {
     Connection conexion = null;
     Statement stmt = null;
     String valor="";
     
      try {
      if ("ACCESS".equalsIgnoreCase(DB_TYPE) ) {
          Class.forName(DriverClass);                               
          conexion = DriverManager.getConnection (Url,User,Password);    
      }                    
      else {
         conexion = null;
      }                    
      
      // nombre is bound as a parameter rather than joined into the text.
      String strSQL = "SELECT valor,descripcion FROM twin_permitval WHERE nombre =? ORDER BY valor";      
      PreparedStatement pstmt = conexion.prepareStatement(strSQL, ResultSet.TYPE_SCROLL_INSENSITIVE,
                                               ResultSet.CONCUR_READ_ONLY);
      // Keeping the prepared statement in stmt lets the finally block close it.
      stmt = pstmt;
      pstmt.setString(1, nombre);
      ResultSet myResultSet = pstmt.executeQuery();

      if (mode==1 ||mode==2) {
         valor="<SELECT class=inputEmpresa name="+nombre+">";
      }
      while(myResultSet.next()) {                                         
             int permitvalue = myResultSet.getInt("valor");  
             // Mode 2 marks the row whose valor equals selected, mode 1 lists it unmarked, and
             // other modes append only its description text.
             if (permitvalue == selected) {                          
                 if (mode==2){
                     valor=valor+"<OPTION value="+permitvalue+" selected>"+myResultSet.getString("descripcion")+"</OPTION>";
                 } else if(mode==1){
                     valor=valor+"<OPTION value="+permitvalue+">"+myResultSet.getString("descripcion")+"</OPTION>";
                 } else{
                     valor=valor+myResultSet.getString("descripcion");
                 }
             }else{
                 if (mode==1 || mode == 2) {                                       
                     valor=valor+"<OPTION value="+permitvalue+">"+myResultSet.getString("descripcion")+"</OPTION>";
                 }
             }
      }
      if (mode==1 || mode == 2) {
          valor=valor+"</SELECT>";
      }
       
      } catch (Exception e) {            
                      System.out.println("PermitvalService  exception. Exception [getPermitval]: " + e.getMessage());
      } finally{    
          try {
                // Closed in separate tries so the connection is still closed if this call throws,
                // including when stmt is null.
                stmt.close();
          } catch (Exception ignore){}
          try  {
                  conexion.close();
          } catch (Exception ignore) {}      
      }           
   return valor;
  }


}
