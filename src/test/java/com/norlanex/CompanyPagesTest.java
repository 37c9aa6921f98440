/*
 * Robolectric tests for the company screens and the search filters. pulsa clicks a view and checks
 * which screen that click started. abre builds that screen from the started intent and compares
 * its view tree with a freshly inflated layout. describe flattens a view tree into a list of
 * class, id and text entries in preorder, so two trees match only if their order, ids and texts
 * all match. A separate test checks the where clause and search type that SearchService builds
 * from a NavigateVo.
 */
package com.norlanex;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallatra.NavigateVo;
import com.zallatra.SearchService;
import com.zallatra.SearchVo;
import com.zallatra.datostwin;
import com.zallatra.menuemp;
import com.zallatra.mycampaign;
import com.zallatra.newcampaign;
import com.zallatra.newproduct;
import com.zallatra.search;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.norlanex.TestSupport.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: the company pages open on their layouts and navigate as their listeners say. */
@RunWith(RobolectricTestRunner.class)
public class CompanyPagesTest {

    @Test
    public void searchButtonOpensMenuempAndEachPageOpensTheNextOnItsLayout() {
        Activity buscar = abre(new Intent(app(), search.class), R.layout.search);
        // The menu and campaign screens are kept, so their own buttons can be pressed further on.
        Activity menu = abre(pulsa(buscar, R.id.btn_setting, menuemp.class), R.layout.menuemp);
        Activity campanas = abre(pulsa(buscar, R.id.capa_boton_crear, mycampaign.class), R.layout.mycampaign);
        abre(pulsa(buscar, R.id.capanesearchpral, datostwin.class), R.layout.datostwin);

        abre(pulsa(menu, R.id.datostwin, datostwin.class), R.layout.datostwin);
        abre(pulsa(menu, R.id.newproduct, newproduct.class), R.layout.newproduct);
        menu.findViewById(R.id.accesoemp).performClick();
        // accesoemp starts no screen at all.
        assertNull(shadowOf(menu).getNextStartedActivity());

        abre(pulsa(campanas, R.id.boton_enviar_archivos, newcampaign.class), R.layout.newcampaign);
    }

    @Test
    public void categoryAndGenericSearchesBuildTheirFilters() {
        NavigateVo navegacion = new NavigateVo();
        navegacion.setCategoria(5);
        // A category search filters products on idcategoria: category 5 gives this exact where
        // clause, leading space included.
        assertEquals(" WHERE twin_productos.idcategoria = 5", SearchService.getSearchVo(navegacion, "idcategory").getWhere());
        SearchVo generica = SearchService.getSearchVo(navegacion, "generic");
        assertNotNull(generica);
        // A generic search is of type 2.
        assertEquals(2, generica.getTysearch());
    }

    /** Clicks the view and returns the screen it started, which must be the expected one. */
    private static Intent pulsa(Activity pantalla, int vista, Class<? extends Activity> esperada) {
        pantalla.findViewById(vista).performClick();
        // getNextStartedActivity also removes the intent, so each click's screen is read once.
        Intent siguiente = shadowOf(pantalla).getNextStartedActivity();
        assertNotNull(siguiente);
        assertEquals(esperada.getName(), siguiente.getComponent().getClassName());
        return siguiente;
    }

    /** Starts the screen and checks it shows the given layout (the same views and texts). */
    @SuppressWarnings("unchecked")
    private static Activity abre(Intent intent, int layout) {
        Class<? extends Activity> clase;
        try {
            // buildActivity needs a class, so it is loaded from the intent's component name; a
            // missing class fails the test as an AssertionError.
            clase = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // The intent is passed on, so the screen starts with whatever extras the click added.
        Activity pantalla = Robolectric.buildActivity(clase, intent).setup().get();
        ViewGroup contenido = pantalla.findViewById(android.R.id.content);
        // Inflating with a null parent gives a standalone reference tree of the expected layout.
        View esperado = LayoutInflater.from(pantalla).inflate(layout, null);
        // The screen must have set exactly one root view as its content.
        assertEquals(1, contenido.getChildCount());
        assertEquals(describe(esperado, new ArrayList<>()), describe(contenido.getChildAt(0), new ArrayList<>()));
        return pantalla;
    }

    private static List<String> describe(View vista, List<String> salida) {
        // Each entry is the class name and id, with the text added for TextView and its subclasses
        // such as buttons and edit fields.
        salida.add(vista.getClass().getName() + "#" + vista.getId()
                + (vista instanceof TextView ? ":" + ((TextView) vista).getText() : ""));
        if (vista instanceof ViewGroup) {
            // Children are visited in order after their parent, giving a preorder list that
            // depends on the tree's shape.
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                describe(((ViewGroup) vista).getChildAt(i), salida);
            }
        }
        return salida;
    }
}
