/*
 * Shows a searchable list of the user's existing conversations so the user can pick one to receive
 * the pending multimedia files, then sends them and closes. onCreate reads the "MOSTRAR_CAPA"
 * extra, shows the floating bar with the pending file count, fills the static list
 * BigNotiItems_CONTACTOS through loadSearchAndCreateNuevaNotification, and attaches an adapter
 * that reads that same static list. Each change of the search text rebuilds the list and notifies
 * the adapter. Tapping a row copies the chosen conversation into IConstants.Conversacion_Actual,
 * passes IConstants.FICHEROS_MULTIMEDIA to AddFile.ENVIAR_ARCHIVOS_MULTIMEDIA, reports the outcome
 * and finishes the activity. The views, flag and list live in static fields shared with the static
 * adapter and with actualizar_capas_flotantes, so onCreate has to assign them before either one
 * uses them.
 */
package com.norlanex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlanex.inbox.Message;
import com.norlanex.inbox.Notification;
import com.norlanex.inbox.NotificationIO;
import com.db.TwinDB;
import com.ixsavio.ContactoVo;
import com.ixsavio.EmojisService;
import com.ixsavio.GroupVo;
import com.ixsavio.IConstants;
import com.ixsavio.MyImageGetter;
import com.ixsavio.TextService;
import com.ixsavio.UserService;
import com.ixsavio.UtilsService;

import java.util.ArrayList;
import java.util.List;

/**
 * Views, the list and the flag are static so the static nested adapter and the static
 * actualizar_capas_flotantes can reach them without an instance of this activity.
 */
public class SelectMultimediaContact extends AppCompatActivity {

    /**
     * Assigned in onCreateOptionsMenu and read again inside its query listener to get the current
     * search text.
     */
    private static SearchView mFilter;
    /**
     * Created in onCreate; the search listener checks it for null before notifying it.
     */
    public static SimpleStringRecyclerViewAdapter adapter;
    /**
     * Conversations currently shown. Each search assigns a new list instead of clearing this one,
     * so the adapter and the row click listeners read whatever list this field holds at the moment
     * they run.
     */
    static List<Notification> BigNotiItems_CONTACTOS = new ArrayList<Notification>();
    /**
     * Floating bar that offers the pending files and its button; both are assigned in onCreate and
     * released in onDestroy.
     */
    private static LinearLayout capa_archivos_multimedia_disponibles, boton_capa_archivos_multimedia_disponibles;
    private static TextView texto_capa_archivos_multimedia_disponibles;
    /**
     * Application context kept statically; the static helpers use it for resources, contact
     * lookups and the database.
     */
    static Context mcontext;

