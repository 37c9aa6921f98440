/*
 * Loads and saves app-wide state held in static fields of IConstants: the conversation list from
 * TwinDB, plus the TwinPoint history and the monthly SMS statistics, which are kept as
 * Java-serialized lists in private app files. Reads reset a list to empty when its file is missing
 * or unreadable. The SMS methods load the statistics lazily on first use. Each write serializes
 * the whole list and replaces the file. Every method swallows exceptions, so a failure shows only
 * as a false result or an empty list.
 */
package com.norlanex.inbox;

import android.content.Context;

import com.db.TwinDB;
import com.ixsavio.EstadisticasVo;
import com.ixsavio.IConstants;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class NotificationIO {

	/**
	 * Reloads conversations from TwinDB for the id in InBox_ID_CURRENT_CONVERSACION when forced or
	 * when none are cached yet; otherwise it keeps the cache. Always returns true.
	 */
	public Boolean read(Context context, boolean bforzar) {
		boolean bresultado = true;
		if (bforzar || (!bforzar && IConstants.CONVERSACIONES_USUARIO==null)) {
			TwinDB twin=new TwinDB(context);	
			IConstants.CONVERSACIONES_USUARIO = twin.recuperaTodasLasConversaciones(IConstants.InBox_ID_CURRENT_CONVERSACION);
		}		
		return bresultado;
	}
	
	public Boolean writeHISTORICO_TWINPOINT(Context context) {
		boolean bresultado = false;
		try {
			// Keep only the newest DELETE_NOTIFICACIONES_FROM entries
			if (IConstants.HISTORICO_TWINPOINT!=null && IConstants.HISTORICO_TWINPOINT.size()>IConstants.DELETE_NOTIFICACIONES_FROM) {
				// Removes from the front, so the oldest entries go. For example, 120 entries with
				// a limit of 100 gives 20 removals at index 0 and leaves the last 100.
				int sobrantes = IConstants.HISTORICO_TWINPOINT.size()-IConstants.DELETE_NOTIFICACIONES_FROM;
				for (int i = 0; i < sobrantes; i++) {
					IConstants.HISTORICO_TWINPOINT.remove(0);
				}
			}
			// MODE_PRIVATE replaces any existing file, so the whole list is rewritten each time; a
			// null list is written as a null object.
			FileOutputStream fos = context.openFileOutput(IConstants.getFILE_NAME_HISTORICO_TWINPOINT(context), Context.MODE_PRIVATE);
		    ObjectOutputStream oos = new ObjectOutputStream(fos);
		    oos.writeObject(IConstants.HISTORICO_TWINPOINT);
		   	fos.close();
		    
		    if (IConstants.HISTORICO_TWINPOINT!=null) {
		    	// Keeps the stored TwinPoint count equal to the list size after trimming.
		    	IConstants.setNumTwinPoints(context, IConstants.HISTORICO_TWINPOINT.size());
		    }
		    
		    bresultado = true;
		} catch (Exception e) {			
		}
		return bresultado;
	}
	
	public Boolean readHISTORICO_TWINPOINT(Context context) {
		
		try {
			FileInputStream fis = context.openFileInput(IConstants.getFILE_NAME_HISTORICO_TWINPOINT(context));
			try {
		    ObjectInputStream ois = new ObjectInputStream(fis);
		    try {
		    	// If the file holds a null list, the list stays null and the count is unchanged. A
		    	// bad cast or a corrupt stream goes to the catch and resets the list to empty.
		    	IConstants.HISTORICO_TWINPOINT = (ArrayList)ois.readObject();
		    	if (IConstants.HISTORICO_TWINPOINT!=null) {
		    		IConstants.setNumTwinPoints(context, IConstants.HISTORICO_TWINPOINT.size());
		    	}
		    } catch (Exception e) {
		    	IConstants.HISTORICO_TWINPOINT = new ArrayList<>();
		    }
		    
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			// Also covers a missing file, so after this call the list is non-null unless the file
			// held null.
			IConstants.HISTORICO_TWINPOINT = new ArrayList<>();
		}
		
		return true;
	}
	
	
	/**
	 * Adds numgratis and numusuario to the current month's counters, creates that month's entry if
	 * it is absent, and saves the whole list. Calendar.MONTH is zero-based, so January is stored
	 * as 0.
	 */
	public void actualizaSMSEnviados(Context context, int numgratis, int numusuario) {
		if (IConstants.ESTADISTICAS_ENVIO_SMS==null) {
			readESTADISTICAS_SMS(context);
		}
		Calendar fecha_actual = Calendar.getInstance();
		int año_actual = fecha_actual.get(Calendar.YEAR); 
		int mes_actual = fecha_actual.get(Calendar.MONTH); 
		
		EstadisticasVo estadisticas_mes_actual = null;
		if (IConstants.ESTADISTICAS_ENVIO_SMS!=null) {
			for (int i = 0; i < IConstants.ESTADISTICAS_ENVIO_SMS.size(); i++) {
				EstadisticasVo aux = (EstadisticasVo)IConstants.ESTADISTICAS_ENVIO_SMS.get(i);
				if (aux.getIdano() == año_actual && aux.getIdmes() == mes_actual) {
					estadisticas_mes_actual = (EstadisticasVo)IConstants.ESTADISTICAS_ENVIO_SMS.get(i);
					break;
				}
			}
		}		
		if (estadisticas_mes_actual==null) {
			estadisticas_mes_actual = new EstadisticasVo();
			estadisticas_mes_actual.setIdano(año_actual);
			estadisticas_mes_actual.setIdmes(mes_actual);
			// The new entry joins the shared list, so the write below persists it and later
			// lookups find it.
			IConstants.ESTADISTICAS_ENVIO_SMS.add(estadisticas_mes_actual);
		}
		estadisticas_mes_actual.setNumeroGratis(estadisticas_mes_actual.getNumeroGratis() + numgratis);
		estadisticas_mes_actual.setNumeroUsuario(estadisticas_mes_actual.getNumeroUsuario() + numusuario);
		
		writeESTADISTICAS_SMS(context);
	}
		
	/**
	 * Returns the live entry for the current month, so changing it changes the cached list. When
	 * no entry exists, a fresh empty EstadisticasVo is returned but not added to the list.
	 */
	public EstadisticasVo getSMSEnviadosMesActual(Context context) {
		EstadisticasVo estadisticas_mes_actual = null;
		
		if (IConstants.ESTADISTICAS_ENVIO_SMS==null) {
			readESTADISTICAS_SMS(context);
		}
		
		Calendar fecha_actual = Calendar.getInstance();
		int año_actual = fecha_actual.get(Calendar.YEAR); 
		int mes_actual = fecha_actual.get(Calendar.MONTH); 
		if (IConstants.ESTADISTICAS_ENVIO_SMS!=null) {
			for (int i = 0; i < IConstants.ESTADISTICAS_ENVIO_SMS.size(); i++) {
				EstadisticasVo aux = (EstadisticasVo)IConstants.ESTADISTICAS_ENVIO_SMS.get(i);
				if (aux.getIdano() == año_actual && aux.getIdmes() == mes_actual) {
					estadisticas_mes_actual = (EstadisticasVo)IConstants.ESTADISTICAS_ENVIO_SMS.get(i);
					break;
				}
			}
		}	
		if (estadisticas_mes_actual==null) {
			estadisticas_mes_actual = new EstadisticasVo();
		}
		
		return estadisticas_mes_actual;
	}
	
	public EstadisticasVo getSMSEnviadosMesPasado(Context context) {
		EstadisticasVo estadisticas_mes_actual = null;
		
		if (IConstants.ESTADISTICAS_ENVIO_SMS==null) {
			readESTADISTICAS_SMS(context);
		}
		
		Calendar fecha_actual = Calendar.getInstance();
		int año_actual = fecha_actual.get(Calendar.YEAR); 
		int mes_actual = fecha_actual.get(Calendar.MONTH); 
		// Steps back one month across the year boundary: month 0 of year Y becomes month 11 of
		// year Y-1, and any other month just decreases by one.
		if (mes_actual == 0) {
			mes_actual = 11;
			año_actual -= 1;
		} else {
			mes_actual -= 1;
		}
		if (IConstants.ESTADISTICAS_ENVIO_SMS!=null) {
			for (int i = 0; i < IConstants.ESTADISTICAS_ENVIO_SMS.size(); i++) {
				EstadisticasVo aux = (EstadisticasVo)IConstants.ESTADISTICAS_ENVIO_SMS.get(i);
				if (aux.getIdano() == año_actual && aux.getIdmes() == mes_actual) {
					estadisticas_mes_actual = (EstadisticasVo)IConstants.ESTADISTICAS_ENVIO_SMS.get(i);
					break;
				}
			}
		}	
		if (estadisticas_mes_actual==null) {
			estadisticas_mes_actual = new EstadisticasVo();
		}
		
		return estadisticas_mes_actual;
	}
	
	
	/**
	 * Sums both counters over every stored month into a new EstadisticasVo whose year and month
	 * are never set. An empty list gives zeros.
	 */
	public EstadisticasVo getSMSEnviadosTotal(Context context) {
		EstadisticasVo estadisticas_mes_actual = new EstadisticasVo();
		
		if (IConstants.ESTADISTICAS_ENVIO_SMS==null) {
			readESTADISTICAS_SMS(context);
		}
		
		int total_gratuitos = 0;
		int total_usuarios = 0;
		if (IConstants.ESTADISTICAS_ENVIO_SMS!=null) {
			for (int i = 0; i < IConstants.ESTADISTICAS_ENVIO_SMS.size(); i++) {
				total_gratuitos += (IConstants.ESTADISTICAS_ENVIO_SMS.get(i)).getNumeroGratis();
				total_usuarios += (IConstants.ESTADISTICAS_ENVIO_SMS.get(i)).getNumeroUsuario();
			}
		}
		estadisticas_mes_actual.setNumeroGratis(total_gratuitos);
		estadisticas_mes_actual.setNumeroUsuario(total_usuarios);

		return estadisticas_mes_actual;
	}
	
	public Boolean writeESTADISTICAS_SMS(Context context) {
		boolean bresultado = false;
		try {
			// With no list loaded, nothing is written, yet the method still reports true.
			if (IConstants.ESTADISTICAS_ENVIO_SMS!=null) {
				FileOutputStream fos = context.openFileOutput(IConstants.getFILE_NAME_ESTADISTICAS_TWINPOINT(context), Context.MODE_PRIVATE);
			    ObjectOutputStream oos = new ObjectOutputStream(fos);
			    oos.writeObject(IConstants.ESTADISTICAS_ENVIO_SMS);
			   	fos.close();
			}
			bresultado = true;
		} catch (Exception e) {			
		}
		return bresultado;
	}
	
	/**
	 * Same recovery as readHISTORICO_TWINPOINT: a missing or unreadable file leaves an empty list,
	 * and the method always returns true.
	 */
	public Boolean readESTADISTICAS_SMS(Context context) {
		
		try {
			FileInputStream fis = context.openFileInput(IConstants.getFILE_NAME_ESTADISTICAS_TWINPOINT(context));
			try {
		    ObjectInputStream ois = new ObjectInputStream(fis);
		    try {
		    	IConstants.ESTADISTICAS_ENVIO_SMS = (ArrayList<EstadisticasVo>)ois.readObject();
		    } catch (Exception e) {
		    	IConstants.ESTADISTICAS_ENVIO_SMS = new ArrayList<EstadisticasVo>();
		    }
		    
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			IConstants.ESTADISTICAS_ENVIO_SMS = new ArrayList<EstadisticasVo>();
		}
		
		return true;
	}
	
	
}
