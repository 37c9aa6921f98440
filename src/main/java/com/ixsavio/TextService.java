package com.ixsavio;

import android.content.Context;
import android.os.Environment;

import com.norlanex.R;

import java.io.File;

public class TextService {

	// FUNCIONES DE TRATAMIENTO DE TEXTO
	/*
	 * Devuelve el mensaje como texto plano. Con tipo 2 los emojis se
	 * convierten a unicode HTML; con cualquier otro tipo, a texto plano.
	 */
	public static String MensajeSalidaSoloTexto(String textoin,
			Context context, int tipo) {
		// A null input is treated as empty, so the method never returns null.
		String returned = textoin;
		
		if (returned == null) {
			returned = "";
		}
		 
		// Any exception ends the filtering early, and the text is returned as transformed up to
		// that point.
		try {
			
			// Paragraph, bold, break and underline tags go first, so the image checks below see
			// the bare <img> tags.
			returned = QuitarParrafos(returned);
			
			
			// Filtros para los emojis
			if (returned.indexOf("<img") >= 0) {
				// Two emoji formats are handled: srcs starting with "emo" go through the emoji
				// library, and srcs starting with "ems" go through the table lookup below.
				if (returned.indexOf("<img src=\"emo") >= 0) {
					// Utilizamos una librería para emoticonos
					if (tipo == 2) {
						returned = EmojisService.convierteEmojiToUnicode_HTML(returned);
					} else {
						returned = EmojisService.convierteEmojiTo_PlanText(returned);
					}
				}
				
				if (returned.indexOf("<img src=\"ems") >= 0) {
					// Utilizamos emoticonos de la versión anterior
					for (int i = 1; i <= EmojisService.emotiSONOS.length; i++) {
						// Ids are 1-based and the table row is i - 1. Column 1 of each row is
						// matched as the image src.
						returned = returned.replaceAll("<img src=\""
								+ EmojisService.emotiSONOS[i - 1][1] + "\">",
								EmojisService.getTextoPlanoEmotiSONO_fromID(i,
										returned, tipo));
					}

				}

			}

			// Eliminación de tags de reconocimientos de imágenes como enlaces
			// En alguna versión antigua se ponían twins_n
			if (returned.indexOf("<img src=twin_") >= 0) {
				// Only twin_1 through twin_17 are removed here. Any other twin_ tag is still
				// removed by the final tag filter.
				for (int i = 1; i <= 17; i++) {
					returned = returned.replaceAll(
							"<img src=twin_" + i + ">", "");
				}
			}
			
			//Control para el reconocimiento de la imagen del emoticono DONDE y CUANDO de la versión antigua
			if (returned.indexOf("<img") >= 0){
				//Control para el reconocimiento de la imagen del emoticono DONDE en modo rich text en la cabecera.
				returned = returned.replaceAll("<img src=\"twinpointdonde\">", context.getResources().getString(R.string.class_textservice_title_donde));
				//Control para el reconocimiento de la imagen del emoticono CUANDO en modo rich text en la cabecera
				returned = returned.replaceAll("<img src=\"twinpointcuando\">", context.getResources().getString(R.string.class_textservice_title_cuando));
				// This must run before the plain "<sup>" replacement, or the three trailing spaces
				// would be left in the text.
				returned = returned.replaceAll("<sup>   ", ""); //Eliminación de caracteres de la versión anterior relacionados con script
				returned = returned.replaceAll("<sup>", ""); //Eliminación de caracteres de la versión anterior relacionados con script
				returned = returned.replaceAll("</sup>", ""); //Eliminación de caracteres de la versión anterior relacionados con script				
			}	
			
			// Filtros para las imágenes insertadas por la cámara
			if (returned.indexOf("twin/images") >= 0) {
				
				int posicion_inicial_source = returned.indexOf("twin/images");
				// Only the first camera image is replaced. If no closing quote follows, substring
				// throws and the catch returns the text as it stands.
				int posicion_final_source = returned.indexOf("\"", posicion_inicial_source + 1);
				String source_imagen = returned
						.substring(posicion_inicial_source, posicion_final_source);
				
				// For example, in "twin/images/a.jpg" the prefix is 11 characters, and adding 1
				// skips the slash, leaving "a.jpg".
				String solo_nombre_fichero = source_imagen.substring(("twin/images").length() + 1); //Con sumamos 1 por la barra
				
				returned = returned.replace("<img src=\"twin/images/"+ solo_nombre_fichero +"\">", context.getResources().getString(R.string.class_textservice_imagen_en_mensaje));
				
			}			

			// Eliminación si los hay de códigos entre <cgm> </cgm>
			if (returned.indexOf("<cgm>") >= 0 && returned.indexOf("</cgm>") >= 0) {
				// Only the first <cgm> block is removed. The 6 is the length of "</cgm>".
				returned = returned.substring(0, returned.indexOf("<cgm>"))
						+ returned.substring(returned.indexOf("</cgm>") + 6);
			}
			
			//Tratamos la eliminación de <br>
			returned = returned.replaceAll("<br>", "");
			//Tratamos la eliminación de <u> y </u>
			returned = returned.replaceAll("<u>", "");
			returned = returned.replaceAll("</u>", "");
			
			// Limpiamos posibles texto INFO_TWIN de los mensajes cuando entran
			returned = TextService.ReplaceINFO_TWIN(returned, context);

			// Filtro final eliminando todo código entre los tags <> y por
			// tanto elimina los posibles otros tags html de formato que
			// queden en el mensaje.
			returned = returned.replaceAll("\\<[^>]*>", "");

			// Acentos latinos no funcionan bien en el dispositivo real,
			// despues de codificar los caracteres, convertimos &#xxx
			// en su cadena equivalente (tras el filtro: un &lt; escrito no es un tag)
			returned = HtmlConvertService.replaceHtmlEntities(returned);

		} catch (Exception e) {
		}		

		return returned;
	}	
	
