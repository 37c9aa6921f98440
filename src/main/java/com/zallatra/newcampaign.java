/*
 * Builds the page for creating or editing an SMS ad campaign. onCreate calls createNewCAmpaign,
 * which checks the store login and works out a create, update or view mode from the request
 * string. On a save it prices the ad with CalculaFactura, then hands store and ad values to
 * writeNuevaCampaña (the full HTML form) or to writeNuevaCampañaNoExiste (a not-found page), both
 * printing to a PrintWriter. Prices are counted in hundredths: a base rate per SMS, fixed
 * surcharges for age, sex, town and delivery filters, a volume discount and 18% VAT, rounded by
 * Round. Helper methods build the option lists for the age selects and for a province's towns,
 * which getPoblacionesEnvio reads over JDBC and labels through formateaLocalidad.
 */
package com.zallatra;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.norlanex.R;
import com.ixsavio.UtilsService;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;


public class newcampaign extends Activity{
	/**
	 * Static, so one value is shared by every instance of the activity. onCreate sets it to the
	 * application object rather than the activity, so it stays valid after the activity is
	 * destroyed.
	 */
	static Context mContext = null;
	/**
	 * Static arrays with a fixed size of 60, shared by all instances; the shown code never resizes
	 * them.
	 */
	static String[] provincia_valor = new String[60];
	static String[] provincia_descripcion = new String[60];
	
	String HTTP_WEB_PROJECT = "newcampagin";
	/**
	 * Mode codes worked out in createNewCAmpaign. MODE_UPDATE is also passed to
	 * getPoblacionesEnvio, where it decides whether stored towns come back as selected options.
	 */
	int MODE_CREATE = 1 ;
	int MODE_UPDATE = 2 ;
	int MODE_VIEW = 3 ;
	/**
	 * Per-SMS surcharges in hundredths, added by CalculaFactura when a filter is set. The values
	 * 1, 1, 2 and 3 match the 0,01€, 0,01€, 0,02€ and 0,03€ notes printed beside each filter in
	 * the form.
	 */
	private double COSTE_EDAD = 1.0 ;
	private double COSTE_SEXO = 1.0 ;
	private double COSTE_LOCALIDAD = 2.0 ;
	private double COSTE_ENTREGA = 3.0 ;

