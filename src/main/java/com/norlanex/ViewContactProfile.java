/*
 * Shows one contact's profile on a collapsing-toolbar screen and lets the user dial that contact.
 * onCreate picks the contact in one of two ways: from a "telefono" intent extra looked up in
 * TwinDB, or, when that extra is missing or empty, from the phone of
 * IConstants.Conversacion_Actual via UserService. It keeps the contact in contacto_abierto and
 * fills the title, status text, avatar, header, phone and country from it. The call button and the
 * options-menu item with id 1 both end in callContacto, which re-reads the contact by phone and
 * opens the dialer. Both are offered only when the contact's phone differs from the device's own
 * number.
 */
package com.norlanex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.TwinDB;
import com.ixsavio.ContactoVo;
import com.ixsavio.IConstants;
import com.ixsavio.TelefonoService;
import com.ixsavio.UserService;
import com.ixsavio.UtilsService;

public class ViewContactProfile extends AppCompatActivity {
    /**
     * Stays null when no contact is found; the click listener and onPrepareOptionsMenu check for
     * null before using it, so callContacto only ever runs with it set.
     */
    private ContactoVo contacto_abierto = null;
    /**
     * Holds the Application context rather than the activity, and is used for database access,
     * colours and resources.
     */
    private android.content.Context mycontext;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());
        setContentView(R.layout.view_contact_profile);
        mycontext = this.getApplication();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar ab = getSupportActionBar();
        if(ab!=null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        try {
            // ColorDrawable(0) is fully transparent, so the collapsing header image shows through
            // the action bar. setStatusBarColor exists only from API 21, hence the version check.
            // Any failure here is swallowed so the rest of the screen still builds.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0));
            if (Build.VERSION.SDK_INT >= 21)
                getWindow().setStatusBarColor(Color.TRANSPARENT);
        } catch (Exception e) {

        }
        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // The content scrim colour covers the toolbar once it is collapsed; the status-bar scrim
        // takes the secondary app colour.
        collapsingToolbar.setContentScrimColor(IConstants.getCOLOR_APP(mycontext));
        collapsingToolbar.setStatusBarScrimColor(IConstants.getCOLOR_APP_SECONDARY(mycontext));

        try {
            contacto_abierto = null;
            Bundle b = getIntent().getExtras();
            String telefonocontacto = "";
            if (b != null) {
                telefonocontacto = b.getString("telefono");
            }
            // getString returns null for a missing key, so this test covers both an absent extra
            // and an empty one before falling back to the current conversation.
            if(telefonocontacto != null && !"".equalsIgnoreCase(telefonocontacto)){
                try {
                    TwinDB db = new TwinDB(mycontext);
                    // If the lookup throws, contacto_abierto stays null and every profile view
                    // keeps its layout defaults.
                    contacto_abierto = db.recuperaContacto(telefonocontacto);
                } catch (Exception e) {
                }
            }else {
                if (IConstants.Conversacion_Actual != null) {
                    contacto_abierto = UserService.getContacto(mycontext, IConstants.Conversacion_Actual.getTelefono());
                }
            }
            // With no contact, all view filling is skipped, but the call button listener below is
            // still installed and simply does nothing on click.
            if(contacto_abierto != null) {
                collapsingToolbar.setTitle(Html.fromHtml(contacto_abierto.getNombre()));

                TextView texto_carma = (TextView) findViewById(R.id.texto_carma);
                // A null or empty status falls back to the generic status string resource.
                if (contacto_abierto.getEstado() != null && !"".equalsIgnoreCase(contacto_abierto.getEstado())) {
                    texto_carma.setText(Html.fromHtml(contacto_abierto.getEstado()));
                } else {
                    texto_carma.setText(Html.fromHtml(getResources().getString(R.string.general_carma_usuario_general)));
                }
                ImageView buttonInsertarImagen = (ImageView) findViewById(R.id.avatar_usuario);
                ImageView capa_imagen_usuario = (ImageView) findViewById(R.id.capa_imagen_usuario);
                RelativeLayout fondo_color = (RelativeLayout) findViewById(R.id.capa_avatar_usuario);
                Bitmap avatar_usuario = contacto_abierto.getFoto(mycontext, 0);
                if (avatar_usuario != null) {
                    buttonInsertarImagen.setImageBitmap(UserService.getRoundedCornerBitmap(avatar_usuario, IConstants.ROUNDED_CORNER_INBOX));
                    fondo_color.setBackgroundColor(Color.TRANSPARENT);
                    // Photos at least 200 px wide also become the large header background;
                    // narrower ones get the stock header drawable with a tinted overlay instead.
                    if (avatar_usuario.getWidth() >= 200) {
                        Drawable drawable = new BitmapDrawable(getResources(), avatar_usuario);
                        capa_imagen_usuario.setImageDrawable(drawable);
                    } else {
                        capa_imagen_usuario.setImageResource(R.drawable.menu_header_twin);
                        {
                            int color = IConstants.getCOLOR_APP(mycontext);
                            // Keeps the app colour's RGB and replaces its alpha with 0x77:
                            // 0xFF3366CC gives "FF3366CC", then "3366CC", then "#773366CC". This
                            // relies on the hex form having eight digits, which holds for any
                            // alpha of 0x10 or more.
                            String s_color = "#77" + Integer.toHexString(color).toUpperCase().substring(2);
                            fondo_color.setBackgroundColor(Color.parseColor(s_color));
                        }
                    }
                } else {
                    // Without a photo, the default contact icon is rounded in the same way, and
                    // the header gets the same stock drawable and tint as the small-photo case.
                    buttonInsertarImagen.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mycontext.getResources(), R.drawable.icono_contacto), IConstants.ROUNDED_CORNER_INBOX));
                    capa_imagen_usuario.setImageResource(R.drawable.menu_header_twin);
                    {
                        int color = IConstants.getCOLOR_APP(mycontext);
                        String s_color = "#77" + Integer.toHexString(color).toUpperCase().substring(2);
                        fondo_color.setBackgroundColor(Color.parseColor(s_color));
                    }
                }
                TextView telefono_usuario = (TextView) findViewById(R.id.telefono_usuario);
                // Shows "+<country prefix> <number>"; for example, prefix 44 with number 7000000
                // displays "+44 7000000".
                telefono_usuario.setText(Html.fromHtml("+" + TelefonoService.getPrefijoPais(contacto_abierto.getPais())
                        + " " + contacto_abierto.getTelefono()));
                TextView pais_usuario = (TextView) findViewById(R.id.pais_usuario);
                pais_usuario.setText(Html.fromHtml(
                        TelefonoService.getNombrePais(contacto_abierto.getPais())));
            }
        }catch (Exception e){

        }
        LinearLayout buttonCancelar = (LinearLayout) findViewById(R.id.llamar_a_contacto);
        // A click dials only when a contact was loaded and its phone is not the user's own number;
        // otherwise it is ignored.
        buttonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(contacto_abierto != null)
                    if(!IConstants.getCurrentTelefono(mycontext).equalsIgnoreCase(contacto_abierto.getTelefono())){
                        callContacto();
                    }
            }
        });
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if(contacto_abierto != null)
        if(!IConstants.getCurrentTelefono(mycontext).equalsIgnoreCase(contacto_abierto.getTelefono())) {
            // Clearing first keeps repeated calls to onPrepareOptionsMenu from stacking duplicate
            // items with id 1.
            menu.clear();
            menu.add(0, 1, 0, getResources().getString(R.string.menu_chat_call_contact));
        }
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Id 1 is the call item added in onPrepareOptionsMenu; android.R.id.home is the up
            // arrow enabled in onCreate.
            case 1:
                callContacto();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    private void callContacto()
    {
        TwinDB twindb = new TwinDB(mycontext);
        // Reads the contact again from the database by phone; if no row is found, the method
        // returns without dialing.
        ContactoVo contacto = twindb.recuperaContacto(contacto_abierto.getTelefono());
        if (contacto != null) {
            String phone = "+" + TelefonoService.getPrefijoPais(contacto.getPais()) + contacto.getTelefono();
            // The number is built without a space, e.g. "+447000000". ACTION_DIAL only opens the
            // dialer with the number filled in and does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
            startActivity(intent);
        }
    }
}
