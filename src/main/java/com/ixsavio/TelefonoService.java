/*
 * Validates phone numbers with Google's libphonenumber and maps between the app's numeric country
 * codes, English country names, ISO region letters and dialing prefixes, all held in the
 * paises_iso table. Each validator strips '+', '-' and spaces from the input and parses the digits
 * against a region. It accepts only numbers the library types as MOBILE or FIXED_LINE_OR_MOBILE,
 * and it hands back the national number without a prefix. The string checks return "[NOK]" on
 * failure and "-1" for a valid number that is not mobile, while the ContactoVo builder returns
 * null instead. Both validators share one lazily created PhoneNumberUtil, and every country lookup
 * is a linear scan of paises_iso in which the first matching row wins.
 */
package com.ixsavio;

import android.content.Context;

import com.norlanex.R;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

/**
 * Holds only static members, so nothing here needs an instance.
 */
public class TelefonoService {

	/**
	 * Created on first use by either validator and then reused. Each validator checks it for null
	 * before parsing, so no call order is required.
	 */
	private static PhoneNumberUtil phoneNumberUtil=null; 
	
	/** 
	 *	Comprobamos que sea un telefono valido en formato MOBILE segun el pais asociado
	 */
	public static String compruebaTelefonoValido_REGISTRO_USUARIO(String num_telefono,int codigo_pais,Context context) {
		String returned="";
		// The country name is looked up before validating, so the error text is ready whatever the
		// check returns. Code 0 is read as 1, so 0 and 1 both give "ESPAÑA".
		String nombre_pais=getNombrePais(codigo_pais).toUpperCase();

		// The message starts with the "[NOK]" marker, so callers can test for it the same way as
		// other failures. The localized text from resources is followed directly by the country
		// name and a newline.
		String msg="[NOK]"+context.getResources().getString(R.string.class_telefonoservice_tlf_no_correcto_para_el_pais)+nombre_pais+"\n";
		
		//obtenemos el valor ISO del pais
        String iso=getISO_LetraRegionPais(codigo_pais);
        
		// getISO_LetraRegionPais does not remap 0, so code 0 hits the placeholder row and passes
		// an empty region, and an unknown code also passes "". With the '+' already stripped, the
		// library cannot parse against an empty region, so these cases always end in the message.
		String estado= compruebaTelefonoValido(num_telefono,iso);        
		// "[NOK]" (parse failure or invalid number) and "-1" (valid but not mobile) both collapse
		// into the same message, and only a national number string passes through. For example, a
		// valid Spanish landline with code 1 gets "-1" from the check, so the caller sees the
		// message.
		if(estado.indexOf("[NOK]")>=0){
			returned=msg;
		}else if( "-1".equalsIgnoreCase(estado) ){
			returned=msg;
		}else{
			returned=estado;
		}
		return returned;
	}
    
	
    
