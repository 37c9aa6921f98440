/*
 * Tests groups through MyGroups and the screens it opens, checking each change on the server
 * object (getGrupos, getPendientes) and in the app's static IConstants.listado_grupos. setUp logs
 * in with two registered users in the phone book and syncs. Helpers then either click through the
 * UI (creaGrupo, abreGrupo, escribeNombre, miembrosDelClub) or send raw commands with peticion
 * followed by recargaGrupos. Much of the work is asynchronous, so tests poll with waitFor or idle
 * the main looper before they read dialogs and lists. The dialog helpers act on whichever dialog
 * opened last, so each one must run right after the click that opens its dialog.
 */
package com.norlanex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixsavio.IConstants;
import com.ixsavio.UserService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stub.server.TwinBackend;
import stub.server.TwinServer;

import static com.norlanex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Groups: MyGroups and its member screens, chats with part of a group, the TwinWall. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * Numbers without a country code; setUp adds "+34 " in front of them for the phone book.
     */
    static final String BERTA = "600000002";
    static final String CARLOS = "600000003";

    private TwinServer server;

    /** Ana logged in; Berta and Carlos are Twin users in her phone book. */
    @Before
    public void setUp() {
        nuevoProceso();
        IConstants.TIPO_GRUPO_MOSTRAR = 1;
        agenda(new String[]{"berta", "+34 " + BERTA}, new String[]{"carlos", "+34 " + CARLOS});
        server = loggedIn();
        // Both users are registered before the sync on the last line, so the sync stores them as
        // Twin users.
        server.registraUsuario(BERTA, 1, "Berta", "clave2");
        server.registraUsuario(CARLOS, 1, "Carlos", "clave3");
        UserService.retriveAgendaContactos(app(), true);
    }

    private List<String> nombresGrupos() {
        List<String> n = new ArrayList<String>();
        // Group names the server holds for the logged-in phone, in the server's order, so
        // assertions with List.of also check order and count.
        for (TwinBackend.GrupoInfo g : server.getGrupos(TELEFONO)) n.add(g.nombre);
        return n;
    }

    private TwinBackend.GrupoInfo grupo() {
        // Throws if the phone has no group, so callers use it only after a group exists.
        return server.getGrupos(TELEFONO).get(0);
    }

    private static AlertDialog ultimoDialogo() {
        // The cast fails if the latest dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types a name into the open name dialog and presses its positive button. */
    private static void escribeNombre(String nombre) {
        // Idling first lets the dialog opened by the previous click actually show, so it is the
        // latest one.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = ultimoDialogo();
        ((EditText) d.findViewById(R.id.descripcion)).setText(nombre);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** MyGroups, from the main screen's menu. */
    private static MyGroups misGrupos() {
        // Menu item 4 of the main screen opens MyGroups.
        return desdeMenu(inicio(), 4, MyGroups.class);
    }

    /** Creates a group through MyGroups' button and dialog; returns the screen, group list page. */
    private MyGroups creaGrupo(String nombre) {
        MyGroups groups = misGrupos();
        groups.findViewById(R.id.capa_boton_crear_nuevo_grupo).performClick();
        escribeNombre(nombre);
        // Waits for both conditions: the local list must hold exactly one group and the dialog
        // must be closed. This fits only a test that has no group yet.
        waitFor(() -> IConstants.listado_grupos.size() == 1 && !ultimoDialogo().isShowing());
        return groups;
    }

    /** Taps the group row at the position (opens its member page). */
    private static void abreGrupo(MyGroups groups, int posicion) {
        ListView lista = groups.findViewById(R.id.listado_grupos);
        // The row view comes from the adapter itself, so this works even before the list is laid
        // out; the id passed is the position.
        lista.performItemClick(lista.getAdapter().getView(posicion, null, lista), posicion, posicion);
    }

    /** The member row of the open group whose text holds the name. */
    private static View filaMiembro(MyGroups groups, String nombre) {
        ListView lista = groups.findViewById(R.id.listado_users_grupo);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View fila = lista.getAdapter().getView(i, null, lista);
            // Matches with contains, so a row whose text holds more than the name still counts;
            // the first match wins.
            if (((android.widget.TextView) fila.findViewById(R.id.nombre_contacto)).getText().toString().contains(nombre))
                return fila;
        }
        // Fails the test if no member row has the name.
        throw new AssertionError("no row for " + nombre);
    }

    @Test
    public void groupCreatedRenamedGainsAndLosesMember() {
        MyGroups groups = creaGrupo("Amigos");
        assertEquals(List.of("Amigos"), nombresGrupos());

        abreGrupo(groups, 0);
        // Menu item 7, with a group open, shows the rename dialog.
        shadowOf(groups).clickMenuItem(7);
        escribeNombre("Familia");
        // The rename counts as done only when both the server and the local list carry the new
        // name.
        waitFor(() -> nombresGrupos().equals(List.of("Familia")) && "Familia".equals(IConstants.listado_grupos.get(0).getNombreGrupo()));

        groups.findViewById(R.id.boton_crear_contactos).performClick();
        // The add-members button starts SelectContact. Robolectric does not launch it, so the test
        // builds the activity from that same intent.
        Intent peticion = shadowOf(groups).getNextStartedActivity();
        SelectContact select = Robolectric.buildActivity(SelectContact.class, peticion).setup().get();
        ListView agenda = select.findViewById(R.id.listContactos);
        // Exactly the two phone-book contacts are offered.
        assertEquals(2, agenda.getAdapter().getCount());
        // Ticks row 0. The server list below shows that this row is Berta.
        agenda.getAdapter().getView(0, null, agenda).findViewById(R.id.agendaSeleccionado).performClick();
        select.findViewById(R.id.capaAgregar).performClick();
        waitFor(select::isFinishing);
        // The creator's own number stays first, followed by the added member.
        assertEquals(List.of(TELEFONO, BERTA), grupo().telefonos);
        // Returning RESULT_OK to MyGroups makes it refresh its local copy, which then has 2
        // members.
        shadowOf(groups).receiveResult(peticion, android.app.Activity.RESULT_OK, null);
        assertEquals(2, IConstants.listado_grupos.get(0).getListcontactos().size());

        abreGrupo(groups, 0);
        groups.findViewById(R.id.boton_editar_contactos).performClick();
        // Edit mode adds a mark to each member row. Berta is marked, and after the delete button
        // the dialog is confirmed with its negative button, which is the one that carries out the
        // removal here.
        filaMiembro(groups, "Berta").findViewById(R.id.marcarContacto).performClick();
        groups.findViewById(R.id.boton_eliminar_contactos).performClick();
        ultimoDialogo().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> IConstants.listado_grupos.get(0).getListcontactos().size() == 1);
        assertEquals(List.of(TELEFONO), grupo().telefonos);
    }

    /** Reloads Ana's groups from the stand-in, as the app does on refresh. */
    private static void recargaGrupos() {
        // Passes "?cmd=updategroups" through the login call; a null result fails the test.
        assertNotNull(UserService.loginToIxsaVio(app(), true, null, TELEFONO, PASSWORD, "?cmd=updategroups"));
    }

    /** Ana's group "Club" with Berta and Carlos in it. */
    private void grupoClub() {
        // Raw commands sent as Ana create a group of type 1. The add string lists each member as
        // number, dash, name, "country=1" and an underscore.
        peticion(TELEFONO, PASSWORD, "creategroup&nmgroup=Club&typegroup=1");
        peticion(TELEFONO, PASSWORD, "addusers&idgroup=" + grupo().id + "&add=" + BERTA + "-Bertacountry=1_" + CARLOS + "-Carloscountry=1_");
        // Reloading puts the server's group into listado_grupos.
        recargaGrupos();
    }

    @Test
    public void editIconOpensContextMenuThatDeletesGroup() {
        MyGroups groups = creaGrupo("Amigos");
        ListView lista = groups.findViewById(R.id.listado_grupos);
        // getChildAt needs the list to be laid out, which happens once the main looper is idle.
        shadowOf(Looper.getMainLooper()).idle();
        lista.getChildAt(0).findViewById(R.id.editar_grupo).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        ListView opciones = ((AlertDialog) menu).getListView();
        // The option is found by its localised label, not by a fixed position. If no label
        // matches, the index stays -1.
        int borrar = -1;
        for (int i = 0; i < opciones.getAdapter().getCount(); i++)
            if (app().getString(R.string.class_mygroups_eliminar_grupo).equals(opciones.getAdapter().getItem(i).toString())) borrar = i;
        opciones.performItemClick(null, borrar, borrar);
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button confirms the deletion. The test passes only when both the server and
        // the local list are empty.
        ultimoDialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.getGrupos(TELEFONO).isEmpty() && IConstants.listado_grupos.isEmpty());
    }

    @Test
    public void memberLeavesSomeoneElsesGroup() {
        // Berta owns the group and adds Ana, so from Ana's side the menu offers leaving the group
        // rather than deleting it.
        peticion(BERTA, "clave2", "creategroup&nmgroup=Club&typegroup=1");
        long id = server.getGrupos(BERTA).get(0).id;
        peticion(BERTA, "clave2", "addusers&idgroup=" + id + "&add=" + TELEFONO + "-Anacountry=1_");
        recargaGrupos();
        MyGroups groups = misGrupos();
        shadowOf(Looper.getMainLooper()).idle();
        ListView lista = groups.findViewById(R.id.listado_grupos);
        lista.getChildAt(0).findViewById(R.id.editar_grupo).performClick();
        ListView opciones = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int baja = -1;
        for (int i = 0; i < opciones.getAdapter().getCount(); i++)
            if (app().getString(R.string.class_mygroups_darse_baja_grupo).equals(opciones.getAdapter().getItem(i).toString())) baja = i;
        opciones.performItemClick(null, baja, baja);
        shadowOf(Looper.getMainLooper()).idle();
        ultimoDialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> IConstants.listado_grupos.isEmpty());
        assertTrue(server.getGrupos(TELEFONO).isEmpty());
        // After Ana leaves, the group still exists on the server with only its owner.
        assertEquals(List.of(BERTA), server.getGrupos(BERTA).get(0).telefonos);
    }

    @Test
    public void inviteReachesServerAfterConfirm() {
        // The invitation SMS shows up only as printed text, so System.out is captured to check it.
        java.io.ByteArrayOutputStream salida = new java.io.ByteArrayOutputStream();
        java.io.PrintStream antes = System.out;
        MyGroups groups = creaGrupo("Amigos");
        // 611222333 is not a registered user, so that member's row shows an invite icon.
        peticion(TELEFONO, PASSWORD, "addusers&idgroup=" + grupo().id + "&add=611222333-Danielcountry=1_");
        recargaGrupos();
        abreGrupo(groups, 0);
        View invitar = filaMiembro(groups, "Daniel").findViewById(R.id.imagen_contacto);
        assertEquals(View.VISIBLE, invitar.getVisibility());
        invitar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirma = ultimoDialogo();
        assertTrue(confirma.isShowing());
        // Output is redirected only around the confirm click, and the finally block restores it
        // even when the click throws.
        System.setOut(new java.io.PrintStream(salida, true));
        try {
            confirma.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(antes);
        }
        // The captured output is the failure message, so a failing run shows what was printed.
        assertTrue(salida.toString(), salida.toString().contains("SMS a 611222333"));
        assertTrue(UserService.isTelefonoYaInvitado(app(), "611222333"));
        // Once invited, the number is remembered and its invite icon is hidden.
        assertEquals(View.GONE, invitar.getVisibility());
    }

    @Test
    public void groupImagePickedEditedAndUploaded() throws Exception {
        // Writes a real 40×30 JPEG and registers it with enGaleria, so the pick returns a readable
        // image.
        java.io.File fichero = java.io.File.createTempFile("foto", ".jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(fichero)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri foto = enGaleria(fichero);
        MyGroups groups = creaGrupo("Amigos");
        abreGrupo(groups, 0);
        // Menu item 8, with a group open, starts an ACTION_PICK for the image.
        shadowOf(groups).clickMenuItem(8);
        Intent pick = shadowOf(groups).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(groups).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(foto));
        Intent editar = shadowOf(groups).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, editar.getAction());
        shadowOf(groups).receiveResult(editar, android.app.Activity.RESULT_CANCELED, null);   // the editor gives nothing back: the pick is used
        long id = grupo().id;
        // Both the server's and the local img value must become positive; the uploaded file is
        // named after the group id.
        waitFor(() -> grupo().img > 0 && IConstants.listado_grupos.get(0).getImagenGrupo() > 0);
        assertNotNull(server.getFichero("groups", id + ".jpg"));
    }

    /** New chat from the main screen's menu, its groups, the group "Club": the member picker. */
    private static SelectContactsGroup miembrosDelClub() {
        SelectContactstwin picker = desdeMenu(inicio(), 8, SelectContactstwin.class);
        // From the picker, the groups layer opens MyGroups, whose grid must hold the single group.
        // Tapping it opens SelectContactsGroup.
        picker.findViewById(R.id.capa_grupos_twinmobile).performClick();
        MyGroups groups = siguiente(picker, MyGroups.class);
        android.widget.GridView rejilla = groups.findViewById(R.id.listado_usuarios_twinmobile);
        assertEquals(1, rejilla.getAdapter().getCount());
        rejilla.performItemClick(null, 0, 0);
        return siguiente(groups, SelectContactsGroup.class);
    }

    @Test
    public void chatWithPartOfGroupIsNamedAndOpened() {
        grupoClub();
        SelectContactsGroup select = miembrosDelClub();
        ListView lista = select.findViewById(R.id.listContactos);
        // Two rows, Berta and Carlos: the logged-in user is not listed among the members.
        assertEquals(2, lista.getAdapter().getCount());
        View carlos = lista.getAdapter().getView(1, null, lista);
        assertTrue(((android.widget.TextView) carlos.findViewById(R.id.nombre_contacto)).getText().toString().startsWith("Carlos"));
        // Members start out selected, so this tap deselects Carlos; the contact list checked at
        // the end holds Berta but not Carlos.
        carlos.findViewById(R.id.checkSeleccionado).performClick();
        select.findViewById(R.id.capaAgregar).performClick();

        // A partial selection leads to the naming screen before any chat opens.
        CrearGrupoparcial nombre = siguiente(select, CrearGrupoparcial.class);
        ((EditText) nombre.findViewById(R.id.nombrePlan)).setText("Cine");
        nombre.findViewById(R.id.crear_nuevo_twinpoint).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(nombre.isFinishing());
        assertEquals(TwinMobileChat.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Cine", IConstants.notification_crear_nueva_conversacion.getNombregrupo());
        String contactos = IConstants.notification_crear_nueva_conversacion.getContactos();
        assertTrue(contactos, contactos.contains(BERTA) && !contactos.contains(CARLOS));
    }

    @Test
    public void groupConversationListsItsMembers() {
        grupoClub();
        UserService.retriveAgendaContactos(app(), true);   // gives the group its conversation
        // Opens the group's conversation from the list by the group id, with an empty phone
        // number.
        TwinMobileChat chat = abreDesdeLista("", grupo().id);
        chat.findViewById(R.id.toolbar).performClick();
        ShowContactsGroup screen = siguiente(chat, ShowContactsGroup.class);
        ListView lista = screen.findViewById(R.id.listContactos);
        assertEquals(2, lista.getAdapter().getCount());
        // Tapping a member starts ViewContactProfile with that member's number in the "telefono"
        // extra.
        lista.performItemClick(null, 0, 0);
        Intent perfil = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewContactProfile.class.getName(), perfil.getComponent().getClassName());
        assertTrue(List.of(BERTA, CARLOS).contains(perfil.getStringExtra("telefono")));
    }

    @Test
    public void showGroupAndSeleccionarGrupoOpenOnTheirLayouts() {
        ShowGroup show = Robolectric.buildActivity(ShowGroup.class,
                new Intent(app(), ShowGroup.class).putExtra("pathimg", "10.jpg")).setup().get();
        assertEquals(app().getString(R.string.class_showgroup_title),
                ((android.widget.TextView) show.findViewById(R.id.title_activity)).getText().toString());
        assertNotNull(show.findViewById(R.id.imageview));
        com.ixsavio.SeleccionarGrupo seleccionar = Robolectric.buildActivity(com.ixsavio.SeleccionarGrupo.class).setup().get();
        assertNotNull(seleccionar.findViewById(android.R.id.content));
        // SeleccionarGrupo is checked only for having put some view into its content.
        assertTrue(((android.view.ViewGroup) seleccionar.findViewById(android.R.id.content)).getChildCount() > 0);
    }

    @Test
    public void twinWallContactSwitchedOffStaysOff() {
        SelectContactsTwinwall wall = Robolectric.buildActivity(SelectContactsTwinwall.class).setup().get();
        ListView lista = wall.findViewById(R.id.listContactos);
        // Both synced contacts are listed, and each starts as "Disponible".
        assertEquals(2, lista.getAdapter().getCount());
        View berta = lista.getAdapter().getView(0, null, lista);
        assertEquals("Disponible", ((android.widget.TextView) berta.findViewById(R.id.telefono_contacto)).getText().toString());
        // Tapping Berta's row switches her off for the TwinWall.
        berta.performClick();

        UserService.retriveAgendaContactos(app(), true);
        // The switch-off survives another sync: Berta stays at -1. Carlos, never tapped, keeps 0.
        assertEquals(-1, new com.db.TwinDB(app()).recuperaContacto(BERTA).getIsEnabledToTwinWall());
        wall = Robolectric.buildActivity(SelectContactsTwinwall.class).setup().get();
        lista = wall.findViewById(R.id.listContactos);
        // A new screen instance reads the stored value and shows Berta as "No disponible".
        assertEquals("No disponible", ((android.widget.TextView) lista.getAdapter().getView(0, null, lista)
                .findViewById(R.id.telefono_contacto)).getText().toString());
        assertEquals(0, new com.db.TwinDB(app()).recuperaContacto(CARLOS).getIsEnabledToTwinWall());

        // Ana posts on the TwinWall (nothing in the app lists its chat): it reaches Carlos alone,
        // and the post's own view lists him as one who can see it
        com.ixsavio.ContactoVo muro = new com.ixsavio.ContactoVo();
        muro.setTelefono(IConstants.TELEFONO_TWIN_WALL);
        // TwinMobileChat takes its peer from contacto_crear_nueva_conversacion, so the TwinWall
        // number is set before the chat is built.
        IConstants.contacto_crear_nueva_conversacion = muro;
        inicio();
        TwinMobileChat chat = Robolectric.buildActivity(TwinMobileChat.class).setup().get();
        envia(chat, "Hola muro");
        // Only the contact left enabled gets the post: Carlos has one pending message and Berta
        // none.
        waitFor(() -> server.getPendientes(CARLOS).size() == 1);
        assertTrue(server.getPendientes(BERTA).isEmpty());
        ListView mensajes = chat.findViewById(R.id.conversacionlist);
        // The last row is the post just sent. Its configure button lists who can see it, and only
        // Carlos appears.
        mensajes.getAdapter().getView(mensajes.getAdapter().getCount() - 1, null, mensajes).findViewById(R.id.configurar_twinwall).performClick();
        lista = siguiente(chat, SelectContactsTwinwall.class).findViewById(R.id.listContactos);
        assertEquals(1, lista.getAdapter().getCount());
        View carlos = lista.getAdapter().getView(0, null, lista);
        assertTrue(((android.widget.TextView) carlos.findViewById(R.id.nombre_contacto)).getText().toString().startsWith("Carlos"));
        assertEquals("Disponible", ((android.widget.TextView) carlos.findViewById(R.id.telefono_contacto)).getText().toString());
    }

    private static String ultimoAviso() {
        shadowOf(Looper.getMainLooper()).idle();
        // String.valueOf turns a missing toast into "null", so the comparison fails cleanly
        // instead of throwing.
        return String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupNamesTooShortOrTooLongAreRefused() {
        MyGroups groups = misGrupos();
        groups.findViewById(R.id.capa_boton_crear_nuevo_grupo).performClick();
        // "ab" is refused as too short.
        escribeNombre("ab");
        assertEquals(app().getString(R.string.class_utilsservice_error_grupo_corto), ultimoAviso());
        // A name of one character over the maximum length is refused as too long. The dialog stays
        // open and no group reaches the server.
        escribeNombre("x".repeat(IConstants.LONGITUD_MAXIMA_NOMBRE_USUARIO_Y_NOMBRE_GRUPO + 1));
        assertEquals(app().getString(R.string.class_utilsservice_error_grupo_largo), ultimoAviso());
        assertTrue(ultimoDialogo().isShowing());
        assertTrue(nombresGrupos().isEmpty());

        grupoClub();
        SelectContactsGroup select = miembrosDelClub();
        ListView miembros = select.findViewById(R.id.listContactos);
        miembros.getAdapter().getView(1, null, miembros).findViewById(R.id.checkSeleccionado).performClick();
        select.findViewById(R.id.capaAgregar).performClick();
        CrearGrupoparcial parcial = siguiente(select, CrearGrupoparcial.class);
        ((EditText) parcial.findViewById(R.id.nombrePlan)).setText("ab");
        // "ab" is refused as a partial-group name too, and the naming screen stays open.
        parcial.findViewById(R.id.crear_nuevo_twinpoint).performClick();
        assertEquals(app().getString(R.string.class_crear_grupoparcial_info_introducir_nombre), ultimoAviso());
        assertFalse(parcial.isFinishing());
    }

    @Test
    public void membersMustBeChosenAndStayWithinLimit() {
        MyGroups groups = creaGrupo("Amigos");
        abreGrupo(groups, 0);
        groups.findViewById(R.id.boton_crear_contactos).performClick();
        SelectContact select = Robolectric.buildActivity(SelectContact.class, shadowOf(groups).getNextStartedActivity()).setup().get();
        // Pressing add with nothing selected only shows a toast.
        select.findViewById(R.id.capaAgregar).performClick();
        assertEquals(app().getString(R.string.class_selectcontact_info_seleccionar_contactos), ultimoAviso());

        int maximo = IConstants.NUM_MAX_USUARIOS_GRUPO;
        // With the limit lowered to 2, the group already holds its creator, so two more picks
        // would make 3. The toast embeds 1, which matches the limit of 2 minus the one existing
        // member.
        IConstants.NUM_MAX_USUARIOS_GRUPO = 2;
        try {
            ListView agenda = select.findViewById(R.id.listContactos);
            agenda.getAdapter().getView(0, null, agenda).findViewById(R.id.agendaSeleccionado).performClick();
            agenda.getAdapter().getView(1, null, agenda).findViewById(R.id.agendaSeleccionado).performClick();
            select.findViewById(R.id.capaAgregar).performClick();
            assertEquals(app().getString(R.string.class_selectcontact_info_sobrepasado_numero_1) + 1
                    + app().getString(R.string.class_selectcontact_info_sobrepasado_numero_2), ultimoAviso());
        } finally {
            // The limit is static, so it is restored in finally even when an assertion fails, and
            // later tests see the real value.
            IConstants.NUM_MAX_USUARIOS_GRUPO = maximo;
        }
        assertFalse(select.isFinishing());
        assertEquals(List.of(TELEFONO), grupo().telefonos);

        groups.findViewById(R.id.boton_editar_contactos).performClick();
        // Deleting in edit mode with no member marked only shows a toast.
        groups.findViewById(R.id.boton_eliminar_contactos).performClick();
        assertEquals(app().getString(R.string.class_mygroups_info_seleccionar_contactos_eliminar), ultimoAviso());
    }

    @Test
    public void groupChatNeedsOneMemberAndWholeGroupSkipsNaming() {
        grupoClub();
        SelectContactsGroup select = miembrosDelClub();
        ListView lista = select.findViewById(R.id.listContactos);
        // Deselecting both members (they start selected) leaves nobody: a toast shows and no
        // activity starts.
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.checkSeleccionado).performClick();
        lista.getAdapter().getView(1, null, lista).findViewById(R.id.checkSeleccionado).performClick();
        select.findViewById(R.id.capaAgregar).performClick();
        assertEquals(app().getString(R.string.class_selectcontactsgroup_info_seleccionar_un_contacto), ultimoAviso());
        assertNull(shadowOf(select).getNextStartedActivity());

        // A fresh picker has every member selected. Adding then skips the naming screen and opens
        // the chat named after the whole group, with its id.
        select = miembrosDelClub();
        select.findViewById(R.id.capaAgregar).performClick();
        assertEquals(TwinMobileChat.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Club", IConstants.notification_crear_nueva_conversacion.getNombregrupo());
        assertEquals(grupo().id, IConstants.notification_crear_nueva_conversacion.getIdgrupo());
    }
}