	/**
	 * Strips p (both dir=ltr forms), b, br and u tags. If an exception occurs, the result is
	 * empty, not the input.
	 */
	public static String QuitarParrafos(String textoin) {
		String texto_salida = "";
		
		String mensaje = textoin;
		
		
		if(mensaje == null){
			mensaje = "";
		}
		try {
		
			//PROCESAR CODIGOS HTML CON EDITOR ACTUAL DE TWINPOINT.
			texto_salida = mensaje.replaceAll("<p>", "")
					.replaceAll("</p>", "");
			
			texto_salida = texto_salida.replaceAll("<p dir=ltr>", "");					
			texto_salida = texto_salida.replaceAll("<p dir=\"ltr\">", "");
		
			texto_salida = texto_salida.replaceAll("<b>", "").replaceAll("</b>", "");
			texto_salida = texto_salida.replaceAll("<br>", "");
			//Tratamiento para <u> y </u>
			texto_salida = texto_salida.replaceAll("<u>", "");
			texto_salida = texto_salida.replaceAll("</u>", "");
		} catch (Exception e) {
		}
		return texto_salida;	
	}	
	
	
	/**
	 * Unlike QuitarParrafos, this keeps <b> and <u> and removes only paragraphs and <br>.
	 */
	public static String QuitarCodigosEstiloPropioTelefono(String textoin){
		String mensaje = textoin;
		String texto_salida = "";
		if(mensaje == null){
			mensaje = "";
		}
		
		try {
			//Procesar mensajes con etiquetas exclusivas de twinpoint
			texto_salida = mensaje.replaceAll("<p>", "").replaceAll("</p>", "");
			texto_salida = texto_salida.replaceAll("<p dir=ltr>", "");					
			texto_salida = texto_salida.replaceAll("<p dir=\"ltr\">", "");
			texto_salida = texto_salida.replaceAll("<br>", "");			
		} catch (Exception e) {
		}
		
		return texto_salida;
	}

