package com.ixsavio;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Conversión de entidades HTML a caracteres.
 * 
 * Html.toHtml codifica los acentos y los emojis como &#NNN; y algunos textos traen entidades
 * con nombre (&aacute;, &amp;...). Aquí se devuelven a su carácter.
 */
public class HtmlConvertService {

	// Entidades con nombre de Latin-1, desde &nbsp; (160) hasta &yuml; (255), en orden
	private static final String ENTIDADES_LATIN1[] = {
		"nbsp","iexcl","cent","pound","curren","yen","brvbar","sect","uml","copy","ordf","laquo","not","shy","reg","macr",
		"deg","plusmn","sup2","sup3","acute","micro","para","middot","cedil","sup1","ordm","raquo","frac14","frac12","frac34","iquest",
		"Agrave","Aacute","Acirc","Atilde","Auml","Aring","AElig","Ccedil","Egrave","Eacute","Ecirc","Euml","Igrave","Iacute","Icirc","Iuml",
		"ETH","Ntilde","Ograve","Oacute","Ocirc","Otilde","Ouml","times","Oslash","Ugrave","Uacute","Ucirc","Uuml","Yacute","THORN","szlig",
		"agrave","aacute","acirc","atilde","auml","aring","aelig","ccedil","egrave","eacute","ecirc","euml","igrave","iacute","icirc","iuml",
		"eth","ntilde","ograve","oacute","ocirc","otilde","ouml","divide","oslash","ugrave","uacute","ucirc","uuml","yacute","thorn","yuml"
	};
	
	private static final HashMap<String, Integer> ENTIDADES = new HashMap<String, Integer>();
	
	static {
		for (int i = 0; i < ENTIDADES_LATIN1.length; i++) {
			ENTIDADES.put(ENTIDADES_LATIN1[i], 160 + i);
		}
		ENTIDADES.put("quot", 34);
		ENTIDADES.put("amp", 38);
		ENTIDADES.put("apos", 39);
		ENTIDADES.put("lt", 60);
		ENTIDADES.put("gt", 62);
		ENTIDADES.put("ndash", 8211);
		ENTIDADES.put("mdash", 8212);
		ENTIDADES.put("lsquo", 8216);
		ENTIDADES.put("rsquo", 8217);
		ENTIDADES.put("ldquo", 8220);
		ENTIDADES.put("rdquo", 8221);
		ENTIDADES.put("bull", 8226);
		ENTIDADES.put("hellip", 8230);
		ENTIDADES.put("euro", 8364);
		ENTIDADES.put("trade", 8482);
	}
	
	private static final Pattern PATRON_ENTIDAD = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z][a-zA-Z0-9]*);");
	
	/**
	 * Sustituye &#NNN;, &#xHHHH; y las entidades con nombre por su carácter. Las entidades que no
	 * se conocen se dejan como están. El espacio duro (&nbsp;) queda como espacio normal, porque
	 * el resultado es texto plano (p.ej. para un SMS).
	 */
	public static String replaceHtmlEntities(String texto) {
		
		if (texto == null || texto.indexOf('&') < 0) {
			return texto;
		}
		
		StringBuffer returned = new StringBuffer();
		Matcher m = PATRON_ENTIDAD.matcher(texto);
		
		while (m.find()) {
			String entidad = m.group(1);
			int codigo = -1;
			
			try {
				if (entidad.startsWith("#x") || entidad.startsWith("#X")) {
					codigo = Integer.parseInt(entidad.substring(2), 16);
				} else if (entidad.startsWith("#")) {
					codigo = Integer.parseInt(entidad.substring(1));
				} else if (ENTIDADES.containsKey(entidad)) {
					codigo = ENTIDADES.get(entidad);
				}
			} catch (Exception e) {
				codigo = -1;
			}
			
			String sustituto;
			if (codigo == 160) {
				sustituto = " ";
			} else if (codigo > 0 && Character.isValidCodePoint(codigo)) {
				sustituto = new String(Character.toChars(codigo));
			} else {
				sustituto = m.group(0);
			}
			
			m.appendReplacement(returned, Matcher.quoteReplacement(sustituto));
		}
		m.appendTail(returned);
		
		return returned.toString();
	}
}
