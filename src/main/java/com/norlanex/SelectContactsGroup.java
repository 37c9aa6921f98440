/*
 * Lets the user choose which members of a stored group join a new conversation, then opens the
 * chat screen or the partial-group screen. onCreate loads the group named by the "idgrupo" extra
 * and copies its type-2 members, minus the current user, into grupoactual, all pre-checked. The
 * adapter shows them, and its checkboxes flip the selection flag on those same ContactoVo objects.
 * The capaAgregar click collects the checked ones into gruposeleccionados, builds a Notification
 * and hands all three objects over through IConstants static fields. A receiver registered in
 * onResume closes this screen and opens the chat when the CHANGE_NAME_GRUPO_PARCIAL broadcast
 * arrives.
 */
package com.norlanex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norlanex.inbox.Notification;
import com.db.TwinDB;
import com.ixsavio.ContactoVo;
import com.ixsavio.GroupVo;
import com.ixsavio.IConstants;
import com.ixsavio.OpcionesConversacion;
import com.ixsavio.UserService;
import com.ixsavio.UtilsService;

import java.util.ArrayList;

public class SelectContactsGroup extends AppCompatActivity {

	//Base de datos general de la aplicación
	static TwinDB twindbgeneral = null;

	/**
	 * Application context, used for resources, toolbar images, user messages and starting
	 * CrearGrupoparcial.
	 */
	private Context mycontext;

	/**
	 * Candidate contacts shown in the list; the adapter holds this same object, so checkbox
	 * changes are visible to the click handler.
	 */
	private static GroupVo grupoactual;
	/**
	 * Subset of grupoactual that was checked, keeping the id and name of the source group.
	 */
	private static GroupVo gruposeleccionados;


	/**
	 * Static, so its value is shared by every instance of this activity rather than held per
	 * instance.
	 */
	private static boolean isRegistered = false;