	/**
	 * Inserta el emoticono (codigo HTML) en el texto HTML del editor en la posicion del cursor,
	 * contada como caracteres visibles: una etiqueta no cuenta, una <img> cuenta uno, una entidad &..;
	 * lo que su caracter (un emoji del teclado, dos), y los espacios seguidos uno, como al mostrarlo con Html.fromHtml.
	 * Un cursor negativo o mas alla del texto inserta al final.
	 */
	public static String InsertarEmoticono(Context context, String texto, String emoticono, int posicion_cursor){
		String mensaje = texto;
		if(mensaje == null){
			mensaje = "";
		}
		if(emoticono == null){
			emoticono = "";
		}
		if(posicion_cursor < 0){
			posicion_cursor = Integer.MAX_VALUE;
		}
		
		int posicion = 0;
		int visibles = 0;
		boolean ultimo_espacio = true; // al principio los espacios no se muestran
		
		while(posicion < mensaje.length() && visibles < posicion_cursor){
			char caracter = mensaje.charAt(posicion);
			if(caracter == '<'){
				int fin_tag = mensaje.indexOf('>', posicion);
				if(fin_tag < 0){
					break;
				}
				if(mensaje.regionMatches(true, posicion, "<img", 0, 4)){
					visibles++;
					ultimo_espacio = false;
				}
				posicion = fin_tag + 1;
			}else if(caracter == '&' && mensaje.indexOf(';', posicion) > posicion && mensaje.indexOf(';', posicion) - posicion <= 10){
				visibles += HtmlConvertService.replaceHtmlEntities(mensaje.substring(posicion, mensaje.indexOf(';', posicion) + 1)).length();
				ultimo_espacio = false;
				posicion = mensaje.indexOf(';', posicion) + 1;
			}else{
				boolean es_espacio = (caracter == ' ' || caracter == '\n' || caracter == '\r' || caracter == '\t');
				if(!es_espacio || !ultimo_espacio){
					visibles++;
				}
				ultimo_espacio = es_espacio;
				posicion++;
			}
		}
		
		return mensaje.substring(0, posicion) + emoticono + mensaje.substring(posicion);
	}

	/*
	 * Filtro para el texto de salida que elimina párrafos y subrayados y
	 * después reemplaza los emoticonos.
	 */
	public static String FilterQuitarParrafosHTMLTextOUT(String textoin) {
		String mensaje = textoin;
		if(mensaje == null){
			mensaje = "";
		}
		
		// Keeps <b> and <br>. Only paragraphs and underline are removed.
		mensaje = mensaje.replaceAll("<p>", "").replaceAll("</p>", "").replaceAll("<p dir=\"ltr\">", "").replaceAll("<p dir=ltr>", "")
				.replaceAll("<u>", "").replaceAll("</u>", "");
		
		return ReemplazarEmoticonosTextoPorImagenes(mensaje);
	}
	
	/**
	Devuelve el texto sin cambios.
	*/
	public static String ReemplazarEmoticonosTextoPorImagenes(String textoin){
		String texto_salida = textoin; 
		
		return texto_salida;
	}
	
	public static String ReplaceINFO_TWIN(String textoin, Context context){
		String mensaje = textoin;
		
		if(mensaje == null){
			mensaje = "";
		}
		
		// The resource string is used as a regular expression, not as literal text.
		return mensaje.replaceAll(context.getResources().getString(R.string.class_IConstants_INFO_TWIN),"");
		
	}
	
	/**
	 * A null text gives false.
	 */
	public static boolean CHECK_IF_TWINWALL_MESSAGE(String text){
		boolean returned = false;
		
		if (text != null){
			if (text.indexOf("[TWINWALL]") > -1){
				returned = true;
			}
		}
		
		return returned;
	}
	