	 /**
	  * Activity entry point: it sets up the window, inflates the layout and then runs the campaign
	  * flow with fixed request and response strings.
	  */
	 public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());	    
	        // Locks orientation, so a device rotation doesn't recreate the activity and run
	        // onCreate again.
	        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	        // Android requires window features to be requested before setContentView; calling it
	        // after the layout is set throws.
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.newcampaign);
	        // Stores the application context in the static mContext, replacing any value left
	        // there by an earlier instance.
	        mContext = this.getApplication();    
	        // Any exception from the campaign flow is swallowed here, so onCreate still finishes
	        // with the layout shown.
	        try {
				createNewCAmpaign("newcampagin", "response");
			} catch (Exception e) {};
	 }   
	 
		/**
		 * Only defers to the superclass; no state is refreshed on resume.
		 */
		public void onResume()
		{
		    super.onResume();    
		 }
	 
	/**
	 * Runs the campaign request. The request string works as a command: "new" keeps MODE_CREATE,
	 * while "guardar" (save) and "cambiarprovincia" (change province) trigger pricing or view
	 * handling. It stops silently at the first failure in setup or when the store isn't logged in.
	 * Otherwise it picks one of the two page writers, and falls back to the not-found page if
	 * anything throws later.
	 */
	public void createNewCAmpaign(
			String request,String response
    		) { 
		TiendaVo vo;
		int ID_LANGUAGE;
		int idanuncio;
		  
	        try{    
	        // The navigation trace is recorded first, so it is logged even when the method later
	        // returns without writing a page.
	        NavigationService service=new NavigationService();     
	        service.traceNavigation(request,"<b>Empresas - nueva campaña</b>");
		   // A fresh store value object; its login flag and tariff decide below whether and how
		   // the page is built.
		   vo = new TiendaVo();
		   String str_ID_LANGUAGE = "UtilsService.getLanguageFromURL(request)";
		   // Integer parsing throws NumberFormatException on non-numeric text. Any exception in
		   // this first try block lands in the catch below and ends the method with no page
		   // written.
		   ID_LANGUAGE= new Integer(str_ID_LANGUAGE).intValue();
    	
		   if(vo == null)  return;
	        
		   // A store that isn't logged in gets no output at all, neither form nor not-found page.
		   if(vo.getIslogged() == false)  return ;
       
		   // 0 means "no stored ad". It stays 0 unless the request string matches "idanuncio", and
		   // a save below may replace it with the saved ad's id.
		   idanuncio=0;
		   if(request.equalsIgnoreCase("idanuncio") && ! "".equalsIgnoreCase("idanuncio")){
			   idanuncio= new Integer("idanuncio").intValue();
		   }	       
	        }catch (Exception e) {
	        	return;
	        }
        	     
	        try{
		   // A new, empty ad object is the starting point for every request; the values shown on
		   // the page come from its getters.
		   AnuncioVo anuncio = new AnuncioVo();
	        // The comparison ignores case, so "NEW" or "New" also count as a create request.
	        boolean nuevo  = "new".equalsIgnoreCase(request);
	        int modo = this.MODE_CREATE;
	        if(! nuevo) 
	        {
		        // From here modo holds the mode: MODE_UPDATE for a nonzero id on
		        // a request other than save or change-province, MODE_VIEW otherwise. A "new"
		        // request skips this and keeps MODE_CREATE; idanuncio keeps the parsed value.
		        if(idanuncio!=0 && (!"guardar".equalsIgnoreCase(request) && !"cambiarprovincia".equalsIgnoreCase(request)) )
		        {
		        	modo = this.MODE_UPDATE;
		        }
		        else
		        {        	
		        	modo = this.MODE_VIEW;
		        }
	        }
         
	        // A base cost below 1 hundredth is treated as unset and replaced by the store's
	        // tariff. This must happen before CalculaFactura and before writeNuevaCampaña formats
	        // tarifa_base, since both read it.
	        if(anuncio.getCostesmsbase()<1) anuncio.setCostesmsbase(vo.getTarifa());
             // Both the save and the province-change commands enter this block, but only a save
             // assigns the company and prices the ad.
             if("guardar".equalsIgnoreCase(request) || "cambiarprovincia".equalsIgnoreCase(request) )
             {             
                // Errors for this request are gathered here; a save goes ahead only while the list
                // is empty.
                ArrayList errors = new ArrayList();
	               if("guardar".equalsIgnoreCase(request) && errors.size() <=0 )
	               {
	            	   // The ad is tied to the logged-in store's id before pricing, so the saved
	            	   // record belongs to that store.
	            	   anuncio.setIdempresa(vo.getIdtienda());
	            	   
	            	   // An estadopago of 1 marks an ad as already paid: its stored prices are
	            	   // kept, and the page later switches to the _ya_pagado script variants.
	            	   if(anuncio.getEstadopago() != 1)
		            	anuncio = CalculaFactura(vo, anuncio );
		            	  	            	   
	            	   // After a save that produced an anuncio with an id, that id is handed on as
	            	   // idanuncio to the page writer.
	            	   if(anuncio != null && anuncio.getIdanuncio() != 0) idanuncio = (int) anuncio.getIdanuncio();
	               }

            }
            
            // A null ad gets the not-found page. Any non-null ad, including the fresh empty one,
            // gets the full form.
            if(anuncio==null)
            {
            	writeNuevaCampañaNoExiste(null,request,vo,anuncio,idanuncio,ID_LANGUAGE);
            }
            else
            {
            	// null is passed as the writer, so every println inside the page writers runs on
            	// that argument.
            	writeNuevaCampaña(null,request,vo,anuncio,idanuncio,ID_LANGUAGE);
            }
	    
        	}catch (Exception e) { 
        	// Errors while pricing or writing fall back to the not-found page with a blank ad.
        	// Errors from that fallback are swallowed, and only the first message reaches standard
        	// output.
        	try {	
        		writeNuevaCampañaNoExiste(null,request,vo,new AnuncioVo(),idanuncio,ID_LANGUAGE);
        		System.out.println("Exception " +e.getMessage());}
        		catch (Exception e2) { }	        	
	        	}
	}

	/**
	 * Prices an ad in place and returns the same object. Example: base 5, with age, sex, town and
	 * delivery filters all set, gives 1+1+2+3 = 7 extra, so 12 hundredths per SMS. For 2000 ads,
	 * costetotalsms = 2000*12/100 = 240.0; the 1000–4999 bracket gives 240*0.95 = 228.0, so the
	 * discount is 12.0. Then total = Round(228*1.18, 2) = 269.04 and iva = 41.04. Below 1000 ads
	 * no discount applies and the net equals costetotalsms, unrounded.
	 */
	private AnuncioVo CalculaFactura(TiendaVo tienda, AnuncioVo anuncio) {
        // The base was already filled from the store tariff in createNewCAmpaign if it was below
        // 1.
        double costesmsbase = anuncio.getCostesmsbase();
    	double costesmsadicional=0;
    	double costetotalsms=0;
    	double totaldescuento=0;
    	double costetotalanuncio=0;
    	double total=0;
    	double costestotales = 0;
    	// Either age bound above 0 adds the age surcharge, and it is added only once even when
    	// both bounds are set.
    	if(anuncio.getEdadfrom()> 0 || anuncio.getEdadto()>0) costesmsadicional +=COSTE_EDAD;
    	if(anuncio.getSexo()> 0 ) costesmsadicional +=COSTE_SEXO;
    	// An empty locality string or "-" means no town filter. Any other value, such as "-12-",
    	// adds the town surcharge. A null locality makes equalsIgnoreCase return false, so it also
    	// adds the surcharge.
    	if(!"".equalsIgnoreCase( anuncio.getLocalidad())  && !"-".equalsIgnoreCase(anuncio.getLocalidad())   ) costesmsadicional +=COSTE_LOCALIDAD;
    	// Any delivery choice other than 0 adds the full delivery surcharge; the value 1 or 2
    	// doesn't change the amount.
    	if(anuncio.getEntrega()> 0) costesmsadicional +=COSTE_ENTREGA;
    	
    	costestotales = (costesmsbase+costesmsadicional);
    	// Dividing by 100 turns hundredths into whole currency units. The 100. literal forces
    	// double division, so 333 ads at 7 gives 23.31 rather than a truncated integer.
    	costetotalsms = anuncio.getNumeroanuncios()*costestotales/100.;
    	total=costetotalsms;

    	// volume discount depending on the number of ads
    	if(anuncio.getNumeroanuncios()>= 10000){
        	double factor = 0.85;
    		 total *= factor;
    		 // The discounted total is rounded to two decimals, so totaldescuento takes in the
    		 // rounding remainder.
    		 total=this.Round(total,2);
    		 // The discount is stored as a positive amount; the page prints it negated.
    		 totaldescuento=costetotalsms-total;
    	}if(anuncio.getNumeroanuncios()>=5000 && anuncio.getNumeroanuncios()< 10000){
        	double factor = 0.9;
    		 total *= factor;
    		 total=this.Round(total,2);
    		 totaldescuento=costetotalsms-total;
    	}if(anuncio.getNumeroanuncios()>=1000 && anuncio.getNumeroanuncios()< 5000){
        	double factor = 0.95;
    		 total *= factor;
    		 total=this.Round(total,2); 
    		 totaldescuento=costetotalsms-total;
    	}
    	     
    	 // This is the discounted net: the rounded total when a bracket applied, or costetotalsms
    	 // itself when none did.
    	 costetotalanuncio= costetotalsms-totaldescuento;
    	     	
    	// The setters write into the caller's object, so the returned reference and the argument
    	// are the same ad.
    	anuncio.setCostesmsbase(costesmsbase);
    	anuncio.setCostesmsadicional(costesmsadicional);
      	anuncio.setCostetotalsms(costetotalsms);
    	anuncio.setTotaldescuento(totaldescuento);
    	anuncio.setCostetotalanuncio(costetotalanuncio);
    	// 18% VAT
    	anuncio.setTotal(Round(anuncio.getCostetotalanuncio()*1.18,2));
    	// VAT and the gross total are each rounded from the same net, so they may not add back to
    	// exactly the rounded net plus VAT.
    	anuncio.setIva(Round(anuncio.getCostetotalanuncio()*.18,2));
		return anuncio;
	}

	/**
	 * Prints the full campaign form: header, menu, name and count fields, ad text, age, sex, town,
	 * delivery and repeat filters, and the price summary. Fields are filled from the ad.
	 * Client-side scripts (actualizar_tarifa, contador, ValNumero) are wired through inline
	 * handlers that take the base rate as an argument. Any exception stops output at that point,
	 * and the caller receives no signal.
	 */
	public void writeNuevaCampaña(PrintWriter out, String request,TiendaVo vo,
    		AnuncioVo anuncio,int idanuncio,int ID_LANGUAGE) {     
         
		try{	         
	        String tarifa_base;  
	        String _ya_pagado ="";
	        String _coste_total ="";        
            // For a paid ad, every handler below calls actualizar_tarifa_ya_pagado and passes the
            // SMS cost, cut to an int, as a second argument. With tarifa 0.05 and cost 240.0, a
            // handler reads "actualizar_tarifa_ya_pagado(0.05,240)".
            if(anuncio.getEstadopago() == 1)
            {
            	_ya_pagado ="_ya_pagado";
            	_coste_total=","+(int)anuncio.getCostetotalsms();
            }
	        
	        // Turns hundredths into a decimal string for the scripts. The base is first truncated
	        // to an int, so 5.9 becomes 5, and then 5 gives "0.05" and 12 gives "0.12".
	        // toPlainString keeps the text free of exponent notation, so it can be pasted straight
	        // into JavaScript.
	        tarifa_base = new BigDecimal((int)anuncio.getCostesmsbase()).movePointLeft(2).toPlainString();  
	        
			out.println("<html>");
	    	out.println("<head>");
	    	out.println("<title>TITLE_WEB_PROJECT - Datos del anuncio</title>");
	    	out.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">");
	 	    // Stylesheets are loaded through @import with absolute http URLs built from
	 	    // HTTP_WEB_PROJECT.
	 	    out.println("<style type=\"text/css\" media=\"all\"> @import url(http://" + HTTP_WEB_PROJECT + "/css/reset.css); @import url(http://" + HTTP_WEB_PROJECT + "/css/estilos_empresas.css);</style>");
	 	    out.println("<style type=\"text/css\" media=\"all\"> @import url(http://" + HTTP_WEB_PROJECT + "/css/ie.css); </style>");
	        out.println("<link rel=\"shortcut icon\" href=\"http://"+HTTP_WEB_PROJECT+"/favicon.ico\">");	        
	      	String PRE_IMAGES_LANG ="UtilsService.getPRE_IMAGES_LANG(ID_LANGUAGE)";
			String nombre_pagina = "UtilsService.getNombreServletFromURL(request)";
			// Alternate-language links use the same page name under a Spanish and an English path,
			// marked with hreflang es and en.
			if(nombre_pagina!=null){
				out.println("<link rel=\"alternate\" href=\"http://"+HTTP_WEB_PROJECT+"/sms/gratis/" + nombre_pagina+ "\" hreflang=\"es\"/>");
				out.println("<link rel=\"alternate\" href=\"http://"+HTTP_WEB_PROJECT+"/sms/free/"+ nombre_pagina+ "\" hreflang=\"en\"/>");
			}
			out.println("</head>");
	
		       // Three onload cases: a paid ad calls the paid-rate script; an ad whose text is
		       // still the placeholder only updates the rate; any other text also starts the
		       // 140-character counter, so the remaining count matches the text already present.
		       if(anuncio.getEstadopago() == 1){
		    	    out.println("<body onload=\"actualizar_tarifa"+_ya_pagado+"("+tarifa_base+_coste_total+");\">");             
		       }else
		       if("Aquí el texto de su anuncio".equalsIgnoreCase(anuncio.getTexto())){   	
		    	   out.println("<body onload=\"actualizar_tarifa("+tarifa_base+");\">"); 
		    	   
		       }else{
		    	   out.println("<body onload=\"actualizar_tarifa("+tarifa_base+");contador(document.getElementById('anuncio'),document.getElementById('remLen'),140);\">");
		       }       
			
	
	out.println("<div align=\"center\">");
	out.println("	<div id=\"cuerpo\">");
	out.println("	<!-- cabecera -->");
	out.println("	<div id=\"cabecera\">");
	out.println("		");
	 out.println("      <div class=\"logo\"><img src=\"http://"+HTTP_WEB_PROJECT+PRE_IMAGES_LANG+"/imagenes/logo-interior.jpg\" width=\"210\"></div>");
	out.println("		");
	out.println("      ");
	out.println("	  <div style=\"margin-top: 10px; float: right\">");
	out.println("        <table width=\"300\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
	out.println("          <tr>");
	// The welcome line shows the store's trade name taken from vo.
	out.println("            <td class=\"bienvenido\">Bienvenido "+vo.getNombrecomercial()+"</td>");
	    out.println("          <td><img src=\"http://"+HTTP_WEB_PROJECT+PRE_IMAGES_LANG+"/imagenes/iconos/salir.png\" width=\"12\" height=\"12\" /></td>");
	out.println("            <td class=\"cerrar\"><a href=\"goingouttienda\">cerrar sesión</a></td>");
	out.println("          </tr>");
	out.println("        </table>");
	out.println("	  </div>");
	out.println("	  ");
	out.println("	</div>");
	out.println("	<!-- fin cabecera -->");
	out.println("	<div id=\"ayuda_cabecera\">");
	out.println("      <table width=\"45\" border=\"0\" align=\"right\" cellpadding=\"0\" cellspacing=\"0\">");
	out.println("        <tr>");
	    out.println("          <td width=\"16\"><img src=\"http://"+HTTP_WEB_PROJECT+PRE_IMAGES_LANG+"/imagenes/iconos/ayuda.jpg\" width=\"12\" height=\"12\"></td>");
	out.println("          <td><a href=\"#\" onClick=\"MM_openBrWindow('http://"+HTTP_WEB_PROJECT+"/ayudaanunciantes.html','ayuda','scrollbars=yes,width=650,height=500')\">Ayuda</a></td>");
	out.println("        </tr>");
	out.println("      </table>");
	out.println("      ");
	out.println("    </div>");
	out.println("	");
	out.println("	<!-- menu -->");
	out.println("	<div id=\"menu\"><ul>");
	out.println("	<li><a href=\"mycampaign\">Mis campañas</a></li>");
	out.println("	    <li><a href=\"datoscliente\">Datos cliente</a></li>");
	// An ad with a nonzero id labels the active menu item as editing data; id 0 labels it as a new
	// campaign.
	if(anuncio.getIdanuncio()!=0){
	    out.println("	<li id=\"activo\"><a href=\"#\">Datos campaña</a></li>");
	}else{
	    out.println("	<li id=\"activo\"><a href=\"#\">Nueva campaña</a></li>");
	}
	out.println("	</ul> </div>");
	out.println("	");
	out.println("	<!-- contenido central -->");
	out.println("	<div id=\"centro\">");
	out.println("    <table width=\"975\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");	
	out.println("      <tr> ");
	out.println("        <td valign=\"top\" id=\"nueva\">");
	    // Any error list is printed above the form, inside the same table cell.
	    writeErrors(out, request);
	out.println("        <div><img src=\"http://"+HTTP_WEB_PROJECT+PRE_IMAGES_LANG+"/imagenes/datos-anuncio.jpg\" width=\"320\" height=\"35\" /></div>");
	out.println("          <div> ");
	// The form posts back to the newcampaign page. The hidden cmd field starts as "none",
	// presumably for a script to set the command before submitting.
	out.println("            <form name=\"formnuevoanuncio\" method=\"post\" action=\"newcampaign\">");
	out.println("<input type=\"hidden\" id=\"cmd\" name=\"cmd\" value=\"none\">");	
	// Sends back the ad id that createNewCAmpaign left in idanuncio.
	out.println("<input type=\"hidden\" id=\"idanuncio\" name=\"idanuncio\" value=\""+ idanuncio +"\">");
	out.println("              <table width=\"975\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
	out.println("                <tr> ");
	out.println("                  <td colspan=\"2\" class=\"nombre\"> <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
	out.println("                      <tr> ");
	out.println("                        <td width=\"200\" class=\"anuncios\">Nombre de la campa&ntilde;a:</td>");
	 // The stored campaign name is HTML-encoded before it goes into the value attribute, so quotes
	 // or angle brackets in it can't end the attribute early.
	 out.println("                        <td width=\"375\"> <input value=\"" + escapeHtml(anuncio.getNombreAnuncio()) + "\" type=\"text\" name=\"nombreanuncio\" /> ");
	out.println("                        </td>");
	out.println("                        <td width=\"220\" class=\"anuncios\">N&ordm; de personas a quien desea ");
	out.println("                          enviar su anuncio:</td>");
	
	    // An ad count of 0 or less leaves the input without a value attribute, so it shows empty
	    // rather than "0".
	    String value_num_anuncios = "";
    	if(anuncio.getNumeroanuncios()>0)
    		value_num_anuncios = " value=\"" + anuncio.getNumeroanuncios() + "\" ";     
    		
    	// An unpaid ad gets an editable count input whose key handler gets the base rate.
    	if(anuncio.getEstadopago() != 1) 
    		out.println("                        <td><input " + value_num_anuncios + " name=\"numanuncios\" id=\"numanuncios\"  onkeyUp=\"return ValNumero(this,"+tarifa_base+");\"  type=\"text\" size=\"6\" style=\"text-align:center\" /></td>");
    	else
    	{
    		// For a paid ad, the posted value comes from a hidden field with the real name
    		// numanuncios, because disabled inputs aren't submitted with an HTML form; the visible
    		// disabled copy uses a different name.
    		out.println("<input type=\"hidden\" id=\"numanuncios\" name=\"numanuncios\" value=\"" + anuncio.getNumeroanuncios()+ "\">");
    		out.println("                        <td><input disabled " + value_num_anuncios + " name=\"numanuncios2\" id=\"numanuncios2\"  type=\"text\" size=\"6\" style=\"text-align:center\" /></td>");
    	}
	    
	out.println("                      </tr>");
	out.println("                      <tr> ");
	out.println("                        <td class=\"anuncios\">&nbsp;</td>");
	out.println("                        <td>&nbsp;</td>");                          
	out.println("                          descuentos por cantidad</a></td>");
	out.println("                      </tr>");
	out.println("                    </table></td>");
	out.println("                </tr>");
	
	out.println("                <tr> ");
	out.println("                  <td class=\"texto\"><div> ");
	// The ad text is HTML-encoded inside the textarea. On focus the placeholder text is cleared,
	// the same text that decides the onload case above.
	out.println("                      <textarea name=\"anuncio\" id=\"anuncio\" cols=\"50\" rows=\"4\" wrap=physical onkeydown=\"contador(this.form.anuncio,this.form.remLen,140);\" onkeyup=\"contador(this.form.anuncio,this.form.remLen,140);\" onfocus=\"if (document.getElementById('anuncio').value == 'Aquí el texto de su anuncio') document.getElementById('anuncio').value='';\">"+escapeHtml(anuncio.getTexto())+"</textarea>");
	out.println("                    </div>");
	out.println("                    <div style=\"margin-top: 15px\">quedan ");
	// Starts at 140. The onload counter call, or the key handlers, replace it with the real
	// remaining count for text already present.
	out.println("                      <input name=\"remLen\" type=\"text\" id=\"remLen\" size=\"3\" value=\"140\" readonly />");
	out.println("                      caracteres</div></td>");
	out.println("                  <td valign=\"top\" class=\"aviso\"> <div><img src=\"http://"+HTTP_WEB_PROJECT+PRE_IMAGES_LANG+"/imagenes/iconos/flecha.png\" width=\"10\" height=\"10\" /> ");
	out.println("                      recuerde que la longitud de su anuncio no puede ser superior ");
	out.println("                      a 140 caracteres</div>");
	out.println("                    <div><img src=\"http://"+HTTP_WEB_PROJECT+PRE_IMAGES_LANG+"/imagenes/iconos/flecha.png\" width=\"10\" height=\"10\" /> ");
	out.println("                      IMPORTANTE: si va a elegir una ubicación geográfica en concreto ");
	out.println("                      es importante que indique la localidad, pueblo, ciudad o ");
	out.println("                      provincia en su anuncio. Ej.: \"En Toledo, deportes Xtrem, ");
	out.println("                      oferta... \"</div></td>");
	out.println("                </tr>"); 
	
	out.println("                <tr> ");
	out.println("                  <td style=\"padding-top: 10px\"><img src=\"http://"+HTTP_WEB_PROJECT+PRE_IMAGES_LANG+"/imagenes/parametros-adicionales.jpg\" width=\"300\" height=\"35\" /></td>");
	out.println("                  <td style=\"padding: 10px 0px 0px 50px\"><img src=\"http://"+HTTP_WEB_PROJECT+PRE_IMAGES_LANG+"/imagenes/presupuesto.jpg\" width=\"250\" height=\"35\" /></td>");
	out.println("                </tr>");
	out.println("                <tr> ");
	out.println("                  <td> <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
	out.println("                      <tr> ");
	out.println("                        <td class=\"nombre\">Segmentación por edad</td>");
	out.println("                        <td class=\"adicional\">(0,01&euro; adicional)</td>");
	out.println("                      </tr>");
	out.println("                      <tr> ");
	// Each age select gets the other bound as its second argument, so the label of its 0 option
	// can change when only one bound is set.
	out.println("                        <td colspan=\"2\" class=\"edad\">Entre&nbsp;&nbsp; <select onchange=\"actualizar_tarifa"+_ya_pagado+"("+tarifa_base+_coste_total+");\"  name=\"edadfrom\" id=\"edadfrom\">");
		out.println(writeSegmentacionEdadesFrom(anuncio.getEdadfrom(),anuncio.getEdadto()));
	out.println("                          </select> &nbsp;&nbsp; y &nbsp; <select onchange=\"actualizar_tarifa"+_ya_pagado+"("+tarifa_base+_coste_total+");\"  name=\"edadto\" id=\"edadto\">");
			out.println(writeSegmentacionEdadesTo(anuncio.getEdadto(),anuncio.getEdadfrom()));
	out.println("                          </select> &nbsp;&nbsp; a&ntilde;os </td>");
	out.println("                      </tr>");
	out.println("                    </table></td>");
	out.println("                  <td rowspan=\"4\" valign=\"top\" class=\"coste\"> <div> ");
	out.println("                      <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
	
	out.println("                        <tr> ");
	out.println("                          <td  colspan=2 style=\"text-align: right;font-weight: bold;font-type: Arial;font-size:12;\">!Oferta primer anuncio!</td>");
	out.println("                        </tr>");
	out.println("                        <tr> ");
	out.println("                          <td class=\"coste-base\">Coste base / SMS</td>");
	// The struck-through 0.08 is fixed text shown beside the ad's own base rate.
	out.println("                          <td class=\"coste-base\" style=\"text-align: right\"><font style=\"text-align: right;font-weight: bold;text-decoration:line-through;font-type: Arial;font-size:12;\">0.08</font> "+tarifa_base+"&euro;</td>");
	
	out.println("                        </tr>");
	out.println("                        <tr> ");
	out.println("                          <td class=\"coste-adicional\">Coste adicional</td>");
	// Starts at 0.0 and is only changed by the client-side rate script; the server doesn't print
	// the computed surcharge here.
	out.println("                          <td class=\"coste-adicional\" style=\"text-align: right\"><label class=\"coste-adicional\" for=\"coste_adicional\"  id=\"coste_adicional\">0.0</label>&euro;</td>");
	out.println("                        </tr>");
	out.println("                        <tr> ");
	out.println("                          <td class=\"coste-totalsms\">Coste total / SMS</td>");
	out.println("                          <td class=\"coste-totalsms\" style=\"text-align: right\"><label class=\"coste-totalsms\" for=\"coste_totalsms\" id=\"coste_totalsms\">"+ tarifa_base+"</label>&euro;</td>");
	out.println("                        </tr>");
	out.println("                        <tr> ");
	out.println("                          <td>&nbsp;</td>");
	out.println("                          <td>&nbsp;</td>");
	out.println("                        </tr>");
	out.println("                      </table>");
	out.println("                    </div>");
	out.println("                    <div> ");
	out.println("                      <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
	out.println("                        <tr> ");
	out.println("                          <td class=\"costesms\">Coste SMS</td>");
	// The summary shows the server-side values from CalculaFactura, which stay 0 for an ad that
	// was never priced.
	out.println("                          <td class=\"costesms\" style=\"text-align: right\"><label for=\"total_sms\" class=\"costesms\" id=\"total_sms\">"+anuncio.getCostetotalsms()+"</label>&euro;</td>");
	out.println("                        </tr>");
	out.println("                        <tr> ");
	out.println("                          <td class=\"descuento\">Descuento</td>");
	// The stored discount is positive, so multiplying by -1 shows it as a deduction, for example
	// 12.0 becomes -12.0.
	out.println("                          <td class=\"descuento\" style=\"text-align: right\"><label for=\"total_descuento\" class=\"descuento\" id=\"total_descuento\">"+anuncio.getTotaldescuento()*(-1)+"</label>&euro;</td>");
	out.println("                        </tr>");
	out.println("                        <tr> ");
	out.println("                          <td class=\"total\">TOTAL</td>");
	// The displayed TOTAL is the net before VAT (costetotalanuncio), not the VAT-inclusive total
	// field.
	out.println("                          <td class=\"total2\"><label for=\"total\" class=\"total2\" id=\"total\">"+anuncio.getCostetotalanuncio()+"</label>&euro;</td>");
	out.println("                        </tr>");
	out.println("                      </table>");
	out.println("                    </div>");
	out.println("                    <div> ");
	out.println("                      <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
	out.println("                        <tr> ");
	out.println("                          <td class=\"nombre\">Establezca si lo desea su presupuesto ");
	out.println("                            diario</td>");
	out.println("                          <td class=\"presupuesto\">");
	// A daily budget of 0 or less leaves the input empty instead of showing 0.
	if(anuncio.getPresupuestodiario()>0) 	
	    out.println("<input onkeyUp=\"return ValNumero(this,"+tarifa_base+");\" value=\"" + anuncio.getPresupuestodiario() + "\" name=\"presupuestodiario\" id=\"presupuestodiario\" type=\"text\" size=\"4\" style=\"text-align:center\" />&nbsp; &euro; / día");
	else
	    out.println("<input onkeyUp=\"return ValNumero(this,"+tarifa_base+");\" name=\"presupuestodiario\" id=\"presupuestodiario\" type=\"text\" size=\"4\" style=\"text-align:center\" />&nbsp; &euro; / día");
	
	out.println("                       </td></tr>");
	out.println("                      </table>");
	out.println("                    </div>");
	out.println("                    <div class=\"botones\"> ");	
	out.println("<a href=\"mycampaign\"><img border=0 src=\"http://"+HTTP_WEB_PROJECT+PRE_IMAGES_LANG+"/imagenes/botones/boton-cancelar-gestion.jpg\" width=\"145\" height=\"43\"></a>");	
	out.println("                    </div></td>");
	out.println("                </tr>");
	out.println("                <tr> ");
	out.println("                  <td> <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
	out.println("                      <tr> ");
	out.println("                        <td class=\"nombre\">Segmentación por sexo</td>");
	out.println("                        <td class=\"adicional\">(0,01&euro; adicional)</td>");
	out.println("                      </tr>");
	out.println("                      <tr> ");
	out.println("                        <td colspan=\"2\" class=\"sexo\">");
	// Three separate blocks, one for each sex value 0, 1 and 2. Each prints the same three radios,
	// differing only in which one carries checked. A value outside 0–2 matches no block, and no
	// sex radios are printed.
	if(anuncio.getSexo()==0)
	{
		out.println("<input onclick=\"actualizar_tarifa"+_ya_pagado+"("+tarifa_base+_coste_total+");\" name=\"sexo\" id=\"sexo\" type=\"radio\" style=\"border: none\" value=\"0\" checked=\"checked\" />&nbsp;Todos&nbsp;&nbsp;&nbsp;");
		out.println("<input onclick=\"actualizar_tarifa"+_ya_pagado+"("+tarifa_base+_coste_total+");\" type=\"radio\" name=\"sexo\" id=\"sexo\" value=\"1\"  style=\"border: none\" />&nbsp;Hombres&nbsp;&nbsp;");
		out.println("<input onclick=\"actualizar_tarifa"+_ya_pagado+"("+tarifa_base+_coste_total+");\" type=\"radio\" name=\"sexo\" id=\"sexo\" value=\"2\" style=\"border: none\" />&nbsp;Mujeres");    	
	}
	if(anuncio.getSexo()==1)		{
		out.println("<input onclick=\"actualizar_tarifa"+_ya_pagado+"("+tarifa_base+_coste_total+");\" name=\"sexo\" id=\"sexo\" type=\"radio\" style=\"border: none\" value=\"0\"/>&nbsp;Todos&nbsp;&nbsp;&nbsp;");
		out.println("<input onclick=\"actualizar_tarifa"+_ya_pagado+"("+tarifa_base+_coste_total+");\" checked=\"checked\"  type=\"radio\" name=\"sexo\" id=\"sexo\" value=\"1\" style=\"border: none\" />&nbsp;Hombres&nbsp;&nbsp;");
		out.println("<input onclick=\"actualizar_tarifa"+_ya_pagado+"("+tarifa_base+_coste_total+");\" type=\"radio\" name=\"sexo\" id=\"sexo\" value=\"2\" style=\"border: none\" />&nbsp;Mujeres");    	
	}
	
	if(anuncio.getSexo()==2)
	{
		out.println("<input onclick=\"actualizar_tarifa"+_ya_pagado+"("+tarifa_base+_coste_total+");\" name=\"sexo\" id=\"sexo\" type=\"radio\" style=\"border: none\" value=\"0\"  />&nbsp;Todos&nbsp;&nbsp;&nbsp;");
		out.println("<input onclick=\"actualizar_tarifa"+_ya_pagado+"("+tarifa_base+_coste_total+");\" type=\"radio\" name=\"sexo\" id=\"sexo\" value=\"1\" style=\"border: none\" />&nbsp;Hombres&nbsp;&nbsp;");
		out.println("<input onclick=\"actualizar_tarifa"+_ya_pagado+"("+tarifa_base+_coste_total+");\" checked=\"checked\"  type=\"radio\" name=\"sexo\" id=\"sexo\" value=\"2\" style=\"border: none\" />&nbsp;Mujeres");    	
	}
	out.println("</td>");
	out.println("                      </tr>");
	out.println("                    </table></td>");
	out.println("                </tr>");
	out.println("                <tr> ");
	out.println("                  <td> <div> ");
	out.println("                      <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
	out.println("                        <tr> ");
	out.println("                          <td colspan=\"2\" class=\"nombre\">Segmentación por ubicación</td>");
	out.println("                        </tr>");
	out.println("                        <tr> ");
	
	out.println("                          <td class=\"ubicacion\">");
	// The province picker markup comes whole from PermitvalService, built from the ad's stored
	// province.
	out.println(PermitvalService.getProvinciaPantallaGestion(anuncio.getProvincia()));        
	out.println("</td>");
	out.println("                          <td valign=\"top\" class=\"adicional\">(sin coste adicional)</td>");
	out.println("                        </tr>");	
            
	out.println("                        <tr> ");
	out.println("                          <td class=\"ubicacion\"> <select  onchange=\"actualizar_tarifa"+_ya_pagado+"("+tarifa_base+_coste_total+");\"  name=\"localidad\" id=\"localidad\" size=\"6\" multiple=\"multiple\">");
	// With a province chosen, the town list is built in MODE_UPDATE, so towns in the stored "-id-"
	// list come back selected. Province 0 gets only the single "all towns" option.
	if( anuncio.getProvincia()!=0)
	{
		out.println(getPoblacionesEnvio(MODE_UPDATE, anuncio.getProvincia(), anuncio.getLocalidad()));		
	}else
	{
		out.println("                            <option value=0>Todas las poblaciones&nbsp;/&nbsp;Num. usuarios</option>");	
	}       
	out.println("                            </select>");
	out.println("                            <div>Mantenga pulsado Ctrl para seleccionar varias opciones</div></td>");
	out.println("                          <td valign=\"top\" class=\"adicional\">(0,02&euro; adicional)</td>");
	out.println("                        </tr>");
	out.println("                      </table>");
	out.println("                    </div></td>");
	out.println("                </tr>");
	out.println("                <tr> ");
	out.println("                  <td> <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
	out.println("                      <tr> ");
	out.println("                        <td class=\"nombre\">Segmentación por entrega del anuncio</td>");
	out.println("                        <td>&nbsp;</td>");
	out.println("                      </tr>");
	
	// The delivery radios are printed in three groups (no preference, Monday–Wednesday,
	// Thursday–Sunday). Each group has one block per stored value 0, 1 or 2, and only the block
	// matching the value marks its radio checked. A value outside 0–2 prints no delivery rows.
	if (anuncio.getEntrega()==0)
	{
		out.println("                      <tr> ");
		out.println("                        <td class=\"entrega\"> <input onclick=\"actualizar_tarifa"+_ya_pagado+"("+tarifa_base+_coste_total+");\" name=\"entrega\" id=\"entrega\" type=\"radio\"  style=\"border: none\" value=\"0\" checked=\"checked\" />");
		out.println("                          Sin preferencia</td>");	
		out.println("                        <td>&nbsp;</td>");
		out.println("                      </tr>");
	}
	
	if(anuncio.getEntrega()==1)
	{
		out.println("                      <tr> ");
		out.println("                        <td class=\"entrega\"> <input onclick=\"actualizar_tarifa"+_ya_pagado+"("+tarifa_base+_coste_total+");\" name=\"entrega\"  id=\"entrega\" type=\"radio\"  style=\"border: none\" value=\"0\"  />");
		out.println("                          Sin preferencia</td>");	
		out.println("                        <td>&nbsp;</td>");
		out.println("                      </tr>");
	}
	
	if(anuncio.getEntrega()==2)
	{
		out.println("                      <tr> ");
	    out.println("                        <td class=\"entrega\"> <input onclick=\"actualizar_tarifa"+_ya_pagado+"("+tarifa_base+_coste_total+");\" value=\"0\" name=\"entrega\"  id=\"entrega\" type=\"radio\"  style=\"border: none\"  />");	
		out.println("                          Sin preferencia</td>");
		out.println("                        <td>&nbsp;</td>");
		out.println("                      </tr>");
	}
	
	 if (anuncio.getEntrega()==0)
     {
		 out.println("                      <tr> ");
            out.println("                        <td class=\"entrega\"> <input onclick=\"actualizar_tarifa"+_ya_pagado+"("+tarifa_base+_coste_total+");\" value=\"1\" type=\"radio\" name=\"entrega\"  id=\"entrega\"  value=\"radiobutton\"  style=\"border: none\" />");
            out.println("                          Entrega de lunes a miércoles</td>");
            out.println("                        <td class=\"adicional\" style=\"margin-top: 23px\">(sin coste ");
            out.println("                          adicional)</td>");
            out.println("                      </tr>");
     }
	
	if(anuncio.getEntrega()==1)
    {
		out.println("                      <tr> ");
		out.println("                        <td class=\"entrega\"> <input onclick=\"actualizar_tarifa"+_ya_pagado+"("+tarifa_base+_coste_total+");\" value=\"1\" checked=\"checked\" type=\"radio\" name=\"entrega\"  id=\"entrega\" value=\"radiobutton\"  style=\"border: none\" />");
		out.println("                          Entrega de lunes a miércoles</td>");
		out.println("                        <td class=\"adicional\" style=\"margin-top: 23px\">(sin coste ");
		out.println("                          adicional)</td>");
		out.println("                      </tr>");

    }
	
	if(anuncio.getEntrega()==2)
    {
		out.println("                      <tr> ");
		out.println("                        <td class=\"entrega\"> <input onclick=\"actualizar_tarifa"+_ya_pagado+"("+tarifa_base+_coste_total+");\" value=\"1\" type=\"radio\" name=\"entrega\"  id=\"entrega\" value=\"radiobutton\"  style=\"border: none\" />");
		out.println("                          Entrega de lunes a miércoles</td>");
		out.println("                        <td class=\"adicional\" style=\"margin-top: 23px\">(sin coste ");
		out.println("                          adicional)</td>");
		out.println("                      </tr>");

    }

	if (anuncio.getEntrega()==0)
	{
		out.println("                      <tr> ");
		out.println("                        <td class=\"entrega\"> <input onclick=\"actualizar_tarifa"+_ya_pagado+"("+tarifa_base+_coste_total+");\" value=\"2\" type=\"radio\" name=\"entrega\"  id=\"entrega\" value=\"radiobutton\"  style=\"border: none\" />");
		out.println("                          Entrega de jueves a domingo</td>");
		out.println("                        <td class=\"adicional\" style=\"margin-top: 25px\">(0,03&euro; ");
		out.println("                          adicional)</td>");
		out.println("                      </tr>");
	}

	if( anuncio.getEntrega()==1)
	{
		out.println("                      <tr> ");
		out.println("                        <td class=\"entrega\"> <input onclick=\"actualizar_tarifa"+_ya_pagado+"("+tarifa_base+_coste_total+");\" value=\"2\" type=\"radio\" name=\"entrega\"  id=\"entrega\" value=\"radiobutton\"  style=\"border: none\" />");
		out.println("                          Entrega de jueves a domingo</td>");
		out.println("                        <td class=\"adicional\" style=\"margin-top: 25px\">(0,03&euro; ");
		out.println("                          adicional)</td>");
		out.println("                      </tr>");
	
	}
	if( anuncio.getEntrega()==2)
    {
		out.println("                      <tr> ");
		out.println("                        <td class=\"entrega\"> <input onclick=\"actualizar_tarifa"+_ya_pagado+"("+tarifa_base+_coste_total+");\" value=\"2\" checked=\"checked\" type=\"radio\" name=\"entrega\"  id=\"entrega\" value=\"radiobutton\"  style=\"border: none\" />");
		out.println("                          Entrega de jueves a domingo</td>");
		out.println("                        <td class=\"adicional\" style=\"margin-top: 25px\">(0,03&euro; ");
		out.println("                          adicional)</td>");
		out.println("                      </tr>");

    }
	
	out.println("                    </table></td>"); 
	out.println("                </tr>");


	out.println("                <tr> ");
	out.println("                  <td><table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
	out.println("                      <tr> ");
	out.println("                        <td class=\"nombre\">Repetici&oacute;n del anuncio</td>");
	out.println("                      </tr>");
	out.println("                      <tr> ");
	out.println("                        <td class=\"repeticion2\"><div class=\"fondo\"><div class=\"texto\">Considere la posibilidad ");
	out.println("                            de repetir el env&iacute;o de su anuncio cada ciertos ");
	out.println("                            d&iacute;as con el fin de reforzar el impacto de su ");
	out.println("                            publicidad.</div></div></td>");
	out.println("                      </tr>");	
	
	// A repeat interval of 0 checks "No repetir" and leaves the days input empty. Any other value
	// checks the repeat radio and fills in the number of days.
	if(anuncio.getRepetirdias()==0)
	{
		out.println("                      <tr> ");
		out.println("                        <td class=\"repeticion\" style=\"padding-top: 15px\"> <input name=\"repeticion\" id=\"repeticion\" type=\"radio\"  style=\"border: none\" value=\"0\" checked=\"checked\" />");
		out.println("                          No repetir</td>");
		out.println("                      </tr>");
		out.println("                      <tr> ");
		out.println("                        <td class=\"repeticion\"> <input name=\"repeticion\" id=\"repeticion\" type=\"radio\"  style=\"border: none\" value=\"1\" />");
		out.println("                          Repetir el env&iacute;o del anuncio al mismo usuario ");
		out.println("                          cada &nbsp; <input onkeyUp=\"return ValNumero(this,"+tarifa_base+");\" name=\"repetirdias\" id=\"repetirdias\" type=\"text\" size=\"4\" style=\"text-align:center\" /> ");
		out.println("                          &nbsp; d&iacute;as</td>");
		out.println("                      </tr>");			
	}
		else
		{
			out.println("                      <tr> ");
			out.println("                        <td class=\"repeticion\" style=\"padding-top: 15px\"> <input name=\"repeticion\" id=\"repeticion\" type=\"radio\"  style=\"border: none\" value=\"0\" />");
			out.println("                          No repetir</td>");
			out.println("                      </tr>");
			out.println("                      <tr> ");
			out.println("                        <td class=\"repeticion\"> <input name=\"repeticion\" id=\"repeticion\" checked=\"checked\"  type=\"radio\"  style=\"border: none\" value=\"1\" />");
			out.println("                          Repetir el env&iacute;o del anuncio al mismo usuario ");
			out.println("                          cada &nbsp; <input onkeyUp=\"return ValNumero(this,"+tarifa_base+");\" value=\"" + anuncio.getRepetirdias() + "\" name=\"repetirdias\" id=\"repetirdias\" type=\"text\" size=\"4\" style=\"text-align:center\" /> ");
			out.println("                          &nbsp; d&iacute;as</td>");
			out.println("                      </tr>");	
		}
	
	out.println("                    </table></td>");
	out.println("                  <td valign=\"top\" class=\"coste\">&nbsp;</td>");
	out.println("                </tr>");
	out.println("              </table>");
	out.println("            </form>");
	out.println("          </div></td>");
	out.println("      </tr>");
	out.println("    </table>");
	out.println("	</div>");
	out.println("	</div>");
	out.println("	");
	out.println("	<!-- pie -->");
	out.println("	<div id=\"pie\">");
	out.println("		");
	// The footer contact link joins the host directly to the remaining text with no slash between
	// them.
	out.println("    <div class=\"enlaces\"> <a href=\"http://"+HTTP_WEB_PROJECT+"UtilsService.getPROJECT_PREFIX_LANG(ID_LANGUAGE)contacto?cmd=new\">Contacto</a> ");
	out.println("      | <a href=\"#\">Ayuda</a> | <a href=\"#\" onClick=\"MM_openBrWindow('../condiciones-anunciantes.html#privacidad','condiciones','scrollbars=yes,width=650,height=500')\">Política ");
	out.println("      de privacidad</a> | <a href=\"#\" onClick=\"MM_openBrWindow('../condiciones-anunciantes.html','condiciones','scrollbars=yes,width=650,height=500')\">Condiciones ");
	out.println("      <div class=\"subtexto\"> <a href=\"http://"+HTTP_WEB_PROJECT+"\"><img src=\"http://"+HTTP_WEB_PROJECT+"PRE_IMAGES_LANG/imagenes/logo-pie-enviar-sms-gratis.jpg\" alt=\"TITLE_WEB_PROJECT - general_cabecera_info_logo\" border=\"0\" title=\"TITLE_WEB_PROJECT - general_cabecera_info_logo\"></a>general_datos");
	out.println("      </div>");
	out.println("	</div>");
	out.println("	");
	// The discount overlay is fixed text listing the same three brackets used by CalculaFactura.
	// Changing the factors there doesn't change this table.
	out.println("  <div id=\"over\" class=\"overbox\"> ");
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
	out.println("	");
	out.println("</div>");
	out.println("</body>");
	out.println("</html>");
	}catch (Exception e) { }
		
	}
	
	/**
	 * Prints a page that says the requested ad doesn't exist. It keeps the same header, menu,
	 * footer and discount overlay as the form, but has no form fields; the ad and idanuncio
	 * arguments aren't read.
	 */
	public void writeNuevaCampañaNoExiste(PrintWriter out, String request,TiendaVo vo,
    		AnuncioVo anuncio,int idanuncio,int ID_LANGUAGE) {
		try{			
			out.println("<html>");
			out.println("<head>");
			out.println("<title>TITLE_WEB_PROJECT - Datos de twin</title>");
			out.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">");
			out.println("<style type=\"text/css\" media=\"all\"> @import url(http://" +HTTP_WEB_PROJECT+ "/css/reset.css); @import url(http://" + HTTP_WEB_PROJECT+ "/css/estilos_empresas.css);</style>");
			out.println("<style type=\"text/css\" media=\"all\"> @import url(http://" +HTTP_WEB_PROJECT+ "/css/ie.css); </style>");
			out.println("<link rel=\"shortcut icon\" href=\"http://"+HTTP_WEB_PROJECT+"/favicon.ico\">");
			// The image path prefix and page name are built the same way as in writeNuevaCampaña,
			// so both pages share header images and alternate links.
			String PRE_IMAGES_LANG ="UtilsService.getPRE_IMAGES_LANG(ID_LANGUAGE)";
			String nombre_pagina = "UtilsService.getNombreServletFromURL(request)";
			if(nombre_pagina!=null){
				out.println("<link rel=\"alternate\" href=\"http://"+HTTP_WEB_PROJECT+"/sms/gratis/" + nombre_pagina+ "\" hreflang=\"es\"/>");
				out.println("<link rel=\"alternate\" href=\"http://"+HTTP_WEB_PROJECT+"/sms/free/" + nombre_pagina+ "\" hreflang=\"en\"/>");
			}
				out.println("</head>");
				// No onload handler: this page has no rate or counter fields for the scripts to
				// update.
				out.println("<body>");
			

				out.println("<div align=\"center\">");
				out.println("	<div id=\"cuerpo\">");
				out.println("	<!-- cabecera -->");
				out.println("	<div id=\"cabecera\">");
				out.println("		");
				 out.println("      <div class=\"logo\"><img src=\"http://"+HTTP_WEB_PROJECT+PRE_IMAGES_LANG+"/imagenes/logo-interior.jpg\" width=\"210\"></div>");
				out.println("		");
				out.println("      ");
				out.println("	  <div style=\"margin-top: 10px; float: right\">");
				out.println("        <table width=\"300\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
				out.println("          <tr>");
				out.println("            <td class=\"bienvenido\">Bienvenido "+vo.getNombrecomercial()+"</td>");
				    out.println("          <td><img src=\"http://"+HTTP_WEB_PROJECT+PRE_IMAGES_LANG+"/imagenes/iconos/salir.png\" width=\"12\" height=\"12\" /></td>");
				out.println("            <td class=\"cerrar\"><a href=\"goingouttienda\">cerrar sesión</a></td>");
				out.println("          </tr>");
				out.println("        </table>");
				out.println("	  </div>");
				out.println("	  ");
				out.println("	</div>");
				out.println("	<!-- fin cabecera -->");
				out.println("	<!-- menu -->");
				out.println("	<div id=\"menu\"><ul>");
				out.println("	<li><a href=\"mycampaign\">Mis campañas</a></li>");
				out.println("	    <li><a href=\"datoscliente\">Datos cliente</a></li>");
			    // The active menu entry is always the edit label here, whatever the ad's id.
			    out.println("	<li id=\"activo\"><a href=\"#\">Datos campaña</a></li>");
				out.println("	</ul> </div>");
				out.println("	<!-- contenido central -->");
				out.println("	<div id=\"centro\">");
				out.println("    <table height=\"400px\" width=\"975\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");	
				out.println("      <tr> ");
				out.println("        <td valign=\"top\" id=\"nueva\">");
				
				// The only body content is this fixed message; none of the ad's values are shown.
				out.println("<br><br><div style=\"font-family: arial, helvetica;font-size: 14px;\">Lo sentimos, el anuncio al que trata de acceder no existe</div><br>");
				
				out.println("</td>");
				out.println("                </tr>");
				out.println("              </table></div>");			
				out.println("	</div>");
				out.println("	<!-- pie -->");
				out.println("	<div align=\"center\" id=\"pie\">");
				out.println("		");
				// Unlike the form's footer, this contact link joins "contacto" straight to the
				// host.
				out.println("    <div class=\"enlaces\"> <a href=\"http://"+HTTP_WEB_PROJECT+"contacto?cmd=new\">Contacto</a> ");
				out.println("      | <a href=\"#\">Ayuda</a> | <a href=\"#\" onClick=\"MM_openBrWindow('../condiciones-anunciantes.html#privacidad','condiciones','scrollbars=yes,width=650,height=500')\">Política ");
				out.println("      de privacidad</a> | <a href=\"#\" onClick=\"MM_openBrWindow('../condiciones-anunciantes.html','condiciones','scrollbars=yes,width=650,height=500')\">Condiciones ");
				out.println("      <div class=\"subtexto\"> <a href=\"http://"+HTTP_WEB_PROJECT+"\"><img src=\"http://"+HTTP_WEB_PROJECT+"PRE_IMAGES_LANG/imagenes/logo-pie-enviar-sms-gratis.jpg\" alt=\"TITLE_WEB_PROJECT - general_cabecera_info_logo\" border=\"0\" title=\"TITLE_WEB_PROJECT - general_cabecera_info_logo\"></a>general_datos");
				out.println("      </div>");
				out.println("	</div>");
				out.println("	");
				out.println("  <div id=\"over\" class=\"overbox\"> ");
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
				out.println("	");
				out.println("</div>");
				out.println("</body>");
				out.println("</html>");
		}catch (Exception e) { }
			
		}
	
	
	/**
	 * Appends a user-count bucket to a town name, padded with &nbsp; so counts line up in the list
	 * box. Bounds: exactly 1000 falls into "<1000" because the first test is strictly greater.
	 * 5000, 10000 and 50000 start the next bucket up.
	 */
	public String formateaLocalidad(String nombre, int numero )
	{   
		// Target visible width in characters for name, padding and bucket together.
		int longitud = 35;
        String cadenanumero="";
        // Chooses a bucket label from the user count. Values of 1000 or below, including 0 and
        // negatives, fall through to "<1000"; 100000 and above become "más de 100000".
        if (numero>1000 && numero<5000) cadenanumero = "1000-5000";
        else
        if (numero>=5000 && numero<10000) cadenanumero = "5000-10000";
        else
        if (numero>=10000 && numero<50000) cadenanumero = "10000-50000";
        else
        if (numero>=50000 && numero<100000) cadenanumero = "50000-100000";
        else
        if (numero>=100000) cadenanumero = "más de 100000";
        else cadenanumero = "<1000";
        
        // pad with spaces so that the user count lines up
        int longitudnombre = nombre.length();
        // Bucket labels run from 5 characters ("<1000") to 13 ("más de 100000").
        int longitudnumero = cadenanumero.length();
        String aux="";
        // Adds one &nbsp; for each visible position from name+bucket up to 35, inclusive. For
        // "Toledo" (6) with "10000-50000" (11), i runs 17..35, giving 19 spaces, so 6+19+11 = 36
        // visible characters. Whenever name+bucket is at most 35 the visible result is 36, so
        // buckets line up in a fixed-width list. Longer pairs get no padding.
        for (int i=longitudnombre+longitudnumero;i<=longitud;i++)
        {
        	// Each &nbsp; shows as one character but is six in the string. The count therefore
        	// uses visible lengths only.
        	aux+="&nbsp;";
        }
        
        // Example result: "Toledo" followed by 19 &nbsp; and then "10000-50000".
        return nombre + aux + cadenanumero; 

	}
	
	/**
	 * Builds the "from" age options: a 0 entry, then 10 to 90 in steps of 5 (17 values). value is
	 * the stored lower bound and otro is the upper bound.
	 */
	public  String writeSegmentacionEdadesFrom(
			int value,int otro
    		) { 		 
			String returned = "";
			String etiqueta = "Seleccionar";
			// When the upper bound is set but the lower is 0, the 0 entry reads "0", meaning from
			// age zero. Otherwise it reads "Seleccionar".
			if(otro>0) etiqueta ="0";
			if(value ==0)
				returned = "<option value=\"0\" selected=\"selected\">" + etiqueta + "</option>";
			else
				returned = "<option value=\"0\">Seleccionar</option>";
			
			// Stepping by one and keeping multiples of 5 gives 10, 15, ..., 90.
			for(int i=10;i<=90;i++)
			{
				if(i%5==0)
				{
					String selected="";
					// Only an exact match is marked selected. A stored value such as 12 or 95
					// selects nothing, and the browser then shows the first option.
					if(i == value )selected = " selected=\"selected\" ";
					returned += "<option " + selected + " value=\"" + i + "\">" + i + "</option>";
				}
			}
			return returned;
	}
	
	/**
	 * Builds the "to" age options in the same way as writeSegmentacionEdadesFrom. Here value is
	 * the upper bound and otro is the lower bound.
	 */
	public  String writeSegmentacionEdadesTo(
			int value,int otro
    		) { 
			
			String returned = "";
			String etiqueta = "Seleccionar";
			if(otro>0) etiqueta ="todos";
			if(value ==0)
				returned = "<option value=\"0\" selected=\"selected\">" + etiqueta + "</option>";
			else
				returned = "<option value=\"0\" >Seleccionar</option>";
			
			for(int i=10;i<=90;i++)
			{
				if(i%5==0)
				{
					String selected="";
					if(i == value )selected = " selected=\"selected\" ";
					returned += "<option " + selected + " value=\"" + i + "\">" + i + "</option>";
				}
			}
			return returned;
	}
	
	
	/**
	 * Returns the option list of towns for a province, read over JDBC. selected holds the stored
	 * "-id-" list. The mode decides how matching towns are printed: selected options in
	 * MODE_UPDATE, plain options in MODE_CREATE, or bare labels in any other mode, where unmatched
	 * towns are dropped.
	 */
	public   String getPoblacionesEnvio(int mode,int provincia,String selected){
			Connection conexion = null;
			Statement stmt = null;
				
			String valor = "";
			String seleccionadas="";
			String no_seleccionadas="";
			try {
				try {
				if ("ACCESS".equalsIgnoreCase("DB_TYPE")) {
					// Loading the class by name registers the JDBC driver with DriverManager
					// before the connection is opened.
					Class.forName("DriverClass");
					conexion = DriverManager.getConnection("Url","User","Password");
				} else {
					conexion = null;
				}
		        // The statement is scrollable and read-only, though the loop below only moves
		        // forward with next().
		        stmt = conexion.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
		       
		        // Rows are ordered by user count, largest first, then by town name. Within each
		        // group of the output, towns keep this order.
		        String strSQL ="SELECT idlocalidad,cpostal,poblacion,totalusuarios FROM twin_poblaciones WHERE provincia ="+provincia+" ORDER BY totalusuarios DESC , poblacion ASC"; 
		     
		        ResultSet myResultSet = stmt.executeQuery(strSQL);		        
		       
		        // An empty selection string marks the "all towns" entry as selected; any stored
		        // list leaves it unselected.
		        if("".equalsIgnoreCase(selected))
		        {
		        	valor +="<OPTION selected value=0 selected>Todas las poblaciones&nbsp;/&nbsp;Num. usuarios</OPTION>";
		        }else{		        	
		        	valor +="<OPTION value=0 >Todas las poblaciones&nbsp;/&nbsp;Num. usuarios</OPTION>";
		        }
		        while (myResultSet.next())
		        {
		          // Town names are trimmed before measuring, so trailing spaces don't count toward
		          // the 22-character cut or the padding.
		          String descripcion = (myResultSet.getString("poblacion")).trim();
		          
		          int numusuarios = myResultSet.getInt("totalusuarios");
		          
		          // Cutting names to 22 characters keeps name plus the longest bucket (13) within
		          // the 35-character width, so every label gets at least one &nbsp;.
		          if(descripcion.length()>22) descripcion = descripcion.substring(0, 22);
		          
		          descripcion = formateaLocalidad(descripcion,numusuarios);
		        	
		          int permitvalue = myResultSet.getInt("idlocalidad");
		          
		          // selected localities are stored as "-id1-id2-..."
		          if(selected.indexOf("-"+new Integer(permitvalue).toString()+"-") !=-1)
		          {
		        	  // Matching looks for "-id-", so with selected "-12-40-" town 12 and town 40
		        	  // match, but town 4 or 112 does not.
		        	  if(mode==MODE_UPDATE)
		        		  seleccionadas += "<OPTION value="+permitvalue+" selected>"+descripcion+"</OPTION>";
		        	  else if(mode==MODE_CREATE)
		        		  seleccionadas += "<OPTION value="+permitvalue+">"+descripcion+"</OPTION>";
		        	  else
		        		  seleccionadas += descripcion;
		        	 
		          }else
		          {
		        	  // In view mode, unmatched towns are left out entirely.
		        	  if(mode==MODE_CREATE || mode==MODE_UPDATE )
		        		  no_seleccionadas += "<OPTION value="+permitvalue+">"+descripcion+"</OPTION>";
		        	  	
		          }
		        }
		        // Matched towns are placed before all others, after the "all towns" entry. If an
		        // exception hits mid-loop, neither group has been appended yet, so the result
		        // holds at most the "all towns" entry.
		        valor +=seleccionadas+no_seleccionadas;
		          
			} catch (Exception e) {
				   // Database errors are logged with the method name, and whatever was built so
				   // far is returned.
				   System.out.println("PermitvalService " + " exception. Exception [getPoblacionesEnvio]: " + e.getMessage());

			}
	    } catch (Throwable e) {}
	        // Each close sits in its own try, so an exception from the first still lets the second
	        // run.
	        try { stmt.close(); } catch (Exception e) {}
	        try { conexion.close(); } catch (Exception e) {}
			
		return valor;
	}
	
	/**
	 * Prints the errors for the request as an HTML list inside an error box. With an empty list it
	 * prints nothing, and the form shows no error box.
	 */
	public void writeErrors(PrintWriter out,String request) {
   		try{  		
   			
   			ArrayList list = new ArrayList();
   			if(list.size()>0)
   			{
   				 	 out.println("        <div class=\"error\"><div><strong>Por favor, corrija los siguientes errores:</strong></div><ul>");
   				Iterator iter= list.iterator();   			
   				while(iter.hasNext())
   				{
   					String error = (String) iter.next();
   					// Each error string goes into a list item as given, without HTML encoding.
   					out.println(	"<li>"+ error +"</li>");
   				}
   			
   			 	 out.println("</ul></div>");
   			}
   			
   		}catch (Exception e) { }
       }
	
	/**
	 * Encodes HTML special characters using Android's TextUtils. Null passes through as null,
	 * which string concatenation in the callers prints as the text "null".
	 */
	private static String escapeHtml(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	  /**
	   * Rounds to Rpl decimal places by scaling by 10^Rpl, rounding to the nearest whole number
	   * and scaling back. For example, 12.3456 with Rpl 2 becomes 1234.56, then 1235, then 12.35.
	   * Math.round sends exact halves toward positive infinity, so negative halves round up toward
	   * zero.
	   */
	  public static double Round(double Rval, int Rpl) {
		  double p = (double)Math.pow(10,Rpl);
		  Rval = Rval * p;
		  double tmp = Math.round(Rval);
		  return (double)tmp/p;
		  }
	
}