    /**
     * True only when the "MOSTRAR_CAPA" extra equals "YES" ignoring case. It controls whether the
     * floating bar is shown and which success message appears after sending.
     */
    static boolean FLAG_MOSTRAR_CAPA_MULTIMEDIA = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UtilsService.CONFIGURA_IDIOMA_LOCAL(this.getBaseContext());
        setContentView(R.layout.select_multimedia_contact);
        // Must be stored before actualizar_capas_flotantes and
        // loadSearchAndCreateNuevaNotification run below, since both read mcontext.
        mcontext = getApplicationContext();

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // A tap anywhere on the toolbar opens the search field, but only on API 14 and above.
            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (Build.VERSION.SDK_INT >= 14) {

                        //Abrimos el campo para escribir
                        MenuItem searchMenuItem = toolbar.getMenu().findItem(R.id.action_search);
                        searchMenuItem.expandActionView();
                    }
                }
            });
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            // The title string is passed through UtilsService.filterTitleActivity before it is
            // shown.
            ab.setTitle(UtilsService.filterTitleActivity(getResources().getString(R.string.select_multimedia_contact_title)));

        }


        // Theming sits in a try block, so a failure to read the app colors leaves the default bar
        // colors in place. setStatusBarColor exists only from API 21, hence the version check.
        try {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(IConstants.getCOLOR_APP(mcontext)));
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(IConstants.getCOLOR_APP_SECONDARY(mcontext));
            }

        } catch (Exception e) {
        }


        ////////// Capas flotantes abajo

        capa_archivos_multimedia_disponibles = (LinearLayout) findViewById(R.id.capa_archivos_multimedia_disponibles);
        // The empty listener makes the bar clickable, so taps on it are consumed by the bar
        // instead of reaching the list rows beneath it.
        capa_archivos_multimedia_disponibles.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });

        boton_capa_archivos_multimedia_disponibles = (LinearLayout) findViewById(R.id.boton_capa_archivos_multimedia_disponibles);
        // Clears the current conversation before opening AddFile, so AddFile starts without a
        // chosen recipient.
        boton_capa_archivos_multimedia_disponibles.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                IConstants.Conversacion_Actual = null;
                Intent i = new Intent(mcontext, AddFile.class);
                startActivity(i);
            }
        });
        texto_capa_archivos_multimedia_disponibles = (TextView) findViewById(R.id.texto_capa_archivos_multimedia_disponibles);


        // getExtras() must not return null here: starting this activity with no extras throws a
        // NullPointerException. A missing key just returns null, and "YES".equalsIgnoreCase(null)
        // is false, so the flag ends up false.
        String MOSTRAR_CAPA_s = getIntent().getExtras().getString("MOSTRAR_CAPA");

        if ("YES".equalsIgnoreCase(MOSTRAR_CAPA_s))
            FLAG_MOSTRAR_CAPA_MULTIMEDIA = true;
        else
            FLAG_MOSTRAR_CAPA_MULTIMEDIA = false;

        // Runs after the three view fields and the flag are set, because it reads all of them.
        actualizar_capas_flotantes();


        // View
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.contact_list);

        // An empty search text selects every eligible conversation. The list is filled before the
        // adapter is created, so the first layout already has rows.
        loadSearchAndCreateNuevaNotification("", IConstants.getCurrentTelefono(mcontext));
        // The activity is passed in so a row click can show messages on it and finish it.
        adapter = new SimpleStringRecyclerViewAdapter(mcontext, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));


    }

    @Override
    protected void onDestroy() {
        // Drop the static views only if they still belong to this instance.
        if (capa_archivos_multimedia_disponibles == findViewById(R.id.capa_archivos_multimedia_disponibles)) {
            // Clearing these keeps the static fields from holding this destroyed activity's view
            // hierarchy.
            capa_archivos_multimedia_disponibles = null;
            boton_capa_archivos_multimedia_disponibles = null;
            texto_capa_archivos_multimedia_disponibles = null;
        }
        super.onDestroy();
    }

    /**
     * Reads the conversations into IConstants.CONVERSACIONES_USUARIO through NotificationIO.read
     * and then builds BigNotiItems_CONTACTOS in two passes, both walking the shared list from its
     * last entry to its first. The first pass matches the search text against the name, phone and
     * group name. The second adds conversations whose messages contain the text, per the database.
     * A dash-delimited key string stops any conversation from being added twice. If the read fails
     * or the shared list is null, the result is an empty list.
     */
    public void loadSearchAndCreateNuevaNotification(String Search, String telefono_propio_usuario) {


        IConstants.numero_notificaciones_inbox = 0;
        IConstants.numero_notificaciones_nuevas = 0;

        NotificationIO io = new NotificationIO();


        //Cargamos el contenido de la dba y dejamos la lista en memoria
        boolean conversacion_cargada = io.read(mcontext, false);

        // A null search behaves like an empty one. The text is lowercased to match the lowercased
        // name, so "Ana" becomes "ana" and matches "ana - 600111222".
        String filter = "";
        if (Search == null) {
            filter = "";
        } else {

            filter = Search.toLowerCase();
        }


        // A fresh list is assigned rather than cleared, and the caller then notifies the adapter.
        BigNotiItems_CONTACTOS = new ArrayList<Notification>();
        // Used as a set of keys, each wrapped in dashes: group conversations add their group id
        // and individual ones add their phone, giving for example "-600111222--42-". A lookup is
        // contains("-" + key + "-").
        String listado_telefonos_ya_en_conversacion = "";

        if ((conversacion_cargada) && (IConstants.CONVERSACIONES_USUARIO != null)) {


            TwinDB bd = new TwinDB(mcontext);


            // Walks from the last index to the first, so later entries in the shared list appear
            // first in the result.
            for (int i = IConstants.CONVERSACIONES_USUARIO.size() - 1; i >= 0; i--) {


                Notification notiItem = IConstants.CONVERSACIONES_USUARIO.get(i);


                // Searchable text for one conversation, for example "ana - 600111222 - amigos" for
                // a group entry whose group name is "Amigos". The phone part is not lowercased.
                String nombre_telefono = notiItem.getNombre().toLowerCase() + " - " + notiItem.getTelefono();
                if ((notiItem.getIdgrupo() > 0) && (!(notiItem.getNombregrupo() == null)))
                    nombre_telefono = nombre_telefono + " - " + notiItem.getNombregrupo().toLowerCase();


                //No coenrtenemos ninguna letra...MOSTRAMOS TODOS
                if (("".equalsIgnoreCase(filter)) || (nombre_telefono.contains(filter))) {

                    //Comprove we DO NOT SHOW ixsavio info user or twinwall
                    boolean flag_ok_grupo = testIfAdd_CONTACT_Y_GROUPS(notiItem);
                    // The key below is recorded even when testIfAdd_CONTACT_Y_GROUPS rejects the
                    // conversation, so the second pass will not add that conversation either.
                    if (flag_ok_grupo)
                        BigNotiItems_CONTACTOS.add(notiItem);
                    // Groups are keyed by id (group 42 gives "-42-") and individual conversations
                    // by phone number, matching the checks in the second pass.
                    if (notiItem.getIdgrupo() > 0) {
                        listado_telefonos_ya_en_conversacion = listado_telefonos_ya_en_conversacion + "-" + notiItem.getIdgrupo() + "-";
                    } else {
                        listado_telefonos_ya_en_conversacion = listado_telefonos_ya_en_conversacion + "-" + notiItem.getTelefono() + "-";
                    }

                }
            }


            //Buscaremos los mensajes en la dba que tienen una coincidencia



            String conversaciones_actuales_con_el_texto = bd.buscaTodasLasConversacionesConUnTexto(filter);
            // The database answer is a string in which conversation IDs appear wrapped in dashes,
            // for example "-7--12-". A null or empty answer means no message matched, and the list
            // keeps only the first pass's results.
            if ((conversaciones_actuales_con_el_texto == null) || ("".equalsIgnoreCase(conversaciones_actuales_con_el_texto))) {
                //Nada MAS...YA ESTA TODO CARGADO
            } else {
                //Ahora recorremos todas las conversaciones que tenemos y buscamos las que ya tenemos cargadas en la memoria

                for (int i = IConstants.CONVERSACIONES_USUARIO.size() - 1; i >= 0; i--) {

                    // A conversation is added in this pass only if its ID is in the database
                    // answer (ID 12 matches "-12-") and its phone or group id is not yet a key, so
                    // a conversation already matched by name is not repeated.
                    Notification notiItem = IConstants.CONVERSACIONES_USUARIO.get(i);

                    //La conversacion actual_está en la lista çcon mensajes conteniendo el texto???
                    if (conversaciones_actuales_con_el_texto.indexOf("-" + notiItem.getID() + "-") > -1) {

                        //La conversacion actual no se ha procesado previamente
                        if (
                                ((notiItem.getIdgrupo() == 0) && !(listado_telefonos_ya_en_conversacion.contains("-" + notiItem.getTelefono() + "-")))
                                        ||
                                        ((notiItem.getIdgrupo() > 0) && !(listado_telefonos_ya_en_conversacion.contains("-" + notiItem.getIdgrupo() + "-")))) {

                            //Comprove we DO NOT SHOW ixsavio info user or twinwall
                            boolean flag_ok_grupo = testIfAdd_CONTACT_Y_GROUPS(notiItem);
                            // Same eligibility rule and key bookkeeping as in the first pass.
                            if (flag_ok_grupo)
                                BigNotiItems_CONTACTOS.add(notiItem);
                            if (notiItem.getIdgrupo() > 0) {
                                listado_telefonos_ya_en_conversacion = listado_telefonos_ya_en_conversacion + "-" + notiItem.getIdgrupo() + "-";
                            } else {
                                listado_telefonos_ya_en_conversacion = listado_telefonos_ya_en_conversacion + "-" + notiItem.getTelefono() + "-";
                            }
                        }
                    }

                } //end for notis



            }


        }


    }


    //Comprove we DO NOT SHOW ixsavio info user or twinwall
    private static boolean testIfAdd_CONTACT_Y_GROUPS(Notification notificacion) {

        // Groups are always accepted. An individual conversation is accepted only when its phone
        // is neither TELEFONO_TWIN_WALL nor TELEFONO_INFO_IXSAVIO and UserService finds a contact
        // for it whose tipo is 2. An unknown phone or any other tipo returns false.
        boolean returned = false;


        if (notificacion.getIdgrupo() == 0) //Conversacion individual
        {
            // Both phone comparisons ignore case.
            if (!((IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(notificacion.getTelefono())) || (IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(notificacion.getTelefono())))) {

                ContactoVo contacto = UserService.getContacto(mcontext, notificacion.getTelefono());
                //Si el contacto existe y es TIPO 2 SI LO MOSTRAMOS
                if ((contacto != null) && (contacto.getTipo() == 2)) {
                    returned = true;
                }
            } else {
                returned = false;
            }
        } else {
            returned = true; // los grupos los mostramos siempre
        }

        return returned;

    }

    /**
     * Inflates the menu and, on API 11 and above, turns the search item into a live filter over
     * the list.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_select_contact, menu);


        // Retrieve the SearchView
        if (Build.VERSION.SDK_INT >= 11) {

            // getActionView may return null, and in that case no filtering is wired up.
            mFilter =
                    (SearchView) menu.findItem(R.id.action_search).getActionView();
            if (mFilter != null) {
                //Generamos el evento de deteccion de escritura
                mFilter.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Returns true so submitting does nothing more, since the list is already
                        // filtered on every keystroke.
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Rebuilds the whole list on every text change, which includes the file
                        // read and the database search, all on the UI thread.
                        loadSearchAndCreateNuevaNotification(mFilter.getQuery().toString(), IConstants.getCurrentTelefono(mcontext));
                        if (adapter != null)
                            adapter.notifyDataSetChanged();

                        // Returning true marks the change as handled by this listener.
                        return true;
                    }
                });
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnFromAction = true;
        switch (item.getItemId()) {

            // The up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                returnFromAction = super.onOptionsItemSelected(item);
        }
        return returnFromAction;

    }

    /**
     * Shows the floating bar with the pending file count only when IConstants.FICHEROS_MULTIMEDIA
     * is not empty and FLAG_MOSTRAR_CAPA_MULTIMEDIA is true; in any other case the bar's
     * visibility is left unchanged. The outer try swallows any exception, so a call made while the
     * static views are null does nothing visible.
     */
    public static void actualizar_capas_flotantes() {


        try {

            if ((IConstants.FICHEROS_MULTIMEDIA.size() > 0) && (FLAG_MOSTRAR_CAPA_MULTIMEDIA)) {


                capa_archivos_multimedia_disponibles.setVisibility(View.VISIBLE);
                // The border drawable is tinted with the app color using SRC_ATOP, which keeps its
                // shape and replaces its color.
                Drawable border_capa_ficheros_multimedia = ContextCompat.getDrawable(mcontext, R.drawable.border_capa_ficheros_multimedia);
                try {

                    PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
                    border_capa_ficheros_multimedia.setColorFilter(IConstants.getCOLOR_APP(mcontext), mMode);


                    // setBackground exists only from API 16; older versions fall back to
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= 16) {
                        //Para evitar deprecaciones en la nueva api
                        boton_capa_archivos_multimedia_disponibles.setBackground(border_capa_ficheros_multimedia);
                    } else {
                        boton_capa_archivos_multimedia_disponibles.setBackgroundDrawable(border_capa_ficheros_multimedia);
                    }
                } catch (Exception e) {

                }


                // The literal "XXX" in the string is replaced with the file count, so three files
                // turn "XXX" into "3". The result is then parsed as HTML.
                String htmlString = mcontext.getResources().getString(R.string.media_share_info_ok).replace("XXX", new Integer(IConstants.FICHEROS_MULTIMEDIA.size()).toString());
                texto_capa_archivos_multimedia_disponibles.setText(Html.fromHtml(htmlString));


            } //end if FICHEROS disponibles

        } catch (Exception e) {

        }

    }

    /**
     * Binds each Notification in the outer static list to a row, reading the list at bind time and
     * again on click, so the outer code must call notifyDataSetChanged after each reassignment.
     */
    public static class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        Context mContext;
        /**
         * Filled once in the constructor from the theme attribute selectableItemBackground; its
         * resourceId gives every inflated row the standard touch feedback.
         */
        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;

        /**
         * This initializer runs before the constructor body, which then overwrites activity with
         * the passed-in instance.
         */
        Activity activity = (Activity) mContext;

        /**
         * Looks up each row's child views once per inflated row so binding does not repeat
         * findViewById.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            View mView;
            ImageView imagen_contacto;
            ImageView imagen_in_out;//fleha que indica que es una notificacion INBOX
            ImageView message_type_image;//imagen según el tipo de mensaje multimedia
            ImageView imagen_nueva_conversacion;
            TextView title;
            TextView texto_mensaje;
            TextView dateTime;

            TextView num_mensajes_nuevos;
            Context context;

            public ViewHolder(View view) {
                super(view);
                mView = view;

                context = view.getContext();

                imagen_contacto = (ImageView) view.findViewById(R.id.ico_contacto);
                title = (TextView) view.findViewById(R.id.title);
                imagen_in_out = (ImageView) view.findViewById(R.id.image_in_out);

                texto_mensaje = (TextView) view.findViewById(R.id.texto_mensaje);
                imagen_nueva_conversacion = (ImageView) view.findViewById(R.id.imagen_crear_nueva_conversacion);
                num_mensajes_nuevos = (TextView) view.findViewById(R.id.num_mensajes_nuevos);

                // The button label is set once per holder, uppercased, and binding does not change
                // it.
                num_mensajes_nuevos.setText(context.getResources().getString(R.string.newmessage_boton_enviar).toUpperCase());

                message_type_image = (ImageView) view.findViewById(R.id.message_type_image);

                //TYPE FACES
                if ((IConstants.tf_title != null) && (title != null))
                    title.setTypeface(IConstants.tf_title);
                // The shared typefaces are applied only when both the typeface and the view exist.
                if ((IConstants.tf_descripcion != null) && (texto_mensaje != null))
                    texto_mensaje.setTypeface(IConstants.tf_descripcion);


            }
        }

        public SimpleStringRecyclerViewAdapter(Context context, Activity activity) {


            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;

            this.activity = activity;

        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the item id.
            return position;
        }

        @Override
        public SimpleStringRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.select_multimedia_contact_list, parent, false);

            // Applies the resolved selectable background to each new row.
            view.setBackgroundResource(mBackground);
            return new SimpleStringRecyclerViewAdapter.ViewHolder(view);
        }


        @Override
        public void onBindViewHolder(final SimpleStringRecyclerViewAdapter.ViewHolder holder, final int position) {


            // The position indexes the static list as it is at bind time; the title, avatar,
            // preview text, icons and click action below are all taken from this one conversation.
            Notification conversation = BigNotiItems_CONTACTOS.get(position);


            //Las conversaciones de twinwall no se muestran
            if (!(IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(conversation.getTelefono()))) {

                // Enters only for types below 100 other than -1 (type 1 is already below 100) and
                // for inOut values other than 0 and 2. Type 5 with inOut 1 enters; type 300 or
                // inOut 2 does not. Every branch inside sets the same notinbox_in icon.
                if ((conversation.getTipoNotification() != -1) && ((conversation.getTipoNotification() == 1) || (conversation.getTipoNotification() < 100))
                        && !((conversation.getInOut() == 2) || (conversation.getInOut() == 0))) {

                    if (conversation.getEstadoLeido() > 0) {
                        Drawable fondo_mensajes_nuevos = ContextCompat.getDrawable(mcontext, R.drawable.border_fondo_nuevos_mensajes);
                        try {

                            PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
                            fondo_mensajes_nuevos.setColorFilter(IConstants.getCOLOR_APP(mcontext), mMode);

                            holder.imagen_in_out.setImageResource(R.drawable.notinbox_in);


                        } catch (Exception e) {

                        }
                    } else {
                        holder.imagen_in_out.setImageResource(R.drawable.notinbox_in);
                    }

                    if (IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(conversation.getTelefono())) {
                        holder.imagen_in_out.setImageResource(R.drawable.notinbox_in);

                    }
                }


                UtilsService.mostrar_fecha_mensaje(conversation.getDateAndTime(), mcontext, false);


                String nombre_contacto_grupal = "";
                MyImageGetter imageGetter = new MyImageGetter(mcontext);

                // Covers type 1, type -1 and types 2 to 99. Types such as 0 or 300 skip naming
                // here and keep whatever title and avatar the holder already had, unless the 300
                // and 400 checks below set them.
                if (conversation.getTipoNotification() == 1 || conversation.getTipoNotification() == -1 || (conversation.getTipoNotification() > 1) && ((conversation.getTipoNotification() < 100))) { //mensaje insertado

                    //Miramos si es una conversacion de grupo
                    if (conversation.getIdgrupo() > 0) {


                        // The contact is looked up by the conversation's phone and supplies the
                        // sender's name shown before the preview text.
                        ContactoVo contacto = UserService.getContacto(mcontext, conversation.getTelefono());
                        String prefijo_nombre_contacto = "";
                        String nombre = conversation.getNombregrupo();


                        GroupVo grupo = UserService.getGrupo(conversation.getIdgrupo());
                        // The name falls back from the conversation's group name to the stored
                        // group's name, and then to the generic group title.
                        if ((nombre == null) || ("".equalsIgnoreCase(nombre))) {
                            if (grupo != null)
                                nombre = grupo.getNombreGrupo();
                            else
                                nombre = mcontext.getResources().getString(R.string.general_title_grupo);
                        }

                        //Si no es un mensaje editable donde hemos escrito nosotros, lo identificamos , si no mostramos el nombre del grupo sin prefijos
                        if (!((conversation.getInOut() == 2) || (conversation.getInOut() == 0))) {

                            // The sender prefix is built only for conversations whose inOut is
                            // neither 0 nor 2.
                            String nombre_usuario = "";
                            if (contacto != null) {

                                nombre_usuario = contacto.getNombre();

                            } else {

                                //Sin contacto registrado usamos el nombre del ultimo mensaje
                                try {
                                    // With no saved contact, the name on the last message is used
                                    // instead; any exception here leaves the name empty.
                                    Message lastmensaje = conversation.getLastMessage();
                                    if ((lastmensaje != null) && !("".equalsIgnoreCase(lastmensaje.getNombre()))) {
                                        nombre_usuario = lastmensaje.getNombre();
                                    }
                                } catch (Exception e) {

                                }

                            }

                            // prefijo_nombre_contacto is empty here, so the title is just the
                            // group name, parsed as HTML with imageGetter supplying any inline
                            // images.
                            holder.title.setText(Html.fromHtml(nombre + prefijo_nombre_contacto, imageGetter, null));

                            // A sender named "Ana" gives "<b>Ana</b>: ", which is placed in bold
                            // before the preview text of plain messages.
                            if ((nombre_usuario != null) && !("".equalsIgnoreCase(nombre_usuario)))
                                nombre_contacto_grupal = "<b>" + nombre_usuario + "</b>: ";

                        } else {

                            holder.title.setText(Html.fromHtml(nombre + prefijo_nombre_contacto, imageGetter, null));
                            nombre_contacto_grupal = "";
                        }


                        //ES UN GRUPO
                        Bitmap imagen_grupo = null;
                        // Uses the group's own image when one loads; otherwise the default group
                        // icon is used. Both are rounded with ROUNDED_CORNER_INBOX.
                        if (grupo != null)
                            imagen_grupo = UserService.getImageGrupo(grupo.getImagenGrupo(), mcontext, IConstants.ROUNDED_CORNER_INBOX);


                        if (imagen_grupo != null)
                            holder.imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(imagen_grupo, IConstants.ROUNDED_CORNER_INBOX));
                        else
                            holder.imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.tygrupo), IConstants.ROUNDED_CORNER_INBOX));


                    } else { //Mensajes sinlges NORMALES o de internacionales

                        // Individual conversations get no sender prefix before their preview.
                        nombre_contacto_grupal = "";
                        ContactoVo contacto = UserService.getContacto(mcontext, conversation.getTelefono());

                        String nombre;
                        if (contacto != null) { //Carga el nombre y la imagen del CONTACTO  EN MEmoria

                            // When the contact's phone is the user's own number, the "my user"
                            // string is appended to the name.
                            nombre = contacto.getNombreConPais();
                            if (contacto.getTelefono().equalsIgnoreCase(IConstants.getCurrentTelefono(mcontext)))
                                nombre = nombre + " " + mcontext.getResources().getString(R.string.general_my_user);
                            // The name is parsed as HTML and then turned back into a plain string,
                            // so markup is removed but no styling is kept.
                            holder.title.setText(Html.fromHtml(nombre).toString());

                            Bitmap imagen_contacto = contacto.getFoto(mcontext, IConstants.ROUNDED_CORNER_INBOX);


                            if (imagen_contacto != null)
                                holder.imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(imagen_contacto, IConstants.ROUNDED_CORNER_INBOX));
                            else
                                holder.imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.icono_contacto), IConstants.ROUNDED_CORNER_INBOX));


                        } else { //NO HAY DATOS Sobre el contacto en memoria


                            // With no stored contact, the twin wall phone gets its own title and
                            // icon, and any other phone shows the conversation's saved name with
                            // the default contact icon.
                            if (IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(conversation.getTelefono())) {
                                nombre = mcontext.getResources().getString(R.string.twinwall_title);
                                holder.imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.twinwall), IConstants.ROUNDED_CORNER_INBOX));


                            } else {
                                holder.imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.icono_contacto), IConstants.ROUNDED_CORNER_INBOX));
                                nombre = conversation.getNombre();
                            }

                            holder.title.setText(Html.fromHtml(nombre));

                            //los mensajes de info_ixsavio poneos el logo
                            if (IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(conversation.getTelefono())) {
                                // The info phone's avatar is replaced by twincontacto drawn on the
                                // app color; if that fails, the default icon set above stays.
                                try {
                                    Bitmap twinbitmap = UtilsService.getImageWithCOLOR_BACKGROUND(mcontext, R.drawable.twincontacto, IConstants.getCOLOR_APP(mcontext));
                                    holder.imagen_contacto.setImageBitmap(twinbitmap);

                                } catch (Exception e) {

                                }
                            }


                        }

                    }

                }


                try {

                    // The filtered text is used only for plain messages; media previews below read
                    // tags from the raw message instead.
                    String texto_filtrado = conversation.getMensaje();
                    texto_filtrado = TextService.REPLACE_ALL_TAGS_TWIN_MENSAJE(texto_filtrado);
                    texto_filtrado = TextService.ReplaceINFO_TWIN(texto_filtrado, mcontext);

                    // The type comes from the raw message. A value of 0 or below means plain text,
                    // and any positive value selects a media preview with an icon.
                    int TYPE_OF_MESSAGE = TextService.getTYPE_OF_MESSAGE(conversation.getMensaje());

                    if (TYPE_OF_MESSAGE > 0) {
                        switch (TYPE_OF_MESSAGE) {

                            // Type 1 has no body of its own and falls through to type 2, so both
                            // are shown as an image.
                            case 1:

                            case 2: {
                                holder.texto_mensaje.setText(mcontext.getResources().getString(R.string.media_type_message_imagen));
                                holder.message_type_image.setVisibility(View.VISIBLE);
                                holder.message_type_image.setImageResource(R.drawable.attach_camera);

                            }
                            break;
                            case 6: {
                                // A location shows the text from its [NAME] tag when there is one,
                                // and the generic location label otherwise.
                                String name_file_map = TextService.GET_TAG_IN_MESSAGE("[NAME]", "[/NAME]", conversation.getMensaje());
                                if ((name_file_map == null) || ("".equalsIgnoreCase(name_file_map))) {
                                    holder.texto_mensaje.setText(mcontext.getResources().getString(R.string.media_type_message_location));
                                } else {
                                    holder.texto_mensaje.setText(Html.fromHtml(name_file_map));
                                }

                                holder.message_type_image.setVisibility(View.VISIBLE);
                                holder.message_type_image.setImageResource(R.drawable.attach_location);

                            }
                            break;
                            // Both are audio. Type 44 additionally maps the file name to an
                            // emotisono style name and tries to load its image, and that image
                            // takes the place of the default audio icon when it loads.
                            case 4:
                            case 44: {
                                //Identificamos el nombre del fichero
                                String nombre_audio = TextService.GET_TAG_IN_MESSAGE("[NAME]", "[/NAME]", conversation.getMensaje());
                                Bitmap imagen_emotisono = null;

                                //Si es un sonido EMOTISONO SABEMOS COMO SE LLAMA
                                if (44 == TYPE_OF_MESSAGE) {

                                    nombre_audio = EmojisService.getEmotiSONO_STYLE_BY_FILE_NAME(nombre_audio);

                                    //recuperamos la imagen EMOTISONO
                                    imagen_emotisono = EmojisService.getImageEmotiSONO_TWINSOUND(mcontext, 0, null, TextService.getFILE_IN_MESSAGE(conversation.getMensaje()), 5);
                                    if (imagen_emotisono != null)
                                        holder.message_type_image.setImageBitmap(imagen_emotisono);


                                }


                                // An empty name means a recorded clip, which gets the microphone
                                // icon and the "recorded" label. Otherwise the name is shown as
                                // HTML with the audio icon.
                                if ("".equals(nombre_audio)) {

                                    if (imagen_emotisono == null)
                                        holder.message_type_image.setImageResource(R.drawable.attach_micro);

                                    holder.texto_mensaje.setText(mcontext.getResources().getString(R.string.media_type_message_recorded));

                                } else {
                                    if (imagen_emotisono == null)
                                        holder.message_type_image.setImageResource(R.drawable.attach_audio);

                                    holder.texto_mensaje.setText(Html.fromHtml(nombre_audio));
                                }
                                holder.message_type_image.setVisibility(View.VISIBLE);
                            }
                            break;
                            case 5: {
                                // The shown text is the [NAME] tag or the generic file label, and
                                // the icon name comes from AddFile.getIconFileType.
                                String nombre_fichero = TextService.GET_TAG_IN_MESSAGE("[NAME]", "[/NAME]", conversation.getMensaje());
                                if ((nombre_fichero == null) || ("".equalsIgnoreCase(nombre_fichero))) {
                                    holder.texto_mensaje.setText(mcontext.getResources().getString(R.string.media_type_message_file));
                                } else {
                                    holder.texto_mensaje.setText(nombre_fichero);
                                }
                                holder.message_type_image.setVisibility(View.VISIBLE);
                                String tipo_fichero = AddFile.getIconFileType(nombre_fichero);

                                // getIdentifier returns 0 when no drawable has that name, and in
                                // that case the generic file icon is used.
                                int resourceId = mcontext.getResources().getIdentifier(tipo_fichero, "drawable", mcontext.getPackageName());

                                if (resourceId != 0) {
                                    holder.message_type_image.setImageResource(resourceId);
                                } else {
                                    holder.message_type_image.setImageResource(R.drawable.attach_file);
                                }


                            }
                            break;
                            case 8: {
                                holder.texto_mensaje.setText(mcontext.getResources().getString(R.string.media_type_message_contact));
                                holder.message_type_image.setVisibility(View.VISIBLE);
                                holder.message_type_image.setImageResource(R.drawable.attach_contact);

                            }
                            break;


                            case 7: {
                                holder.texto_mensaje.setText(mcontext.getResources().getString(R.string.media_type_message_post));
                                holder.message_type_image.setVisibility(View.VISIBLE);
                                holder.message_type_image.setImageResource(R.drawable.attach_post);

                            }
                            break;

                            case 3: {
                                holder.texto_mensaje.setText(mcontext.getResources().getString(R.string.media_type_message_video));
                                holder.message_type_image.setVisibility(View.VISIBLE);
                                holder.message_type_image.setImageResource(R.drawable.attach_video);

                            }
                            break;
                        }


                    } else {

                        //si NO HAY TIPO mostramos directamente el texto
                        holder.message_type_image.setVisibility(View.GONE);
                        // Only plain messages show the group sender prefix, joined to the filtered
                        // text and parsed as HTML with inline images.
                        holder.texto_mensaje.setText(Html.fromHtml(nombre_contacto_grupal + texto_filtrado, imageGetter, null));
                    }


                } catch (Exception e) {

                }


                //Para las notificaciones de FACEBOOK
                if (conversation.getTipoNotification() == 300) {

                    // Type 300 overrides the title and avatar with a fixed icon that gets a corner
                    // radius of 0.
                    holder.title.setText("facebook");
                    holder.imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.icono_contacto_facebook), 0));


                }

                //para las notificaciones de TWITTER
                if (conversation.getTipoNotification() == 400) {

                    // Type 400 works the same way with the twitter icon.
                    holder.title.setText("twitter");
                    holder.imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.icono_contacto_twitter), 0));


                }


                // Reset on every bind because holders are reused, so the icon is shown only for
                // rows whose inOut is -1.
                holder.imagen_nueva_conversacion.setVisibility(View.GONE);

                // inOut 0 or 2 hides the direction arrow, -1 shows the new-conversation icon in
                // its place, and any other value shows the arrow.
                if ((conversation.getInOut() == 2) || (conversation.getInOut() == 0))
                    holder.imagen_in_out.setVisibility(View.GONE);
                else if (conversation.getInOut() == -1) {


                    holder.imagen_nueva_conversacion.setVisibility(View.VISIBLE);
                    holder.imagen_in_out.setVisibility(View.GONE);

                } else {//solo mostramos los IN O OUT

                    holder.imagen_in_out.setVisibility(View.VISIBLE);
                }


                // The position is captured at bind time, and the click reads the static list at
                // that index.
                final int contacto_seleccionado = position;
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        Notification contacto = BigNotiItems_CONTACTOS.get(contacto_seleccionado);
                        if (contacto != null) {


                            // Only the phone, name, group id, group name and type are copied into
                            // a fresh Notification that becomes the current conversation. It is
                            // set before the send call and cleared after it.
                            Notification Conversacion_NUEVO_EMOTISONO = new Notification();
                            Conversacion_NUEVO_EMOTISONO.setTelefono(contacto.getTelefono());
                            Conversacion_NUEVO_EMOTISONO.setNombre(contacto.getNombre());
                            Conversacion_NUEVO_EMOTISONO.setIdgrupo(contacto.getIdgrupo());
                            Conversacion_NUEVO_EMOTISONO.setNombregrupo(contacto.getNombregrupo());
                            Conversacion_NUEVO_EMOTISONO.setTipoNotification(contacto.getTipoNotification());
                            IConstants.Conversacion_Actual = Conversacion_NUEVO_EMOTISONO;


                            //Existe FICHERO DISPONIBLE para enviar, lo notificamos al USUARIO
                            if (IConstants.FICHEROS_MULTIMEDIA.size() > 0) {
                                // Success is judged afterwards by whether the shared file list is
                                // empty.
                                AddFile.ENVIAR_ARCHIVOS_MULTIMEDIA(mcontext, IConstants.FICHEROS_MULTIMEDIA);

                                //Borramos los ficheros si se han enviado correctametne
                                if (IConstants.FICHEROS_MULTIMEDIA.size() == 0) {

                                    //Borramos los archivos temporales de la lista
                                    AddFile.BORRAR_ARCHIVOS_TMP();


                                    // Finishes the activity and then shows the success message on
                                    // it.
                                    activity.finish();

                                    // With the flag false the "sound sent" message appears, and
                                    // with it true the "file sent" message appears.
                                    if (!FLAG_MOSTRAR_CAPA_MULTIMEDIA)
                                        UtilsService.mostrar_info_usuario_largo(activity, "", " " + activity.getString(R.string.media_sonido_enviado_correctamente));
                                    else
                                        UtilsService.mostrar_info_usuario_largo(activity, "", " " + activity.getString(R.string.media_fichero_enviado_correctamente));

                                } else {


                                    // Files still left in the list mean the send did not complete,
                                    // and the problem message is shown.
                                    UtilsService.mostrar_info_usuario_largo(activity, "", " " + activity.getString(R.string.media_problema_enviando_fichero));
                                }

                                // Cleared whether or not the send succeeded.
                                IConstants.Conversacion_Actual = null;

                                activity.finish();


                            } else {

                                // With no pending files, the tap clears the conversation, reports
                                // a problem and closes the screen.
                                IConstants.Conversacion_Actual = null;

                                UtilsService.mostrar_info_usuario_largo(activity, "", " " + activity.getString(R.string.media_problema_enviando_fichero));

                                activity.finish();

                            }
                        }
                    }
                });

            }


        }

        @Override
        public int getItemCount() {

            // Reads the static list's current size on every call.
            return BigNotiItems_CONTACTOS.size();
        }
    }
}