	/**
	 * A null text throws inside the try, so the result is "".
	 */
	public static String REPLACE_TAGS_TWINWALL(String text){
		String returned = "";
		try {
			returned = text.replace("[TWINWALL]", "");
			// First the content between each CONTACTS pair is emptied, then the now-empty pair is
			// removed. Reversing the two steps would leave the ids in the text.
			returned = returned.replaceAll("(?<=\\[CONTACTS\\]).*?(?=\\[/CONTACTS\\])", "");
			returned = returned.replace("[CONTACTS][/CONTACTS]", "");
			
		} catch (Exception e) {
		}
		
		return returned;
	}
	
	public static int GET_NUMBER_OF_USERS_TWINWALL_MESSAGE(String mensaje){
		int returned = 0;
		//Obtenemos el número de cuantos usuarios tenemos implicados
		
		if (mensaje != null){
			try {
				if (mensaje.indexOf("[CONTACTS]") > -1){
					int pos1 = mensaje.indexOf("[CONTACTS]");
					int pos2 = mensaje.indexOf("[/CONTACTS]");
					
					// For example, "[CONTACTS]12_34_56[/CONTACTS]" counts 3. An empty block, a
					// missing tag or a missing closing tag counts 0.
					String resultado = mensaje.substring(pos1 + ("[CONTACTS]").length(), pos2);
					
					if (resultado != null){
						
						if (!"".equalsIgnoreCase(resultado)){
							//Los ids de los usuarios están separados por "_"
							String[] s = resultado.split("_");
							if (s != null){
								returned = s.length;
							}
						}
					}		
				}					
			} catch (Exception e) {
			}			
		}
		
		return returned;
	}
	
	public static String GET_TAG_IN_MESSAGE(String TAG_INICIO, String TAG_FINAL, String mensaje){
		String returned = "";
		
		try {
			int pos1 = mensaje.indexOf(TAG_INICIO);
			int pos2 = mensaje.indexOf(TAG_FINAL);
			
			// Uses the first occurrence of each tag. If the end tag comes before the start tag, or
			// mensaje is null, the result is "".
			if (pos1 > -1 && pos2 > -1){
				returned = mensaje.substring(pos1 + (TAG_INICIO).length(), pos2);
			}
		} catch (Exception e) {
		}
		
		return returned;
	}

	public static String REPLACE_ALL_TAGS_TWIN_MENSAJE(String texto){
		String returned = texto;
		if (returned != null){
			if (TextService.CHECK_IF_TWINWALL_MESSAGE(returned)){
				returned = TextService.REPLACE_TAGS_TWINWALL(returned);
			}				
			
			// Tag stripping happens only when a [TYPE] tag is present. For each tag, its content
			// is cleared first and then the empty pair is removed.
			if (returned.indexOf("[TYPE]") > -1){
				
				//Borra todos los tags del mensaje multimedia
				returned = returned.replaceAll("(?<=\\[TYPE\\]).*?(?=\\[/TYPE\\])", "");
				returned = returned.replace("[TYPE][/TYPE]", "");
				returned = returned.replaceAll("(?<=\\[NAME\\]).*?(?=\\[/NAME\\])", "");
				returned = returned.replace("[NAME][/NAME]", "");
				returned = returned.replaceAll("(?<=\\[FILE\\]).*?(?=\\[/FILE\\])", "");
				returned = returned.replace("[FILE][/FILE]", "");
				returned = returned.replaceAll("(?<=\\[PREVIEW\\]).*?(?=\\[/PREVIEW\\])", "");
				returned = returned.replace("[PREVIEW][/PREVIEW]", "");
				// COMMENT keeps its content, because only its markers are removed.
				returned = returned.replace("[COMMENT]", "");
				returned = returned.replace("[/COMMENT]", "");				
				returned = returned.replaceAll("(?<=\\[LINK\\]).*?(?=\\[/LINK\\])", "");
				returned = returned.replace("[LINK][/LINK]", "");
				returned = returned.replaceAll("(?<=\\[TITLE\\]).*?(?=\\[/TITLE\\])", "");
				returned = returned.replace("[TITLE][/TITLE]", "");
				returned = returned.replaceAll("(?<=\\[TIME\\]).*?(?=\\[/TIME\\])", "");
				returned = returned.replace("[TIME][/TIME]", "");		
				returned = returned.replaceAll("(?<=\\[SIZE\\]).*?(?=\\[/SIZE\\])", "");
				returned = returned.replace("[SIZE][/SIZE]", "");	
				returned = returned.replaceAll("(?<=\\[GPS\\]).*?(?=\\[/GPS\\])", "");
				returned = returned.replace("[GPS][/GPS]", "");	
				returned = returned.replaceAll("(?<=\\[CONTACT\\]).*?(?=\\[/CONTACT\\])", "");
				returned = returned.replace("[CONTACT][/CONTACT]", "");	
				returned = returned.replaceAll("(?<=\\[COPIED\\]).*?(?=\\[/COPIED\\])", "");
				returned = returned.replace("[COPIED][/COPIED]", "");
				returned = returned.replaceAll("(?<=\\[IDBLC\\]).*?(?=\\[/IDBLC\\])", "");
				returned = returned.replace("[IDBLC][/IDBLC]", "");
				
			}	
		}
		
		
		
		return returned;
	}
	
