/*
 * Shows the members of a conversation's group as a clickable list under a toolbar that carries the
 * group name, a member count and the group picture. When the intent has no "cmd" extra, onCreate
 * takes the contact string from every stored conversation whose ID equals the current inbox ID;
 * otherwise it takes the string from the pending new-conversation notification. It splits that
 * string into entries and resolves each one against the stored contacts. If no stored contact
 * matches, it builds a contact from the entry text, and it leaves out the user's own phone. The
 * result fills the static grupoactual, which the inner adapter renders row by row and the click
 * listener reads to open a profile by phone number.
 */
package com.norlanex;

import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsavio.ContactoVo;
import com.ixsavio.GroupVo;
import com.ixsavio.IConstants;
import com.ixsavio.OpcionesConversacion;
import com.ixsavio.UserService;
import com.ixsavio.UtilsService;

public class ShowContactsGroup extends AppCompatActivity {

    private Context mycontext;
    /**
     * Members built by onCreate; being static, it is shared by every instance and replaced on each
     * onCreate, and the click listener reads whatever it holds at click time.
     */
    private static GroupVo grupoactual;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());

        setContentView(R.layout.ver_contactos_grupo);

        // Application context used for contact lookups, image loading and the profile intent.
        mycontext = getApplication();
        String title = "";
        String subtitle = "";
        Bitmap imagen = null;

        GroupVo grupo_a_ver = null;
        // A fresh group on every creation, so members from an earlier showing never carry over.
        grupoactual = new GroupVo();

        Bundle b = getIntent().getExtras();
        String value = null;
        // With no extras, b is null, the call throws, and the empty catch leaves value null, which
        // selects the existing-conversation branch.
        try {
            value = b.getString("cmd");
        } catch (Exception e) {
        }
        // The user's own phone, compared case-insensitively below so the user never appears among
        // the members.
        String telefono_usuario = IConstants.getCurrentTelefono(this);
        int num_contactos_encontrados = 0;
        if (value == null || "".equalsIgnoreCase(value)) {
            if (IConstants.InBox_ID_CURRENT_CONVERSACION >= 0) {
                try {
                    // Scans from the last conversation to the first without stopping at a match,
                    // so each conversation with that ID adds its contacts and keeps adding to the
                    // same count.
                    for (int i = IConstants.CONVERSACIONES_USUARIO.size() - 1; i >= 0; i--) {
                        if (IConstants.InBox_ID_CURRENT_CONVERSACION == IConstants.CONVERSACIONES_USUARIO.get(i).getID()) {
                            String listado_usuarios = IConstants.CONVERSACIONES_USUARIO.get(i).getContactos();
                            if (listado_usuarios != null && !"".equalsIgnoreCase(listado_usuarios)) {
                                // Entries are "ID,Name-Phone" joined by underscores, e.g.
                                // "12,Ana-600111_15,Luis-600222" gives two entries with IDs 12 and
                                // 15; a missing comma or non-numeric ID throws and the outer catch
                                // ends the scan.
                                String contactos[] = listado_usuarios.split("_"); // Primero repartimos los contactos
                                for (int c = 0; c < contactos.length; c++) {
                                    // Dentro parseamos primero : ID, Nombre-Telefono
                                    int idcontacto = Integer.valueOf(contactos[c].substring(0, contactos[c].indexOf(",")));
                                    // A stored contact is preferred; the entry's own name and
                                    // phone are used only when the lookup returns null.
                                    ContactoVo contacto = UserService.getContactoByID(mycontext, idcontacto);
                                    if (contacto != null) {
                                        if (!telefono_usuario.equalsIgnoreCase(contacto.getTelefono())) {
                                            grupoactual.addListcontactos(contacto);
                                            num_contactos_encontrados++;
                                        }
                                    } else {
                                        try {
                                        // The name runs from the first comma to the first dash,
                                        // and the phone is everything after that dash, so
                                        // "15,Luis-600222" gives "Luis" and "600222". A name
                                        // holding a dash is cut at it, and an entry with no dash
                                        // throws and is skipped.
                                        String nombrecontacto = contactos[c].substring(contactos[c].indexOf(",") + 1, contactos[c].indexOf("-"));
                                        String telefonocontacto = contactos[c].substring(contactos[c].indexOf("-") + 1);
                                        ContactoVo contacto2 = new ContactoVo();
                                        contacto2.setIduser(idcontacto);
                                        // Type 2 makes getView hide the grey note on this row.
                                        contacto2.setTipo(2);
                                        contacto2.setNombre(nombrecontacto);
                                        contacto2.setTelefono(telefonocontacto);
                                        if (!telefono_usuario.equalsIgnoreCase(contacto2.getTelefono())) {
                                            grupoactual.addListcontactos(contacto2);
                                            num_contactos_encontrados++;
                                        }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                                // Count text shown when no group is found below; a found group
                                // replaces it with the "(n…" form.
                                subtitle = getResources().getString(R.string.class_showcontactsgroup_title_contactos) + num_contactos_encontrados + ")";
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        } else {
            // Contactos de la nueva conversacion que se esta creando
            String listado_usuarios = IConstants.notification_crear_nueva_conversacion.getContactos();
            // Same parsing as above, but a bad ID here throws out of onCreate, since nothing in
            // this branch catches it.
            if (listado_usuarios != null && !"".equalsIgnoreCase(listado_usuarios)) {
                String contactos[] = listado_usuarios.split("_"); // Primero repartimos los contactos
                for (int c = 0; c < contactos.length; c++) {
                    // Dentro parseamos primero : ID, Nombre-Telefono
                    int idcontacto = Integer.valueOf(contactos[c].substring(0, contactos[c].indexOf(",")));
                    ContactoVo contacto = UserService.getContactoByID(mycontext, idcontacto);
                    if (contacto != null) {
                        if (!telefono_usuario.equalsIgnoreCase(contacto.getTelefono())) {
                            grupoactual.addListcontactos(contacto);
                            num_contactos_encontrados++;
                        }
                    } else {
                        try {
                            String nombrecontacto = contactos[c].substring(contactos[c].indexOf(",") + 1, contactos[c].indexOf("-"));
                            String telefonocontacto = contactos[c].substring(contactos[c].indexOf("-") + 1);
                            ContactoVo contacto2 = new ContactoVo();
                            contacto2.setIduser(idcontacto);
                            contacto2.setTipo(2);
                            contacto2.setNombre(nombrecontacto);
                            contacto2.setTelefono(telefonocontacto);
                            if (!telefono_usuario.equalsIgnoreCase(contacto2.getTelefono())) {
                                grupoactual.addListcontactos(contacto2);
                                num_contactos_encontrados++;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        try {
            // The group is looked up only for a current conversation with a positive group ID;
            // otherwise the title stays empty.
            if (IConstants.Conversacion_Actual != null && IConstants.Conversacion_Actual.getIdgrupo() > 0) {
                grupo_a_ver = UserService.getGrupo(IConstants.Conversacion_Actual.getIdgrupo());
                if (grupo_a_ver != null) {
                    title = grupo_a_ver.getNombreGrupo();
                    // Subtitle becomes "(" + count + localized suffix, e.g. "(3" followed by the
                    // resource text.
                    subtitle = "(" + num_contactos_encontrados + getResources().getString(R.string.class_showcontactsgroup_title_usuarios);
                    imagen = UserService.getImageGrupo(grupo_a_ver.getImagenGrupo(), mycontext, IConstants.ROUNDED_CORNER);
                } else {
                    title = getResources().getString(R.string.general_title_grupo);
                }
            }
        } catch (Exception e) {
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            // Title and subtitle pass through the margin helper and are then parsed as HTML, so
            // markup in the group name is rendered rather than shown literally.
            ab.setTitle(Html.fromHtml(UtilsService.addExtraLeftMargintToTitleActivity(title)));
            ab.setSubtitle(Html.fromHtml(UtilsService.addExtraLeftMargintToTitleActivity(UtilsService.filterTitleActivity(subtitle))));
            Bitmap imagenid_id_grupo = imagen;
            // Falls back to the bundled group icon, rounded the same way, when the group has no
            // image.
            if (imagenid_id_grupo == null) {
                imagenid_id_grupo = UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mycontext.getResources(), R.drawable.tygrupo), IConstants.ROUNDED_CORNER);
            }
            if (imagenid_id_grupo != null) {
                Drawable d_imagen_contacto = UtilsService.resizeImageForToolbar_MaterialDesign_(imagenid_id_grupo, mycontext);
                ab.setLogo(d_imagen_contacto);
            }
        }
        try {
            // If no toolbar was set, getSupportActionBar may be null; the catch then skips both
            // colour settings.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(IConstants.getCOLOR_APP(mycontext)));
            // setStatusBarColor exists only from API 21.
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(IConstants.getCOLOR_APP_SECONDARY(mycontext));
            }

        } catch (Exception e) {
        }
        // metemos el adaptador del listado de contactos y demás
        if (grupoactual != null && grupoactual.getListcontactos().size() > 0) {
            // The list is wired only when there is at least one member; with none it stays empty
            // and unclickable.
            ListView l = (ListView) findViewById(R.id.listContactos);
            l.setAdapter(new miAdapterAgenda(getApplicationContext(), grupoactual));
            l.setClickable(true);
            l.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter renders the same list in order, so the row position is the list
                    // index.
                    ContactoVo contacto = (ContactoVo) grupoactual.getListcontactos().get(position);
                    Bundle b = new Bundle();
                    b.putString("telefono", contacto.getTelefono());
                    // The profile screen receives only the phone, under the "telefono" key.
                    Intent i = new Intent(ShowContactsGroup.this.mycontext, ViewContactProfile.class);
                    i.putExtras(b);
                    startActivity(i);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handler;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves exactly like the back button.
                onBackPressed();
                handler = true;
                break;
            default:
                handler = super.onOptionsItemSelected(item);
        }
        return handler;
    }

    /**
     * Renders one row per member of the given group, reading its list live, so getCount and
     * getView always agree with the click listener.
     */
    private static class miAdapterAgenda extends BaseAdapter {

        private LayoutInflater mInflater;
        private GroupVo mListadoContactos;

        public miAdapterAgenda(Context context, GroupVo grupo_existente) {
            this.mInflater = LayoutInflater.from(context);
            this.mListadoContactos = grupo_existente;
        }

        public int getCount() {
            return mListadoContactos.getListcontactos().size();
        }

        public Object getItem(int position) {
            // Returns the position, not the contact; callers read the contact from the group list
            // directly.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates only when no recycled view is offered, so every field below must be
                // reset on each call.
                convertView = this.mInflater.inflate(R.layout.show_contacts_group, null);
            }
            TextView nombre_contacto = (TextView) convertView.findViewById(R.id.nombre_contacto);
            TextView telefono_contacto = (TextView) convertView.findViewById(R.id.telefono_contacto);

            if (IConstants.tf_title != null) {
                nombre_contacto.setTypeface(IConstants.tf_title);
            }
            if (IConstants.tf_descripcion != null) {
                telefono_contacto.setTypeface(IConstants.tf_descripcion);
            }
            TextView texto_no_contacto_twin = (TextView) convertView.findViewById(R.id.texto_no_contacto_twin);

            ContactoVo contacto = (ContactoVo) mListadoContactos.getListcontactos().get(position);
            nombre_contacto.setText(Html.fromHtml(contacto.getNombreConPais()));

            String estado_del_usuario = contacto.getEstado();
            if (estado_del_usuario != null && !"".equalsIgnoreCase(estado_del_usuario)) {
                estado_del_usuario = OpcionesConversacion.devuelveNombrePrimeraMayuscula(estado_del_usuario);
            } else {
                // Empty or missing status falls back to a generic localized text.
                estado_del_usuario = convertView.getResources().getString(R.string.general_carma_usuario_general);
            }
            telefono_contacto.setText(Html.fromHtml(estado_del_usuario));
            // Si es un tipo de contacto twin=2 entonces no pongo el texto gris
            if (contacto.getTipo() == 2) {
                // Both branches set visibility, so a recycled row never keeps the previous
                // contact's state.
                texto_no_contacto_twin.setVisibility(View.GONE);
            } else {
                texto_no_contacto_twin.setVisibility(View.VISIBLE);
            }


            ImageView img_contacto = (ImageView) convertView.findViewById(R.id.ico_contacto);
            // The placeholder is set first so a recycled row does not keep another contact's photo
            // when getFoto returns null.
            img_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(convertView.getContext().getResources(), R.drawable.icono_contacto), 0));
            Bitmap imagencontacto = contacto.getFoto(convertView.getContext(), IConstants.ROUNDED_CORNER);
            if (imagencontacto != null) {
                img_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(imagencontacto, 0));
            }
            return convertView;
        }
    }
}