	  /** 
		 *	Comprobamos que sea un telefono valido en formato
		 * 
		 * Devolvemos un Contactovo, con el prefijo_pais_twin (de tw_paises)  y el numero sin prefijo
		 */
		public static ContactoVo NEW_compruebaTelefonoValido_TODOS_LOS_PAISES(String tlf,String region_funcion) {
			// Stays null unless one of the two parse attempts yields a valid mobile number, and
			// null is the only failure signal.
			ContactoVo c = null;
			
	       	// A null tlf throws at replaceAll, and the outer catch turns that into a null result.
	       	try {
	           	//eliminamos todo espacio en blanco y otros simbolos
	       		tlf=tlf.replaceAll("\\+", "").replace("-", "").replace(" ", "");
	       		
	       	    if(phoneNumberUtil==null){
	       	    	phoneNumberUtil = PhoneNumberUtil.getInstance();	
	       	    }
	       	    // Both this and region_pais_valido carry over into the retry. If the '+' parse
	       	    // throws, the first attempt's values remain and fail the same validity check
	       	    // again.
	       	    PhoneNumber numberProto=null;

	       	    String region_pais_valido="";

	       	    //numero, con codigo del pais incluido, sin simbolo +
	       	    try {
	       	    	// The first reading treats the digits as a national number of region_funcion.
	       	    	// A parse error is swallowed and leaves the region empty, so control falls to
	       	    	// the retry below.
	       	    	numberProto=phoneNumberUtil.parse(tlf, region_funcion);
	            		//obtenemos el codigo de pais valido
	       	    	region_pais_valido=phoneNumberUtil.getRegionCodeForNumber(numberProto);
	       	    					
	       	    } catch (Exception e) {
	       	    }	

	       	    // Accepts only when the library places the number in a region and confirms it is
	       	    // valid there. A valid number of another type takes this branch, skips the retry
	       	    // and returns null.
	       	    if( region_pais_valido !=null && !"".equalsIgnoreCase(region_pais_valido) && phoneNumberUtil.isValidNumberForRegion(numberProto,region_pais_valido) ){
	       	    	if (   phoneNumberUtil.getNumberType(numberProto) ==PhoneNumberType.MOBILE ||
	       	    			phoneNumberUtil.getNumberType(numberProto) ==PhoneNumberType.FIXED_LINE_OR_MOBILE ){
	       	    		
	       	    		c = new ContactoVo();
	       	    		// getNationalNumber is a long, so the stored number has no country code
	       	    		// and no leading zero.
	       	    		c.setTelefono(Long.valueOf(numberProto.getNationalNumber()).toString());
	       	       	    // Maps the library's region letters back to the table's code. A region
	       	       	    // missing from paises_iso gives 0, and "CA" is mapped to the US row.
	       	       	    c.setPais(getPAIS_TWIN_BY_PREFIJO(region_pais_valido));
	       	    	}
	       	    }else{
	       	    	//probamos a ver si es un numero con prefijo --> el prefijo se obtiene del countyCode()   
	       	       	String tlfaux="+"+tlf;
	       	       	
	       	    	// With a leading '+', the library reads the first digits as the country code
	       	    	// instead of relying on region_funcion. For example, "+34 600-123-456" with
	       	    	// region "" becomes "34600123456" and fails the first parse. It is then
	       	    	// retried as "+34600123456", which the library assigns to ES with national
	       	    	// number 600123456, and if that number is typed as mobile the contact gets
	       	    	// code 1.
	       	    	try {
	       	    		numberProto=phoneNumberUtil.parse(tlfaux, region_funcion);
		            		//obtenemos el codigo de pais valido
	       	    		region_pais_valido=phoneNumberUtil.getRegionCodeForNumber(numberProto);

	       	    	} catch (Exception e) {
	       	    	}

	       	    	if( region_pais_valido !=null && !"".equalsIgnoreCase(region_pais_valido) && phoneNumberUtil.isValidNumberForRegion(numberProto,region_pais_valido) ){
	       	    		if (   phoneNumberUtil.getNumberType(numberProto) ==PhoneNumberType.MOBILE ||
	       	    				phoneNumberUtil.getNumberType(numberProto) ==PhoneNumberType.FIXED_LINE_OR_MOBILE ){
	       	    		
	       	    			c = new ContactoVo();
		       	    		c.setTelefono(Long.valueOf(numberProto.getNationalNumber()).toString());
		       	    		c.setPais(getPAIS_TWIN_BY_PREFIJO(region_pais_valido));
	       	    		}
	       	    	}
	       	    }

	       	}catch (Exception e) {
	       		// Any unexpected exception, including one from getNumberType or the setters, gives
	       		// null rather than a partly filled contact.
	       		c =  null;
	       	}
	       	
			return c;
		}
		