	public static boolean CHECK_IF_IS_IMAGE_OR_MULTIMEDIA(String mensaje){
		boolean position = false;
		
		if (mensaje != null){
			if (mensaje.indexOf("twin/images") > -1){
				position = true;			
			}
		}	
	
		return position;
	}	
	
	public static boolean CHECK_IF_IS_MESSAGE_MULTIMEDIA(String mensaje){
		boolean returned = false;
		int TYPE_OF_MESSAGE = TextService.getTYPE_OF_MESSAGE(mensaje);
		
		if (TYPE_OF_MESSAGE > 0){
			returned = true;
		}	
	
		return returned;
	}
	
	public static int getTYPE_OF_MESSAGE(String mensaje){
		int returned = 0;
		
		// mensaje must not be null, since indexOf runs outside the try. A missing or non-numeric
		// TYPE gives 0.
		if (mensaje.indexOf("[TYPE]") > -1){
			try {
				returned = Integer.valueOf(TextService.GET_TAG_IN_MESSAGE("[TYPE]", "[/TYPE]", mensaje));
			} catch (Exception e) {
			}
		}
		
		return returned;
	}	
	/*
	 * Devuelve nombre de fichero archivo para descargar
	 */
	public static String getFILE_IN_MESSAGE(String mensaje){
		String returned = null;
		
		if (mensaje.indexOf("[FILE]") > -1){
			try {
				returned = TextService.GET_TAG_IN_MESSAGE("[FILE]", "[/FILE]", mensaje);
				
				if ("".equalsIgnoreCase(returned)){
					returned = null;
				}
						
			} catch (Exception e) {
			}
		}
		
		return returned;
	}	
	
	/*
	 * Devuelve nombre de fichero imagen de previsualizacion
	 */
	public static String getPREVIEW_FILE_IN_MESSAGE(String mensaje){
		String returned = null;
		
		if (mensaje.indexOf("[PREVIEW]") > -1){
			try {
				returned = TextService.GET_TAG_IN_MESSAGE("[PREVIEW]", "[/PREVIEW]", mensaje);
				
				if ("".equalsIgnoreCase(returned)){
					returned = null;
				}
						
			} catch (Exception e) {
			}
		}
		
		return returned;
	}
	
	public static String getFILE_IN_MESSAGE_TO_DOWNLOAD(String mensaje){

		// The preview is preferred over the file. The inline camera image is the last fallback,
		// and null means none was found.
		String returned = TextService.getPREVIEW_FILE_IN_MESSAGE(mensaje);
		
		if (returned == null){
			returned = TextService.getFILE_IN_MESSAGE(mensaje);
		}
		
		//Si seguimos sin imagen caso especial
		if (returned == null){
			//Reconociendo imagen en cuerpo de mensaje
			if (mensaje.indexOf("twin/images") >= 0){
				//Obtenemos el source de donde está alojada la imagen
				int posicion_inicial_source = mensaje.indexOf("twin/images");
				int posicion_final_source = mensaje.indexOf("\"", posicion_inicial_source + 1);
				String source_imagen = mensaje.substring(posicion_inicial_source, posicion_final_source);
				
				String solo_nombre_fichero = source_imagen.substring(("twin/images").length() + 1); //Con sumamos 1 por la barra
				
			if (solo_nombre_fichero != null){
				
				if (!"".equalsIgnoreCase(solo_nombre_fichero)){
					returned = solo_nombre_fichero;
				}
				
			}	
		}		
					

					
		}		
		
		return returned;
		
	}
	
