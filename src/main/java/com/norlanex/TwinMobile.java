package com.norlanex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.db.SoundDB;
import com.ixsavio.EmojisService;
import com.ixsavio.Eula;
import com.ixsavio.IConstants;
import com.ixsavio.SoundVo;
import com.ixsavio.UserService;
import com.ixsavio.UtilsService;
import com.ixsavio.login;
import com.jalnelin.RegistrationIntentService;
import com.norlanex.inbox.BackgroundHelper;
import com.norlanex.inbox.BatchService;
import com.norlanex.inbox.Notification;
import com.norlanex.inbox.NotificationIO;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Pantalla principal de Twin.
 *
 * Al arrancar: sin las condiciones de uso aceptadas abre Eula, sin usuario guardado abre login;
 * si no, muestra dos pestañas: conversaciones (TwinMobileFragment) y sonidos
 * (TwinMobileSoundFragment). IConstants.PESTAÑA_MOSTRAR_LOGIN indica la pestaña inicial
 * (0 conversaciones, 1 sonidos).
 *
 * Antes de mostrar las pestañas carga las conversaciones (CONVERSACIONES_USUARIO y, la más
 * reciente primero, BigNotiItems) y los sonidos (listado_emotisonos). Mientras existe atiende
 * los avisos que envía el resto de la aplicación:
 * - com.twinmobile.UPDATE_CONVERSATION: recarga las conversaciones y avisa al chat abierto con
 *   com.twinmobile.REFRESH_ADAPTER.
 * - ye_update_user_sounds_without_change_view / com.twindroid.update_user_sounds: recarga los
 *   sonidos (el segundo además muestra la pestaña de sonidos).
 * - com.twinmobile.REFRESH_AFTER_LANGUAGE_CHANGE: vuelve a crear la pantalla (idioma, fuente).
 * - com.twinmobile.ALARMA_SERVICE: comprueba si hay mensajes nuevos en el servidor.
 * El extra "idstatusbar" (id de conversación de una notificación) abre esa conversación.
 */
public class TwinMobile extends AppCompatActivity {

	/** Formato de las fechas de conversaciones y mensajes. */
	public static final DateFormat dateFormatIn = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	/** Zona de publicidad de la lista de conversaciones. */
	public static LinearLayout areaAdmobList = null;

	private static final int PESTANA_CONVERSACIONES = 0;
	private static final int PESTANA_SONIDOS = 1;

	// Identificadores del menú: los mismos que atiende el chat
	private static final int MENU_GRUPOS = 4;
	private static final int MENU_AJUSTES = 6;
	private static final int MENU_COMPARTIR = 7;
	private static final int MENU_NUEVO_CHAT = 8;