		/**
		 * FAIL.---> "[NOK]"
		 * NO_ES_MOBILE.-->"-1"
		 * OK.-->TELEFONO nacional, sin prefijo
		 * 
		 * @param num_telefono
		 * @param region
		 */
	public static String compruebaTelefonoValido(String num_telefono, String region) {
		String returned = null;
		
	       	try {
	       		// Set first thing inside the try, so any later exception, such as a null
	       		// num_telefono or a NumberParseException, returns "[NOK]" and the method never
	       		// returns null.
	       		returned="[NOK]";

	           	//elimina todo espacio en blanco y otros simbolos
	       		num_telefono=num_telefono.replaceAll("\\+", "").replace("-", "").replace(" ", "");
	       		
	       	    if(phoneNumberUtil==null){
	       	    	phoneNumberUtil = PhoneNumberUtil.getInstance();	 
	       	    }
	       	    
	       	    //numero, con codigo del pais incluido, sin simbolo +
	       	    PhoneNumber numberProto=phoneNumberUtil.parse(num_telefono, region);
	       	   
	       	    // A parse failure and an invalid number both keep "[NOK]". Only a number valid for
	       	    // region reaches the type check; the "EEUU / Canada" entry (US) takes Canada's too.
	       	    if( phoneNumberUtil.isValidNumberForRegion(numberProto,region) || ("US".equalsIgnoreCase(region) && phoneNumberUtil.isValidNumberForRegion(numberProto,"CA")) ){
	       	    	// FIXED_LINE_OR_MOBILE is accepted alongside MOBILE because the library uses
	       	    	// it where a region's numbering cannot tell the two apart.
	       	    	PhoneNumberType type=phoneNumberUtil.getNumberType(numberProto);
	       	    	 if (   type ==PhoneNumberType.MOBILE ||
		       	    		type ==PhoneNumberType.FIXED_LINE_OR_MOBILE){
	       	    		 
	       	    		// Returned as a decimal string without the country code or a leading zero.
	       	    		returned = Long.valueOf(numberProto.getNationalNumber()).toString();
	       	    	 }else{
	       	    		// "-1" marks a number that is valid for the region but of another type,
	       	    		// such as a fixed line, and the int overload folds it into "[NOK]".
	       	    		returned="-1";
	       	    	 }
	       	    }
	       	}
	       	catch (Exception e) {
	       	}
	       
	       	return returned;
    }
	
	/**
	 * Como compruebaTelefonoValido(String, String) con el codigo de pais twin.
	 * FAIL o NO_ES_MOBILE.---> "[NOK]"
	 * OK.-->TELEFONO nacional, sin prefijo
	 */
	public static String compruebaTelefonoValido(String num_telefono, int codigo_pais) {
		// An unknown code or 0 yields an empty region, which the string overload cannot parse
		// against, so the result is "[NOK]".
		String returned = compruebaTelefonoValido(num_telefono, getISO_LetraRegionPais(codigo_pais));
		if("-1".equalsIgnoreCase(returned))
			returned = "[NOK]";
		return returned;
	}
	
	/**
	 * Telefono con el codigo de pais delante pero sin "+": devuelve un ContactoVo con el numero
	 * nacional, el pais twin y el nombre dado, o null si no es un movil valido.
	 */
	public static ContactoVo compruebaTelefonoValidoAccesoSinPrefijo(String num_telefono, String nombre) {
		// An empty default region gives the library no country to fall back on, so the first parse
		// fails. The number is then read on the '+' retry, with its leading digits taken as the
		// country code.
		ContactoVo returned = NEW_compruebaTelefonoValido_TODOS_LOS_PAISES(num_telefono, "");
		// The name is set only on success, and a null result is passed back unchanged.
		if(returned != null)
			returned.setNombre(nombre);
		return returned;
	}
	
		 /**
		  * Obtiene el nombre del pais
		  * @param codigopais
		  */
		 public static String getNombrePais(int codigopais){
			String returned = "";
			
			// 0 is the code of the "Select your country" placeholder row, and it is treated as 1
			// so the name comes from the España row.
			if (codigopais == 0) codigopais = 1;
			
			// Integer.valueOf runs on each row's code until a match, outside any try, so every
			// code-column entry must stay a decimal integer or this throws NumberFormatException.
			// When no row matches, "" is returned.
			for ( int i = 0; i< paises_iso.length; i++){
				if ( Integer.valueOf(paises_iso[i][0]).intValue() == codigopais){
					returned = paises_iso[i][1];
					break;
				}
			}
			
			return returned;
		}
		 