	/*
	 * 
	 * Si es un modo imagen clásica tipo = 0.
	 * 
	 */
	public static String getIMAGE_IN_MESSAGE(String mensaje, int tipo){
		String returned = null;
		
		// tipo 0 reads the inline camera image, 1 and 2 read FILE, 3 reads PREVIEW, and any other
		// value returns null.
		if (tipo == 0){
			//Es imagen clásica
			//Reconociendo imagen en cuerpo de mensaje
			if (mensaje.indexOf("twin/images") >= 0){
				//Obtenemos el source de donde está alojada la imagen
				int posicion_inicial_source = mensaje.indexOf("twin/images");
				int posicion_final_source = mensaje.indexOf("\"", posicion_inicial_source + 1);
				String source_imagen = mensaje.substring(posicion_inicial_source, posicion_final_source);
				
				String solo_nombre_fichero = source_imagen.substring(("twin/images").length() + 1); //Con sumamos 1 por la barra
				
			if (solo_nombre_fichero != null){
				
				if (!"".equalsIgnoreCase(solo_nombre_fichero)){
					returned = solo_nombre_fichero;
				}
				
			}	
		}		
			
			
		}else{
			if (tipo == 1 || tipo == 2){
				returned = TextService.getFILE_IN_MESSAGE(mensaje);
			}
			if (tipo == 3){
				returned = TextService.getPREVIEW_FILE_IN_MESSAGE(mensaje);		
			}			
			
		}
	
		return returned;
		
	}
	
	/**
	 * Returns 0 when the message has no FILE, 1 when the file exists under external storage
	 * twin/images, and -1 when it does not.
	 */
	public static int testIF_FILE_IN_MESSAGE_EXIST_IN_LOCAL(String mensaje){
		int returned = 0;
		
		String file_existe = getFILE_IN_MESSAGE(mensaje);
		
		if (file_existe != null){
			//Obtenemos si el fichero existe en local en el teléfono
		File file = new File(Environment.getExternalStorageDirectory() + "/twin/images/" + file_existe);
		
		if (file.exists()){
			returned = 1;
		}else{
			returned = -1;
		}			
		}		
		
		return returned;

	}	
	
	public static boolean testIF_IMAGE_IN_MESSAGE_EXIST_IN_LOCAL(String imagen_file){
		boolean returned = false;
		
		//Obtenemos si el fichero existe en local en el teléfono
		File file = new File(Environment.getExternalStorageDirectory() + "/twin/images/" + imagen_file);
		
		if (file.exists()){
			returned = true;
		}else{
			returned = false;
		}			
	
		return returned;
	}	
	/*
	 * Obtener texto en mensaje
	 */
	public static String getFILTERED_TEXT_IN_MESSAGE(String mensaje, int tipo){
		String returned;
		
		if (tipo == 0){
			//Para el caso de mensaje clásico
			if (mensaje.indexOf("twin/images") >= 0){
				
				try {
					//Eliminando los tags <img para que no aparezca en el número de caracteres
					returned = mensaje.replaceAll("(?<=<img src=\"twin/images).*?(?=\">)", "");
					
					returned = returned.replaceAll("<img src=\"twin/images\">", "");
				} catch (Exception e) {
					returned = mensaje;
				}
				
			}else{
				returned = mensaje;
			}
			
		}else{
			//Se trata de otro tipo de mensaje en el cual la cadena a utilizar será diferente
			returned = TextService.REPLACE_ALL_TAGS_TWIN_MENSAJE(mensaje);
			
		}		
		
		return returned;
	}		
	
