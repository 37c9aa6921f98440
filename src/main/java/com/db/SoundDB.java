/*
 * Keeps a local record of sounds in one SQLite table, "sounds", stored in a file under the
 * external storage directory instead of the app's own database folder. The query methods each open
 * the database, run one read or write, close it, and on any exception return a plain default: 0,
 * null or an empty list. Every read asks for the same fifteen columns in a fixed order and copies
 * them by index into a SoundVo. Inserting first looks up the sound by idems, then writes it with a
 * generated idunique and a timestamp shared by both date columns.
 */
package com.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.ixsavio.SoundVo;
import com.ixsavio.UtilsService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SoundDB extends SQLiteOpenHelper {
	private final static String DATABASE_NAME = "soundsdb";
	private final static int DATABASE_VERSION = 1;
	
	/**
	 * The pattern gives fixed-width, zero-padded text, so sorting dtcreate or dtupdate as strings
	 * also sorts them in time order.
	 */
	private final static DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	/**
	 * idunique is UNIQUE, so an insert that repeats a value fails instead of adding a row. idsound
	 * is the integer primary key, so it is the row id that an insert returns.
	 */
	String sqlCreate = "CREATE TABLE sounds (idsound INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "+
			"idunique INT NOT NULL UNIQUE, idems INT DEFAULT 0, tyrecorded INT DEFAULT 0, "+
			"tysound INT DEFAULT 0, "+
			"typublic INT DEFAULT 1, "+
			"dtcreate TEXT, dtupdate TEXT, "+
			"name TEXT, emsfile TEXT, imagen TEXT, "+
			"duracion INT DEFAULT 0, "+
			"status INT DEFAULT 1, favorito INT DEFAULT 0, "+
			"flag_int_1 INT, flag_int_2 INT, flag_string_1 TEXT, flag_string_2 TEXT)";
	
	public SoundDB(Context context) {
		// Because the name is an absolute path ending in "/twin/data/soundsdb", the helper opens
		// that file rather than a name inside the app's database directory.
		super(context,""+ Environment.getExternalStorageDirectory().getAbsolutePath() +"/"+"twin/data" +"/" + DATABASE_NAME,  null, DATABASE_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {	db.execSQL(sqlCreate); }
	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {}
	
	/**
	 * Counts every row in the table, since the where suffix is empty. Returns 0 if opening or
	 * querying throws.
	 */
	public int cuentaTODOS_LOS_SONIDOS() {
		SQLiteDatabase db = null;
		int returned = 0;
		String where = "";
		try {
			db = getReadableDatabase();
			Cursor cursor = db.rawQuery( "select count(*) FROM sounds"+where, null);
			if(cursor!=null) {
				cursor.moveToFirst();
				// count(*) always yields one row. The guard keeps 0 only for a cursor that comes
				// back empty.
				if(cursor.getCount()>0 && cursor.getColumnCount()>0) returned = cursor.getInt(0);
				else returned = 0;
				cursor.close();
			}
			db.close();
		} catch(Exception e) {}
		return returned;
	}
	
	/**
	 * On an empty table max(idems) is NULL, which the cursor reads as 0. A failure also returns 0.
	 */
	public int getMaxIDEMS() {
		SQLiteDatabase db = null;
		int returned = 0;
		String where = "";
		try {
			db = getReadableDatabase();
			Cursor cursor = db.rawQuery( "select max(idems) FROM sounds"+where, null);
			if(cursor!=null) {
				cursor.moveToFirst();
				if(cursor.getCount()>0 && cursor.getColumnCount()>0) returned = cursor.getInt(0);
				else returned = 0;
				cursor.close();
			}
			db.close();
		} catch(Exception e) {/*TODO SALGO CON 0*/}
		return returned;
	}
	
	/**
	 * The getLong and getString indexes 0 to 14 must follow the order of valores_recuperar, so
	 * adding or moving a column means changing both. If several rows share an idems, each pass of
	 * the loop replaces the result, so the last row wins. Returns null when nothing matches or on
	 * error.
	 */
	public SoundVo recuperaSonidoByIDEMS(long idems) {
		SQLiteDatabase db = null;
		SoundVo comprar_returned = null;
		try {
		    db = getReadableDatabase();
		    String[] valores_recuperar = { "idsound","idunique","idems","tyrecorded","tysound",
		    		"typublic","dtcreate","dtupdate",
		    		"name","emsfile","imagen",
		    		"duracion","status","favorito","flag_int_1" };
		    // idems is a long, so the concatenated clause is always numeric text such as
		    // "idems=42".
		    Cursor c = db.query("sounds", valores_recuperar, "idems="+idems, null, null, null, null, null);
		    if(c!=null) {
		        c.moveToFirst();
		        if(c.getCount()>0) {
		            do {
		                comprar_returned = new SoundVo();
		                comprar_returned.setIdsound(c.getLong(0));
		                comprar_returned.setIdunique(c.getLong(1));
		                comprar_returned.setIdems(c.getLong(2));
		                
		                comprar_returned.setTyrecorded(c.getLong(3));
		                comprar_returned.setTysound(c.getLong(4));
		                comprar_returned.setTypublic(c.getLong(5));
		                
		                comprar_returned.setDtcreate(c.getString(6));
		                comprar_returned.setDtupdate(c.getString(7));
		                
		                comprar_returned.setName(c.getString(8));
		                comprar_returned.setEmsfile(c.getString(9));
		                comprar_returned.setImagen(c.getString(10));
		                comprar_returned.setDuracion(c.getLong(11));
		                
		                comprar_returned.setStatus(c.getLong(12));
		                comprar_returned.setFavorito(c.getLong(13));
		                
		                // Column 14 is flag_int_1, which the insert fills from getSonidoPublico,
		                // so this value reads back what was stored.
		                comprar_returned.setSonidoPublico(c.getLong(14));
		            } while (c.moveToNext());
		        }
		        c.close();
		    }
		    db.close();
		} catch(Exception e) {/*TODO SALGO CON SONIDO A NULL*/}
		return comprar_returned;
	}
	
	/**
	 * Same mapping as the idems lookup, but keyed on the primary key, so at most one row can
	 * match.
	 */
	public SoundVo recuperaSonidoByIDSOUND(long idsound) {
		SQLiteDatabase db = null;
		SoundVo comprar_returned = null;
		try {
		    db = getReadableDatabase();
		    String[] valores_recuperar = { "idsound","idunique","idems","tyrecorded","tysound",
		    		"typublic","dtcreate","dtupdate",
		    		"name","emsfile","imagen",
		    		"duracion","status","favorito","flag_int_1" };
		    Cursor c = db.query("sounds", valores_recuperar, "idsound="+idsound, null, null, null, null, null);
		    if(c!=null) {
		        c.moveToFirst();
		        if(c.getCount()>0) {
		            do {
		                comprar_returned = new SoundVo();
		                comprar_returned.setIdsound(c.getLong(0));
		                comprar_returned.setIdunique(c.getLong(1));
		                comprar_returned.setIdems(c.getLong(2));
		                
		                comprar_returned.setTyrecorded(c.getLong(3));
		                comprar_returned.setTysound(c.getLong(4));
		                comprar_returned.setTypublic(c.getLong(5));
		                
		                comprar_returned.setDtcreate(c.getString(6));
		                comprar_returned.setDtupdate(c.getString(7));
		                
		                comprar_returned.setName(c.getString(8));
		                comprar_returned.setEmsfile(c.getString(9));
		                comprar_returned.setImagen(c.getString(10));
		                comprar_returned.setDuracion(c.getLong(11));
		                
		                comprar_returned.setStatus(c.getLong(12));
		                comprar_returned.setFavorito(c.getLong(13));
		                
		                comprar_returned.setSonidoPublico(c.getLong(14));
		            } while (c.moveToNext());
		        }
		        c.close();
		    }
		    db.close();
		} catch(Exception e) {/*TODO SALGO CON SONIDO A NULL*/}
		return comprar_returned;
	}
	
	/**
	 * WHERE, ORDER and LIMIT go to query unchanged, and null means no filter, order or limit. For
	 * example, ("favorito=1", "dtupdate DESC", "10") returns the ten favourites updated most
	 * recently. Returns an empty list when nothing matches, and whatever rows were already added
	 * if an error happens partway.
	 */
	public ArrayList<SoundVo> recuperaSonidos(String WHERE, String ORDER, String LIMIT) {
		SQLiteDatabase db = null;
		ArrayList<SoundVo> lista_sonidos = new ArrayList<>();
		try {
		    db = getReadableDatabase();
		    String[] valores_recuperar = { "idsound","idunique","idems","tyrecorded","tysound",
		    		"typublic","dtcreate","dtupdate",
		    		"name","emsfile","imagen",
		    		"duracion","status","favorito","flag_int_1" };
		    Cursor c = db.query("sounds", valores_recuperar, WHERE, null, null, null, ORDER, LIMIT);
		    if(c!=null) {
		    	// moveToFirst returns false on an empty result, which skips the loop entirely.
		    	if(c.moveToFirst())
		    	do {
		    		SoundVo comprar_returned = new SoundVo();;
		    		comprar_returned.setIdsound(c.getLong(0));
		    		comprar_returned.setIdunique(c.getLong(1));
		    		comprar_returned.setIdems(c.getLong(2));
		    		
		    		comprar_returned.setTyrecorded(c.getLong(3));
		    		comprar_returned.setTysound(c.getLong(4));
		    		comprar_returned.setTypublic(c.getLong(5));
		    		
		    		comprar_returned.setDtcreate(c.getString(6));
		    		comprar_returned.setDtupdate(c.getString(7));
		    		
		    		comprar_returned.setName(c.getString(8));
		    		comprar_returned.setEmsfile(c.getString(9));
		    		comprar_returned.setImagen(c.getString(10));
		    		comprar_returned.setDuracion(c.getLong(11));
		    		
		    		comprar_returned.setStatus(c.getLong(12));
		    		comprar_returned.setFavorito(c.getLong(13));
		    		
		    		comprar_returned.setSonidoPublico(c.getLong(14));
		    		
		    		lista_sonidos.add(comprar_returned);
		    	} while (c.moveToNext());
		    	c.close();
		    }
		    db.close();
		} catch(Exception e) { if(db!=null) db.close(); }
		return lista_sonidos;
	}
	
	/**
	 * The value becomes idunique, whose UNIQUE constraint rejects a repeat.
	 */
	public long getUniqueIdentifier() { return UtilsService.getUniqueIdentifier(); }
	
	/**
	 * Returns the new idsound, -1 when a row with the same positive idems already exists, or 0
	 * when the insert or lookup throws. An idems of 0 or less skips the check, so many such rows
	 * can coexist. The lookup opens and closes its own connection before the writable one is
	 * requested here.
	 */
	public long inserta_NUEVO_EMOTISONO(SoundVo sonido) {
		long returned_idsound = 0;
		SQLiteDatabase db = null;
		SoundVo sonido_existe = null;
		try {
			if(sonido.getIdems()>0) {
				sonido_existe = recuperaSonidoByIDEMS(sonido.getIdems());
			}
			
			if(sonido_existe == null) {
				db = getWritableDatabase();
				if (db != null) {
					// One Date feeds both dtcreate and dtupdate, so a new row starts with equal
					// values.
					java.util.Date date = new Date();
					ContentValues values = new ContentValues();
					ContentValues valores = new ContentValues();
					valores.put("idunique", getUniqueIdentifier());
					valores.put("idems", sonido.getIdems());
					valores.put("tyrecorded", sonido.getTyrecorded());
					valores.put("tysound", sonido.getTysound());
					valores.put("typublic", sonido.getTypublic());
					valores.put("dtcreate", dateFormat.format(date));
					valores.put("dtupdate", dateFormat.format(date));
					valores.put("name", sonido.getName());
					valores.put("emsfile", sonido.getEmsfile());
					valores.put("imagen", sonido.getImagen());
					valores.put("duracion", sonido.getDuracion());
					valores.put("status", sonido.getStatus());
					valores.put("favorito", sonido.getFavorito());
					valores.put("flag_int_1", sonido.getSonidoPublico());
					
					// insertOrThrow raises on a constraint failure such as a repeated idunique.
					// The catch leaves 0 and still reaches close.
					try { returned_idsound = db.insertOrThrow("sounds",null,valores); } catch (Exception e) {}
					db.close();
				}
			}
			else { returned_idsound = -1; }
		} catch (Exception e) {}
		
		return returned_idsound;
	}
	
	/**
	 * Changes status without touching dtupdate. Returns the number of rows changed, which is 0 or
	 * 1 because idsound is the key, and 0 on error.
	 */
	public long updateStatusSonido(long idsound, int nuevostatus) {
		long returned = 0;
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues valores = new ContentValues();
			valores.put("status", nuevostatus);
			returned = db.update("sounds",valores, "idsound="+idsound,null);
			db.close();
		} catch (Exception e) {/*TODO SALGO CON 0*/}
		return returned;
	}
	
	public long updateFavorito(long idsound, int nuevostatus) {
		long returned = 0;
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues valores = new ContentValues();
			valores.put("favorito", nuevostatus);
			
			java.util.Date date = new Date();
			// Refreshing dtupdate here means ordering by dtupdate reflects favourite changes.
			valores.put("dtupdate", dateFormat.format(date));
			
			returned = db.update("sounds",valores, "idsound="+idsound,null);
			db.close();
		} catch (Exception e) {/*TODO SALGO CON 0*/}
		return returned;
	}
}
