/*
 * Tests the app's contact features under Robolectric against a TwinServer object on which each
 * test registers the users it needs. setUp calls agenda() and then loggedIn(). The tests add
 * entries to the static AGENDA list, run UserService.retriveAgendaContactos to read them, and
 * check the result both on screen and in TwinDB. Where the sync may still be running on another
 * thread, a test polls sincronizando() until UserService's private flag drops, and only then reads
 * the database.
 */
package com.norlanex;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.db.TwinDB;
import com.ixsavio.ContactoVo;
import com.ixsavio.IConstants;
import com.ixsavio.TelefonoService;
import com.ixsavio.UserService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import stub.server.TwinServer;

import static com.norlanex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Contacts: phone-book sync, the new-chat picker, adding a contact by hand, a contact's profile. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Returned by loggedIn() in setUp; tests register users on it so that a sync can match their
     * numbers.
     */
    private TwinServer server;

    @Before
    public void setUp() {
        agenda();
        server = loggedIn();
    }

    @Test
    public void agendaSyncMarksTwinUserAndOpensConversation() {
        agendaSincronizada();

        TwinDB db = new TwinDB(app());
        // The lookup key is digits only: the entry added as "+34 600 000 002" is found as
        // "600000002", so the sync drops the country prefix and the spaces.
        ContactoVo berta = db.recuperaContacto("600000002");
        // Type 2 marks a number the server knows as a user, and a positive iduser shows that the
        // server's id was stored. Carlos was never registered, so his type must differ.
        assertEquals(2, berta.getTipo());
        assertTrue(berta.getIduser() > 0);
        assertNotEquals(2, db.recuperaContacto("600000003").getTipo());
        // The sync also creates a conversation notification for the matched user, so the chat list
        // can open it straight away.
        assertNotNull(db.recuperaNotificacion("600000002", 0));
    }

    /** The phone book holds Berta (a Twin user) and Carlos, and the app has read it. */
    private void agendaSincronizada() {
        // The user must be registered before the sync call so that the sync can match the number;
        // the order relative to AGENDA.add does not matter.
        server.registraUsuario("600000002", 1, "Berta", "clave2");
        AGENDA.add(new String[]{"berta", "+34 600 000 002"});
        // This number uses a dash and is still looked up as "600000003", so dashes are stripped
        // like spaces.
        AGENDA.add(new String[]{"carlos", "+34 600-000-003"});
        UserService.retriveAgendaContactos(app(), true);
    }

    @Test
    public void pickerRefreshesThenOpensChatWithChosenTwinUser() {
        // The first sync runs while Berta is not yet registered, so she is stored as a plain
        // contact. Only the picker's refresh can turn her into a Twin user.
        AGENDA.add(new String[]{"berta", "+34 600 000 002"});
        UserService.retriveAgendaContactos(app(), true);
        server.registraUsuario("600000002", 1, "Berta", "clave2");   // Berta joins after the last sync
        // Menu item 8 of the main screen opens the new-chat picker.
        SelectContactstwin picker = desdeMenu(inicio(), 8, SelectContactstwin.class);
        // Picker menu item 0 starts a refresh that shows a dialog. The dialog closing is the
        // signal that the refresh has finished.
        shadowOf(picker).clickMenuItem(0);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Switches to the Twin users tab. After the refresh, its grid holds exactly one cell, and
        // that cell is Berta.
        picker.findViewById(R.id.texto_usuarios_twinmobile).performClick();
        GridView grid = picker.findViewById(R.id.listado_usuarios_twinmobile);
        assertEquals(1, grid.getAdapter().getCount());
        View celda = grid.getAdapter().getView(0, null, grid);
        assertTrue(((TextView) celda.findViewById(R.id.nombre_contacto)).getText().toString().startsWith("Berta"));

        // Choosing the cell puts the contact in IConstants.contacto_crear_nueva_conversacion,
        // starts TwinMobileChat and finishes the picker.
        grid.performItemClick(celda, 0, 0);
        assertEquals(TwinMobileChat.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        assertEquals("600000002", IConstants.contacto_crear_nueva_conversacion.getTelefono());
        assertTrue(picker.isFinishing());
    }

    /** Whether a phone-book sync (UserService's own lock) is still running on some thread. */
    private static boolean sincronizando() {
        try {
            // The flag is private, so it is read by reflection; getBoolean(null) works because the
            // field is static.
            Field f = UserService.class.getDeclaredField("SEMAFORO_ESTAMOS_RECUPERANDO_AGENDA_CONTACTOS");
            f.setAccessible(true);
            return f.getBoolean(null);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field makes the test fail here instead of reading as "not
            // syncing".
            throw new AssertionError(e);
        }
    }

    /** Opens AddNewContact from the picker and fills it in (country: Spain). */
    private AddNewContact nuevoContacto(String telefono, String nombre) {
        SelectContactstwin picker = desdeMenu(inicio(), 8, SelectContactstwin.class);
        picker.findViewById(R.id.capa_agregar_nuevo_contacto).performClick();
        AddNewContact screen = siguiente(picker, AddNewContact.class);
        Spinner pais = screen.findViewById(R.id.seleccionar_pais);
        // The loop has no break, so if several rows have "1" in column 0, the last one stays
        // selected.
        for (int i = 0; i < TelefonoService.paises_iso.length; i++)
            if ("1".equals(TelefonoService.paises_iso[i][0])) pais.setSelection(i);
        ((EditText) screen.findViewById(R.id.completar_telefono)).setText(telefono);
        ((EditText) screen.findViewById(R.id.completar_nombre)).setText(nombre);
        // Idling the main looper runs the work that the create button posted, so callers see its
        // result once this method returns.
        screen.findViewById(R.id.capa_boton_crear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void contactAddedByHandGetsConversation() {
        // The spaced number is stored as "611222333", and the lower-case name is stored as
        // "Daniel", with its first letter capitalised.
        AddNewContact screen = nuevoContacto("611 222 333", "daniel");
        UserService.retriveAgendaContactos(app(), true);   // the contact is not in the phone book: a sync keeps it
        waitFor(() -> !sincronizando());
        TwinDB db = new TwinDB(app());
        assertEquals("Daniel", db.recuperaContacto("611222333").getNombre());
        assertNotNull(db.recuperaNotificacion("611222333", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addContactRefusesBadNumberEmptyNameAndKnownContact() {
        Context c = app();
        // Five digits is not a valid number for the selected country: the screen stays open, and
        // the message is the string resource followed by "ESPAÑA".
        AddNewContact screen = nuevoContacto("12345", "daniel");
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.error_telefono).getVisibility());
        assertEquals(c.getString(R.string.class_telefonoservice_tlf_no_correcto_para_el_pais) + "ESPAÑA",
                ((TextView) screen.findViewById(R.id.error_telefono_texto)).getText().toString());

        // A name made only of spaces is refused on its own: the name error shows, the phone error
        // stays hidden and nothing is stored.
        screen = nuevoContacto("611222333", "  ");
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.error_nombre).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.error_telefono).getVisibility());
        assertNull(new TwinDB(c).recuperaContacto("611222333"));

        // The first add succeeds. The second one, with the same number, is refused with the
        // "already exists" text, and the stored name is still the first one.
        nuevoContacto("611222333", "daniel");
        screen = nuevoContacto("611222333", "otro");
        assertFalse(screen.isFinishing());
        assertTrue(((TextView) screen.findViewById(R.id.error_telefono_texto)).getText().toString()
                .startsWith(c.getString(R.string.agregar_nuevo_contacto_telefono_error_yaexiste)));
        assertEquals("Daniel", new TwinDB(c).recuperaContacto("611222333").getNombre());
    }

    @Test
    public void profileOfAForeignContactShowsAndDialsTheirCountry() {
        // Luc's French mobile is in the phone book; the server cannot place it
        AGENDA.add(new String[]{"luc", "+33 6 12 34 56 78"});
        // The number is shown as "+33 612345678" and the country as "France". The dial intent
        // carries it with no space: "+33612345678".
        UserService.retriveAgendaContactos(app(), true);
        waitFor(() -> !sincronizando());
        TwinMobileChat chat = chatNuevo("Luc");
        // Tapping the chat's toolbar opens the contact's profile.
        chat.findViewById(R.id.toolbar).performClick();
        ViewContactProfile profile = siguiente(chat, ViewContactProfile.class);
        assertEquals("+33 612345678", ((TextView) profile.findViewById(R.id.telefono_usuario)).getText().toString());
        assertEquals("France", ((TextView) profile.findViewById(R.id.pais_usuario)).getText().toString());
        profile.findViewById(R.id.llamar_a_contacto).performClick();
        Intent llamada = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        assertEquals("+33612345678", llamada.getData().getSchemeSpecificPart());
    }
}
