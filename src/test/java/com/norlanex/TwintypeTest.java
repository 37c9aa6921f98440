/*
 * Drives the event screens directly with Robolectric and checks their result in the static
 * IConstants.twinPointType_enviar, which the screens fill with the chosen type and title. Past
 * events are seeded into IConstants.HISTORICO_TWINPOINT and saved with NotificationIO before a
 * screen opens, then read back after a delete to confirm it was saved. The fila helper builds list
 * rows from the adapter, evento builds a past event, and opcionMenu fakes a context-menu choice.
 */
package com.norlanex;

import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsavio.IConstants;
import com.ixsavio.TwintypeVo;
import com.norlanex.inbox.NotificationIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;

import static com.norlanex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Event messages: types, a new event with its title, past events reused or deleted, the presentation. */
@RunWith(RobolectricTestRunner.class)
public class TwintypeTest {

    @Test
    public void chosenTypeBecomesAnEventWithItsTitle() {
        loggedIn();
        // A fresh object per test, so nothing from an earlier test leaks into the type and title
        // checked at the end.
        IConstants.twinPointType_enviar = new TwintypeVo();
        SelectTwintype tipos = Robolectric.buildActivity(SelectTwintype.class).setup().get();
        ListView lista = tipos.findViewById(R.id.listado_tipos);
        assertEquals(17, lista.getAdapter().getCount());

        // la fila 3 es el tipo 3 (la 1 es "mis eventos")
        fila(lista, 3).findViewById(R.id.descripcion_twintype).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent crear = shadowOf(tipos).getNextStartedActivity();
        assertEquals(CrearTwintype.class.getName(), crear.getComponent().getClassName());
        // The type travels as the String "3", not as an int extra.
        assertEquals("3", crear.getStringExtra("twintype"));
        // Choosing a type closes the list screen.
        assertTrue(tipos.isFinishing());

        CrearTwintype pantalla = Robolectric.buildActivity(CrearTwintype.class, crear).setup().get();
        TextView titulo = pantalla.findViewById(R.id.nombrePlan);
        titulo.setText("cena de amigos");
        pantalla.findViewById(R.id.crear_nuevo_twinpoint).performClick();

        assertTrue(pantalla.isFinishing());
        assertEquals(3, IConstants.twinPointType_enviar.getIdtipo());
        // The typed "cena de amigos" comes back with its first letter capitalised.
        assertEquals("Cena de amigos", IConstants.twinPointType_enviar.getTitulo());
    }

    @Test
    public void pastEventsAreReusedOrDeleted() {
        loggedIn();
        NotificationIO io = new NotificationIO();
        // Replaces any list left by an earlier test in the same JVM; the write below saves it to
        // the app's storage for the screens to read.
        IConstants.HISTORICO_TWINPOINT = new ArrayList<>();
        IConstants.HISTORICO_TWINPOINT.add(evento(11, "Partido"));
        IConstants.HISTORICO_TWINPOINT.add(evento(8, "Cumple de Ana"));
        IConstants.HISTORICO_TWINPOINT.add(evento(14, "Viaje a Roma"));
        io.writeHISTORICO_TWINPOINT(app());

        SelectTwintype tipos = Robolectric.buildActivity(SelectTwintype.class).setup().get();
        ListView listaTipos = tipos.findViewById(R.id.listado_tipos);
        TextView misEventos = fila(listaTipos, 1).findViewById(R.id.descripcion_twintype);
        // The row's label ends with the count in parentheses, here "(3)" for three events.
        assertTrue(misEventos.getText().toString().endsWith("3)"));
        misEventos.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent historico = shadowOf(tipos).getNextStartedActivity();
        assertEquals(SelectTwintypeHistorico.class.getName(), historico.getComponent().getClassName());

        // el más reciente primero; tocarlo lo reutiliza
        SelectTwintypeHistorico pantalla = Robolectric.buildActivity(SelectTwintypeHistorico.class, historico).setup().get();
        ListView lista = pantalla.findViewById(R.id.historico_tipos);
        // All three events share one creation date, so Viaje a Roma, added last, at row 0 shows
        // the list in reverse of its stored order.
        assertEquals("Viaje a Roma", ((TextView) fila(lista, 0).findViewById(R.id.nombre_del_plan)).getText().toString());
        // Only the position matters to the click, so no row view is passed.
        lista.performItemClick(null, 0, 0);
        assertTrue(pantalla.isFinishing());
        assertEquals("Viaje a Roma", IConstants.twinPointType_enviar.getTitulo());
        assertEquals(14, IConstants.twinPointType_enviar.getIdtipo());

        // borrar uno (fila 1, "Cumple de Ana"): se guarda y la pantalla se vuelve a abrir
        pantalla = Robolectric.buildActivity(SelectTwintypeHistorico.class, historico).setup().get();
        pantalla.onContextItemSelected(opcionMenu(1, 1));
        // Reading back from storage checks that the delete was saved, not just removed in memory.
        io.readHISTORICO_TWINPOINT(app());
        assertEquals(2, IConstants.HISTORICO_TWINPOINT.size());
        assertEquals("Partido", IConstants.HISTORICO_TWINPOINT.get(0).getTitulo());
        // The rest keep their stored order, Partido then Viaje a Roma.
        assertEquals("Viaje a Roma", IConstants.HISTORICO_TWINPOINT.get(1).getTitulo());
        assertEquals(SelectTwintypeHistorico.class.getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void presentationOpensOnItsLayout() {
        presentaciontwinpoint pantalla = Robolectric.buildActivity(presentaciontwinpoint.class).setup().get();
        assertFalse(pantalla.isFinishing());
        // The content frame holds exactly one child, the root of the screen's inflated layout.
        assertEquals(1, ((ViewGroup) pantalla.findViewById(android.R.id.content)).getChildCount());
    }

    // ------------------------------------------------------------------------------------

    private static View fila(ListView lista, int posicion) {
        ListAdapter adaptador = lista.getAdapter();
        // A null convertView makes the adapter inflate and fill a new row, so the ListView needs
        // no layout pass.
        return adaptador.getView(posicion, null, lista);
    }

    private static TwintypeVo evento(int tipo, String titulo) {
        TwintypeVo evento = new TwintypeVo();
        evento.setIdtipo(tipo);
        evento.setTitulo(titulo);
        evento.setDonde("Plaza Mayor");
        // One fixed date for every event, so ordering on screen cannot come from dates.
        evento.setFechaCreacion("2026/01/10 20:00:00");
        return evento;
    }

    /** La opción del menú contextual del histórico (1 borrar uno) sobre esa fila. */
    private static RoboMenuItem opcionMenu(int id, int fila) {
        // onContextItemSelected reads the row from AdapterContextMenuInfo, so getMenuInfo is
        // overridden to report that row, with its id equal to the position and no target view.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, fila, fila);
            }
        };
    }
}