	/*
	 * 
	 * Obtener tamaño y duración de la media
	 */
	
	public static String getTAMANO_Y_DURACION_MEDIA(String mensaje){
		String returned = "";
		
		try {
			// A non-numeric SIZE throws before TIME is read, so the result is empty. The parts are
			// joined with two HTML non-breaking spaces.
			String size = GET_TAG_IN_MESSAGE("[SIZE]", "[/SIZE]", mensaje);			
			if (!"".equalsIgnoreCase(size)){
				returned = returned + UtilsService.lengthFileString(new Long(size).longValue());
			}
				
			String duracion = GET_TAG_IN_MESSAGE("[TIME]", "[/TIME]", mensaje);			
			if (!"".equalsIgnoreCase(duracion)){
				long duracion_long = Long.valueOf(duracion);
				returned = returned + "&nbsp;&nbsp;" + millisToShortDHMS(duracion_long);
			}			
		} catch (Exception e) {
		}
		
		return returned;
	}
	/*
	 * 
	 * Obtener duración y tamaño de media
	 */
	
	public static String getDURACION_MEDIA_Y_TAMANO(String mensaje){
		String returned = "";
		
		try {
			
			// The same as the method above but with duration first. A non-numeric SIZE still keeps
			// the duration already appended.
			String duracion = GET_TAG_IN_MESSAGE("[TIME]", "[/TIME]", mensaje);			
			if (!"".equalsIgnoreCase(duracion)){
				long duracion_long = Long.valueOf(duracion);
				returned = returned + TextService.millisToShortDHMS(duracion_long);
			}		
			
			
			String size = GET_TAG_IN_MESSAGE("[SIZE]", "[/SIZE]", mensaje);				
			if (!"".equalsIgnoreCase(size)){
				returned = returned + "&nbsp;&nbsp;" + UtilsService.lengthFileString(new Long(size).longValue());
			}
						
		} catch (Exception e) {
		}
		
		return returned;
	}	
	
	/*
	 * 
	 * Convierte milisegundos a tiempo en formato hh:mm:ss
	 */
	public static String millisToShortDHMS(long duration) {
	    long temp = 0;
	    int seconds = 0;
	    int minutes = 0;
	    int hours = 0;
	    int days = 0;
	    
	    // For example, 3,725,000 ms is 3725 s, which gives 5 s, 2 min and 1 h, printed as
	    // "01:02:05s".
	    temp = duration / 1000;
	    seconds = (int) (temp % 60);
	    temp /= 60;
	    minutes = (int) (temp % 60);
	    temp /= 60;
	    hours = (int)(temp % 24);
	    temp /= 24;
	    days = (int)temp;
	    
	    
	    String res;
	    
	    if (days == 0){
	        res = String.format("%02d:%02d:%02ds", hours, minutes, seconds);    	
	    }else{
	        res = String.format("%dd%02d:%02d:%02ds", days, hours, minutes, seconds);    	    	
	    }
	    	    
	    return res;

	}		
	/*
	 Calcula el número total de bytes UTF-8 del texto plano del mensaje, usado para el coste del mensaje de texto en sms
	 */	
	public static int cuentaCaracteresTotalTextoSMS(String texto, Context context ){
			int returned = 0;
			if(texto == null){
			texto = "";
			}
	
		// tipo 1 turns emojis into plain text before counting.
		texto = TextService.MensajeSalidaSoloTexto(texto, context, 1);
		
		//Los códigos unicode de los emoticonos ocupan más bytes que caracteres
		returned = texto.length();
		
		try {
			// The count is in bytes, not characters; "ñ" is 1 character but 2 bytes. If the
			// encoding fails, the character count is kept.
			returned = texto.getBytes("UTF-8").length;
		} catch (Exception e) {
			
		}
		
		return returned;
	}	
}
