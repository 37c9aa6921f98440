/*
 * An Android activity that, once its layout is shown, runs a server-page style product editor
 * inside the app. newproductget works out what a product value object should hold: values copied
 * from a form, a reload request, one image removed by shifting, or a reset to the store's
 * defaults. writeCuerpoDatosProducto turns a store and a product into HTML for a side menu and a
 * product form, splicing in fragments from printErrors, muestra_descuentos and calcular_imagen.
 * Populate validates fields and gathers Spanish messages. The form posts back to newproduct with
 * hidden enviado and img fields, and its Eliminar links carry res=N, the slot numbering the
 * shifting code uses.
 */
package com.zallatra;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.norlanex.R;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

public class newproduct extends Activity {
  String HTTP_WEB_PROJECT = "newproduct";
  boolean newPage = false;
  /**
   * Holds the Application object taken in onCreate, not the activity, so this static reference,
   * shared by every instance of the class, does not keep a finished activity and its views
   * reachable. It stays null until the first onCreate runs, so any static user must run after
   * that.
   */
  static Context mContext;
  
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      /* Remove the title bar */
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      // The no-title request on the line above has to come before this call, because Android
      // accepts window feature requests only before the content view is installed; in the reverse
      // order the feature request throws at runtime.
      setContentView(R.layout.newproduct);
      mContext = getApplication(); 
      