	private Context mcontext;
	private ViewPager viewPager = null;
	private boolean receptoresRegistrados = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());
		mcontext = this;

		// CONDICIONES DE USO
		if (!IConstants.getFLAG_CURRENT_EULA_VERSION(mcontext)) {
			startActivity(new Intent(mcontext, Eula.class));
			finish();
			return;
		}

		// USUARIO
		if (UserService.getInfoCurrentTwinUser(mcontext) == null) {
			startActivity(new Intent(mcontext, login.class));
			finish();
			return;
		}

		setContentView(R.layout.new_twinmobile);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		areaAdmobList = (LinearLayout) findViewById(R.id.areaAdmobList);

		File directoriotwin = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "twin/data");
		if (!directoriotwin.exists()) {
			directoriotwin.mkdirs();
		}

		// Fuente elegida en Ajustes: 1 fuente Twin, 0 la del sistema
		IConstants.tf_title = null;
		IConstants.tf_descripcion = null;
		if (IConstants.getFLAG_TIPO_FUENTE(mcontext) == 1) {
			try {
				IConstants.tf_title = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
				IConstants.tf_descripcion = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue.ttf");
			} catch (Exception e) {
			}
		}

		// DATOS ANTES DE MOSTRAR LAS PESTAÑAS
		cargarConversaciones();
		cargarSonidos();

		viewPager = (ViewPager) findViewById(R.id.new_viewpager);
		viewPager.setAdapter(new PaginasAdapter(getSupportFragmentManager()));
		TabLayout tabs = (TabLayout) findViewById(R.id.new_tabs);
		tabs.setupWithViewPager(viewPager);

		seleccionarPestana(IConstants.PESTAÑA_MOSTRAR_LOGIN);

		registrarReceptores();

		// Token de GCM y sincronización en segundo plano
		try {
			startService(new Intent(mcontext, RegistrationIntentService.class));
		} catch (Exception e) {
		}
		BackgroundHelper.initAlarm(mcontext);

		abrirConversacionDeNotificacion(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (viewPager != null) {
			abrirConversacionDeNotificacion(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		IConstants.isAppInForegroundMode = true;
		if (viewPager != null) {
			aplicarColores();
		}
	}

	/** Colores de la aplicación; al volver de Ajustes se aplica el que se haya elegido allí. */
	private void aplicarColores() {
		try {
			TabLayout tabs = (TabLayout) findViewById(R.id.new_tabs);
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(IConstants.getCOLOR_APP(mcontext)));
			tabs.setBackgroundColor(IConstants.getCOLOR_APP(mcontext));
			tabs.setSelectedTabIndicatorColor(IConstants.getCOLOR_APP_ACCENT(mcontext));
			tabs.setTabTextColors(0xB3FFFFFF, Color.WHITE);
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				getWindow().setStatusBarColor(IConstants.getCOLOR_APP_SECONDARY(mcontext));
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		IConstants.isAppInForegroundMode = false;
	}

	@Override
	protected void onDestroy() {
		if (receptoresRegistrados) {
			try {
				unregisterReceiver(receptor);
			} catch (Exception e) {
			}
			receptoresRegistrados = false;
		}
		super.onDestroy();
	}

	/*
	 * MENU
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_NUEVO_CHAT, 1, getResources().getString(R.string.new_twinmobile_menu_nuevo_chat));
		menu.add(0, MENU_GRUPOS, 2, getResources().getString(R.string.new_twinmobile_menu_grupos));
		menu.add(0, MENU_AJUSTES, 3, getResources().getString(R.string.new_twinmobile_menu_ajustes));
		menu.add(0, MENU_COMPARTIR, 4, getResources().getString(R.string.new_twinmobile_menu_compartir));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_NUEVO_CHAT:
				startActivity(new Intent(mcontext, SelectContactstwin.class));
				return true;
			case MENU_GRUPOS:
				IConstants.TIPO_GRUPO_MOSTRAR = 1;
				startActivity(new Intent(mcontext, MyGroups.class));
				return true;
			case MENU_AJUSTES:
				startActivity(new Intent(mcontext, Setting.class));
				return true;
			case MENU_COMPARTIR:
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.menu_general_share_subject));
				sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.menu_general_share_body));
				startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.menu_general_share_title)));
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * PESTAÑAS
	 */

	private class PaginasAdapter extends FragmentPagerAdapter {

		PaginasAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (position == PESTANA_SONIDOS) {
				return new TwinMobileSoundFragment();
			}
			return new TwinMobileFragment();
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (position == PESTANA_SONIDOS) {
				return getResources().getString(R.string.new_twinmobile_pestana_sonidos);
			}
			return getResources().getString(R.string.new_twinmobile_pestana_conversaciones);
		}
	}

	private void seleccionarPestana(int pestana) {
		if (viewPager != null) {
			viewPager.setCurrentItem(pestana == PESTANA_SONIDOS ? PESTANA_SONIDOS : PESTANA_CONVERSACIONES);
		}
	}

	/*
	 * DATOS
	 */

	/**
	 * Carga las conversaciones (la actual con sus mensajes) en CONVERSACIONES_USUARIO y monta
	 * BigNotiItems con los mismos objetos, la más reciente primero. Si el chat tiene abierta la
	 * conversación actual, Conversacion_Actual pasa a ser la recién cargada (con los mensajes
	 * nuevos), también cuando era una conversación nueva que el primer envío acaba de guardar.
	 */
	private void cargarConversaciones() {
		try {
			new NotificationIO().read(mcontext, true);
		} catch (Exception e) {
		}

		ArrayList<Notification> conversaciones = IConstants.CONVERSACIONES_USUARIO;
		ArrayList<Notification> lista = new ArrayList<Notification>();
		if (conversaciones != null) {
			for (int i = conversaciones.size() - 1; i >= 0; i--) {
				Notification conversacion = conversaciones.get(i);
				lista.add(conversacion);

				Notification actual = IConstants.Conversacion_Actual;
				if (actual != null && conversacion.getID() > 0 && conversacion.getID() == IConstants.InBox_ID_CURRENT_CONVERSACION) {
					boolean misma = actual.getID() == conversacion.getID();
					if (!misma && actual.getID() <= 0) {
						if (actual.getIdgrupo() > 0) {
							misma = actual.getIdgrupo() == conversacion.getIdgrupo();
						} else {
							misma = actual.getTelefono() != null && actual.getTelefono().equalsIgnoreCase(conversacion.getTelefono());
						}
					}
					if (misma) {
						IConstants.Conversacion_Actual = conversacion;
					}
				}
			}
		}
		IConstants.BigNotiItems = lista;
	}

	/**
	 * Carga en listado_emotisonos los sonidos no borrados (favoritos y más recientes primero).
	 * La primera vez guarda en SoundDB los emotisonos incluidos en la aplicación
	 * (EmojisService.emotiSONOS, idems 1..104).
	 */
	private void cargarSonidos() {
		try {
			File directoriotwin = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "twin/data");
			if (!directoriotwin.exists()) {
				directoriotwin.mkdirs();
			}

			SoundDB yeDB = new SoundDB(mcontext);
			if (yeDB.cuentaTODOS_LOS_SONIDOS() == 0) {
				for (int i = 0; i < EmojisService.emotiSONOS.length; i++) {
					SoundVo sonido = new SoundVo();
					sonido.setIdems(Long.parseLong(EmojisService.emotiSONOS[i][0]));
					sonido.setImagen(EmojisService.emotiSONOS[i][1]);
					sonido.setEmsfile(EmojisService.emotiSONOS[i][1]);
					sonido.setName(EmojisService.emotiSONOS[i][2]);
					sonido.setStatus(1);
					// idunique se toma del reloj en milisegundos: si coincide, se repite
					for (int intento = 0; intento < 5 && yeDB.inserta_NUEVO_EMOTISONO(sonido) == 0; intento++) {
						SystemClock.sleep(2);
					}
				}
			}

			// Los incluidos, guardados a la vez, van en su orden (idems) tras los del usuario
			IConstants.listado_emotisonos = yeDB.recuperaSonidos("status > 0", "favorito DESC, CASE WHEN idems <= " + EmojisService.emotiSONOS.length + " THEN '' ELSE dtupdate END DESC, idems ASC", null);
		} catch (Exception e) {
		}
		if (IConstants.listado_emotisonos == null) {
			IConstants.listado_emotisonos = new ArrayList<SoundVo>();
		}
	}

	/*
	 * NOTIFICACIONES
	 */

	/**
	 * Si el intent trae "idstatusbar" (pulsación en una notificación), abre esa conversación en
	 * el chat. El extra se quita para no volver a abrirla al recrear la pantalla.
	 */
	private void abrirConversacionDeNotificacion(Intent intent) {
		if (intent == null) {
			return;
		}
		String idstatusbar = intent.getStringExtra("idstatusbar");
		if (idstatusbar == null || "".equalsIgnoreCase(idstatusbar.trim())) {
			return;
		}
		intent.removeExtra("idstatusbar");

		try {
			long idconversacion = Long.parseLong(idstatusbar.trim());

			IConstants.InBox_ID_CURRENT_CONVERSACION = idconversacion;
			IConstants.InBox_POS_CURRENT_CONVERSACION = -1;
			IConstants.contacto_crear_nueva_conversacion = null;
			IConstants.notification_crear_nueva_conversacion = null;

			cargarConversaciones();
			if (TwinMobileFragment.adaptador != null) {
				TwinMobileFragment.adaptador.notifyDataSetChanged();
			}
			seleccionarPestana(IConstants.PESTAÑA_MOSTRAR_LOGIN);

			startActivity(new Intent(mcontext, TwinMobileChat.class));
		} catch (NumberFormatException e) {
		}
	}

	/*
	 * AVISOS DEL RESTO DE LA APLICACION
	 */

	private final BroadcastReceiver receptor = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String accion = intent.getAction();
			if (accion == null) {
				return;
			}
			try {
				if ("com.twinmobile.UPDATE_CONVERSATION".equals(accion)) {
					cargarConversaciones();
					if (TwinMobileFragment.adaptador != null) {
						TwinMobileFragment.adaptador.notifyDataSetChanged();
					}
					sendBroadcast(new Intent("com.twinmobile.REFRESH_ADAPTER"));

				} else if ("ye_update_user_sounds_without_change_view".equals(accion)
						|| "com.twindroid.update_user_sounds".equals(accion)) {
					cargarSonidos();
					if (TwinMobileSoundFragment.adaptador != null) {
						TwinMobileSoundFragment.adaptador.notifyDataSetChanged();
					}
					if ("com.twindroid.update_user_sounds".equals(accion)) {
						seleccionarPestana(PESTANA_SONIDOS);
					}

				} else if ("com.twinmobile.REFRESH_AFTER_LANGUAGE_CHANGE".equals(accion)) {
					recreate();

				} else if ("com.twinmobile.ALARMA_SERVICE".equals(accion)) {
					final Context appContext = getApplicationContext();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								BatchService.COMPROBAR_Y_RECIBIR_NUEVOS_MENSAJES(appContext);
							} catch (Exception e) {
							}
						}
					}).start();
				}
			} catch (Exception e) {
			}
		}
	};

	private void registrarReceptores() {
		IntentFilter filtro = new IntentFilter();
		filtro.addAction("com.twinmobile.UPDATE_CONVERSATION");
		filtro.addAction("ye_update_user_sounds_without_change_view");
		filtro.addAction("com.twindroid.update_user_sounds");
		filtro.addAction("com.twinmobile.REFRESH_AFTER_LANGUAGE_CHANGE");
		filtro.addAction("com.twinmobile.ALARMA_SERVICE");

		// Sólo avisos de la propia aplicación
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receptor, filtro, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receptor, filtro);
		}
		receptoresRegistrados = true;
	}
}