	/**
	 * On the partial-group broadcast, replaces this screen with the chat; any exception is
	 * swallowed.
	 */
	BroadcastReceiver connectionReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				// The constant is compared first, so a null action gives false instead of
				// throwing.
				if ("com.twinmobile.CHANGE_NAME_GRUPO_PARCIAL".equalsIgnoreCase(intent.getAction()) )
				{
					Intent twin_chat = new Intent(getApplicationContext(),TwinMobileChat.class);
					startActivity(twin_chat);
					finish();


				}
			}catch (Exception ex)
			{
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());
		setContentView(R.layout.select_contacts_group);
		
		mycontext = getApplication();
		


		final Bundle extras = getIntent().getExtras();
		// getInt yields 0 when the key is absent, which skips the lookup below.
		int idgrupo = extras.getInt("idgrupo");
		
		GroupVo grupo = new GroupVo();
		if (idgrupo > 0)
		{
			grupo = UserService.getGrupo(idgrupo);
		}
		//Instanciamos la base de datos del dispositivo
		twindbgeneral = new TwinDB(getApplicationContext());
				
		String telefono_usuario = IConstants.getCurrentTelefono(this);
		
		grupoactual = new GroupVo();
		gruposeleccionados = new GroupVo();
		
		gruposeleccionados.setIdgrupo(grupo.getIdgrupo());
		gruposeleccionados.setNombreGrupo(grupo.getNombreGrupo());
		
		
		//Seleccionamos los contactos de tipo 2, quitando la marca de administrador del nombre
		for (int i =0; i < grupo.getListcontactos().size(); i++)
		{
			ContactoVo newuser = grupo.getListcontactos().get(i);
			
			// Only type-2 members other than the current user become candidates; the admin suffix
			// is stripped and each starts checked, so the default choice is the whole list.
			if (newuser.getTipo() == 2)
			{
				//comprobar que no somos nosotros mismos
				if (!newuser.getTelefono().equalsIgnoreCase(telefono_usuario))
				{
					newuser.setNombre(newuser.getNombre().replace("\n(Administrad@r del grupo)", ""));
					newuser.setSeleccionado(true);
					grupoactual.addListcontactos(newuser);
				}
			}
		}
		
		
		
		
		
		
		// The adapter is only attached when there is at least one candidate; otherwise the list
		// stays empty.
		if (grupoactual != null && grupoactual.getListcontactos().size() > 0)
		{	
			ListView l = (ListView) findViewById(R.id.listContactos);
            l.setAdapter(new miAdapterAgenda(getApplicationContext(),grupoactual));
		}
		
		
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(Html.fromHtml(UtilsService.addExtraLeftMargintToTitleActivity(grupo.getNombreGrupo())));

			// The count is appended to the resource text and closed with ")", e.g. 3 candidates
			// gives "...3)".
			actionBar.setSubtitle(Html.fromHtml(UtilsService.addExtraLeftMargintToTitleActivity(UtilsService.filterTitleActivity(getResources().getString(R.string.class_selectcontactsgroup_title) + grupoactual.getListcontactos().size() + ")"))));
			Bitmap imagenid_id_grupo = UserService.getImageGrupo(grupo.getImagenGrupo(),mycontext, IConstants.ROUNDED_CORNER);
			// Falls back to the rounded default group icon when the group has no image of its own.
			if (imagenid_id_grupo == null)
			{
				imagenid_id_grupo = UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mycontext.getResources(), R.drawable.tygrupo), IConstants.ROUNDED_CORNER);
			}


			if (imagenid_id_grupo != null) {

				Drawable d_imagen_contacto = UtilsService.resizeImageForToolbar_MaterialDesign_(imagenid_id_grupo, mycontext);

				actionBar.setLogo(d_imagen_contacto);
			}
		}
		// Colouring failures are ignored so the screen still opens.
		try {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(IConstants.getCOLOR_APP(mycontext)));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(IConstants.getCOLOR_APP_SECONDARY(mycontext));
			}
		} catch (Exception e) {
		}

		LinearLayout capaAgregar = (LinearLayout) findViewById(R.id.capaAgregar);
		
		capaAgregar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				//Obtenemos los que hay seleccionado en grupoactual
				int num_contactos = 0;
				// Rebuilt on every click so repeated taps don't accumulate duplicates.
				gruposeleccionados.setListcontactos(new ArrayList<ContactoVo>());
				for (int i =0; i < grupoactual.getListcontactos().size(); i++)
				{
					ContactoVo contacto = grupoactual.getListcontactos().get(i);
				
					if (contacto.getSeleccionado())
					{
						gruposeleccionados.addListcontactos(contacto);
						num_contactos ++;
					}
				}
				
				//Ahora comprobamos que los datos son correctos
				if (num_contactos >= IConstants.NUM_MINIMO_OTROS_USUARIOS_PARA_GRUPO_CHAT)
				{
					//Primero vemos si se trata del grupo completo o de uno parcial
					boolean isgrupoentero = true;

					ContactoVo nuevaconversacion = new ContactoVo();
					
					Notification newnotification = new Notification();
					newnotification.setNombregrupo(gruposeleccionados.getNombreGrupo());
					newnotification.setTelefono(IConstants.getCurrentTelefono(mycontext));
					
					
					newnotification.setIdgrupo(gruposeleccionados.getIdgrupo());
					
					// All candidates checked means the whole group; e.g. 4 of 4 goes straight to
					// the chat, 3 of 4 becomes a partial group with the generic title.
					if (num_contactos == grupoactual.getListcontactos().size())
					{
						//no queda otra que ir a la pantalla del chat directamente	
					}else
					{
						isgrupoentero = false;
						newnotification.setGrupoparcial();
						newnotification.setNombregrupo(getResources().getString(R.string.general_title_grupo));
					}
					
					
					newnotification.setContactos(UserService.formateaContactos(gruposeleccionados.getListcontactos()));
					
					// The next screens receive these objects through static fields, not intent
					// extras, so they must be set before startActivity.
					IConstants.contacto_crear_nueva_conversacion = nuevaconversacion;
					IConstants.notification_crear_nueva_conversacion = newnotification;
					IConstants.group_crear_nueva_conversacion = gruposeleccionados;		
					
					
					// For a whole group this screen finishes; for a partial one it stays open, and
					// its receiver closes it when the CHANGE_NAME_GRUPO_PARCIAL broadcast arrives.
					if (isgrupoentero)
					{
						Intent twin_chat = new Intent(getApplicationContext(),TwinMobileChat.class);
						startActivity(twin_chat);
						finish();
					}else{
						//es un grupo parcial, vamos a la pantalla de crearlo
						Intent i = new Intent(mycontext,CrearGrupoparcial.class);
						startActivity(i);
					}
				}else{
					//No puede continuar, no ha seleccionado suficientes contactos
					UtilsService.mostrar_info_usuario_largo(mycontext, "", getResources().getString(R.string.class_selectcontactsgroup_info_seleccionar_un_contacto));
				}
				
			}
			
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();
		try
		{
			if (!isRegistered)
			{
				// Registered in onResume and removed in onDestroy. The flag keeps the pair balanced
				// across repeated resumes.
				registerReceiver(connectionReceiver, new IntentFilter("com.twinmobile.CHANGE_NAME_GRUPO_PARCIAL"));
				// Set only after a successful register, so onDestroy never unregisters a receiver
				// that was not added.
				isRegistered = true;
			}
		}catch (Exception ex)
		{
			
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		try
		{
		
			if (isRegistered)
			{
				// An exception here leaves the flag set, since it is caught before the reset.
				unregisterReceiver(connectionReceiver);
				isRegistered = false;
			}
		}catch (Exception ex)
		{
		}	
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// handle item selection
		switch (item.getItemId()) {

			// The toolbar up arrow behaves like the back key.
			case android.R.id.home:
				this.onBackPressed();
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}
	
	
	

	/**
	 * Static nested class, so it reaches the database only through the static twindbgeneral field.
	 */
	static class miAdapterAgenda extends BaseAdapter {
		  private LayoutInflater mInflater;
		  GroupVo mListadoContactos;

		  
		  public miAdapterAgenda(Context context,GroupVo grupo_existente) {
		   mInflater = LayoutInflater.from(context);
		   
		   mListadoContactos = grupo_existente;
		  }

		  @Override
		  public int getCount() {
		   return mListadoContactos.getListcontactos().size(); 
		  }

		  @Override
		  public Object getItem(int position) {
		   // Returns the index, not the contact; callers must look the contact up themselves.
		   return position;
		  }

		  @Override
		  public long getItemId(int position) {
		   return position;
		  }

		  @Override
		  public View getView(final int position, View convertView, ViewGroup parent) {
		   // Recycled rows are reused, so every field below is rewritten on each bind.
		   if (convertView == null) {
		    convertView = mInflater.inflate( R.layout.select_contacts_group_list, null);  
		   }


		   TextView nombre_contacto = (TextView) convertView.findViewById(R.id.nombre_contacto);
			TextView telefono_contacto = (TextView) convertView.findViewById(R.id.telefono_contacto);

			if (IConstants.tf_title != null) {
				nombre_contacto.setTypeface(IConstants.tf_title);
			}

			if (IConstants.tf_descripcion != null) {
				telefono_contacto.setTypeface(IConstants.tf_descripcion);
			}


		   final CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkSeleccionado);
		   
		   
		   ContactoVo contacto = mListadoContactos.getListcontactos().get(position);
			//Rellenamos el nombre con el de la agenda si existe en la agenda
			ContactoVo contactoagenda = twindbgeneral.recuperaContacto(contacto.getTelefono());
			if (contactoagenda != null)
			{
				String nombre_ixsavio = contacto.getNombre();
				contacto.setNombre(OpcionesConversacion.devuelveNombrePrimeraMayuscula(contactoagenda.getNombre()));
				contacto.setPais(contactoagenda.getPais());

				// Tests the name held before the overwrite; if it marked an administrator, the raw
				// phone-book name gets the admin label on a new line.
				if ((nombre_ixsavio.indexOf("Administrador") >= 0) || (nombre_ixsavio.indexOf("administrador") >= 0))
				{
					contacto.setNombre(contactoagenda.getNombre() + " \n" + convertView.getContext().getResources().getString(R.string.general_carma_usuario_admin));
				}

				contacto.setFoto(contactoagenda.getFoto());
				contacto.setEstado(contactoagenda.getEstado());
			}
			
		   nombre_contacto.setText(contacto.getNombreConPais());
			String estado_del_usuario = contacto.getEstado();
			// A missing or empty status is shown as the generic user label.
			if (estado_del_usuario == null  || "".equalsIgnoreCase(estado_del_usuario))
			{
				estado_del_usuario = convertView.getContext().getResources().getString(R.string.general_carma_usuario_general);
			}else{
				estado_del_usuario = OpcionesConversacion.devuelveNombrePrimeraMayuscula(estado_del_usuario);
			}
		   telefono_contacto.setText(Html.fromHtml(estado_del_usuario));
		   
		   // The checkbox is set from the model each time, because a recycled row may still show
		   // the previous contact's state.
		   if (contacto.getSeleccionado())
			{
				checkbox.setChecked(true);
			}else{
				checkbox.setChecked(false);							
			}
		   
		   // The listener is replaced on every bind, so it captures this row's position and writes
		   // the flag that the activity's click handler later reads.
		   checkbox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					if (checkbox.isChecked())
					{
						mListadoContactos.getListcontactos().get(position).setSeleccionado(true);
					}else{
						mListadoContactos.getListcontactos().get(position).setSeleccionado(false);
					}
				}
			});

			ImageView img_contacto = (ImageView) convertView.findViewById(R.id.ico_contacto);
			//Ponemos la imagen por defecto
				
				img_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(convertView.getContext().getResources(), R.drawable.icono_contacto),0));
				
				Bitmap imagencontacto = contacto.getFoto(convertView.getContext(),IConstants.ROUNDED_CORNER);
				if (imagencontacto != null)
				{
					img_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(imagencontacto, 0));
				}
				
		   return convertView;
		  }


		}
}