		 /**
		  * Obtiene el prefijo del pais
		  * 
		  * Si el pais no esta en la lista, asumimos que es numero NACIONAL 
		  * y devolvemos el prefijo correspondiente a SPAIN
		  * 
		  * @param codigopais
		  */
		 public static String getPrefijoPais(int codigopais){
			// "34" is also what an unknown code gets, because the loop overwrites it only on a
			// match; for example, code 999 returns "34".
			String returned = "34"; 
			
			// Uses the same 0-to-1 remap as getNombrePais, so code 0 also yields "34".
			if (codigopais == 0) codigopais = 1;
			
			for ( int i = 0; i< paises_iso.length; i++){
				if ( Integer.valueOf(paises_iso[i][0]).intValue() == codigopais){
					// Several rows share a prefix, for example "1" for code 10 and many Caribbean
					// entries, so this mapping cannot be reversed by prefix.
					returned = paises_iso[i][3];
					break;
				}
			}
			
			return returned;
		}
		 
		 /**
		  * Obtiene el ISO del Codigo del pais twin
		  * 
		  * @param codigopais_twin
		  */
		 public static String getISO_LetraRegionPais(int codigopais_twin){
			String returned = "";
			
			 // Compares as strings rather than parsing each row, so the code column is never
			 // converted here. Code 0 matches the placeholder row and returns its empty ISO.
			 String pais_s=Integer.valueOf(codigopais_twin).toString();

			 try {
				   for (int i=0; i<paises_iso.length; i++){
						//comprobamos que tengamos un pais valido
						if( pais_s.equalsIgnoreCase( paises_iso[i][0]  )){
							returned = paises_iso[i][2];
							break;
						}
					}
			} catch (Exception e) {
			}
			return returned;
		}
		 
		 /**
		  * Obtiene el codigo de pais twin a partir del ISO del pais
		  * 
		  * Error -->0
		  * @param iso_code_pais
		  */
		 public static int getPAIS_TWIN_BY_PREFIJO(String iso_code_pais){
			// 0 is both the error value and the placeholder row's code, so a caller cannot tell
			// "not found" apart from that row.
			int returned = 0; 
			
			 try {
				   // This matches on column 2 (ISO) ignoring case and returns column 0 as an int.
				   // A null iso_code_pais throws inside the try and gives 0. Canada is the
				   // "EEUU / Canada" row.
				   if ("CA".equalsIgnoreCase(iso_code_pais)) iso_code_pais = "US";
				   for (int i=0; i<paises_iso.length; i++){
						//comprobamos que tengamos un pais valido
						if( iso_code_pais.equalsIgnoreCase( paises_iso[i][2]  )){
							// The first matching row wins, so "GB" returns 177 (Great Britain) and
							// never 52 (U.K.), which appears later in the table.
							returned = Integer.valueOf(paises_iso[i][0]);
							break;
						}
					}
			} catch (Exception e) {
			}
			return returned;
		}
			
