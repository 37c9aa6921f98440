package com.ixsavio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Environment;
import android.view.View;

import com.norlanex.R;
import com.norlanex.inbox.Notification;
import com.zentarel.ContactAccessor;
import com.db.TwinDB;
import com.jalnelin.MyGcmListenerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class UserService {
	public static int contador_posicion_grupos=0;
	public static ArrayList temp_groups_list=new ArrayList();
	private static volatile boolean SEMAFORO_ESTAMOS_RECUPERANDO_AGENDA_CONTACTOS=false;
	private static volatile boolean REINTENTO_AGENDA_CONTACTOS=false;

	//Aqui se decodifica el XML en el que contienen los grupos donde pertenecemos 
	//y los contactos con quien podemos chatear
	public static UserVo getInfoCurrentTwinUser(Context context)
	{
		UserVo userReturned=null;
		
		try
		{
			String INFOTWINSMS=IConstants.INFOTWINSMS;
			
			if ((INFOTWINSMS==null)||("".equalsIgnoreCase(INFOTWINSMS)))
			{
				SharedPreferences settings = context.getSharedPreferences("twinsetting", 0);		
				INFOTWINSMS = settings.getString("INFOTWINSMS", "");
			}
			
			if ((INFOTWINSMS!=null)&&(!"".equalsIgnoreCase(INFOTWINSMS))&&(INFOTWINSMS.length()>10))
			{
				userReturned=ExtraeGruposFromUser(INFOTWINSMS,context);
			}
		}
		catch (Exception e)
		{
			
		}
		
		return userReturned;
	}
	
	//Login de un nuevo usuario a IxsaVio
	public static UserVo loginToIxsaVio(Context context,boolean recuperar_info_completa, View view,String user,String password, String comando) 
	{	
		UserVo newuser=null;
		
		IConstants.USER_ANDROID=user;
		IConstants.PASSWORD_ANDROID=password;
		
		boolean estado_internet=UtilsService.CheckInternetConnection(context);
		if (estado_internet)
		{
			CommunicationService twinServer = new CommunicationService();

			String response="";
			
			//Llamada al serveridor de IxsaVio. Tiene el resultado
			//de la llamada en formato XML
			if ((comando!=null)&&(!"".equalsIgnoreCase(comando)))
			{
				response = twinServer.ObtainResponseFromURL(context,"https://www.messenger.example/sms/gratis/appconnectiontwin"+comando);  
			}
			else
			{
				response = twinServer.ObtainResponseFromURL(context,"https://www.messenger.example/sms/gratis/appconnectiontwin?cmd=login");
			}
		
			if ((response!=null) && (!"".equalsIgnoreCase(response)) && ((response.indexOf("[INFO]")<0)) && (response.indexOf("[ERROR]")<0) && (response.indexOf("[NO_ACTIVE]")<0) && (response.indexOf("[USER_PENDIENTE_ACTIVACION]")<0))
			{
				try
				{	
					if (recuperar_info_completa)
					{
						newuser=ExtraeGruposFromUser(response,context);

						if (newuser!=null)
						{	
							//Guardo las credenciales del usuario logeado
							SharedPreferences settings = context.getSharedPreferences("twinsetting", 0);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("USERTWINSMS", user.trim());
							editor.putString("PASSWORDTWINSMS", password.trim());
							editor.putString("INFOTWINSMS", response);			
							IConstants.INFOTWINSMS=response;			
							editor.commit();
							
							//Actualizo el last Time Update de los usuarios logeados
							IConstants.setLastTimeUpdate(context);
						}				
					}	
					else
					{
						newuser= new UserVo();
						if ((response.indexOf("<mensajes>")>0)&&(response.indexOf("<mensaje>")>0))
						{
							//Save mensajes en disco duro, y en la base de datos
							final ArrayList array_NewMESSAGES;	
							
							array_NewMESSAGES=twinServer.NEW_VERSION_getNewInBoxMessage(context,"?cmd=receipt&id=0",response);
								
							if ((array_NewMESSAGES!=null)&&(array_NewMESSAGES.size()>0))
							{
								//Start a new Thread to do the extraction of data to be saved into the SQLite
								Thread receptionThread = new Thread(new Runnable(){
									public void run() 
									{
										MyGcmListenerService.NEW_VERSION_writeNotificationIN_ToFile(context,null,array_NewMESSAGES);	
									}
								});
								receptionThread.start();		
							}	
						}
					}

				}
				catch (Exception e)
				{
					
				}
			}
			else
			{
				IConstants.GENERAL_MESSAGE_TO_SHOW=response;
			}
		}
		else
		{
			IConstants.GENERAL_MESSAGE_TO_SHOW="[INFO]"+context.getResources().getString(R.string.general_info_problema_internet);
		}

		
		return newuser;
	}

	//Login de un nuevo usuario a IxsaVio. No muestra alertas
	public static UserVo loginToIxsaVio_SinAlertas(Context context, String comando) 
	{	
		UserVo newuser=null;
		
		boolean estado_internet=UtilsService.CheckInternetConnection(context);
		
		try
		{
			String response="";
			if (estado_internet)
			{
				CommunicationService twinServer = new CommunicationService();

				//Llamada al serveridor de IxsaVio. Tiene el resultado
				//de la llamada en formato XML
				if ((comando!=null)&&(!"".equalsIgnoreCase(comando)))
				{
					response = twinServer.ObtainResponseFromURL(context,"https://www.messenger.example/sms/gratis/appconnectiontwin"+comando);  
				}
				else
				{
					response = twinServer.ObtainResponseFromURL(context,"https://www.messenger.example/sms/gratis/appconnectiontwin?cmd=login");
				}
			}
	
		
			if ((response!=null) && (!"".equalsIgnoreCase(response)) && ((response.indexOf("[INFO]")<0)) && (response.indexOf("[ERROR]")<0))
			{
				newuser=ExtraeGruposFromUser(response,context);

				if (newuser!=null)
				{	
					//Guardo la informacion del usuario logeado
					SharedPreferences settings = context.getSharedPreferences("twinsetting", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("INFOTWINSMS", response);			
					IConstants.INFOTWINSMS=response;			
					editor.commit();
				}			

				//Actualizo el last Time Update de los usuarios logeados
				IConstants.setLastTimeUpdate(context);
			}
		}
		catch (Exception e)
		{

		}

		return newuser;
	}
	
	//Extrae la informaccion del nuevo usuario logeado
	public static UserVo ExtraeGruposFromUser(String xmlRecords,Context context) 
	{	
		UserVo uservo=null;
		
		if ((xmlRecords!=null) && (!"".equalsIgnoreCase(xmlRecords)) && (xmlRecords.indexOf("[INFO]")<0) && (xmlRecords.indexOf("[ERROR]")<0))
		{
			try
			{
				contador_posicion_grupos=0;
				temp_groups_list=new ArrayList();

				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				//Sin DOCTYPE ni entidades externas, si el parser lo admite
				try
				{
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				}
				catch (Exception fe){}
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(xmlRecords));  

				Document documento=db.parse(is);

				extraerUserInfo(documento.getDocumentElement(),context);
				
				uservo= new UserVo();
				//Sin grupos en la respuesta, el listado queda vacio (se ha borrado o abandonado el ultimo)
				IConstants.listado_grupos=temp_groups_list;
			}
			catch (Exception e)
			{

			}
		}
		return uservo;
	}
	
	public static void extraerUserInfo(Node nodo,Context context)
	{
		NodeList hijos = nodo.getChildNodes();
		
		for (int i=0; i<hijos.getLength();i++) 
		{
	    	Node subnodo = hijos.item(i);

	    	//GROUP INFORMATION
	    	if ((subnodo instanceof Element) && ("group".equalsIgnoreCase(subnodo.getNodeName())))
	    	{
	    		if (subnodo.hasChildNodes()) 
	        	{
	       			extraerInfoGrupos(subnodo,context);
	       		}
	    	}
	    	
	    	//IDUSER Number
	    	if ((subnodo instanceof Element) && ("iduser".equalsIgnoreCase(subnodo.getNodeName())))
	    	{
	    		IConstants.setCurrendIduser(context,getTagValue(subnodo.getNodeName(), (Element) subnodo));		    		
	    	}
	    	
	    	//TELEFONO Number
	    	if ((subnodo instanceof Element) && ("telefono".equalsIgnoreCase(subnodo.getNodeName())))
	    	{
	    		IConstants.setCurrentTelefono(context,getTagValue(subnodo.getNodeName(), (Element) subnodo));		    		
	    	}
	    	
	    	//PAIS Number
	    	if ((subnodo instanceof Element) && ("pais".equalsIgnoreCase(subnodo.getNodeName())))
	    	{
	    		IConstants.setCurrentPais(context,getTagValue(subnodo.getNodeName(), (Element) subnodo));		    		
	    	}
	    	
	    	//NOMBRE String
	    	if ((subnodo instanceof Element) && ("nombre".equalsIgnoreCase(subnodo.getNodeName())))
	    	{
	    		IConstants.setCurrentNombre(context,OpcionesConversacion.devuelveNombrePrimeraMayuscula(getTagValue(subnodo.getNodeName(), (Element) subnodo)));		    		
	    	}
	    	
	    	//CARMA String
	    	if ((subnodo instanceof Element) && ("carma".equalsIgnoreCase(subnodo.getNodeName())))
	    	{
	    		IConstants.setCurrentCarma(context,OpcionesConversacion.devuelveNombrePrimeraMayuscula(getTagValue(subnodo.getNodeName(), (Element) subnodo)));		    		
	    	}
	    	
	    	//SEXO integer
	    	if ((subnodo instanceof Element) && ("sexo".equalsIgnoreCase(subnodo.getNodeName())))
	    	{
	    		try
	    		{
	    			IConstants.setCurrentSexo(context,new Integer(getTagValue(subnodo.getNodeName(), (Element) subnodo)));		    		
	    		}
		    	catch (Exception e)
		    	{
		    		
		    	}
	    	}
	    	
	    	//PERMISO_ENVIAR_TODOS_USUARIOS
	    	if ((subnodo instanceof Element) && ("permisoenviartodos".equalsIgnoreCase(subnodo.getNodeName())))
	    	{
	    		IConstants.setPermisoEnviar(context,getTagValue(subnodo.getNodeName(), (Element) subnodo));		    		
	    	}
	    	
	    	//TIME Update integer
	    	if ((subnodo instanceof Element) && ("timeupdate".equalsIgnoreCase(subnodo.getNodeName())))
	    	{
	    		try
	    		{
	    			IConstants.MAX_TIME_BEFORE_UPDATE=new Integer(getTagValue(subnodo.getNodeName(), (Element) subnodo));		    		
		    	}
		    	catch (Exception e)
		    	{
		    		
		    	}
	    	}
	    	
	    	//TIME GET NEW MSG integer
	    	if ((subnodo instanceof Element) && ("timegetnewmsg".equalsIgnoreCase(subnodo.getNodeName())))
	    	{
	    		try
	    		{
	    			IConstants.setTimeUpdateBackground(context,new Integer(getTagValue(subnodo.getNodeName(), (Element) subnodo)));		    		
		    	}
		    	catch (Exception e)
		    	{
		    		
		    	}
	    	}

	    	//Publicidad habilitada
	    	if ((subnodo instanceof Element) && ("admob".equalsIgnoreCase(subnodo.getNodeName())))
	    	{
	    		IConstants.setPublicidadAdmob(context,getTagValue(subnodo.getNodeName(), (Element) subnodo));		    		
	    	}
	    	
	    	//Publicidad de videos habilitada integer
	    	if ((subnodo instanceof Element) && ("admobvideo".equalsIgnoreCase(subnodo.getNodeName())))
	    	{
	    		try
	    		{
	    			IConstants.setPublicidadAdmobRewardedVideo(context,new Integer(getTagValue(subnodo.getNodeName(), (Element) subnodo)));
	    		}
	    		catch (Exception e){}
	    	}
	    	
	    	//Configuracion del numero de puntos por video visto integer
	    	if ((subnodo instanceof Element) && ("puntosvideo".equalsIgnoreCase(subnodo.getNodeName())))
	    	{
	    		try
	    		{
	    			IConstants.setPublicidadAdmobRewardedVideo_Puntos_Por_Video(context,new Integer(getTagValue(subnodo.getNodeName(), (Element) subnodo)));
	    		}
	    		catch (Exception e){}
	    	}
	    	
	    	//Configuracion del numero de puntos por credito integer
	    	if ((subnodo instanceof Element) && ("puntoscredito".equalsIgnoreCase(subnodo.getNodeName())))
	    	{
	    		try
	    		{
	    			IConstants.setPublicidadAdmobRewardedVideo_Puntos_Por_Credito(context,new Integer(getTagValue(subnodo.getNodeName(), (Element) subnodo)));
	    		}
	    		catch (Exception e){}
	    	}
	    	
	    	//Permiso Enviar invitaciones de IxsaVio
	    	if ((subnodo instanceof Element) && ("invite".equalsIgnoreCase(subnodo.getNodeName())))
	    	{
	    		IConstants.setPermisoEnviarInvitaciones(context,getTagValue(subnodo.getNodeName(), (Element) subnodo));		    		
	    	}
	    	
	    	//Numero de creditos disponibles
	    	if ((subnodo instanceof Element) && ("numcreditos".equalsIgnoreCase(subnodo.getNodeName())))
	    	{
	    		IConstants.setCreditosDisponibles(context,getTagValue(subnodo.getNodeName(), (Element) subnodo));		    		
	    	}
	    	
	    	//Numero minimo de creditos disponibles. integer
	    	if ((subnodo instanceof Element) && ("numcreditosmin".equalsIgnoreCase(subnodo.getNodeName())))
	    	{
	    		IConstants.setNumCreditosDisponiblesMinimo(context,new Integer(getTagValue(subnodo.getNodeName(), (Element) subnodo)));		    		
	    	}
	    	
	    	//Numero de mensajes totales
	    	if ((subnodo instanceof Element) && ("numtotal".equalsIgnoreCase(subnodo.getNodeName())))
	    	{
	    		IConstants.setNumMensajesTotal(context,getTagValue(subnodo.getNodeName(), (Element) subnodo));		    		
	    	}
	    	
	    	//FLAG para cerrar la aplicacion al salir. integer
	    	if ((subnodo instanceof Element) && ("flagcerrarsalir".equalsIgnoreCase(subnodo.getNodeName())))
	    	{
	    		try
	    		{
	    			IConstants.setFLAG_CERRAR_AL_SALIR(context,new Integer(getTagValue(subnodo.getNodeName(), (Element) subnodo)));
	    		}
	    		catch (Exception e){}
	    	}
	    	

	    }
	}
	
	public static void extraerInfoGrupos(Node nodo,Context context)
	{
		TwinDB twindb= new TwinDB(context);
		GroupVo newgroup= new GroupVo();
		String listado_grupos="";
		
		NodeList hijos = nodo.getChildNodes();
		for (int i=0; i<hijos.getLength();i++) 
		{
	    	Node subnodo = hijos.item(i);

	    	if (subnodo instanceof Element)
	    	{
	    		//ID grupo
	    		if ("id".equalsIgnoreCase(subnodo.getNodeName()))
	    		{
	    			contador_posicion_grupos++;
	    			newgroup.setPosicionGrupo(contador_posicion_grupos);
	    			newgroup.setIdgrupo(new Integer(getTagValue(subnodo.getNodeName(), (Element) subnodo)));
	    			listado_grupos+=newgroup.getIdgrupo() + "_";
	    		}

	    		//Tipo grupo
	    		if ("tipo".equalsIgnoreCase(subnodo.getNodeName()))
	    		{
	    			newgroup.setTipogrupo(new Integer(getTagValue(subnodo.getNodeName(), (Element) subnodo)));
	    		}

	    		//Nombre grupo
	    		if ("nm".equalsIgnoreCase(subnodo.getNodeName()))
	    		{
	    			newgroup.setNombreGrupo(OpcionesConversacion.devuelveNombrePrimeraMayuscula(getTagValue(subnodo.getNodeName(), (Element) subnodo)));
	    		}

	    		//Numero de personas que hay en el grupo grupo
	    		if ("numpersonas".equalsIgnoreCase(subnodo.getNodeName()))
	    		{
	    			newgroup.setNumerocontactosgrupo(new Integer(getTagValue(subnodo.getNodeName(), (Element) subnodo)));
	    		}

	    		//Imagen para el grupo
	    		if ("img".equalsIgnoreCase(subnodo.getNodeName()))
	    		{
	    			newgroup.setImagenGrupo(new Integer(getTagValue(subnodo.getNodeName(), (Element) subnodo)));
	    		}
	    		
	    		//contacto IxsaVio del grupo
	    		if ("contacto".equalsIgnoreCase(subnodo.getNodeName()))
	    		{
	    			extraerInfoContacto(subnodo, newgroup, context);
	    		}
	    	}
	    		
	    }
		
		temp_groups_list.add(newgroup);
		twindb.updateNombreGrupoEnNotificaciones(newgroup.getIdgrupo(), newgroup.getNombreGrupo());
	}
	
	public static void extraerInfoContacto(Node nodo,GroupVo grupo, Context context)
	{
		NodeList hijos = nodo.getChildNodes();
	    ContactoVo contacto=new ContactoVo();;
		
		for (int i=0; i<hijos.getLength();i++) 
		{
	    	Node subnodo = hijos.item(i);
	    	
	    	try
	    	{
		    	if (subnodo instanceof Element)
		    	{
		    		//Id user
		    		if ("iduser".equalsIgnoreCase(subnodo.getNodeName()))
		    		{
		    			contacto.setIduser(new Integer(getTagValue(subnodo.getNodeName(), (Element) subnodo)));
		    		}
		    		
		    		//Telefono
		    		if ("tlf".equalsIgnoreCase(subnodo.getNodeName()))
		    		{
		    			contacto.setTelefono(getTagValue(subnodo.getNodeName(), (Element) subnodo));
		    		}

		    		//Nombre
		    		if ("nm".equalsIgnoreCase(subnodo.getNodeName()))
		    		{
		    			String nombre_contacto_ixsavio=getTagValue(subnodo.getNodeName(), (Element) subnodo);

		    			if (nombre_contacto_ixsavio==null)
		    			{
		    				nombre_contacto_ixsavio="";
		    			}
		    			
		    			contacto.setNombre(OpcionesConversacion.devuelveNombrePrimeraMayuscula(nombre_contacto_ixsavio));
		    		}

		    		//Tipo : 1,2
		    		if ("type".equalsIgnoreCase(subnodo.getNodeName()))
		    		{
		    			contacto.setTipo(new Integer(getTagValue(subnodo.getNodeName(), (Element) subnodo)));
		    		}
		    	}
	    	}
	    	catch (Exception e)
	    	{
	    		
	    	}
	    }
		
		//Save contacto
		if (contacto!=null)
		{
			grupo.addListcontactos(contacto);
		}
	}
	
	//Testeamos la agenda del telefono en IxsaVio con cada contacto
	//Devolvemos un GroupVo con los contactos testeados
	public static GroupVo testInIxsaVio_Agenda_Telefono(Context context, GroupVo agendaInToTest) 
	{	
		GroupVo retunredTested=null;
		boolean estado_internet=UtilsService.CheckInternetConnection(context);

		String response="";
		String comando="?cmd=testagenda";
		
		if ((estado_internet)&&(agendaInToTest!=null))
		{
			//Recupero los nuevos contactos
			String nuevos_contactos="";
			long num_nuevos_contactos=0;
			
			for (int i=1;i<=agendaInToTest.getListcontactos().size();i++)
			{
				ContactoVo aux_contacto=(ContactoVo) agendaInToTest.getListcontactos().get(i-1);
				
				String aux_telefono_contacto=aux_contacto.getTelefono();
				
				if ((aux_telefono_contacto!=null)&&(!"".equalsIgnoreCase(aux_telefono_contacto)))
				{	
					nuevos_contactos+=aux_telefono_contacto + "_";
					num_nuevos_contactos=num_nuevos_contactos + 1;
					
				}

			}
			
			if (num_nuevos_contactos>0)
			{
				CommunicationService twinServer = new CommunicationService();
				comando=comando + "&agenda="+nuevos_contactos;
				
				response = twinServer.ObtainResponseFromURL(context,"https://www.messenger.example/sms/gratis/appconnectiontwin"+comando);  
			}
		}
	
	
	if ((response!=null) && (!"".equalsIgnoreCase(response)) && ((response.indexOf("[INFO]")<0)) && (response.indexOf("[ERROR]")<0))
	{	
		
		retunredTested=new GroupVo();

		//Inicializamos el listado de avatares a descargar
		String listado_avatares="";

		//Parseamos el XML de respuesta
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			//Sin DOCTYPE ni entidades externas, si el parser lo admite
			try
			{
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch (Exception fe){}
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(response));  

			Document documento=db.parse(is);
			NodeList hijos = documento.getChildNodes();

			for (int i=0; i<hijos.getLength();i++) 
			{
			    Node subnodo = hijos.item(i);

			    if ((subnodo instanceof Element) && ("contactos".equalsIgnoreCase(subnodo.getNodeName())))
			    {
			    	NodeList listadocontactos = subnodo.getChildNodes();

			    	//Recorremos todos los "contacto"
			    	for (int lc=0; lc<listadocontactos.getLength();lc++)
					{
			    		//Sacamos el objeto
			    		Node contacto=listadocontactos.item(lc);
			    		if ((contacto instanceof Element) && ("contacto".equalsIgnoreCase(contacto.getNodeName())))
			    		{
			    			String telefono="";
			    			int tipo=0;
			    			int iduser=0;
			    			String estado_del_usuario="";
			    			int pais_del_usuario=0;
			    			
			    			NodeList un_contacto=contacto.getChildNodes();
			    			for (int j=0; j<un_contacto.getLength();j++)
			    			{
				    			Node subnodocontacto = un_contacto.item(j);
				    			
				    			//Telefono
				    			if ("tlf".equalsIgnoreCase(subnodocontacto.getNodeName()))
				    			{
				    				telefono=getTagValue(subnodocontacto.getNodeName(), (Element) subnodocontacto);
				    			}
				    		
				    			//Tipo
				    			if ("type".equalsIgnoreCase(subnodocontacto.getNodeName()))
				    			{
				    				try { tipo=new Integer(getTagValue(subnodocontacto.getNodeName(), (Element) subnodocontacto)); } catch (Exception e) {}
				    			}
				    		
				    			//idUser
				    			if ("iduser".equalsIgnoreCase(subnodocontacto.getNodeName()))
				    			{
				    				try { iduser=new Integer(getTagValue(subnodocontacto.getNodeName(), (Element) subnodocontacto)); } catch (Exception e) {}
				    			}
				    			
				    			//Recuperar el avatar en caso de necesitarlo
				    			if ("avatar".equalsIgnoreCase(subnodocontacto.getNodeName()))
				    			{
				    				listado_avatares+=telefono + "_";
				    			}
				    			
				    			//Estado del usuario
				    			if ("carma".equalsIgnoreCase(subnodocontacto.getNodeName()))
				    			{
				    				estado_del_usuario=getTagValue(subnodocontacto.getNodeName(), (Element) subnodocontacto);
				    			}
				    			
				    			//Pais del usuario
				    			if ("pais".equalsIgnoreCase(subnodocontacto.getNodeName()))
				    			{
				    				try { pais_del_usuario=new Integer(getTagValue(subnodocontacto.getNodeName(), (Element) subnodocontacto)); } catch (Exception e) {}
				    			}
			    			}

			    			//Save contacto
			    			if (telefono==null)
			    			{
			    				telefono="";
			    			}

			    			ContactoVo newcontacto=new ContactoVo();
			    			
			    			newcontacto.setTelefono(telefono);
			    			newcontacto.setIduser(iduser);
			    			newcontacto.setTipo(tipo);
			    			newcontacto.setEstado(estado_del_usuario);
			    			newcontacto.setPais(pais_del_usuario);
			    			
			    			retunredTested.addListcontactos(newcontacto);
			    		}
					}
			    }
			}
		}
		catch (Exception e)
		{
			
		}

		//Descargamos la lista de avatares
		if (!"".equalsIgnoreCase(listado_avatares))
		{
			String[] listado_imagenes=listado_avatares.split("_");
			if ((listado_imagenes!=null)&&(listado_imagenes.length>0))
			{
				for (int i=0;i<listado_imagenes.length;i++)
				{
					String nombre_avatar=listado_imagenes[i] + ".jpg";

					downloadAvatarToSDCard("http://www.messenger.example/avatars/"+nombre_avatar,nombre_avatar);	
				}
			}
		}
	}
	
		return retunredTested;
	}
	
	
	private static String getTagValue(String sTag, Element eElement) 
	{
		String returned="";
		
		try
		{
			returned = eElement.getChildNodes().item(0).getNodeValue();
		}
		catch (Exception e)
		{
			
		}
		
		return returned;
	}
	
	
	//Codifica la cadena con la posicion de la primera aparicion de cada letra a-z (0 si no aparece)
	public static String codeFromString(String cadena)
	{
		String origin="abcdefghijklmnopqrstuvwxyz";
		
		if (cadena==null)
		{
			cadena="";
		}
		
		cadena=cadena.toLowerCase();
		
		String resultado="";
		
		try
		{
			//Recorremos el string
			for (int i=1;i<=origin.length();i++)
			{
				char car= origin.charAt(i-1);
						
				int aux_resultado = cadena.indexOf(car);
						
				if (aux_resultado<0)
				{
					aux_resultado=0;
				}
				
				resultado+=new Integer(aux_resultado).toString();
			}
		}
		catch (Exception e)
		{
			resultado="0";
		}
				
		return resultado;
	}
	
	
	
	public static void retriveAgendaContactos(Context context, boolean forzar_nueva_busqueda)
	{
		//===============
		//PROCESO COMUN
		//===============
		boolean estamos_recuperando;
		synchronized (UserService.class)
		{
			estamos_recuperando=SEMAFORO_ESTAMOS_RECUPERANDO_AGENDA_CONTACTOS;
			//Lock para no entrar otras veces aqui hasta que nos den a nosotros permiso
			SEMAFORO_ESTAMOS_RECUPERANDO_AGENDA_CONTACTOS=true;
		}
		
		try
		{
				//Mientras la agenda no este en memoria, cada llamada la recupera de SQLite, tambien si otra ya esta recuperando
				if ((IConstants.AGENDA_CONTACTOS_TELEFONO==null)||((IConstants.AGENDA_CONTACTOS_TELEFONO!=null)&&(IConstants.AGENDA_CONTACTOS_TELEFONO.getListcontactos().size()==0)))
				{
					TwinDB MDB= new TwinDB(context);
					
					//Recuperamos la agenda antigua
					ArrayList<ContactoVo> lista_contactos=MDB.recuperarTodosContactos();
					
					if (lista_contactos.size()>0)
					{
						IConstants.AGENDA_CONTACTOS_TELEFONO=new GroupVo();
						IConstants.AGENDA_CONTACTOS_TELEFONO.setListcontactos(lista_contactos);
					}
					else
					{
						forzar_nueva_busqueda=true;
					}
				}
				//====
				
			if (!estamos_recuperando)
			{
				//Miramos si ha cambiado el tipo del usuario actual en la agenda
				if (!forzar_nueva_busqueda)
				{
					try
					{
						TwinDB MDB= new TwinDB(context);
						ContactoVo currentuser=MDB.recuperaContacto(IConstants.getCurrentTelefono(context));
						
						if ((currentuser!=null)&&(currentuser.getTipo()!=2))
						{
							forzar_nueva_busqueda=true;
						}
					}
					catch (Exception e){}
					
				}
				
				//Si hemos forzado la nueva recuperaccion de la agenda, podemos hacerla
				if (forzar_nueva_busqueda)
				{
					TwinDB MDB= new TwinDB(context);
					ContactAccessor mContactAccessor = new ContactAccessor();
					GroupVo agenda_contactos_telefono=new GroupVo();
					
					//Recuperamos la agenda del telefono
					agenda_contactos_telefono=mContactAccessor.getAgendaTelefono(context);
					
					if ((agenda_contactos_telefono!=null)&&(agenda_contactos_telefono.getListcontactos().size()>0))
					{
						//1. RECUPERAMOS LA LISTA ANTERIOR DE USUARIOS IxsaVio
						String s_lista_contactos_twin_anterior=null;
						ArrayList<ContactoVo> lista_contactos_twin_anterior=MDB.recuperarTodosContactosTWIN();
						if ((lista_contactos_twin_anterior!=null) && (lista_contactos_twin_anterior.size()>0))
						{
							for (int c=0;c<lista_contactos_twin_anterior.size();c++)
							{
								s_lista_contactos_twin_anterior+="-"+lista_contactos_twin_anterior.get(c).getIduser()+"-";
							}
						}
						//=============================
						
						
						//2. RESETEAMOS TODOS LOS FLAGS_ACTUALIZACION de la DB
						//=========================================================
						MDB.resetearTodosFlagsActualizacionContactos(); 

						//Se actualizan en la BASE de DATOS los existentes y se dan de alta los nuevos
						for (int i=1;i<=agenda_contactos_telefono.getListcontactos().size();i++)
						{
							ContactoVo nuevocontacto=(ContactoVo) agenda_contactos_telefono.getListcontactos().get(i-1);

							String imagen_contacto=nuevocontacto.getFoto();
							if (imagen_contacto==null)
							{
								imagen_contacto="";
							}
							
							if (MDB.recuperaContacto(nuevocontacto.getTelefono())==null)
							{
								MDB.insertaCONTACTO(nuevocontacto.getTelefono(), nuevocontacto.getPais(), 0, nuevocontacto.getNombre(), nuevocontacto.getEstado(), 0, imagen_contacto, 1);
								
							}
							else
							{
								MDB.updateCONTACTO(nuevocontacto.getTelefono(), nuevocontacto.getPais(), nuevocontacto.getNombre(), nuevocontacto.getEstado(), imagen_contacto, 1);
							}
						}

						//3. Eliminamos los no actualizados si son 10 o menos; si no, revertimos los flags
						int num_contactos_a_eliminar=MDB.cuentaTODOS_CONTACTOS_A_ELIMINAR();
						if (num_contactos_a_eliminar<=10)
						{
							MDB.eliminaContactosNoActualizados();
						}
						else
						{
							MDB.revertirTodosFlagsActualizacionContactos();
						}

						//Testeamos entre todos los telefonos de la agenda¿cual es usuario de IxsaVio?
						GroupVo retunredTestedAgenda=testInIxsaVio_Agenda_Telefono(context,agenda_contactos_telefono);
						if ((retunredTestedAgenda!=null)&&(retunredTestedAgenda.getListcontactos().size()>0))
						{	
							for (int i=1;i<=retunredTestedAgenda.getListcontactos().size();i++)
							{
								ContactoVo nuevocontactotested=(ContactoVo) retunredTestedAgenda.getListcontactos().get(i-1);

								MDB.updateCONTACTO_FROM_TESTED(nuevocontactotested.getTelefono(), nuevocontactotested.getIduser(), nuevocontactotested.getTipo(), nuevocontactotested.getEstado(), nuevocontactotested.getPais());
							}
						}

						//Grabamos en memoria la informacion actualizada
						ArrayList<ContactoVo> lista_contactos=MDB.recuperarTodosContactos();
						if (lista_contactos.size()>0)
						{
							IConstants.AGENDA_CONTACTOS_TELEFONO=new GroupVo();
							IConstants.AGENDA_CONTACTOS_TELEFONO.setListcontactos(lista_contactos);
						}
						
						//CHEQUEO ----------------- PARA SABER SI EL USUARIO ACTUAL ES REALMENTE UN USUARIO TWIN -------------------------------
						ContactoVo usuario_actual=MDB.recuperaContacto(IConstants.getCurrentTelefono(context));
						  
						if ((usuario_actual!=null)&&(usuario_actual.getTipo()==2))
						{	
							//Recuperamos la lista de usuarios twin
							ArrayList<ContactoVo> lista_contactos_twin=MDB.recuperarTodosContactosTWIN();
							if ((lista_contactos_twin!=null)&&(lista_contactos_twin.size()<5))
							{
								//Con menos de 5 usuarios twin, mostramos en el inbox todos los contactos
								TWIN_MESSENGER_MUESTRA_AL_USUARIO_EN_INBOX_TODOS_SUS_CONTACTOS(context);
							}	
							
							
						    //Notifico nuevos usuarios y nuevos grupos creados
						    NOTIFICA_USUARIO_NUEVOS_CONTACTOS_Y_GRUPOS(context,s_lista_contactos_twin_anterior);
						    
							//PREGUNTO SI EL USUARIO YA TIENE LA CONVERSACION CON EL CONTACTO DE INFORMACION
							Notification infotwin=MDB.recuperaNotificacion(IConstants.TELEFONO_INFO_IXSAVIO, 0);
							if (infotwin==null)
							{
								String nombre_usuario=IConstants.getCurrentNombre(context);
							    if ((nombre_usuario==null)||("".equalsIgnoreCase(nombre_usuario)))
							    {
							    	nombre_usuario="";
							    }
							    else
							    {
							    	nombre_usuario=" " + nombre_usuario;
							    }
								
								MDB.insert_MESSAGE_SYSTEM(context.getResources().getString(R.string.class_IConstants_INFO_TWIN) + context.getResources().getString(R.string.general_info_mensaje_bienvenida_1) + nombre_usuario + context.getResources().getString(R.string.general_info_mensaje_bienvenida_2));
					
								//Lanzamos intent para notificar que se ha insertado un nuevo mensaje
								Intent intent_update_conversation = new Intent("com.twinmobile.UPDATE_CONVERSATION");
								context.sendBroadcast(intent_update_conversation); 
							}
						
						}
						else if (!REINTENTO_AGENDA_CONTACTOS)
						{
							//Release y nueva llamada
							SEMAFORO_ESTAMOS_RECUPERANDO_AGENDA_CONTACTOS=false;
							
							REINTENTO_AGENDA_CONTACTOS=true;
							try
							{
								retriveAgendaContactos(context, true);
							}
							finally
							{
								REINTENTO_AGENDA_CONTACTOS=false;
							}
						}
						
					}
				}
				
				//Release thread
				SEMAFORO_ESTAMOS_RECUPERANDO_AGENDA_CONTACTOS=false;
			}
		}
		catch (Exception e)
		{
			SEMAFORO_ESTAMOS_RECUPERANDO_AGENDA_CONTACTOS=false;
		}
		
	}
	

	public static void actualizaImagenesDeGrupos()
	{
		//Descargamos las imagenes de los grupos
		if ((IConstants.listado_grupos!=null)&&(IConstants.listado_grupos.size()>0))
		{
			for (int i=0;i<IConstants.listado_grupos.size();i++)
			{
				//Si tiene foto recuperamos el nombre
				if (((GroupVo) IConstants.listado_grupos.get(i)).getImagenGrupo()>0)
				{
					String nombre_grupo=((GroupVo) IConstants.listado_grupos.get(i)).getImagenGrupo()+".jpg";

					//Guardamos la foto del grupo en todos los casos, ya que puede cambiar en cualquier ocasion
					downloadGroupToSDCard("http://www.messenger.example/groups/"+nombre_grupo,nombre_grupo);	
				}
			}
		}
	
	}
	
	//Va recuperando la informacion y actualizamos el management de usuarios y grupos
	public static void actualizaTodaInfoUser(final Context context)
	{
		//Start a new Thread to do the extraction of data to be saved into the SQLite
		Thread receptionThread = new Thread(new Runnable()
		{
			public void run() 
			{
				boolean estado_internet=UtilsService.CheckInternetConnection(context);
				if (estado_internet)
				{
					//Actualizo todos los grupos y contactos
					UserVo uservo=UserService.loginToIxsaVio_SinAlertas(context,"");

					if (uservo!=null)
					{
						//Update agenda contactos
						UserService.retriveAgendaContactos(context,true);

						//Actualizamos todas las imagenes de grupos
						UserService.actualizaImagenesDeGrupos();
					}
				}
			}
		});
		receptionThread.start();
		
	}
		
	
	public static void NOTIFICA_USUARIO_NUEVOS_CONTACTOS_Y_GRUPOS(Context context,String s_lista_contactos_twin_anterior)
	{
		try
		{
			TwinDB MDB= new TwinDB(context);
			
			int NUMERO_USUARIOS_NUEVOS=0;
			int NUMERO_GRUPOS_NUEVOS=0;
			ContactoVo contactoNUEVO=null;
			GroupVo grupoNUEVO=null;
			long general_returned_inserted=0;
			
			//NOTIFICACION GRUPOS ------------------------GRUPOS---------------------------------------------------------
			ArrayList<GroupVo> nuevos_grupos=new ArrayList();

			if ((IConstants.listado_grupos!=null)&&(IConstants.listado_grupos.size()>0))
			{
				//Recorro todos los grupos que estan sincronizados y recupero los que superen el minimo de participantes
				for (int i=0;i<IConstants.listado_grupos.size();i++)
				{
					GroupVo group=(GroupVo) IConstants.listado_grupos.get(i);
					
					//Solo grupos con mas participantes que el minimo
					if (group.getListcontactos().size()>IConstants.NUM_MINIMO_OTROS_USUARIOS_PARA_GRUPO_CHAT)
					{
						nuevos_grupos.add(group);
					}
				}

				//Veo que grupos no tienen todavia conversacion
				ArrayList<GroupVo> nuevos_grupos_notificar=new ArrayList();
				for (int i=0;i<nuevos_grupos.size();i++)
				{	
					//MIRAMOS SI YA ESTÁ LA CONVERSACIÓN PREVIAMENTE
					Notification existe_ya_conversacion=MDB.recuperaNotificacion("", nuevos_grupos.get(i).getIdgrupo());
					
					//La conversacion no existe previamente
					if (existe_ya_conversacion==null)
					{	
						nuevos_grupos_notificar.add(nuevos_grupos.get(i));
					}
				}
				
				//Notifico los nuevos grupos
				int numero_grupos_a_notificar=nuevos_grupos_notificar.size();
				if (numero_grupos_a_notificar>0)
				{
					//Si son 2 o menos, ponemos el estado de la conversacion a 1
					int estado_grupos_leido_inicial_conversacion=0;
				
					if (numero_grupos_a_notificar<=2)
					{
						estado_grupos_leido_inicial_conversacion=1;
					}
				
					for (int i=0;i<nuevos_grupos_notificar.size();i++)
					{
						//Insertar conversacion
						GroupVo grupotwin_final = nuevos_grupos_notificar.get(i);
						long returned_insert=MDB.insert_USUARIO_O_GRUPO_TWIN_YA_DISPONIBLE("", grupotwin_final.getIdgrupo(), grupotwin_final.getNombreGrupo(), estado_grupos_leido_inicial_conversacion, context.getResources().getString(R.string.class_IConstants_INFO_TWIN) + context.getResources().getString(R.string.class_IConstants_INFO_MENSAJE_CONTACTO_GRUPO_YA_DISPONIBLE),formateaContactosTwin(grupotwin_final.getListcontactos()),0);
					
						//Esto es por si se ha insertado la conversacion, para enviar la notificacion smartphone
						if (returned_insert>0)
						{
							NUMERO_GRUPOS_NUEVOS++;
							grupoNUEVO=grupotwin_final;
							general_returned_inserted=returned_insert;
						}
					}
				}
			}	
			
			//NOTIFICACION CONTACTOS ------------------------CONTACTOS---------------------------------------------------------
			ArrayList<ContactoVo> listado_users_twin=MDB.recuperarTodosContactosTWIN();
			ArrayList<ContactoVo> listado_users_twin_FINAL= new ArrayList();
			
			if ((listado_users_twin!=null)&&(listado_users_twin.size()>0))
			{
				//Veo si tenemos algun usuario que significa un usuario twin nuevo	
			    int estado_leido_inicial_conversacion=0;

				//Calcula el listado de usuarios nuevos
				for (int i=(listado_users_twin.size()-1);i>=0;i--)
				{
					ContactoVo contactotwin=listado_users_twin.get(i);

					if (!contactotwin.getTelefono().equalsIgnoreCase(IConstants.getCurrentTelefono(context)))
					{
						Notification existe_ya_conversacion=MDB.recuperaNotificacion(contactotwin.getTelefono(), 0);
						
						//La conversacion no existe previamente, es una conversacion con un usuario nuevo de twin
						if (existe_ya_conversacion==null)
						{
							listado_users_twin_FINAL.add(contactotwin);
						}
						//Puede ser que la conversacion esté, pero el usuario twin nuevo no se encuentre en la lista anterior de contactos
						//Significa que se ha quedado al margen. Se le añade al usuario twin, el id de su conversacion
						else if ((s_lista_contactos_twin_anterior!=null)&&(s_lista_contactos_twin_anterior.indexOf("-"+contactotwin.getIduser()+"-")<0))
						{
							//Añadimos el idtconversacion en flag_aux_1
							contactotwin.setFlag_aux_1(existe_ya_conversacion.getID());
							
							listado_users_twin_FINAL.add(contactotwin);
						}
					}
				}
				
			    //Mostramos el usuario principal. Puede ser que se envie notificacion o no
			    ContactoVo contactotwin_usuario=MDB.recuperaContacto(IConstants.getCurrentTelefono(context));
			    if (contactotwin_usuario!=null)
				{
					//La conversacion no existe previamente, es una conversacion con un usuario nuevo de twin
					Notification existe_ya_conversacion=MDB.recuperaNotificacion(contactotwin_usuario.getTelefono(), 0);
					if (existe_ya_conversacion==null)
					{
						listado_users_twin_FINAL.add(contactotwin_usuario);
					}
					//Puede ser que la conversacion esté, pero el usuario twin nuevo no se encuentre en la lista anterior de contactos
					//Significa que se ha quedado al margen. Se le añade al usuario twin, el id de su conversacion
					else if ((s_lista_contactos_twin_anterior!=null)&&(s_lista_contactos_twin_anterior.indexOf("-"+contactotwin_usuario.getIduser()+"-")<0))
					{
						//Añadimos el idtconversacion en flag_aux_1
						contactotwin_usuario.setFlag_aux_1(existe_ya_conversacion.getID());
						listado_users_twin_FINAL.add(contactotwin_usuario);
					}
				}
				

				//Notifico los usuarios nuevos ixsavio
	    		int numero_a_notificar=listado_users_twin_FINAL.size();
			    
	    		if (numero_a_notificar>0)
			    {
					//Si son 2 o menos, ponemos el estado de la conversacion a 1
	    			if (numero_a_notificar<=2)
	    			{
	    				estado_leido_inicial_conversacion=1;
	    			}
			
					for (int i=0;i<listado_users_twin_FINAL.size();i++)
					{
						//Insertar conversacion
						ContactoVo contactotwin_final = listado_users_twin_FINAL.get(i);
						long returned_insert=MDB.insert_USUARIO_O_GRUPO_TWIN_YA_DISPONIBLE(contactotwin_final.getTelefono(), 0, contactotwin_final.getNombre(), estado_leido_inicial_conversacion, context.getResources().getString(R.string.class_IConstants_INFO_TWIN) + context.getResources().getString(R.string.class_IConstants_INFO_MENSAJE_CONTACTO_TWIN_YA_DISPONIBLE),"",contactotwin_final.getFlag_aux_1());
						
					    //Esto es por si se ha insertado la conversacion, para enviar la notificacion smartphone
				    	if (returned_insert>0)
				    	{
				    		NUMERO_USUARIOS_NUEVOS++;
				    		contactoNUEVO=contactotwin_final;
				    		general_returned_inserted=returned_insert;
				    	}
					}
			    }
			}
		    
		    //Lanzamos intent para notificar que se ha insertado un nuevo mensaje
			//=====================================================================            
			Intent intent_update_conversation = new Intent("com.twinmobile.UPDATE_CONVERSATION");
			context.sendBroadcast(intent_update_conversation); 
		    

			//NOTIFICO SMARTPHONE
			if ((NUMERO_USUARIOS_NUEVOS+NUMERO_GRUPOS_NUEVOS)>0)
			{
				//Recuperar estado de la APP (en background o no)
				boolean isAppInBackground4 = !IConstants.isAppInForegroundMode;

				//Recuperar estado del chat (en background o no)
				boolean isAppInBackground5 = !IConstants.isAppInForegroundMode_Chat;
				    
				//Solamente notificar si la app y el chat estan en background
				if ((isAppInBackground4)&&(isAppInBackground5))
				{
					if ((NUMERO_USUARIOS_NUEVOS+NUMERO_GRUPOS_NUEVOS)>1)
					{
						CommunicationService.ShowNotification_Little(context, "Info Twin", "", 0, context.getResources().getString(R.string.class_IConstants_INFO_MENSAJE_CONTACTOS_NUEVOS_DISPONIBLES), 0,getRoundedCornerBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.tygrupo),0));  
					}
					else if (contactoNUEVO!=null)
					{
						//Notification little by Android
						CommunicationService.ShowNotification_Little(context, contactoNUEVO.getNombre(), contactoNUEVO.getTelefono(), 0, context.getResources().getString(R.string.class_IConstants_INFO_MENSAJE_CONTACTO_TWIN_YA_DISPONIBLE), general_returned_inserted,null);	 
					}
					else if (grupoNUEVO!=null)
					{
						//Notification little by Android
						CommunicationService.ShowNotification_Little(context, grupoNUEVO.getNombreGrupo(), "", grupoNUEVO.getIdgrupo(), context.getResources().getString(R.string.class_IConstants_INFO_MENSAJE_CONTACTO_GRUPO_YA_DISPONIBLE), general_returned_inserted,null);	 
					}
				}
				
				//Lanzamos intent para notificar que se ha insertado un nuevo mensaje
				//=====================================================================            
				Intent intent_update_conversation2 = new Intent("com.twinmobile.UPDATE_CONVERSATION");
				context.sendBroadcast(intent_update_conversation2); 
			}
		}
		catch (Exception e){}	
	}

	
	//Mostramos todos los usuarios de los contactos del telefono
	public static void TWIN_MESSENGER_MUESTRA_AL_USUARIO_EN_INBOX_TODOS_SUS_CONTACTOS(Context context)
	{
		try
		{
			TwinDB MDB= new TwinDB(context);
			
			//NOTIFICACION CONTACTOS ------------------------CONTACTOS---------------------------------------------------------
			ArrayList<ContactoVo> listado_contactos=MDB.recuperarTodosContactos();
			ArrayList<ContactoVo> listado_users_twin_FINAL= new ArrayList();
			
			if ((listado_contactos!=null)&&(listado_contactos.size()>0))
			{
				//Calcula el listado de todos usuarios
				for (int i=(listado_contactos.size()-1);i>=0;i--)
				{
					ContactoVo contactotwin=listado_contactos.get(i);

					if ((!contactotwin.getTelefono().equalsIgnoreCase(IConstants.getCurrentTelefono(context)))&&(contactotwin.getTipo()!=2))
					{
						Notification existe_ya_conversacion=MDB.recuperaNotificacion(contactotwin.getTelefono(), 0);
						
						//La conversacion no existe previamente. La adicionamos
						if (existe_ya_conversacion==null)
						{
							listado_users_twin_FINAL.add(contactotwin);
						}
					}
				}
				
			    
				//Inserto las conversaciones de los contactos
	    		int numero_a_notificar=listado_users_twin_FINAL.size();
			    
	    		if (numero_a_notificar>0)
			    {
					for (int i=0;i<listado_users_twin_FINAL.size();i++)
					{
						//Insertar conversacion
						ContactoVo contactotwin_final = listado_users_twin_FINAL.get(i);
						MDB.insert_USUARIO_O_GRUPO_TWIN_YA_DISPONIBLE(contactotwin_final.getTelefono(), 0, contactotwin_final.getNombre(), 0, context.getResources().getString(R.string.class_IConstants_INFO_TWIN) + context.getResources().getString(R.string.class_IConstants_INFO_MENSAJE_CONTACTO_NO_USUARIO_REGISTRADO),"",0);
					}
			    }
			}
		    
		    //Lanzamos intent para notificar que se ha insertado un nuevo mensaje
			//=====================================================================            
			Intent intent_update_conversation = new Intent("com.twinmobile.UPDATE_CONVERSATION");
			context.sendBroadcast(intent_update_conversation); 
		    
		}
		catch (Exception e){}	
	}
	
	//Recuperar un contacto concreto de la lista de contactos
	public static ContactoVo getContacto(Context context, String telefono)
	{
		ContactoVo contacto=null;
			
		try
		{
			if ((IConstants.AGENDA_CONTACTOS_TELEFONO==null)||((IConstants.AGENDA_CONTACTOS_TELEFONO!=null)&&(IConstants.AGENDA_CONTACTOS_TELEFONO.getListcontactos().size()==0)))
			{
				//Buscamos en un hilo a parte para recuperar la Agenda de contactos	
				Thread receptionThread = new Thread(new Runnable(){
					public void run() 
					{
						boolean forzar_nueva_recuperacion_contactos=false;
						retriveAgendaContactos(context,forzar_nueva_recuperacion_contactos);
					}
				});
				receptionThread.start();	
			}
		
			if ((IConstants.AGENDA_CONTACTOS_TELEFONO!=null)&&(IConstants.AGENDA_CONTACTOS_TELEFONO.getListcontactos().size()>0))
			{
				TwinDB MDB= new TwinDB(context);
				contacto = MDB.recuperaContacto(telefono);
			}
		}
		catch (Exception E){}
		
		return contacto;
	}
	
	//Recuperar un contacto concreto de la lista de contactos por su iduser
	public static ContactoVo getContactoByID(Context context, int iduser)
	{
		ContactoVo contacto=null;

		try
		{
			if ((IConstants.AGENDA_CONTACTOS_TELEFONO==null)||((IConstants.AGENDA_CONTACTOS_TELEFONO!=null)&&(IConstants.AGENDA_CONTACTOS_TELEFONO.getListcontactos().size()==0)))
			{
				//Buscamos en un hilo a parte para recuperar la Agenda de contactos	
				Thread receptionThread = new Thread(new Runnable(){
					public void run() 
					{
						boolean forzar_nueva_recuperacion_contactos=false;
						retriveAgendaContactos(context,forzar_nueva_recuperacion_contactos);
					}
				});
				receptionThread.start();	
			}

			if ((IConstants.AGENDA_CONTACTOS_TELEFONO!=null)&&(IConstants.AGENDA_CONTACTOS_TELEFONO.getListcontactos().size()>0))
			{


				TwinDB MDB= new TwinDB(context);
				contacto = MDB.recuperaContactoByIduser(iduser);

			}
		}
		catch (Exception E){}

		return contacto;
	}


	//Recuperar un grupo concreto de la lista de grupos
	public static GroupVo getGrupo(long idgrupo)
	{
		GroupVo grupo=null;

		try
		{
			if ((idgrupo>0)&&(IConstants.listado_grupos!=null)&&(IConstants.listado_grupos.size()>0))
			{
				for (int i=0;i<IConstants.listado_grupos.size();i++)
				{
					if (idgrupo==((GroupVo) IConstants.listado_grupos.get(i)).getIdgrupo())
					{
						grupo=(GroupVo) IConstants.listado_grupos.get(i);
						break;
					}
				}
			}
		}
		catch (Exception E){}

		return grupo;
	}

	//Formatea los contactos como iduser,nombre-telefono_
	public static String formateaContactos(ArrayList contactos)
	{
		String returned="";

		if (contactos!=null)
		{
			//Recorremos todo el listado de contactos de la agenda;
			for (int i=0;i<contactos.size();i++)
			{
				ContactoVo contacto=(ContactoVo) contactos.get(i);
				if (contacto!=null)
				{
					String nombre=contacto.getNombre();
					
					if (nombre==null)
					{
						nombre="";
					}
					
					if ("".equalsIgnoreCase(nombre))
					{
						nombre="No name";
					}
					
					nombre=nombre.replace("-","");
					nombre=nombre.replace("_","");
					nombre=nombre.replace("'","");
					nombre=nombre.replace(",","");
					
					returned+=contacto.getIduser()+","+nombre+"-"+contacto.getTelefono()+"_";
				}
			}
		}

		return returned;
	}

	//Formatea los contactos twin (tipo 2) como iduser,nombre-telefono_
	public static String formateaContactosTwin(ArrayList contactos)
	{
		String returned="";

		if (contactos!=null)
		{
			//Recorremos todo el listado de contactos de la agenda;
			for (int i=0;i<contactos.size();i++)
			{
				ContactoVo contacto=(ContactoVo) contactos.get(i);
				if ((contacto!=null)&&(contacto.getTipo()==2))
				{
					String nombre=contacto.getNombre();
					
					if (nombre==null)
					{
						nombre="";
					}
					
					if ("".equalsIgnoreCase(nombre))
					{
						nombre="No name";
					}
					
					nombre=nombre.replace("-","");
					nombre=nombre.replace("_","");
					nombre=nombre.replace("'","");
					nombre=nombre.replace(",","");
					
					returned+=contacto.getIduser()+","+nombre+"-"+contacto.getTelefono()+"_";
				}
			}
		}

		return returned;
	}

	
	//Devuelve el numero de contactos del grupo (sin el usuario actual) a partir de un listado en formato id1_id2_id3_
	public static String getListContactsInGrupo(Context context, String listado_contactos)
	{
		String returned="";
		
		try
		{
			String[] contactos=listado_contactos.split("_");
		
			returned="";
			int num_contactos=0;
			for (int c=0;c<contactos.length;c++)
			{
				if (!contactos[c].split(",")[0].trim().equals(IConstants.getCurrendIduser(context)))
				{
					num_contactos++;
				}
			}
			
			returned+=num_contactos+context.getResources().getString(R.string.class_userservice_ver_usuarios_grupo);
		}
		catch (Exception e)
		{
			
		}
		
		return returned;
	}
	
	
	//Miramos si se ha invitado ya a este telefono
	public static boolean isTelefonoYaInvitado(Context context, String telefono)
	{
		boolean returned=false;
		
		String cadena_ya_invitados=IConstants.getTelefonosYaInvitados(context);
		
		if (cadena_ya_invitados.indexOf("-"+telefono.trim()+"-")>=0)
		{
			returned=true;
		}
		
		return returned;
	}

	//Miramos si se ha invitado ya a este antes telefono y le adicionamos a la cadena de telefonos invitados
	public static void setTelefonoYaInvitado(Context context, String telefono)
	{	
		String cadena_ya_invitados=IConstants.getTelefonosYaInvitados(context);
		if (cadena_ya_invitados.indexOf("-"+telefono.trim()+"-")<0)
		{
			cadena_ya_invitados+="-"+telefono.trim()+"-";
			
			IConstants.setTelefonosYaInvitados(context,cadena_ya_invitados);
		}
	}
	

	//Recuperar la imagen del avatar correspondiente
	public static Bitmap getImageAvatar(String telefono_usuario,Context context, int rounded_corner) 
	{	
		Bitmap imagen=null;

		try
		{
			String s=telefono_usuario.trim();

			String path_imagen_usuario=Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "twin/avatars" + "/" + s + ".jpg";

			File avatar_usuario=new File(path_imagen_usuario);
			if ((avatar_usuario!=null)&&(avatar_usuario.exists()))
			{


				try
				{
					BitmapFactory.Options options=new BitmapFactory.Options();

					imagen= decodificaArchivo(avatar_usuario, options);	


					if ((rounded_corner>0)&&(imagen!=null))
					{
						imagen=getRoundedCornerBitmap(imagen, rounded_corner);
					}

				} catch (FileNotFoundException e){}
			}
		}
		catch (Exception e){}

		return imagen;
	}

	//Recuperar la imagen del avatar correspondiente con las esquinas redondeadas
	public static Bitmap getImageAvatarCuadrado(String telefono_usuario,Context context, int rounded_corner)
	{
		Bitmap imagen=null;

		try
		{
			String s=telefono_usuario.trim();

			String path_imagen_usuario=Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "twin/avatars" + "/" + s + ".jpg";

			File avatar_usuario=new File(path_imagen_usuario);
			if ((avatar_usuario!=null)&&(avatar_usuario.exists()))
			{


				try
				{
					BitmapFactory.Options options=new BitmapFactory.Options();

					imagen= decodificaArchivo(avatar_usuario, options);


					if ((rounded_corner>0)&&(imagen!=null))
					{
						imagen=getRoundedCornerBitmapCuadrado(imagen, rounded_corner);
					}

				} catch (FileNotFoundException e){}
			}
		}
		catch (Exception e){}

		return imagen;
	}
	
	//Decodifica un fichero de imagen cerrando siempre el stream
	private static Bitmap decodificaArchivo(File archivo, BitmapFactory.Options options) throws IOException
	{
		FileInputStream fis=new FileInputStream(archivo);
		try
		{
			return BitmapFactory.decodeStream(fis, null, options);
		}
		finally
		{
			fis.close();
		}
	}

	//Testear la existencia del avatar en el disco duro
	public static boolean testIfExistsImageAvatar(String telefono_usuario,Context context) 
	{	
		boolean existe_imagen_avatar=false;

		try
		{
			String s=telefono_usuario.trim();

			String path_imagen_usuario=Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "twin/avatars" + "/" + s + ".jpg";

			File avatar_usuario=new File(path_imagen_usuario);
			if ((avatar_usuario!=null)&&(avatar_usuario.exists()))
			{
				existe_imagen_avatar=true;
			}
		}
		catch (Exception e){}

		return existe_imagen_avatar;
	}

	//Descarga avatar al SDCARD
	public static void downloadAvatarToSDCard(String urlpath, String nombreimagen)
	{
		try
		{
			File directorioavatars=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "twin/avatars");
			File destino=new File(directorioavatars, nombreimagen);
			if (!destino.getCanonicalPath().startsWith(directorioavatars.getCanonicalPath() + File.separator))
			{
				return;
			}

			URL url = new URL(urlpath);
			InputStream input = url.openStream();
			try
			{

			//Creamos el directorio twin si no existe
			File directoriotwin=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "twin/avatars");
			if ((directoriotwin!=null)&&(!directoriotwin.exists()))
			{
				directoriotwin.mkdirs();
			}

			OutputStream output = new FileOutputStream (destino);
			try 
			{
				byte[] buffer = new byte[4 * 1024];
				int bytesRead;
				while ((bytesRead = input.read(buffer, 0, buffer.length)) >= 0)
				{
					output.write(buffer, 0, bytesRead);
				}
			} 
			finally 
			{
				output.close();
			}

			}
			finally
			{
				input.close();
			}

		}
		catch (Exception e) {}
	}

	//Descarga imagen a la carpeta groups del SDCARD
	public static void downloadGroupToSDCard(String urlpath, String nombreimagen)
	{
		try
		{
			URL url = new URL(urlpath);
			InputStream input = url.openStream();
			try
			{

			//Creamos el directorio twin si no existe
			File directoriotwin=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "twin/groups");
			if ((directoriotwin!=null)&&(!directoriotwin.exists()))
			{
				directoriotwin.mkdirs();
			}

			OutputStream output = new FileOutputStream (Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "twin/groups" + "/" + nombreimagen);
			try 
			{
				byte[] buffer = new byte[4 * 1024];
				int bytesRead;
				while ((bytesRead = input.read(buffer, 0, buffer.length)) >= 0)
				{
					output.write(buffer, 0, bytesRead);
				}
			} 
			finally 
			{
				output.close();
			}

			}
			finally
			{
				input.close();
			}

		}
		catch (Exception e) {}
	}

	//Recuperar la imagen del grupo correspondiente
	public static Bitmap getImageGrupo(int idgrupo,Context context, int rounded_corner)
	{	
		Bitmap imagen=null;

		if (idgrupo>0)
		{
			try
			{
				String path_imagen_usuario=Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "twin/groups" + "/" + idgrupo + ".jpg";

				File avatar_usuario=new File(path_imagen_usuario);
				if ((avatar_usuario!=null)&&(avatar_usuario.exists()))
				{

					try
					{

						BitmapFactory.Options options=new BitmapFactory.Options();

						imagen= decodificaArchivo(avatar_usuario, options);
						
						if (imagen!=null)
						{
							imagen=getRoundedCornerBitmap(imagen, rounded_corner);
						}

					} catch (FileNotFoundException e){}
				}
			}
			catch (Exception e){}
		}

		return imagen;
	}

	//Recuperar la imagen del grupo correspondiente sin redondear
	public static Bitmap getImageGrupo_SinRedondear(int idgrupo,Context context, int rounded_corner)
	{
		Bitmap imagen=null;

		if (idgrupo>0)
		{
			try
			{
				String path_imagen_usuario=Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "twin/groups" + "/" + idgrupo + ".jpg";

				File avatar_usuario=new File(path_imagen_usuario);
				if ((avatar_usuario!=null)&&(avatar_usuario.exists()))
				{

					try
					{

						BitmapFactory.Options options=new BitmapFactory.Options();

						imagen= decodificaArchivo(avatar_usuario, options);


					} catch (FileNotFoundException e){}
				}
			}
			catch (Exception e){}
		}

		return imagen;
	}
		
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) 
	{
		Bitmap imagen = null;

		//tamano borde = 3px
		int ancho_border=3;
		try
		{
			if (bitmap.getWidth()<=bitmap.getHeight())
			{
				imagen = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);

				BitmapShader shader = new BitmapShader(bitmap,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				Paint paint = new Paint();
				paint.setShader(shader);
				paint.setAntiAlias(true);
				Canvas c = new Canvas(imagen);

				Paint paintborder=new Paint();
				paintborder.setAntiAlias(true);	
				paintborder.setColor(Color.WHITE);

				c.drawCircle(bitmap.getWidth() / 2, bitmap.getWidth() / 2, bitmap.getWidth() / 2, paintborder);

				c.drawCircle(bitmap.getWidth() / 2, bitmap.getWidth() / 2, (bitmap.getWidth() / 2)-ancho_border, paint);
			}
			//Scale in height
			else
			{
				imagen = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

				BitmapShader shader = new BitmapShader(bitmap,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				Paint paint = new Paint();
				paint.setShader(shader);
				paint.setAntiAlias(true);
				Canvas c = new Canvas(imagen);

				Paint paintborder=new Paint();
				paintborder.setAntiAlias(true);	
				paintborder.setColor(Color.WHITE);

				c.drawCircle(bitmap.getHeight() / 2, bitmap.getHeight() / 2, bitmap.getHeight() / 2, paintborder);

				c.drawCircle(bitmap.getHeight() / 2, bitmap.getHeight() / 2, (bitmap.getHeight() / 2)-ancho_border, paint);
			}
		} 
		catch (Exception e){}
		return imagen;
	}
	
	//Recorta el bitmap en un circulo sin borde blanco
	public static Bitmap getRoundedCornerBitmap_SIN_BORDE_BLANCO(Bitmap bitmap, int pixels) 
	{
		Bitmap imagen=null;

		try
		{
			if (bitmap.getWidth()<=bitmap.getHeight())
			{

				imagen = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);

				BitmapShader shader = new BitmapShader(bitmap,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				Paint paint = new Paint();
				paint.setShader(shader);
				paint.setAntiAlias(true);
				Canvas c = new Canvas(imagen);
				c.drawCircle(bitmap.getWidth() / 2, bitmap.getWidth() / 2, bitmap.getWidth() / 2, paint);

			}
			//Scale in height
			else
			{
				imagen = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

				BitmapShader shader = new BitmapShader(bitmap,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				Paint paint = new Paint();
				paint.setShader(shader);
				paint.setAntiAlias(true);
				Canvas c = new Canvas(imagen);
				c.drawCircle(bitmap.getHeight() / 2, bitmap.getHeight() / 2, bitmap.getHeight() / 2, paint);
			}
		} 
		catch (Exception e){}
		return imagen;
	}
	
	public static Bitmap getRoundedCornerBitmapCuadrado(Bitmap bitmap, int pixels)
	{
		Bitmap imagen = null;
		try
		{
			imagen = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(imagen);

			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(rect);
			final float roundPx = pixels;

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
		} 
		catch (Exception e) {}
		return imagen;
	}

	//Recuperar una imagen del chat
	public static Bitmap getImagenCHAT(String path) 
	{
		Bitmap imagen=null;

		try
		{
			String path_imagen_usuario=Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "twin/images" + "/" + path;

			imagen=BitmapFactory.decodeFile(path_imagen_usuario);
		} 
		catch (Exception e){}

		return imagen;
	}
}