      // Everything after the layout sits in one try whose catch is empty, so an exception from the
      // product logic, the rendering or the view lookup ends the block silently and leaves the
      // activity on screen with only the inflated layout.
      try{
  		// Runs the product-state logic first with fixed strings in the request and response slots;
  		// newproductget returns nothing and keeps its ProductoVo in a local, so the render call
  		// below starts from its own fresh objects.
  		newproductget("newproduct","response");
  		// Renders the page body into a PrintWriter backed by an in-memory StringWriter, with
  		// brand-new NavigateVo, TiendaVo and ProductoVo instances, so the output depends entirely
  		// on those objects' initial state.
  		writeCuerpoDatosProducto(new PrintWriter(new StringWriter()), new NavigateVo(),"request","response",new TiendaVo(),new ProductoVo());
		
		// obtener el boton y definir su evento onClick
		 LinearLayout seleccionar_grupo = (LinearLayout)findViewById(R.id.seleccionar_grupo);
		 seleccionar_grupo.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    }
			});
		
	  } catch(Exception e){
    }

  }

  @Override
  public void onResume() {
    super.onResume();
  }
  
  /**
   * Chooses the product's state in a fixed priority: a request equal to OK goes through Populate;
   * otherwise the item-id branch asks ClienteService for a product; otherwise the res branch
   * removes one image by shifting, and then the cmd test may reset to a blank product seeded from
   * the store. No branch runs unless the store reports a logged-in session.
   */
  public void newproductget(String request, String response) {
	    
	    // Navigation is traced before the login test, so every call records the bold "Nuevo
	    // producto" label whatever the session state.
	    NavigationService navigationService = new NavigationService();
	    navigationService.traceNavigation(request, "<b>Nuevo producto</b>");

	    TiendaVo tienda = new TiendaVo();
	    ProductoVo producto = new ProductoVo();
	    // getIslogged gates all of the state changes below; when it is false the method ends right
	    // after tracing and the product stays as constructed.
	    if (tienda != null && tienda.getIslogged()) {
	      // Case-insensitive match against OK, the same token the form's hidden enviado input is
	      // rendered with, so "ok" or "Ok" also take the Populate path. Populate returns the same
	      // ProductoVo it was given after writing the submitted fields into it.
	      if ("OK".equalsIgnoreCase(request)) {
	        producto = Populate(request,producto);
	      } else {
	        // Integer.parseInt accepts only an optionally signed decimal int, so any other text in
	        // this branch throws NumberFormatException out of newproductget, where onCreate's
	        // empty catch absorbs it.
	        if (!"".equalsIgnoreCase("iditem") && "iditem" != null) {
	          //-cuando se refresca la pantalla en modo edicion hay que hacer una llamada a recuperar todos los datos
	          int idprod = Integer.parseInt("iditem");
	          ClienteService.getProducto(idprod);
	        } else {
	          // The value parsed here is the 1-based image slot to remove, the same numbering as
	          // the res=1 to res=10 links that writeCuerpoDatosProducto prints beside each filled
	          // image.
	          if (!"".equalsIgnoreCase("res") && "res" != null) {
	             int imagen_quitar = Integer.parseInt("res");
	            // These tests cascade instead of using else-if: every slot from the removed one
	            // upward copies its successor and slot 10 is blanked. Ascending order matters,
	            // since each slot reads its neighbour before that neighbour is overwritten.
	            // Example: slots 1 to 5 holding A, B, C, D, E with 3 removed give A, B, D, E, then
	            // slot 5 takes slot 6. A value of 0 or less shifts from slot 1; above 10 changes
	            // nothing.
	            if (imagen_quitar <=1) {
	                producto.setImagen1(producto.getImagen2());
	            }
	            if (imagen_quitar <=2) {
	                producto.setImagen2(producto.getImagen3());
	            }
	            if (imagen_quitar <=3) {
	                producto.setImagen3(producto.getImagen4());
	            }
	            if (imagen_quitar <=4) {
	                producto.setImagen4(producto.getImagen5());
	            }
	            if (imagen_quitar <=5) {
	                producto.setImagen5(producto.getImagen6());
	            }
	            if (imagen_quitar <=6) {
	                producto.setImagen6(producto.getImagen7());
	            }
	            if (imagen_quitar <=7) {
	                producto.setImagen7(producto.getImagen8());
	            }
	            if (imagen_quitar <=8) {
	                producto.setImagen8(producto.getImagen9());
	            }
	            if (imagen_quitar <=9) {
	                producto.setImagen9(producto.getImagen10());
	            }
	            // Slot 10 has no successor, so it becomes the empty string; the renderer treats
	            // any value of length 1 or less as an empty slot and shows the Añadir link for it.
	            if (imagen_quitar <=10) {
	                producto.setImagen10("");
	            }                               
	          }
	          // The cmd test runs after any image removal in the same branch, and when it matches
	          // it replaces that result with a new ProductoVo.
	          if ("new".equalsIgnoreCase("cmd")) {//si es nuevo se resetea
	            producto = new ProductoVo();
	            // estableceValoresIniciales changes the object it is given and returns that same
	            // object, so the new product carries the store's defaults before anything is
	            // rendered.
	            producto = estableceValoresIniciales(producto,tienda);
	          }
	        }
	      }
	    }
	  }
  
  /**
   * Copies the store's ten default settings onto the product in place: category, VAT price option,
   * payment and shipping methods with their free-text notes, postage option, shipping time and its
   * text, and listing duration. It returns the same instance it received. tienda must be non-null,
   * since each getter is called on it, and values the store has not set are copied as they are.
   */
  private ProductoVo estableceValoresIniciales(ProductoVo producto, TiendaVo tienda) {

    producto.setCategoria(tienda.getCategoria());
    producto.setOpcionPreciosIva(tienda.getOpcionPreciosIva()); 
    producto.setFormaPago(tienda.getFormaPago());
    producto.setFormaPagoText(tienda.getFormaPagoText());
    producto.setFormaEnvio(tienda.getFormaEnvio());
    producto.setFormaEnvioText(tienda.getFormaEnvioText());
    producto.setOpcionPortes(tienda.getOpcionPortes());
    producto.setPlazoEnvio(tienda.getPlazoEnvio()); 
    producto.setPlazoEnvioText(tienda.getPlazoEnvioText()); 
    producto.setVigencia(tienda.getVigencia()); 
    return producto;
  }
  
  /**
   * Builds the error notice as HTML rows: a top banner image, a warning image between side
   * borders, one arrow-icon row per message and a bottom banner, all 705 pixels wide. With an
   * empty list it returns the empty string, so the caller can print the result without checking
   * first.
   */
  private String printErrors(String request) {
	  // Goes after ".." in every image path of this fragment, e.g.
	  // "..twinlang/imagenes/avisoerror/arriba.jpg" for the top banner.
	  final String PRE_IMAGES_LANG = "twinlang";
    String returned = "";
    // The 7 is only an initial capacity; size starts at 0, and the size test below decides whether
    // any markup is produced.
    ArrayList<?> list = new ArrayList(7);
    // The fragment opens a row spanning three columns so that it fits straight into the
    // three-column form table that writeCuerpoDatosProducto prints it into.
    if (list.size() >0) {
      returned += "<tr><td colspan=\"3\">";
      returned += "<table width=\"705\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" bgcolor=\"#cde0ef\">";      
      returned += "                    <tr> ";
      returned += "                      <td height=\"22\" colspan=\"3\"><img src=\".."+ PRE_IMAGES_LANG +"/imagenes/avisoerror/arriba.jpg\" width=\"705\" height=\"22\"></td>";
      returned += "                    </tr>";      
      returned += "                    <tr> ";
      returned += "                      <td background=\".."+ PRE_IMAGES_LANG +"/imagenes/avisoerror/lateral_izq.jpg\">&nbsp;</td>";
      returned += "                      <td><img src=\".."+ PRE_IMAGES_LANG +"/imagenes/avisoerror/aviso.jpg\" width=\"600\" height=\"52\"></td>";
      returned += "                      <td background=\".."+ PRE_IMAGES_LANG +"/imagenes/avisoerror/lateral_dcha.jpg\">&nbsp;</td>";
      returned += "                    </tr>";      
      returned += "                    <tr> ";
      // The left border cell (19), the message cell (663) and the right border cell (23) add up to
      // 705 pixels, so the side borders line up with the 705-pixel top and bottom images.
      returned += "                      <td width=\"19\" background=\".."+ PRE_IMAGES_LANG +"/imagenes/avisoerror/lateral_izq.jpg\"><img src=\".."+ PRE_IMAGES_LANG +"/imagenes/blank.gif\" width=\"19\" height=\"10\"></td>";
      returned += "                      <td width=\"663\" bgcolor=\"#cde0ef\">";
      returned += "<table width=\"100%\" border=\"0\" cellspacing=\"5\" cellpadding=\"0\">";      
      Iterator<?> iter = list.iterator();
      // Each message is inserted as raw HTML, which is how the <b> tags in Populate's messages
      // come out bold; every entry must be a String, or the cast below throws ClassCastException
      // partway through the markup.
      while (iter.hasNext()) {
        returned += "<TR height = 15><TD class=\"textoNegro11\"><IMG  ";
        returned += "                              src=\".."+ PRE_IMAGES_LANG +"/imagenes/iconos/flechaerror.gif\" ";
        returned += "                               border=0></TD><TD class=\"textoNegro11\">";
        String error = (String)iter.next();
        returned += error;
        returned += "</TD></TR>";
      }
      // Closes the inner list table, the message cell, the right border cell, the row and the
      // outer box in the reverse of their opening order; leaving one out would break the form
      // table the fragment is embedded in.
      returned += "                        </table>";
      returned += "                      </td>";
      returned += "                      <td width=\"23\" background=\".."+ PRE_IMAGES_LANG +"/imagenes/avisoerror/lateral_dcha.jpg\"><img src=\".."+ PRE_IMAGES_LANG +"/imagenes/blank.gif\" width=\"23\" height=\"10\"></td>";
      returned += "                    </tr>";    
      returned += "                    <tr> ";
      returned += "                      <td height=\"26\" colspan=\"3\"><img src=\".."+ PRE_IMAGES_LANG +"/imagenes/avisoerror/abajo.jpg\" width=\"705\" height=\"26\"></td>";
      returned += "                    </tr>";
      returned += "                  </table>";
      returned += "</td></tr>";            
    }
    return returned;
  }

  
  
  /**
   * Validates submitted product fields and copies them onto producto, adding a Spanish message to
   * a local list for each problem. Checks run in form order: name, category, previous price,
   * price, discount, price/discount consistency, units, then the remaining fields. Parse failures
   * in the price and units checks become messages, while the parses of the VAT option, shipping
   * method, postage and shipping time have no catch and throw NumberFormatException out of the
   * method.
   */
  private ProductoVo Populate(String request, ProductoVo producto) {

    // Messages carry <b> markup because they are meant to be inserted as raw HTML, the form
    // printErrors uses.
    ArrayList <String> errors = new ArrayList<>();
    if ("".equalsIgnoreCase("nombre")) {
      errors.add("Por favor indica el <b>Nombre</b> del producto");
    }
    // The name is stored whether or not the blank test above added a message;
    // writeCuerpoDatosProducto prints rfItem back into the nombre input.
    producto.setRfItem("nombre");    
    if ("0".equalsIgnoreCase("categoria")) {
      errors.add("Por favor selecciona la <b>Categoria</b>");
    }
    // Each flag becomes true only once its value is stored: the previous price and the price after
    // a successful parse, the discount when it is non-zero. The consistency check needs all three,
    // so it never compares against a price that failed to parse.
    boolean correcto1 = false;
    boolean correcto2 = false;
    boolean correcto3 = false;
    // "0 " with a trailing space is listed because writeCuerpoDatosProducto prints each price
    // input as the number followed by a space, so an untouched zero comes back as "0 ". An empty
    // or zero value adds the missing-price message and skips parsing.
    if ("".equalsIgnoreCase("precioinicial") || "0".equalsIgnoreCase("precioinicial") ||
        "0 ".equalsIgnoreCase("precioinicial") ) {
      errors.add("Por favor indica el <b>Precio inicial</b> del producto");
    } else {
      try {
        // Integer.parseInt rejects decimals, thousands separators and surrounding spaces, and each
        // of these ends in the whole-number message; e.g. "12,5" and "12 " both land in the catch.
        producto.setPrecioinicial(Integer.parseInt("precioinicial"));
        correcto1 = true;
      } catch (Exception exe) {
        errors.add("El valor para el <b>Precio inicial</b> del producto no es correcto. Debe ser un valor entero sin decimales");
      }
    }
    // Same rules as the previous price, writing precio and setting correcto2; the two checks are
    // independent, so both messages can appear together.
    if ("".equalsIgnoreCase("precio") || "0".equalsIgnoreCase("precio") ||
        "0 ".equalsIgnoreCase("precio") ) {
      errors.add("Por favor indica el <b>Precio </b> del producto");
    } else {
      try {
        producto.setPrecio(Integer.parseInt("precio"));
        correcto2 = true;
      } catch (Exception exe) {
        errors.add("El valor para el <b>Precio </b> del producto no es correcto. Debe ser un valor entero sin decimales");
      }
    }
    // Blank or 0 means the Descuento placeholder option from muestra_descuentos is still selected:
    // a message is added and 0 stored. Any other value is parsed with no catch, so a non-numeric
    // discount throws out of Populate instead of becoming a message.
    if ("".equalsIgnoreCase("descuento") ||
        "0".equalsIgnoreCase("descuento")) {
      errors.add("Selecciona por favor el <b>Descuento</b> en el precio");
      producto.setDescuento(0);
    } else {
      correcto3 = true;
      producto.setDescuento(Integer.parseInt("descuento"));
    }
    if (correcto1 && correcto2 && correcto3) {
      // Prints the expected price, entered price and discount to standard output every time all
      // three values parsed, whether or not the check that follows fails.
      System.out.println("Precio Inicial = "+producto.getPrecioinicial()*(100 - producto.getDescuento()*100/100)/100L+ " Precio final="+producto.getPrecio()+" Descuento="+producto.getDescuento());
      // The expected price is previous × (100 − discount) / 100; the 100L makes the division long
      // and truncating, and discount*100/100 is just the discount. A gap above 1 adds a message,
      // so a one-unit rounding difference passes. Example: previous 199 at 50 % gives 9950/100 =
      // 99; an entered 98, 99 or 100 passes, 97 fails.
      if ( Math.abs(producto.getPrecioinicial()*(100 - producto.getDescuento()*100/100)/100L - (int)producto.getPrecio()) > 1L) {
        errors.add("La integridad en los valores <b>Precio y Descuento</b> del producto no es correcta. Por favor revisa dichos datos.");
      }
    }
    // "1" is the Unidad radio's value; the Lote radio sends 2, and then the count comes from the
    // loteunidades box, where a non-integer adds the lot-units message and leaves unidades as it
    // was.
    if ("1".equalsIgnoreCase("unidades"))  {
      producto.setUnidades(1); //un objeto puesto
    } else {
      try {
          int numerounidadeslote = Integer.parseInt("loteunidades");
          producto.setUnidades(numerounidadeslote);
      } catch (Exception e) {
          errors.add("Indica un n\u00famero de <b>Unidades por lote</b> correcto");
      }            
    }

    // From here on, values are copied straight onto the product; the only check is the blank test
    // on vigencia, which adds a message.
    producto.setMarca("marca");
    producto.setLink("paginaweb");
    producto.setTags("tags");
    producto.setDescripcionlarga("descripcionlarga");
    // Parsed with no catch, like formaenvio, opcionportes and plazoenvio below; a missing or
    // non-numeric value throws NumberFormatException out of Populate before the fields after it
    // are set.
    producto.setOpcionPreciosIva(Integer.parseInt("opcioniva"));
    producto.setFormaPagoText("formapagotext");
    producto.setFormaEnvio(Integer.parseInt("formaenvio"));
    producto.setFormaEnvioText("formaenviotext");
    if ("".equalsIgnoreCase("vigencia")) {
      errors.add("Por favor indica la <b>Vigencia</b> del anuncio");
    }
    producto.setOpcionPortes(Integer.parseInt("opcionportes"));
    producto.setPlazoEnvio(Integer.parseInt("plazoenvio"));
    producto.setPlazoEnvioText("plazoenviotext");

    return producto;

  }

  public void destroy () {

  }
  
  /**
   * Turns a stored image path into the img tag for the 60-pixel thumbnail column of the image
   * rows. null or empty gives the 60x60 unavailable-image placeholder; anything else gets one of
   * two fixed src prefixes, picked by the same DB_TYPE comparison used twice in this method.
   */
  private static String calcular_imagen(String source) {
	    String returned = "<img src=\"../imagesprod/default/img_nodisponible200.jpg\" width=60 height=60>";
	    // null and the empty string both keep the placeholder; case does not matter for the empty
	    // test, since only the empty string equals "" under any case rule.
	    if (source != null && !"".equalsIgnoreCase(source)) {
	      String imagen = "";
	      
	      if ("ACCESS".equalsIgnoreCase("DB_TYPE")) {
	    	imagen = "path_repository_imagenes" + source.replaceAll("/", "\\");
	      } else {
	    	imagen = "path_repository_imagenes" + source;
	      }
	      File f = new File(imagen);
	        try {
	          // A width with an empty height string lets the browser scale the thumbnail and keep
	          // its aspect ratio, unlike the placeholder, which is forced to 60x60.
	          String s_ancho = " width=60";
	          String s_alto = "";
	        	if ("ACCESS".equalsIgnoreCase("DB_TYPE")) {
	    	      returned = "<img  src=\"../../outlet/imagesprod/UtilsService.formateaPath(source)\"" + s_ancho + s_alto + ">";
	    	    } else {
	    	      returned = "<img  src=\"../imagesprod/UtilsService.formateaPath(source)\"" + s_ancho + s_alto + ">";
	    	    }
	        } catch (Exception exception) {
	          // A failure is printed to standard output and the method still returns a tag:
	          // whichever one was last assigned to returned.
	          System.out.println("Error calcular_imagen = "+exception.getMessage());
	        }
	    }
	    return returned;
	}
  
  /**
   * Prints the page body as two table cells: a 212-pixel side menu and a 788-pixel main cell
   * holding a form that posts back to newproduct. tienda picks the variant (menu links from
   * estadopago, form or notices from estado and estadopago) and producto fills the fields. Both
   * must be non-null, and every image getter must return a non-null String, because their lengths
   * are read.
   */
  public void writeCuerpoDatosProducto(PrintWriter out,NavigateVo navigate, String request, String response,TiendaVo tienda,ProductoVo producto) {

	    String imagen1 = producto.getImagen1();
	    String imagen2 = producto.getImagen2();
	    String imagen3 = producto.getImagen3();
	    String imagen4 = producto.getImagen4();
	    String imagen5 = producto.getImagen5();
	    String imagen6 = producto.getImagen6();
	    String imagen7 = producto.getImagen7();
	    String imagen8 = producto.getImagen8();
	    String imagen9 = producto.getImagen9();
	    String imagen10 = producto.getImagen10();

	    // Each slot becomes its thumbnail tag up front; the raw paths are still read from producto
	    // further down for the disabled inputs and the row-visibility tests.
	    imagen1 = calcular_imagen(imagen1);
	    imagen2 = calcular_imagen(imagen2);
	    imagen3 = calcular_imagen(imagen3);
	    imagen4 = calcular_imagen(imagen4);
	    imagen5 = calcular_imagen(imagen5);
	    imagen6 = calcular_imagen(imagen6);
	    imagen7 = calcular_imagen(imagen7);
	    imagen8 = calcular_imagen(imagen8);
	    imagen9 = calcular_imagen(imagen9);
	    imagen10 = calcular_imagen(imagen10);
	    
	    // Image paths in this method are built as ".." + this constant + "/imagenes/...", e.g.
	    // "..PRE_IMAGES_LANG/imagenes/iconos/icono-casa.gif".
	    final String PRE_IMAGES_LANG = "PRE_IMAGES_LANG";

	    out.println("<td width=\"212\" valign=\"top\" bgcolor=\"ffffff\" style=\"padding-left: 0px\"><table width=\"200\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
	    out.println("        <tr> ");
	    out.println("          <td valign=\"top\" style=\"padding-bottom: 12px\"> <table width=\"100%\" border=\"0\" cellpadding=\"3\" cellspacing=\"0\" bgcolor=\"#f9e6dc\" style=\"border: 0px solid #d94e00\">");
	    out.println("              <tr> ");
	    out.println("                <td height=\"29\" class=\"textoNegro12\" style=\"padding-left: 10px; padding-top: 10px\"><img src=\".." + PRE_IMAGES_LANG +  "/imagenes/iconos/icono-casa.gif\" alt=\"Buscar en Canal Outlet\" width=\"10\" height=\"10\"><strong> ");
	    out.println("                  Mi men&uacute;</strong></td>");
	    out.println("              </tr>");
	    out.println("              <tr> ");
	    out.println("                <td style=\"padding-left: 10px\"><img src=\".." + PRE_IMAGES_LANG +  "/imagenes/iconos/icono-documento.gif\" alt=\"Buscar en Canal Outlet\" width=\"10\" height=\"10\"> ");
	    out.println("                  <a href=\"misdatosview\" class=\"enlaceNaranja11\">Mis datos</a></td>");
	    out.println("              </tr>");
	    out.println("              <tr> ");
	    out.println("                <td style=\"padding-left: 10px\"><img src=\".." + PRE_IMAGES_LANG +  "/imagenes/iconos/icono-bandera.gif\" alt=\"Buscar en Canal Outlet\" width=\"10\" height=\"10\"> ");
	    out.println("                  <a href=\"estado\" class=\"enlaceNaranja11\">Estado de mi tienda</a></td>");
	    out.println("              </tr>");
	    out.println("              <tr> ");
	    out.println("                <td style=\"padding-left: 10px\"><img src=\".." + PRE_IMAGES_LANG +  "/imagenes/iconos/icono-lista.gif\" alt=\"Buscar en Canal Outlet\" width=\"10\" height=\"10\"> ");
	    out.println("                  <a href=\"misarticulos\" class=\"enlaceNaranja11\">Mis art&iacute;culos</a></td>");
	    out.println("              </tr>");
	    out.println("              <tr> ");
	    out.println("                <td style=\"padding-left: 10px\"><img src=\".." + PRE_IMAGES_LANG +  "/imagenes/iconos/icono-mas.gif\" alt=\"Buscar en Canal Outlet\" width=\"10\" height=\"10\"> ");
	    // The Nuevo artículo link carries cmd=new, the same token newproductget tests before
	    // resetting to a blank product with the store's defaults.
	    out.println("                  <a href=\"newproduct?cmd=new\" class=\"enlaceNaranja11\"><strong>Nuevo art&iacute;culo</strong></a></td>");
	    out.println("              </tr>");

	    // Payment status 0 or below, or exactly 10, gets only the Estadísticas link, which then
	    // carries the bottom padding that closes the menu box. Any other positive status adds
	    // Estado servicio below it, and that link carries the padding instead.
	    if (tienda.getEstadopago() >0 && tienda.getEstadopago() != 10) {
	      out.println("              <tr>");
	      out.println("                <td style=\"padding-left: 10px;\"><img src=\".." + PRE_IMAGES_LANG +  "/imagenes/iconos/icono-grafico.gif\" width=\"10\" height=\"10\"> ");
	      out.println("                  <a href=\"historico\" class=\"enlaceNaranja11\">Estad&iacute;sticas</a></td>");
	      out.println("              </tr>");
	      out.println("              <tr>");
	      out.println("                <td style=\"padding-left: 10px; padding-bottom: 10px\"><img src=\".." + PRE_IMAGES_LANG +  "/imagenes/iconos/icono-pase.gif\" width=\"10\" height=\"10\"> ");
	      out.println("                  <a href=\"pase\" class=\"enlaceNaranja11\">Estado servicio</a></td>");
	      out.println("              </tr>");
	    } else {
	      out.println("              <tr>");
	      out.println("                <td style=\"padding-left: 10px; padding-bottom: 10px\"><img src=\".." + PRE_IMAGES_LANG +  "/imagenes/iconos/icono-grafico.gif\" width=\"10\" height=\"10\"> ");
	      out.println("                  <a href=\"historico\" class=\"enlaceNaranja11\">Estad&iacute;sticas</a></td>");
	      out.println("              </tr>");
	    }
	    out.println("            </table></td>");
	    out.println("        </tr>");
	    out.println("      </table></td>");
	    // Main content cell; with the 212-pixel menu cell the row is 1000 pixels wide. Everything
	    // printed from here to the end of the method sits inside this cell.
	    out.println("    <td width=\"788\" valign=\"top\" bgcolor=\"ffffff\" class=\"textoNegro11\" style=\"padding-left: 12px; padding-right: 0px; padding-bottom: 12px\"> ");
	    out.println("      <!-- CONTENIDO PRINCIPAL -->");    
	    // The form opens before the store-status checks and closes after them, so each outcome
	    // (inactive notice, full form, payment banner) leaves the markup balanced.
	    out.println("<form action=\"newproduct\" method=\"post\">");
	    // enviado starts as OK for the Guardar button; each image link rewrites it to OK_images
	    // and sets img to its slot number before submitting, so a post carries either a plain save
	    // or an image action for a given slot.
	    out.println("<INPUT name=\"enviado\" id=\"enviado\"  type=hidden value=\"OK\">");
	    out.println("<INPUT name=\"img\" id=\"img\"  type=hidden value=\"1\">");
	    out.println("<script type=\"text/javascript\">");
	    // calcula_precio_final works out the current price from the previous one and the discount,
	    // cutting off decimals with parseInt: 199 at 50 % gives parseInt(99.5) = 99. It alerts
	    // when no discount is chosen, when the value is not a number, or when it is 0. The field
	    // values are strings, which the arithmetic coerces to numbers.
	    out.println("function calcula_precio_final() {");
	    out.println("valor = document.getElementById(\"precioinicial\").value;");
	    out.println("descuento = document.getElementById(\"descuento\").value;");
	    out.println("if (descuento == 0) {");
	    out.println("\talert('Por favor selecciona el descuento a aplicar');");
	    out.println("} else {\t");
	    out.println("if( isNaN(valor) == false) {");
	    out.println("valor = parseInt(valor);");
	    out.println("if(valor == 0) {");
	    out.println("\talert('El Precio anterior tiene que ser mayor de 0');");
	    out.println("} else {");
	    out.println("document.getElementById(\"precioinicial\").value = parseInt(valor);");
	    out.println("document.getElementById(\"precio\").value = parseInt(parseInt(valor)*(1- (descuento/100)));");
	    out.println("}");
	    out.println("}");
	    out.println("else {");
	    out.println("\talert('Por favor indica un Precio anterior correcto. N\u00famero entero sin comas.');");
	    out.println("}");
	    out.println("}");
	    out.println("}");
	    // calcula_precio_inicial is the inverse, previous = parseInt(price / (1 − discount/100)).
	    // Both directions truncate, so a round trip can drift by one: price 100 at 30 % gives 142,
	    // and 142 at 30 % gives back 99. Populate's one-unit tolerance accepts that pair, since
	    // 142 × 70 / 100 = 99.
	    out.println("function calcula_precio_inicial() {");
	    out.println("valor = document.getElementById(\"precio\").value;");
	    out.println("descuento = document.getElementById(\"descuento\").value;");
	    out.println("if (descuento == 0) {");
	    out.println("\talert('Por favor selecciona el descuento a aplicar');");
	    out.println("} else {\t");
	    out.println("if( isNaN(valor) == false) {");
	    out.println("valor = parseInt(valor);");
	    out.println("if(valor == 0) {");
	    out.println("\talert('El Precio tiene que ser mayor de 0');");
	    out.println("} else {");
	    out.println("document.getElementById(\"precio\").value = parseInt(valor);");
	    out.println("document.getElementById(\"precioinicial\").value = parseInt(parseInt(valor)/(1- (descuento/100)));");
	    out.println("}");
	    out.println("}");
	    out.println("else {");
	    out.println("\talert('Por favor indica un Precio correcto. N\u00famero entero sin comas.');");
	    out.println("}");
	    out.println("}");
	    out.println("}");
	    out.println("</script>");
	    // Any estado other than 1 replaces the whole form with a notice that no product can be
	    // added; only estado 1 reaches the payment-status test.
	    if (tienda.getEstado() != 1) {
	      out.println("<table width=\"764\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" bgcolor=\"#FFFFFF\" style=\"border: 1px solid #CCCCCC\">");
	      out.println("        <tr> ");
	      out.println("          <td align=\"center\" valign=\"top\" style=\"padding-bottom: 20px\"><table width=\"95%\" border=\"0\" align=\"center\" cellpadding=\"2\" cellspacing=\"5\">");
	      out.println("                <tr> ");
	      out.println("                  <td class=\"textoAzul11\"><strong>En estos momentos no puede a\u00f1adir ning\u00fan producto. Compruebe que su empresa se encuentre en estado Activo y que los datos de la misma sean correctos.</strong></td>");
	      out.println("                </tr> ");
	      out.println("            </table></td>");
	      out.println("        </tr>");
	      out.println("      </table>");
	    } else {
	        // Payment statuses 3 and 30 block the form and show a banner instead; every other
	        // status of an active store gets the full form.
	        if (tienda.getEstadopago() != 3 && tienda.getEstadopago() != 30) {
	          out.println("<table width=\"764\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" bgcolor=\"#FFFFFF\" style=\"border: 1px solid #CCCCCC\">");
	          out.println("        <tr> ");
	          out.println("          <td align=\"center\" valign=\"top\" style=\"padding-bottom: 20px\"><table width=\"95%\" border=\"0\" align=\"center\" cellpadding=\"2\" cellspacing=\"5\">");
	          // Printed without a check because printErrors returns an empty string when it has no
	          // messages, so no empty box appears.
	          out.println(printErrors(request));
	          out.println("              <tr> ");
	          out.println("                <td colspan=\"2\" class=\"textoNegro11\">&nbsp;</td>");
	          out.println("                <td width=\"40%\" class=\"textoNegro11\">&nbsp;</td>");
	          out.println("              </tr>");
	          out.println("              <tr> ");
	          out.println("                <td colspan=\"3\"><img src=\".." + PRE_IMAGES_LANG +  "/imagenes/altaarticulo/datosarticulo.jpg\" alt=\"Datos del art&iacute;culo\" width=\"705\" height=\"35\"></td>");
	          out.println("              </tr>");
	          out.println("              <tr> ");
	          out.println("                <td width=\"22%\" class=\"textoNegro11\">Nombre / Referencia:</td>");
	          // Each stored value is joined straight into its input's value attribute, and the
	          // input names (nombre, marca, paginaweb and so on) are the same strings Populate's
	          // checks use.
	          out.println("                <td colspan=\"2\" class=\"textoNegro11\"> <input value=\""+producto.getRfItem()+"\" name=\"nombre\" type=\"text\" class=\"inputEmpresaObligatorio\" size=\"80\"> ");
	          out.println("                </td>");
	          out.println("              </tr>");
	          out.println("              <tr> ");
	          out.println("                <td class=\"textoNegro11\">Marca:</td>");
	          out.println("                <td width=\"38%\" class=\"textoNegro11\"><input value=\""+producto.getMarca()+"\" name=\"marca\" type=\"text\" class=\"inputEmpresa\" size=\"40\"></td>");
	          out.println("                <td class=\"textoNegro11\">&nbsp;</td>");
	          out.println("              </tr>");
	          out.println("              <tr> ");
	          out.println("                <td class=\"textoNegro11\">P\u00e1gina web:</td>");
	          out.println("                <td colspan=\"2\" class=\"textoNegro11\"> <input value=\""+producto.getLink()+"\" name=\"paginaweb\" type=\"text\" class=\"inputEmpresa\" size=\"80\"></td>");
	          out.println("              </tr>");
	          out.println("              <tr> ");
	          out.println("                <td colspan=\"3\" class=\"textoNegro11\"><table width=\"100%\" border=\"0\" cellpadding=\"2\" cellspacing=\"3\" bgcolor=\"#FFFFFF\" style=\"border: #98c4e1 solid 1px\">");
	          out.println("                    <tr><td colspan=3>&nbsp;</td></tr>");
	          out.println("                    <tr> ");
	          // Image rows: slot 1 is always shown, and each later slot N appears when slot N or
	          // slot N−1 holds more than one character. So each filled slot and the slot right
	          // after it are visible. Example: with slots 1 and 2 filled, rows 1 to 3 show and row
	          // 4 stays hidden.
	          out.println("                      <td height=\"60\" align=middle width=\"30%\" class=\"textoNegro11\">");
	          out.println(imagen1);
	          out.println("</td>");
	          out.println("                      <td class=\"textoNegro11\"><b>Imagen principal:</b></td>");
	          out.println("                      <td>");
	          // A filled slot offers Modificar, which posts with enviado=OK_images and img=1, and
	          // Eliminar, a plain link to newproduct?res=1 for the shifting code in newproductget.
	          // An empty slot offers only Añadir, using the same post. The inputs are disabled, so
	          // they show the path but send nothing.
	          if (producto.getImagen1().length() >1) {
	            out.println("                <input disabled value=\""+producto.getImagen1()+"\" name=\"imglogo\" type=\"text\" class=\"inputEmpresa\" size=\"25\">&nbsp;<a class=enlaceNaranja10 href=\"#\" onclick=\"document.getElementById('enviado').value='OK_images';document.getElementById('img').value='1';document.forms[0].submit();\">Modificar</a>&nbsp;&nbsp;<a class=enlaceNaranja10 href=\"newproduct?res=1\">Eliminar</a></td>");
	          } else {
	            out.println("                <input disabled value=\""+producto.getImagen1()+"\" name=\"imglogo\" type=\"text\" class=\"inputEmpresa\" size=\"25\">&nbsp;<a class=enlaceNaranja10 href=\"#\" onclick=\"document.getElementById('enviado').value='OK_images';document.getElementById('img').value='1';document.forms[0].submit();\">A\u00f1adir</a></td>");
	          }
	          out.println("</td>");        
	          out.println("                    </tr>");
	          // Slot 2 appears when it is filled or when slot 1 is, which leaves one free slot
	          // after the first image for Añadir.
	          if (producto.getImagen2().length() >1 || producto.getImagen1().length() >1) {
	            out.println("                    <tr> ");
	            out.println("                      <td height=\"60\" align=middle width=\"30%\" class=\"textoNegro11\">");
	            out.println(imagen2);
	            out.println("</td>");
	            out.println("                      <td class=\"textoNegro11\"><b>Imagen 2</b></td>");
	            out.println("                      <td>");
	            if (producto.getImagen2().length() >1) {
	              out.println("                <input disabled value=\""+producto.getImagen2()+"\" name=\"imglogo\" type=\"text\" class=\"inputEmpresa\" size=\"25\">&nbsp;<a class=enlaceNaranja10 href=\"#\" onclick=\"document.getElementById('enviado').value='OK_images';document.getElementById('img').value='2';document.forms[0].submit();\">Modificar</a>&nbsp;&nbsp;<a class=enlaceNaranja10 href=\"newproduct?res=2\">Eliminar</a></td>");
	            } else {
	              out.println("                <input disabled value=\""+producto.getImagen2()+"\" name=\"imglogo\" type=\"text\" class=\"inputEmpresa\" size=\"25\">&nbsp;<a class=enlaceNaranja10 href=\"#\" onclick=\"document.getElementById('enviado').value='OK_images';document.getElementById('img').value='2';document.forms[0].submit();\">A\u00f1adir</a></td>");
	            }
	            out.println("</td>");        
	            out.println("                    </tr>");
	          }
	          // Slots 3 to 10 repeat the slot 2 pattern, each using its own number in the img
	          // value, the res link and the label, and each tied to the slot before it.
	          if (producto.getImagen3().length() >1 || producto.getImagen2().length() >1) {
	            out.println("                    <tr> ");
	            out.println("                      <td height=\"60\" align=middle width=\"30%\" class=\"textoNegro11\">");
	            out.println(imagen3);
	            out.println("</td>");
	            out.println("                      <td class=\"textoNegro11\"><b>Imagen 3</b></td>");
	            out.println("                      <td>");
	            if (producto.getImagen3().length() >1) {
	              out.println("                <input disabled value=\""+producto.getImagen3()+"\" name=\"imglogo\" type=\"text\" class=\"inputEmpresa\" size=\"25\">&nbsp;<a class=enlaceNaranja10 href=\"#\" onclick=\"document.getElementById('enviado').value='OK_images';document.getElementById('img').value='3';document.forms[0].submit();\">Modificar</a>&nbsp;&nbsp;<a class=enlaceNaranja10 href=\"newproduct?res=3\">Eliminar</a></td>");
	            } else {
	              out.println("                <input disabled value=\""+producto.getImagen3()+"\" name=\"imglogo\" type=\"text\" class=\"inputEmpresa\" size=\"25\">&nbsp;<a class=enlaceNaranja10 href=\"#\" onclick=\"document.getElementById('enviado').value='OK_images';document.getElementById('img').value='3';document.forms[0].submit();\">A\u00f1adir</a></td>");
	            }
	            out.println("</td>");        
	            out.println("                    </tr>");
	          }
	          if (producto.getImagen4().length() >1 || producto.getImagen3().length() >1) {
	            out.println("                    <tr> ");
	            out.println("                      <td height=\"60\" align=middle width=\"30%\" class=\"textoNegro11\">");
	            out.println(imagen4);
	            out.println("</td>");
	            out.println("                      <td class=\"textoNegro11\"><b>Imagen 4</b></td>");
	            out.println("                      <td>");
	            if (producto.getImagen4().length() >1) {
	              out.println("                <input disabled value=\""+producto.getImagen4()+"\" name=\"imglogo\" type=\"text\" class=\"inputEmpresa\" size=\"25\">&nbsp;<a class=enlaceNaranja10 href=\"#\" onclick=\"document.getElementById('enviado').value='OK_images';document.getElementById('img').value='4';document.forms[0].submit();\">Modificar</a>&nbsp;&nbsp;<a class=enlaceNaranja10 href=\"newproduct?res=4\">Eliminar</a></td>");
	            } else {
	              out.println("                <input disabled value=\""+producto.getImagen4()+"\" name=\"imglogo\" type=\"text\" class=\"inputEmpresa\" size=\"25\">&nbsp;<a class=enlaceNaranja10 href=\"#\" onclick=\"document.getElementById('enviado').value='OK_images';document.getElementById('img').value='4';document.forms[0].submit();\">A\u00f1adir</a></td>");
	            }
	            out.println("</td>");        
	            out.println("                    </tr>");
	          }
	          if (producto.getImagen5().length() >1 || producto.getImagen4().length() >1) {
	            out.println("                    <tr> ");
	            out.println("                      <td height=\"60\" align=middle width=\"30%\" class=\"textoNegro11\">");
	            out.println(imagen5);
	            out.println("</td>");
	            out.println("                      <td class=\"textoNegro11\"><b>Imagen 5</b></td>");
	            out.println("                      <td>");
	            if (producto.getImagen5().length() >1) {
	              out.println("                <input disabled value=\""+producto.getImagen5()+"\" name=\"imglogo\" type=\"text\" class=\"inputEmpresa\" size=\"25\">&nbsp;<a class=enlaceNaranja10 href=\"#\" onclick=\"document.getElementById('enviado').value='OK_images';document.getElementById('img').value='5';document.forms[0].submit();\">Modificar</a>&nbsp;&nbsp;<a class=enlaceNaranja10 href=\"newproduct?res=5\">Eliminar</a></td>");
	            } else {
	              out.println("                <input disabled value=\""+producto.getImagen5()+"\" name=\"imglogo\" type=\"text\" class=\"inputEmpresa\" size=\"25\">&nbsp;<a class=enlaceNaranja10 href=\"#\" onclick=\"document.getElementById('enviado').value='OK_images';document.getElementById('img').value='5';document.forms[0].submit();\">A\u00f1adir</a></td>");
	            }
	            out.println("</td>");
	            out.println("                    </tr>");
	          }
	          if (producto.getImagen6().length() >1 || producto.getImagen5().length() >1) {
	            out.println("                    <tr> ");
	            out.println("                      <td height=\"60\" align=middle width=\"30%\" class=\"textoNegro11\">");
	            out.println(imagen6);
	            out.println("</td>");
	            out.println("                      <td class=\"textoNegro11\"><b>Imagen 6</b></td>");
	            out.println("                      <td>");
	            if (producto.getImagen6().length() >1) {
	              out.println("                <input disabled value=\""+producto.getImagen6()+"\" name=\"imglogo\" type=\"text\" class=\"inputEmpresa\" size=\"25\">&nbsp;<a class=enlaceNaranja10 href=\"#\" onclick=\"document.getElementById('enviado').value='OK_images';document.getElementById('img').value='6';document.forms[0].submit();\">Modificar</a>&nbsp;&nbsp;<a class=enlaceNaranja10 href=\"newproduct?res=6\">Eliminar</a></td>");
	            } else {
	              out.println("                <input disabled value=\""+producto.getImagen6()+"\" name=\"imglogo\" type=\"text\" class=\"inputEmpresa\" size=\"25\">&nbsp;<a class=enlaceNaranja10 href=\"#\" onclick=\"document.getElementById('enviado').value='OK_images';document.getElementById('img').value='6';document.forms[0].submit();\">A\u00f1adir</a></td>");
	            }
	            out.println("</td>");
	            out.println("                    </tr>");
	          }
	          if (producto.getImagen7().length() >1 || producto.getImagen6().length() >1) {
	            out.println("                    <tr> ");
	            out.println("                      <td height=\"60\" align=middle width=\"30%\" class=\"textoNegro11\">");
	            out.println(imagen7);
	            out.println("</td>");
	            out.println("                      <td class=\"textoNegro11\"><b>Imagen 7</b></td>");
	            out.println("                      <td>");
	            if (producto.getImagen7().length() >1) {
	              out.println("                <input disabled value=\""+producto.getImagen7()+"\" name=\"imglogo\" type=\"text\" class=\"inputEmpresa\" size=\"25\">&nbsp;<a class=enlaceNaranja10 href=\"#\" onclick=\"document.getElementById('enviado').value='OK_images';document.getElementById('img').value='7';document.forms[0].submit();\">Modificar</a>&nbsp;&nbsp;<a class=enlaceNaranja10 href=\"newproduct?res=7\">Eliminar</a></td>");
	            } else {
	              out.println("                <input disabled value=\""+producto.getImagen7()+"\" name=\"imglogo\" type=\"text\" class=\"inputEmpresa\" size=\"25\">&nbsp;<a class=enlaceNaranja10 href=\"#\" onclick=\"document.getElementById('enviado').value='OK_images';document.getElementById('img').value='7';document.forms[0].submit();\">A\u00f1adir</a></td>");
	            }
	            out.println("</td>");
	            out.println("                    </tr>");
	          }
	          if (producto.getImagen8().length() >1 || producto.getImagen7().length() >1) {
	            out.println("                    <tr> ");
	            out.println("                      <td height=\"60\" align=middle width=\"30%\" class=\"textoNegro11\">");
	            out.println(imagen8);
	            out.println("</td>");
	            out.println("                      <td class=\"textoNegro11\"><b>Imagen 8</b></td>");
	            out.println("                      <td>");
	            if (producto.getImagen8().length() >1) {
	              out.println("                <input disabled value=\""+producto.getImagen8()+"\" name=\"imglogo\" type=\"text\" class=\"inputEmpresa\" size=\"25\">&nbsp;<a class=enlaceNaranja10 href=\"#\" onclick=\"document.getElementById('enviado').value='OK_images';document.getElementById('img').value='8';document.forms[0].submit();\">Modificar</a>&nbsp;&nbsp;<a class=enlaceNaranja10 href=\"newproduct?res=8\">Eliminar</a></td>");
	            } else {
	              out.println("                <input disabled value=\""+producto.getImagen8()+"\" name=\"imglogo\" type=\"text\" class=\"inputEmpresa\" size=\"25\">&nbsp;<a class=enlaceNaranja10 href=\"#\" onclick=\"document.getElementById('enviado').value='OK_images';document.getElementById('img').value='8';document.forms[0].submit();\">A\u00f1adir</a></td>");
	            }
	            out.println("</td>");
	            out.println("                    </tr>");
	          }
	          if (producto.getImagen9().length() >1 || producto.getImagen8().length() >1) {
	            out.println("                    <tr> ");
	            out.println("                      <td height=\"60\" align=middle width=\"30%\" class=\"textoNegro11\">");
	            out.println(imagen9);
	            out.println("</td>");
	            out.println("                      <td class=\"textoNegro11\"><b>Imagen 9</b></td>");
	            out.println("                      <td>");
	            if (producto.getImagen9().length() >1) {
	              out.println("                <input disabled value=\""+producto.getImagen9()+"\" name=\"imglogo\" type=\"text\" class=\"inputEmpresa\" size=\"25\">&nbsp;<a class=enlaceNaranja10 href=\"#\" onclick=\"document.getElementById('enviado').value='OK_images';document.getElementById('img').value='9';document.forms[0].submit();\">Modificar</a>&nbsp;&nbsp;<a class=enlaceNaranja10 href=\"newproduct?res=9\">Eliminar</a></td>");
	            } else {
	              out.println("                <input disabled value=\""+producto.getImagen9()+"\" name=\"imglogo\" type=\"text\" class=\"inputEmpresa\" size=\"25\">&nbsp;<a class=enlaceNaranja10 href=\"#\" onclick=\"document.getElementById('enviado').value='OK_images';document.getElementById('img').value='9';document.forms[0].submit();\">A\u00f1adir</a></td>");
	            }
	            out.println("</td>");
	            out.println("                    </tr>");
	          }
	          // Slot 10 is the last; removing any earlier image through newproductget blanks it,
	          // so after one removal this row shows only if slot 9 still holds a value.
	          if (producto.getImagen10().length() >1 || producto.getImagen9().length() >1) {
	            out.println("                    <tr> ");
	            out.println("                      <td height=\"60\" align=middle width=\"30%\" class=\"textoNegro11\">");
	            out.println(imagen10);
	            out.println("</td>");
	            out.println("                      <td class=\"textoNegro11\"><b>Imagen 10</b></td>");
	            out.println("                      <td>");
	            if (producto.getImagen10().length() >1) {
	              out.println("                <input disabled value=\""+producto.getImagen10()+"\" name=\"imglogo\" type=\"text\" class=\"inputEmpresa\" size=\"25\">&nbsp;<a class=enlaceNaranja10 href=\"#\" onclick=\"document.getElementById('enviado').value='OK_images';document.getElementById('img').value='10';document.forms[0].submit();\">Modificar</a>&nbsp;&nbsp;<a class=enlaceNaranja10 href=\"newproduct?res=10\">Eliminar</a></td>");
	            } else {
	              out.println("                <input disabled value=\""+producto.getImagen10()+"\" name=\"imglogo\" type=\"text\" class=\"inputEmpresa\" size=\"25\">&nbsp;<a class=enlaceNaranja10 href=\"#\" onclick=\"document.getElementById('enviado').value='OK_images';document.getElementById('img').value='10';document.forms[0].submit();\">A\u00f1adir</a></td>");
	            }
	            out.println("</td>");
	            out.println("                    </tr>");
	          }
	          out.println("                          <tr> ");
	          out.println("                            <td colspan= 3 height=\"20\" align=\"center\"> <a href=\"#\" class=\"enlaceGris10\">Dimensiones ");
	          out.println("                              m&aacute;ximas: 600x600 p&iacute;xeles</a></td>");
	          out.println("                          </tr>");
	          out.println("                    <tr><td colspan=3>&nbsp;</td></tr>");
	          out.println("                  </table></td>");
	          out.println("              </tr>");
	          out.println("              <tr> ");
	          out.println("                <td class=\"textoNegro11\">Categor&iacute;a Canal Outlet:</td>");
	          out.println("                <td colspan=\"2\" class=\"textoNegro11\">");
	          // The category select comes from menu.getCategoria, given the field name categoria,
	          // 1 and the product's current category; Populate's category check treats 0 as
	          // nothing chosen.
	          out.println(menu.getCategoria("categoria",1,producto.getCategoria()));
	          out.println("</td>");
	          out.println("              </tr>");
	          out.println("              <tr>");
	          out.println("                <td class=\"textoNegro11\">Tags:</td>");
	          out.println("                <td class=\"textoNegro11\">Ej: zapatos mujer, antena exterior, edred\u00f3n n\u00f3rdico<br><input value=\""+producto.getTags()+"\" name=\"tags\" type=\"text\" class=\"inputEmpresa\" size=\"40\"></td>");
	          out.println("                <td class=\"textoNaranja10\">Es recomendable que indique unas palabras ");
	          out.println("                  de b&uacute;squeda para que los usuarios encuentren m&aacute;s ");
	          out.println("                  r&aacute;pidamente su producto.</td>");
	          out.println("              </tr>");
	          out.println("              <tr> ");
	          out.println("                <td class=\"textoNegro11\">Descripci&oacute;n corta:</td>");
	          out.println("                <td class=\"textoNegro11\">&nbsp;</td>");
	          out.println("                <td class=\"textoNegro11\">&nbsp;</td>");
	          out.println("              </tr>");
	          out.println("              <tr> ");
	          // A textarea prints its stored text between the tags, so the current description
	          // comes back as the field's initial content.
	          out.println("                <td colspan=\"3\" class=\"textoNegro11\"><textarea name=\"descripcioncorta\" cols=\"100\" rows=\"7\" class=\"inputEmpresaObligatorio\">"+producto.getDescripcioncorta()+"</textarea></td>");
	          out.println("              </tr>");
	          out.println("              <tr> ");
	          out.println("                <td class=\"textoNegro11\">Descripci&oacute;n larga:</td>");
	          out.println("                <td class=\"textoNegro11\">&nbsp;</td>");
	          out.println("                <td class=\"textoNegro11\">&nbsp;</td>");
	          out.println("              </tr>");
	          out.println("              <tr> ");
	          out.println("                <td colspan=\"3\" class=\"textoNegro11\"><textarea name=\"descripcionlarga\" cols=\"100\" rows=\"12\" class=\"inputEmpresa\">"+producto.getDescripcionlarga()+"</textarea></td>");
	          out.println("              </tr>");
	          out.println("              <tr> ");
	          out.println("                <td class=\"textoNegro11\">&nbsp;</td>");
	          out.println("                <td class=\"textoNegro11\">&nbsp;</td>");
	          out.println("                <td class=\"textoNegro11\">&nbsp;</td>");
	          out.println("              </tr>");
	          out.println("              <tr> ");
	          out.println("                <td colspan=\"3\"><img src=\".." + PRE_IMAGES_LANG +  "/imagenes/altaarticulo/precio.jpg\" alt=\"Precio\" width=\"705\" height=\"35\"></td>");
	          out.println("              </tr>");
	          out.println("              <tr> ");
	          out.println("                <td class=\"textoNegro11\">Precio anterior:</td>");
	          // These Calcular buttons are image inputs, which would submit the form when clicked;
	          // onclick returns false to cancel that, so only the script runs. This one, beside
	          // the previous price, calls calcula_precio_inicial, which fills the previous price
	          // from the current price.
	          out.println("                <td class=\"textoNegro12\"><input onclick=\"calcula_precio_inicial();return false;\" type=\"image\" src=\".." + PRE_IMAGES_LANG +  "/imagenes/altaarticulo/boton_calcular.jpg\" name=\"Submit\" value=\"Enviar\" align=\"absmiddle\"> ");
	          // A space follows the number inside the value attribute; this is the trailing space
	          // that Populate's "0 " check allows for.
	          out.println("                  <input  style=\"text-align: right\" value=\""+producto.getPrecioinicial()+" \" id=\"precioinicial\" name=\"precioinicial\" type=\"text\" class=\"inputPrecio\" size=\"15\"> ");
	          out.println("                  &euro; </td>");
	          out.println("                <td valign=top rowspan=\"3\" class=\"textoNegro11\"><table  width=\"90%\" border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"3\" bgcolor=\"#e5f0f7\" style=\"border: #98c4e1 solid 1px\">");
	            // A unit count of 1 checks the Unidad radio and leaves the lot box empty; any
	            // other count checks Lote and fills the box with it, e.g. 12. The radios post 1 or
	            // 2, and Populate reads the box only when the radio is not 1.
	            if (producto.getUnidades()==1) {
	              out.println("                    <tr> ");
	              out.println("                      <td  width=\"10%\"><div align=\"center\">");
	              out.println("                          <input checked type=\"radio\" name=\"unidades\" value=\"1\">");
	              out.println("                        </div></td>");
	              out.println("                      <td width=\"30%\" class=\"textoNegro11\">Unidad</td>");
	              out.println("                      <td width=\"10%\"> <div align=\"center\">");
	              out.println("                          <input type=\"radio\" name=\"unidades\" value=\"2\">");
	              out.println("                        </div></td>");
	              out.println("                      <td width=\"50%\" class=\"textoNegro11\">Lote (num. unidades)</td>");
	              out.println("                    </tr>");
	              out.println("                    <tr> ");
	              out.println("                      <td colspan=\"2\">&nbsp;</td>");
	              out.println("                      <td colspan=\"2\"><div align=\"center\">");
	              out.println("                          <input name=\"loteunidades\" type=\"text\" class=\"inputEmpresa\" size=\"15\">");
	              out.println("                        </div></td>");
	              out.println("                    </tr>");
	            } else {
	              out.println("                    <tr> ");
	              out.println("                      <td  width=\"10%\"><div align=\"center\">");
	              out.println("                          <input  type=\"radio\" name=\"unidades\" value=\"1\">");
	              out.println("                        </div></td>");
	              out.println("                      <td width=\"30%\" class=\"textoNegro11\">Unidad</td>");
	              out.println("                      <td width=\"10%\"> <div align=\"center\">");
	              out.println("                          <input checked type=\"radio\" name=\"unidades\" value=\"2\">");
	              out.println("                        </div></td>");
	              out.println("                      <td width=\"50%\" class=\"textoNegro11\">Lote (num. unidades)</td>");
	              out.println("                    </tr>");
	              out.println("                    <tr> ");
	              out.println("                      <td colspan=\"2\">&nbsp;</td>");
	              out.println("                      <td colspan=\"2\"><div align=\"center\">");
	              out.println("                          <input value=\""+producto.getUnidades()+"\" name=\"loteunidades\" type=\"text\" class=\"inputEmpresa\" size=\"15\">");
	              out.println("                        </div></td>");
	              out.println("                    </tr>");
	            }
	          out.println("                  </table></td>");
	          out.println("              </tr>");
	          out.println("              <tr> ");
	          out.println("                <td class=\"textoNegro11\">&nbsp;</td>");
	          out.println("                <td class=\"textoNegro11\" style=\"padding-left: 81\">");
	          // The discount select's onchange recalculates the current price, so choosing 50 %
	          // with a previous price of 100 fills in 50 right away.
	          out.println(muestra_descuentos(producto.getDescuento()));
	          out.println("</td>");
	          out.println("              </tr>");
	          out.println("              <tr> ");
	          out.println("                <td class=\"textoNegro11\">Precio actual:</td>");
	          // This Calcular button runs the forward calculation, current price from previous
	          // price and discount; return false again stops the image input from submitting.
	          out.println("                <td class=\"textoNegro12\"><input onclick=\"calcula_precio_final();return false;\" type=\"image\" src=\".." + PRE_IMAGES_LANG +  "/imagenes/altaarticulo/boton_calcular.jpg\"  value=\"Enviar\" align=\"absmiddle\">");
	          out.println("<input style=\"text-align: right\"  value=\""+producto.getPrecio()+" \" id=\"precio\" name=\"precio\" type=\"text\" class=\"inputPrecio\" size=\"15\">");
	          out.println("                  &euro; </td>");
	          out.println("              </tr>");
	          out.println("              <tr> ");
	          out.println("                <td align=\"center\" class=\"textoNaranja10\">&nbsp;</td>");
	          out.println("                <td colspan=\"2\" align=\"center\" class=\"textoNaranja10\">Sugerencia: ");
	          out.println("                  Introduce uno de los dos precios y al seleccionar el tipo de ");
	          out.println("                  descuento, el otro precio se calcular&aacute; autom&aacute;ticamente ");
	          out.println("                  (redondeando)</td>");
	          out.println("              </tr>");
	          // Only option values 1 and 2 draw the VAT row, with the matching radio checked; any
	          // other value leaves out the whole row, both radios included.
	          if (producto.getOpcionPreciosIva()==1) {
	            out.println("              <tr> ");
	            out.println("                <td class=\"textoNegro11\">IVA:</td>");
	            out.println("                <td class=\"textoNegro11\"><input checked type=\"radio\" name=\"opcioniva\" value=\"1\">");
	            out.println("                  Con IVA ");
	            out.println("                  &nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"opcioniva\" value=\"2\">");
	            out.println("                  Sin IVA</td>");
	            out.println("                <td class=\"textoNegro11\">&nbsp;</td>");
	            out.println("              </tr>");
	          }
	          if (producto.getOpcionPreciosIva()==2) {
	            out.println("              <tr> ");
	            out.println("                <td class=\"textoNegro11\">IVA:</td>");
	            out.println("                <td class=\"textoNegro11\"><input type=\"radio\" name=\"opcioniva\" value=\"1\">");
	            out.println("                  Con IVA ");
	            out.println("                  &nbsp;&nbsp;&nbsp;<input checked type=\"radio\" name=\"opcioniva\" value=\"2\">");
	            out.println("                  Sin IVA</td>");
	            out.println("                <td class=\"textoNegro11\">&nbsp;</td>");
	            out.println("              </tr>");
	          }
	          out.println("              <tr> ");
	          out.println("                <td class=\"textoNegro11\">&nbsp;</td>");
	          out.println("                <td class=\"textoNegro11\">&nbsp;</td>");
	          out.println("                <td class=\"textoNegro11\">&nbsp;</td>");
	          out.println("              </tr>");
	          out.println("              <tr> ");
	          out.println("                <td colspan=\"3\"><img src=\".." + PRE_IMAGES_LANG +  "/imagenes/altaarticulo/pedidos_envio.jpg\" alt=\"Pedidos y env&iacute;o\" width=\"705\" height=\"35\"></td>");
	          out.println("              </tr>");
	          out.println("              <tr> ");
	          out.println("                <td class=\"textoNegro11\">Forma de pago:</td>");
	          // Seven fixed options whose value matches getFormaPago; the blocks differ only in
	          // where "selected" sits. A value outside 0 to 6 matches no block and prints an empty
	          // list.
	          out.println("                <td class=\"textoNegro11\"><select name=\"formapago\" size=\"7\"  class=\"inputEmpresa\">");
	          if (producto.getFormaPago()==0) {
	            out.println("                    <option selected value=0>Ver en tienda</option>");
	            out.println("                    <option value=1>Tarjeta de cr&eacute;dito</option>");
	            out.println("                    <option value=2>Transferencia</option>");
	            out.println("                    <option value=3>Contrareembolso</option>");
	            out.println("                    <option value=4>Paypal</option>");
	            out.println("                    <option value=5>Varios</option>");
	            out.println("                    <option value=6>Otros (especificar)</option>");
	          }
	          if (producto.getFormaPago()==1) {
	            out.println("                    <option value=0>Ver en tienda</option>");
	            out.println("                    <option selected value=1>Tarjeta de cr&eacute;dito</option>");
	            out.println("                    <option value=2>Transferencia</option>");
	            out.println("                    <option value=3>Contrareembolso</option>");
	            out.println("                    <option value=4>Paypal</option>");
	            out.println("                    <option value=5>Varios</option>");
	            out.println("                    <option value=6>Otros (especificar)</option>");
	          }
	          if (producto.getFormaPago()==2) {
	            out.println("                    <option value=0>Ver en tienda</option>");
	            out.println("                    <option value=1>Tarjeta de cr&eacute;dito</option>");
	            out.println("                    <option selected value=2>Transferencia</option>");
	            out.println("                    <option value=3>Contrareembolso</option>");
	            out.println("                    <option value=4>Paypal</option>");
	            out.println("                    <option value=5>Varios</option>");
	            out.println("                    <option value=6>Otros (especificar)</option>");
	          }
	          if (producto.getFormaPago()==3) {
	            out.println("                    <option value=0>Ver en tienda</option>");
	            out.println("                    <option value=1>Tarjeta de cr&eacute;dito</option>");
	            out.println("                    <option value=2>Transferencia</option>");
	            out.println("                    <option selected value=3>Contrareembolso</option>");
	            out.println("                    <option value=4>Paypal</option>");
	            out.println("                    <option value=5>Varios</option>");
	            out.println("                    <option value=6>Otros (especificar)</option>");
	          }
	          if (producto.getFormaPago()==4) {
	            out.println("                    <option value=0>Ver en tienda</option>");
	            out.println("                    <option value=1>Tarjeta de cr&eacute;dito</option>");
	            out.println("                    <option value=2>Transferencia</option>");
	            out.println("                    <option value=3>Contrareembolso</option>");
	            out.println("                    <option selected value=4>Paypal</option>");
	            out.println("                    <option value=5>Varios</option>");
	            out.println("                    <option value=6>Otros (especificar)</option>");
	          }
	          if (producto.getFormaPago()==5) {
	            out.println("                    <option value=0>Ver en tienda</option>");
	            out.println("                    <option value=1>Tarjeta de cr&eacute;dito</option>");
	            out.println("                    <option value=2>Transferencia</option>");
	            out.println("                    <option value=3>Contrareembolso</option>");
	            out.println("                    <option value=4>Paypal</option>");
	            out.println("                    <option selected value=5>Varios</option>");
	            out.println("                    <option value=6>Otros (especificar)</option>");
	          }
	          if (producto.getFormaPago()==6) {
	            out.println("                    <option value=0>Ver en tienda</option>");
	            out.println("                    <option value=1>Tarjeta de cr&eacute;dito</option>");
	            out.println("                    <option value=2>Transferencia</option>");
	            out.println("                    <option value=3>Contrareembolso</option>");
	            out.println("                    <option value=4>Paypal</option>");
	            out.println("                    <option value=5>Varios</option>");
	            out.println("                    <option selected value=6>Otros (especificar)</option>");
	          }
	          out.println("                  </select></td>");
	          out.println("                <td class=\"textoNegro11\">Otros:<br><input name=\"formapagotext\" value=\""+producto.getFormaPagoText()+"\" type=\"text\" class=\"inputEmpresa\" size=\"40\"></td>");
	          out.println("              </tr>");
	          out.println("              <tr> ");
	          out.println("                <td class=\"textoNegro11\">&nbsp;</td>");
	          out.println("                <td class=\"textoGris10\">Seleccionar la opci\u00f3n m\u00e1s conveniente</td>");
	          out.println("                <td class=\"textoNegro11\">&nbsp;</td>");
	          out.println("              </tr>");
	          out.println("              <tr> ");
	          out.println("                <td class=\"textoNegro11\">Forma de env&iacute;o:</td>");
	          // Shipping method options 0 to 4, with the one equal to getFormaEnvio selected; a
	          // value outside that range prints an empty list.
	          out.println("                <td class=\"textoNegro11\"><select name=\"formaenvio\" size=\"5\" multiple class=\"inputEmpresa\">");
	          if (producto.getFormaEnvio()==0) {
	            out.println("                    <option value=0 selected>Ver en tienda</option>");
	            out.println("                    <option value=1>Correo ordinario</option>");
	            out.println("                    <option value=2>Empresa transportes</option>");
	            out.println("                    <option value=3>Varios</option>");
	            out.println("                    <option value=4>Otros (especificar)</option>");
	          }
	          if (producto.getFormaEnvio()==1) {
	            out.println("                    <option value=0>Ver en tienda</option>");
	            out.println("                    <option value=1 selected>Correo ordinario</option>");
	            out.println("                    <option value=2>Empresa transportes</option>");
	            out.println("                    <option value=3>Varios</option>");
	            out.println("                    <option value=4>Otros (especificar)</option>");
	          }
	          if (producto.getFormaEnvio()==2) {
	            out.println("                    <option value=0>Ver en tienda</option>");
	            out.println("                    <option value=1>Correo ordinario</option>");
	            out.println("                    <option value=2 selected>Empresa transportes</option>");
	            out.println("                    <option value=3>Varios</option>");
	            out.println("                    <option value=4>Otros (especificar)</option>");
	          }
	          if (producto.getFormaEnvio()==3) {
	            out.println("                    <option value=0>Ver en tienda</option>");
	            out.println("                    <option value=1>Correo ordinario</option>");
	            out.println("                    <option value=2>Empresa transportes</option>");
	            out.println("                    <option value=3 selected>Varios</option>");
	            out.println("                    <option value=4>Otros (especificar)</option>");
	          }
	          if (producto.getFormaEnvio()==4) {
	            out.println("                    <option value=0>Ver en tienda</option>");
	            out.println("                    <option value=1>Correo ordinario</option>");
	            out.println("                    <option value=2>Empresa transportes</option>");
	            out.println("                    <option value=3>Varios</option>");
	            out.println("                    <option value=4 selected>Otros (especificar)</option>");
	          }
	          out.println("                  </select></td>");
	          out.println("                <td class=\"textoNegro11\">Otros:<br><input name=\"formaenviotext\" value=\""+producto.getFormaEnvioText()+"\"type=\"text\" class=\"inputEmpresa\" size=\"40\"></td>");
	          out.println("              </tr>");
	          out.println("              <tr> ");
	          out.println("                <td>&nbsp;</td>");
	          out.println("                <td class=\"textoGris10\">Seleccionar la opci\u00f3n m\u00e1s conveniente</td>");
	          out.println("                <td>&nbsp;</td>");
	          out.println("              </tr>");
	          // Postage radios appear only for option 1 (see in shop) or 2 (postage included),
	          // each with its radio checked; other values leave out the row.
	          if (producto.getOpcionPortes()==1) {
	            out.println("              <tr> ");
	            out.println("                <td class=\"textoNegro11\">Portes:</td>");
	            out.println("                <td class=\"textoNegro11\">");
	            out.println("                  <input checked type=\"radio\" name=\"opcionportes\" value=\"1\">");
	            out.println("                  Ver en tienda&nbsp;<input type=\"radio\" name=\"opcionportes\" value=\"2\">");
	            out.println("                  Portes incluidos </td>");
	            out.println("                <td class=\"textoNegro11\">&nbsp;</td>");
	            out.println("              </tr>");
	          }
	          if (producto.getOpcionPortes()==2) {
	            out.println("              <tr> ");
	            out.println("                <td class=\"textoNegro11\">Portes:</td>");
	            out.println("                <td class=\"textoNegro11\">");
	            out.println("                  <input type=\"radio\" name=\"opcionportes\" value=\"1\">");
	            out.println("                  Ver en tienda&nbsp;<input checked type=\"radio\" name=\"opcionportes\" value=\"2\">");
	            out.println("                  Portes incluidos </td>");
	            out.println("                <td class=\"textoNegro11\">&nbsp;</td>");
	            out.println("              </tr>");
	          }
	          out.println("              <tr> ");
	          out.println("                <td class=\"textoNegro11\">Plazo de env&iacute;o:</td>");
	          // Shipping time options 0 to 6, with the one equal to getPlazoEnvio selected; 6
	          // points to the free-text box beside it, and a value outside the range prints an
	          // empty list.
	          out.println("                <td class=\"textoNegro11\"><select name=\"plazoenvio\" size=\"7\" multiple class=\"inputEmpresa\">");
	          if (producto.getPlazoEnvio()==0) {
	            out.println("                    <option value=0 selected>Ver en tienda</option>");
	            out.println("                    <option value=1>1 a 3 d\u00edas</option>");
	            out.println("                    <option value=2>3 a 5 d\u00edas</option>");
	            out.println("                    <option value=3>1 semana</option>");
	            out.println("                    <option value=4>15 d\u00edas</option>");
	            out.println("                    <option value=5>1 mes</option>");
	            out.println("                    <option value=6>Otros (especificar)</option>");
	          }
	          if (producto.getPlazoEnvio()==1) {
	            out.println("                    <option value=0>Ver en tienda</option>");
	            out.println("                    <option value=1 selected>1 a 3 d\u00edas</option>");
	            out.println("                    <option value=2>3 a 5 d\u00edas</option>");
	            out.println("                    <option value=3>1 semana</option>");
	            out.println("                    <option value=4>15 d\u00edas</option>");
	            out.println("                    <option value=5>1 mes</option>");
	            out.println("                    <option value=6>Otros (especificar)</option>");
	          }
	          if (producto.getPlazoEnvio()==2) {
	            out.println("                    <option value=0>Ver en tienda</option>");
	            out.println("                    <option value=1>1 a 3 d\u00edas</option>");
	            out.println("                    <option value=2 selected>3 a 5 d\u00edas</option>");
	            out.println("                    <option value=3>1 semana</option>");
	            out.println("                    <option value=4>15 d\u00edas</option>");
	            out.println("                    <option value=5>1 mes</option>");
	            out.println("                    <option value=6>Otros (especificar)</option>");
	          }
	          if (producto.getPlazoEnvio()==3) {
	            out.println("                    <option value=0>Ver en tienda</option>");
	            out.println("                    <option value=1>1 a 3 d\u00edas</option>");
	            out.println("                    <option value=2>3 a 5 d\u00edas</option>");
	            out.println("                    <option value=3 selected>1 semana</option>");
	            out.println("                    <option value=4>15 d\u00edas</option>");
	            out.println("                    <option value=5>1 mes</option>");
	            out.println("                    <option value=6>Otros (especificar)</option>");
	          }
	          if (producto.getPlazoEnvio()==4) {
	            out.println("                    <option value=0>Ver en tienda</option>");
	            out.println("                    <option value=1>1 a 3 d\u00edas</option>");
	            out.println("                    <option value=2>3 a 5 d\u00edas</option>");
	            out.println("                    <option value=3>1 semana</option>");
	            out.println("                    <option value=4 selected>15 d\u00edas</option>");
	            out.println("                    <option value=5>1 mes</option>");
	            out.println("                    <option value=6>Otros (especificar)</option>");
	          }
	          if (producto.getPlazoEnvio()==5) {
	            out.println("                    <option value=0>Ver en tienda</option>");
	            out.println("                    <option value=1>1 a 3 d\u00edas</option>");
	            out.println("                    <option value=2>3 a 5 d\u00edas</option>");
	            out.println("                    <option value=3>1 semana</option>");
	            out.println("                    <option value=4>15 d\u00edas</option>");
	            out.println("                    <option value=5 selected>1 mes</option>");
	            out.println("                    <option value=6>Otros (especificar)</option>");
	          }
	          if (producto.getPlazoEnvio()==6) {
	            out.println("                    <option value=0>Ver en tienda</option>");
	            out.println("                    <option value=1>1 a 3 d\u00edas</option>");
	            out.println("                    <option value=2>3 a 5 d\u00edas</option>");
	            out.println("                    <option value=3>1 semana</option>");
	            out.println("                    <option value=4>15 d\u00edas</option>");
	            out.println("                    <option value=5>1 mes</option>");
	            out.println("                    <option value=6 selected>Otros (especificar)</option>");
	          }
	          out.println("                  </select></td>");
	          out.println("                <td class=\"textoNegro11\">Otros:<br><input value=\""+producto.getPlazoEnvioText()+"\" name=\"plazoenviotext\" type=\"text\" class=\"inputEmpresa\" size=\"40\"></td>");
	          out.println("              </tr>");
	          out.println("              <tr> ");
	          out.println("                <td class=\"textoNegro11\">&nbsp;</td>");
	          out.println("                <td class=\"textoNegro11\">&nbsp;</td>");
	          out.println("                <td class=\"textoNegro11\">&nbsp;</td>");
	          out.println("              </tr>");
	          out.println("              <tr> ");
	          out.println("                <td colspan=\"3\" class=\"textoNegro11\"><img src=\".." + PRE_IMAGES_LANG +  "/imagenes/altaarticulo/anuncio.jpg\" alt=\"Anuncio\" width=\"705\" height=\"35\"></td>");
	          out.println("              </tr>");
	          out.println("              <tr> ");
	          out.println("                <td class=\"textoNegro11\">Vigencia productos:</td>");
	          // Listing duration: 0 is the Seleccionar placeholder and 1 to 5 run from one day to
	          // one quarter; a value outside 0 to 5 prints no options.
	          out.println("                <td class=\"textoNegro11\"><select name=\"vigencia\" class=\"inputEmpresa\">");
	          if (producto.getVigencia()==0) {
	            out.println("                    <option selected value=0 >Seleccionar</option>");
	            out.println("                    <option value=1 >1 d&iacute;a</option>");
	            out.println("                    <option value=2 >1 semana</option>");
	            out.println("                    <option value=3 >2 semanas</option>");
	            out.println("                    <option value=4 >1 mes</option>");
	            out.println("                    <option value=5 >1 trimestre</option>");
	          }
	          if (producto.getVigencia()==1) {
	            out.println("                    <option value=0 >Seleccionar</option>");
	            out.println("                    <option selected value=1 >1 d&iacute;a</option>");
	            out.println("                    <option value=2 >1 semana</option>");
	            out.println("                    <option value=3 >2 semanas</option>");
	            out.println("                    <option value=4 >1 mes</option>");
	            out.println("                    <option value=5 >1 trimestre</option>");
	          }
	          if (producto.getVigencia()==2) {
	            out.println("                    <option value=0 >Seleccionar</option>");
	            out.println("                    <option value=1 >1 d&iacute;a</option>");
	            out.println("                    <option selected value=2 >1 semana</option>");
	            out.println("                    <option value=3 >2 semanas</option>");
	            out.println("                    <option value=4 >1 mes</option>");
	            out.println("                    <option value=5 >1 trimestre</option>");
	          }
	          if (producto.getVigencia()==3) {
	            out.println("                    <option value=0 >Seleccionar</option>");
	            out.println("                    <option value=1 >1 d&iacute;a</option>");
	            out.println("                    <option value=2 >1 semana</option>");
	            out.println("                    <option selected value=3 >2 semanas</option>");
	            out.println("                    <option value=4 >1 mes</option>");
	            out.println("                    <option value=5 >1 trimestre</option>");
	          }
	          if (producto.getVigencia()==4) {
	            out.println("                    <option value=0 >Seleccionar</option>");
	            out.println("                    <option value=1 >1 d&iacute;a</option>");
	            out.println("                    <option value=2 >1 semana</option>");
	            out.println("                    <option value=3 >2 semanas</option>");
	            out.println("                    <option selected value=4 >1 mes</option>");
	            out.println("                    <option value=5 >1 trimestre</option>");
	          }
	          if (producto.getVigencia()==5) {
	            out.println("                    <option value=0 >Seleccionar</option>");
	            out.println("                    <option value=1 >1 d&iacute;a</option>");
	            out.println("                    <option value=2 >1 semana</option>");
	            out.println("                    <option value=3 >2 semanas</option>");
	            out.println("                    <option value=4 >1 mes</option>");
	            out.println("                    <option selected value=5 >1 trimestre</option>");
	          }
	          out.println("                  </select></td>");
	                          out.println("                <td class=\"textoNegro11\">&nbsp;</td>");
	                          out.println("              </tr>");
	                          out.println("              <tr> ");
	                          out.println("                <td class=\"textoNegro11\">&nbsp;</td>");
	                          out.println("                <td class=\"textoNegro11\">&nbsp;</td>");
	                          out.println("                <td class=\"textoNegro11\">&nbsp;</td>");
	                          out.println("              </tr>");
	                          out.println("              <tr> ");
	                          out.println("                <td colspan=\"3\" class=\"textoNegro11\">&nbsp; </td>");
	                          out.println("              </tr>");
	                          out.println("              <tr> ");
	                          // Cancelar is a plain link back to misarticulos. Guardar submits
	                          // document.forms[0] from script, posting enviado=OK unless an image
	                          // link on the same page has already changed it.
	                          out.println("                <td colspan=\"3\" align=\"center\" class=\"textoNegro11\"><a href=\"misarticulos\"><img src=\".." + PRE_IMAGES_LANG +  "/imagenes/boton_cancelar.jpg\" alt=\"Volver\" width=\"150\" height=\"30\" border=\"0\"></a>&nbsp;<a href=\"javascript:document.forms[0].submit();\"><img src=\".." + PRE_IMAGES_LANG +  "/imagenes/boton_guardar.jpg\" alt=\"Guardar modificaciones\" width=\"150\" height=\"30\" border=\"0\"></a></td>");
	                          out.println("              </tr>");
	                          out.println("            </table></td>");
	                          out.println("        </tr>");
	                          out.println("      </table>");
	                      } else {
	                            // Only statuses 3 and 30 reach this branch: 30 shows the
	                            // pending-payment banner and 3 the renewal banner, and both link
	                            // to pase.
	                            if (tienda.getEstadopago() ==30) {
	                              out.println("<br><a href=\"pase\"><img width=715 height=100 border=0 src=\".." + PRE_IMAGES_LANG + "/imagenes/avisoerror/pago-pendiente.jpg\"></a>"); 
	                            } else {
	                              out.println("<br><a href=\"pase\"><img width=715 height=100 border=0 src=\".." + PRE_IMAGES_LANG + "/imagenes/avisoerror/pago-renovar.jpg\"></a>");
	                            }
	                          }
	                  }

	                    // Closed outside the status branches to match the form opened before them,
	                    // whichever branch ran.
	                    out.println("</form>");
	                    
	                    out.println("      <!-- FIN CONTENIDO PRINCIPAL -->");
	                    out.println("    </td>");

	  }
  
  /**
   * Builds the discount select: a placeholder option with value 0 labelled Descuento, then 30 % to
   * 90 % in steps of 5, 14 options in all. The option equal to valor is marked selected. A value
   * off that grid, such as 42, selects nothing, and the browser then shows the first option. The
   * id descuento is what both price scripts read.
   */
  private static String muestra_descuentos(int valor) {
	    String returned = "";
	    // onchange calls calcula_precio_final, which exists only in the script
	    // writeCuerpoDatosProducto prints before this select is inserted.
	    returned += "<select onchange=\"calcula_precio_final();return false;\" id=\"descuento\" name=\"descuento\" class=\"inputDescuento\">";
	    if (valor == 0) {
	      returned += "                    <option value=0 selected>Descuento</option>";
	    } else {
	        returned += "                    <option value=0 >Descuento</option>";
	    }
	    // descuentos del 30 % al 90 % en pasos de 5
	    for (int i = 30;i<=90;i++) {
	      if (i%5 ==0) {
	        // The match is exact on integers, so only a stored discount of 0 or a multiple of 5
	        // from 30 to 90 is shown as selected.
	        if (i == valor) {
	            returned += "                    <option value="+i+" selected>"+i+" %</option>";
	        } else {
	            returned += "                    <option value="+i+" >"+i+" %</option>";
	        }
	      }
	    }
	    returned += "                  </select>";

	    return returned;
	}
  
  /**
   * Returns an img tag for a store logo. null or empty gives the 200x200 unavailable placeholder;
   * otherwise the src is "path_tiendas" with source appended directly, e.g. "logo.png" becomes
   * "path_tiendaslogo.png", shown 200 pixels wide with the height left to the browser.
   */
  private static String calcular_logo(String source) {
	    String returned = "<img src=\"../imagesprod/default/img_nodisponible200.jpg\" width=200 height=200>";
	    if (source != null && !"".equalsIgnoreCase(source)) {
	    	String s = "path_tiendas" + source;
	      File f = new File(s);
	        try {
	          String s_ancho = " width=200";
	          String s_alto = "";
	          // This only builds a string, so the catch below has nothing that could reach it in
	          // practice beyond the concatenation itself.
	          returned = "<img src=\"" + s + "\"" + s_ancho + s_alto + ">";
	          
	        } catch (Exception exception) {
	          System.out.println("Error calcular_logo = "+exception.getMessage());
	        }
	    }
	    return returned;
	}
  
  /**
   * Small logo: prefers source_small and falls back to source when the small one is null or empty;
   * with neither, it returns the 100x100 placeholder. A chosen path gets the "path_tiendas" prefix
   * and a 75-pixel width, e.g. source_small null and source "a.png" give src "path_tiendasa.png".
   */
  private static String calcular_logo_small(String source_small, String source) {
	    String returned = "<img src=\"../imagesprod/default/img_nodisponible100.jpg\" width=100 height=100>";
	    String s = "";
	    boolean calcularlo = false;
	    if (source_small != null && !"".equalsIgnoreCase(source_small)) {
	        calcularlo = true;
	    } else if (source != null && !"".equalsIgnoreCase(source)) {
	        calcularlo = true;
	        // Reusing the parameter for the fallback lets the one concatenation below serve both
	        // cases.
	        source_small = source;
	    }
	    if (calcularlo) {
	    	s = "path_tiendas" + source_small;
	      File f = new File(s);
	        try {
	          String s_ancho = " width=75";
	          String s_alto = "";
	          returned = "<img src=\"" + s + "\"" + s_ancho + s_alto + ">";
	          
	        } catch (Exception exception) {
	          // A failure is printed to standard output, and the 100x100 placeholder, or the tag
	          // already built, is returned.
	          System.out.println("Error calcular_logo_small = "+exception.getMessage());
	        }
	    }
	    return returned;
	}

}