		//elemento0: Codigo de Pais interno de Twin
		//elemento1: Nombre del Pais en ingles
		//elemento2: ISO del Pais
		//elemento3: Prefijo del Pais
		public static String []  [] paises_iso = { 
		  {"0" , "Select your country", "","",},
		  {"100" ,"Afghanistan", "AF","93" },
		  {"101" ,"Albania", "AL","355" },
		  {"102" ,"Algeria", "DZ","213" },
		  {"103" ,"American Samoa", "AS","684" },
		  {"104" ,"Andorra", "AD","376" },
		  {"105" ,"Angola", "AO","244" },
		  {"106" ,"Anguilla", "AI","1" },
		  {"107" ,"Antarctica", "AQ","672" },
		  {"108" ,"Antigua and Barbuda", "AG","1" },
		  {"2" ,"Argentina", "AR","54" },
		  {"110" ,"Armenia", "AM","374" },
		  {"111" ,"Aruba", "AW","297" },
		  {"90" ,"Australia", "AU","61" },
		  {"67" ,"Austria", "AT","43" },
		  {"114" ,"Azerbaijan", "AZ","994" },
		  {"115" ,"Bahamas", "BS","1" },
		  {"116" ,"Bahrain", "BH","973" },
		  {"117" ,"Bangladesh", "BD","880" },
		  {"118" ,"Barbados", "BB","1" },
		  {"81" ,"Belarus", "BY","375" },
		  {"55" ,"Belgium", "BE","32" },
		  {"121" ,"Belize", "BZ","501" },
		  {"122" ,"Benin", "BJ","229" },
		  {"123" ,"Bermuda", "BM","1" },
		  {"124" ,"Bhutan", "BT","975" },
		  {"3" ,"Bolivia", "BO","591" },
		  {"126" ,"Bosnia-Herzegovina", "BA","387" },
		  {"127" ,"Botswana", "BW","267" },
		  {"4" ,"Brasil", "BR","55" },
		  {"129" ,"Brunei Darussalam", "BN","673" },
		  {"74" ,"Bulgaria", "BG","359" },
		  {"131" ,"Burkina Faso", "BF","226" },
		  {"132" ,"Burundi", "BI","257" },
		  {"133" ,"Cambodia", "KH","855" },
		  {"134" ,"Cameroon", "CM","237" },
		  {"136" ,"Cape Verde", "CV","238" },
		  {"137" ,"Cayman Islands", "KY","1" },
		  {"138" ,"Central African Republic", "CF","236" },
		  {"139" ,"Chad", "TD","235" },
		  {"5" ,"Chile", "CL","56" },
		  {"141" ,"China", "CN","86" },
		  {"142" ,"Christmas Island", "CX","61" },
		  {"143" ,"Cocos (Keeling) Islands", "CC","61" },
		  {"6" ,"Colombia", "CO","57" },
		  {"145" ,"Comoros", "KM","269" },
		  {"146" ,"Congo", "CG","242" },
		  {"147" ,"Congo, Dem. Republic", "CD","243" },
		  {"148" ,"Cook Islands", "CK","682" },
		  {"149" ,"Costa Rica", "CR","506" },
		  {"70" ,"Croatia", "HR","385" },
		  {"8" ,"Cuba", "CU","53" },
		  {"152" ,"Cyprus", "CY","357" },
		  {"68" ,"Czech Republic", "CZ","420" },
		  {"61" ,"Denmark", "DK","45" },
		  {"155" ,"Djibouti", "DJ","253" },
		  {"156" ,"Dominica", "DM","1" },
		  {"23" ,"Dominican Republic", "DO","1" },
		  {"9" ,"Ecuador", "EC","593" },
		  {"10" ,"EEUU / Canada", "US","1" },
		  {"159" ,"Egypt", "EG","20" },
		  {"160" ,"El Salvador", "SV","503" },
		  {"161" ,"Equatorial Guinea", "GQ","240" },
		  {"162" ,"Eritrea", "ER","291" },
		  {"1" ,"España", "ES","34" },
		  {"80" ,"Estonia", "EE","372" },
		  {"164" ,"Ethiopia", "ET","251" },
		  {"165" ,"Falkland Islands (Malvinas)", "FK","500" },
		  {"166" ,"Faroe Islands", "FO","298" },
		  {"167" ,"Fiji", "FJ","679" },
		  {"64" ,"Finland", "FI","358" },
		  {"51" ,"France", "FR","33" },
		  {"170" ,"French Guiana", "GF","594" },
		  {"171" ,"Gabon", "GA","241" },
		  {"172" ,"Gambia", "GM","220" },
		  {"173" ,"Georgia", "GE","995" },
		  {"50" ,"Germany", "DE","49" },
		  {"175" ,"Ghana", "GH","233" },
		  {"176" ,"Gibraltar", "GI","350" },
		  {"177" ,"Great Britain", "GB","44" },
		  {"66" ,"Greece", "GR","30" },
		  {"179" ,"Greenland", "GL","299" },
		  {"180" ,"Grenada", "GD","1" },
		  {"181" ,"Guadeloupe (French)", "GP","590" },
		  {"182" ,"Guam (USA)", "GU","1" },
		  {"183" ,"Guatemala", "GT","502" },
		  {"184" ,"Guinea", "GN","224" },
		  {"185" ,"Guinea Bissau", "GW","245" },
		  {"186" ,"Guyana", "GY","592" },
		  {"13" ,"Haiti", "HT","509" },
		  {"188" ,"Honduras", "HN","504" },
		  {"189" ,"Hong Kong", "HK","852" },
		  {"72" ,"Hungary", "HU","36" },
		  {"65" ,"Iceland", "IS","354" },
		  {"95" ,"India", "IN","91" },
		  {"193" ,"Indonesia", "ID","62" },
		  {"194" ,"Iran", "IR","98" },
		  {"195" ,"Iraq", "IQ","964" },
		  {"53" ,"Ireland", "IE","353" },
		  {"197" ,"Israel", "IL","972" },
		  {"56" ,"Italy", "IT","39" },
		  {"199" ,"Ivory Coast", "CI","225" },
		  {"200" ,"Jamaica", "JM","1" },
		  {"96" ,"Japan", "JP","81" },
		  {"202" ,"Jordan", "JO","962" },
		  {"203" ,"Kazakhstan", "KZ","7" },
		  {"204" ,"Kenya", "KE","254" },
		  {"205" ,"Kiribati", "KI","686" },
		  {"206" ,"Korea-North", "KP","850" },
		  {"207" ,"Korea-South", "KR","82" },
		  {"208" ,"Kuwait", "KW","965" },
		  {"209" ,"Kyrgyzstan", "KG","996" },
		  {"210" ,"Laos", "LA","856" },
		  {"79" ,"Latvia", "LV","371" },
		  {"212" ,"Lebanon", "LB","961" },
		  {"213" ,"Lesotho", "LS","266" },
		  {"214" ,"Liberia", "LR","231" },
		  {"215" ,"Libya", "LY","218" },
		  {"216" ,"Liechtenstein", "LI","423" },
		  {"78" ,"Lithuania", "LT","370" },
		  {"218" ,"Luxembourg", "LU","352" },
		  {"219" ,"Macau", "MO","853" },
		  {"220" ,"Macedonia", "MK","389" },
		  {"221" ,"Madagascar", "MG","261" },
		  {"222" ,"Malawi", "MW","265" },
		  {"223" ,"Malaysia", "MY","60" },
		  {"224" ,"Maldives", "MV","960" },
		  {"225" ,"Mali", "ML","223" },
		  {"226" ,"Malta", "MT","356" },
		  {"227" ,"Marshall Islands", "MH","692" },
		  {"228" ,"Martinique (French)", "MQ","596" },
		  {"229" ,"Mauritania", "MR","222" },
		  {"230" ,"Mauritius", "MU","230" },
		  {"231" ,"Mayotte", "YT","269" },
		  {"16" ,"Mexico", "MX","52" },
		  {"233" ,"Micronesia", "FM","691" },
		  {"234" ,"Moldova", "MD","373" },
		  {"235" ,"Monaco", "MC","377" },
		  {"236" ,"Mongolia", "MN","976" },
		  {"237" ,"Montenegro", "ME","382" },
		  {"238" ,"Montserrat", "MS","1" },
		  {"239" ,"Morocco", "MA","212" },
		  {"240" ,"Mozambique", "MZ","258" },
		  {"241" ,"Myanmar", "MM","95" },
		  {"242" ,"Namibia", "NA","264" },
		  {"243" ,"Nauru", "NR","674" },
		  {"244" ,"Nepal", "NP","977" },
		  {"60" ,"Netherlands", "NL","31" },
		  {"246" ,"Netherlands Antilles", "AN","599" },
		  {"247" ,"New Caledonia (French)", "NC","687" },
		  {"248" ,"New Zealand", "NZ","64" },
		  {"249" ,"Nicaragua", "NI","505" },
		  {"250" ,"Niger", "NE","227" },
		  {"251" ,"Nigeria", "NG","234" },
		  {"252" ,"Niue", "NU","683" },
		  {"253" ,"Norfolk Island", "NF","672" },
		  {"254" ,"Northern Mariana Islands", "MP","670" },
		  {"62" ,"Norway", "NO","47" },
		  {"256" ,"Oman", "OM","968" },
		  {"257" ,"Pakistan", "PK","92" },
		  {"258" ,"Palau", "PW","680" },
		  {"259" ,"Panama", "PA","507" },
		  {"260" ,"Papua New Guinea", "PG","675" },
		  {"19" ,"Paraguay", "PY","595" },
		  {"20" ,"Peru", "PE","51" },
		  {"263" ,"Philippines", "PH","63" },
		  {"77" ,"Poland", "PL","48" },
		  {"265" ,"Polynesia (French)", "PF","689" },
		  {"57" ,"Portugal", "PT","351" },
		  {"22" ,"Puerto Rico", "PR","1"},
		  {"268" ,"Qatar", "QA","974"},
		  {"269" ,"Reunion (French)", "RE","262"},
		  {"73" ,"Romania", "RO","40"},
		  {"76" ,"Russia", "RU","7"},
		  {"272" ,"Rwanda", "RW","250"},
		  {"273" ,"Saint Helena", "SH","290"},
		  {"274" ,"Saint Kitts & Nevis Anguilla", "KN","1"},
		  {"275" ,"Saint Lucia", "LC","1"},
		  {"276" ,"Saint Pierre and Miquelon", "PM","508"},
		  {"277" ,"Saint Vincent & Grenadines", "VC","1"},
		  {"278" ,"Samoa", "WS","685"},
		  {"279" ,"San Marino", "SM","378"},
		  {"280" ,"Sao Tome and Principe", "ST","239"},
		  {"281" ,"Saudi Arabia", "SA","966"},
		  {"282" ,"Senegal", "SN","221"},
		  {"283" ,"Serbia", "RS","381"},
		  {"284" ,"Seychelles", "SC","248"},
		  {"285" ,"Sierra Leone", "SL","232"},
		  {"286" ,"Singapore", "SG","65"},
		  {"71" ,"Slovakia", "SK","421"},
		  {"69" ,"Slovenia", "SI","386"},
		  {"289" ,"Solomon Islands", "SB","677"},
		  {"290" ,"Somalia", "SO","252"},
		  {"291" ,"South Africa", "ZA","27"},
		  {"293" ,"Sri Lanka", "LK","94"},
		  {"294" ,"Sudan", "SD","249"},
		  {"295" ,"Suriname", "SR","597"},
		  {"296" ,"Swaziland", "SZ","268"},
		  {"63" ,"Sweden", "SE","46"},
		  {"54" ,"Switzerland", "CH","41"},
		  {"299" ,"Syria", "SY","963"},
		  {"300" ,"Taiwan", "TW","886"},
		  {"301" ,"Tajikistan", "TJ","992"},
		  {"302" ,"Tanzania", "TZ","255"},
		  {"303" ,"Thailand", "TH","66"},
		  {"304" ,"Togo", "TG","228"},
		  {"305" ,"Tokelau", "TK","690"},
		  {"306" ,"Tonga", "TO","676"},
		  {"307" ,"Trinidad and Tobago", "TT","1"},
		  {"308" ,"Tunisia", "TN","216"},
		  {"75" ,"Turkey", "TR","90"},
		  {"310" ,"Turkmenistan", "TM","993"},
		  {"311" ,"Turks and Caicos Islands", "TC","1"},
		  {"312" ,"Tuvalu", "TV","688"},
		  {"52" ,"U.K.", "GB","44"},
		  {"314" ,"Uganda", "UG","256"},
		  {"82" ,"Ukraine", "UA","380"},
		  {"316" ,"United Arab Emirates", "AE","971"},
		  {"317" ,"Uruguay", "UY","598"},
		  {"319" ,"Uzbekistan", "UZ","998"},
		  {"320" ,"Vanuatu", "VU","678"},
		  {"321" ,"Vatican", "VA","39"},
		  {"25" ,"Venezuela", "VE","58"},
		  {"323" ,"Vietnam", "VN","84"},
		  {"324" ,"Virgin Islands (British)", "VG","1"},
		  {"325" ,"Virgin Islands (USA)", "VI","1"},
		  {"326" ,"Wallis and Futuna Islands", "WF","681"},
		  {"327" ,"Yemen", "YE","967"},
		  {"328" ,"Zambia", "ZM","260"},
		  {"329" ,"Zimbabwe", "ZW","263"},
		};
		
}
