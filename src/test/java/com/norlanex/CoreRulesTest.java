package com.norlanex;

import com.ixsavio.IConstants;
import com.ixsavio.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.norlanex.TestSupport.*;
import static org.junit.Assert.*;

/** IConstants: what the app keeps in "twinsetting" and the rules it derives from it. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    private static final int ESPANA = 1;

    /** UserService stores the login; every later request and screen reads it back through IConstants. */
    @Test
    public void loginIsReadBackUnderTheKeysUserServiceWrites() {
        assertFalse(IConstants.getFLAG_CURRENT_EULA_VERSION(app()));
        IConstants.setFLAG_CURRENT_EULA_VERSION(app());
        assertTrue(IConstants.getFLAG_CURRENT_EULA_VERSION(app()));

        server().registraUsuario(TELEFONO, ESPANA, "Ana", PASSWORD);
        assertNotNull(UserService.loginToIxsaVio(app(), true, null, TELEFONO, PASSWORD, null));

        // another attempt in progress does not replace the stored user
        IConstants.USER_ANDROID = "699999999";
        IConstants.PASSWORD_ANDROID = "otra";
        assertEquals(TELEFONO, IConstants.getUserApp(app()));
        assertEquals(PASSWORD, IConstants.getPasswordApp(app()));
        assertEquals(TELEFONO, IConstants.getCurrentTelefono(app()));
        assertTrue(IConstants.getCurrentIduserInteger(app()) > 0);
        // the country of the login XML is the default country of new contacts
        assertEquals(ESPANA, IConstants.getCurrentPais(app()));
        assertEquals(ESPANA, IConstants.CURRENT_PAIS_USER);
        assertFalse(IConstants.getFILE_NAME_HISTORICO_TWINPOINT(app()).contains("/"));
    }

    /** Until the user picks a pair, the accent follows the app colour; status bar darker, bubbles paler. */
    @Test
    public void coloursDeriveFromTheAppColour() {
        int porDefecto = IConstants.getCOLOR_APP(app());
        assertEquals(0xFF00A1BF, porDefecto);
        assertEquals(IConstants.getCOLOR_lighter(porDefecto, 0.2f), IConstants.getCOLOR_APP_ACCENT(app()));

        IConstants.setCOLOR_APP(app(), 0xFFC00000);
        assertEquals(IConstants.getCOLOR_lighter(0xFFC00000, 0.2f), IConstants.getCOLOR_APP_ACCENT(app()));
        assertEquals(0xFF990000, IConstants.getCOLOR_APP_SECONDARY(app()));
        assertEquals(0xFFF5D8D8, IConstants.getCOLOR_APP_BUBBLE_CHAT(app()));
        assertEquals(0x807F7F7F, IConstants.getCOLOR_lighter(0x80000000, 0.5f));

        IConstants.setCOLOR_APP_ACCENT(app(), 0xFF00FF00);
        IConstants.setCOLOR_APP(app(), 0xFF0000FF);
        assertEquals(0xFF00FF00, IConstants.getCOLOR_APP_ACCENT(app()));
    }

    /** TwinMobileChat counts sends while getIF_SUMAR...; the rating window opens when counting stops. */
    @Test
    public void ratingWindowOpensWhenTheSendCounterStops() {
        int enviados = 0;
        while (IConstants.getIF_SUMAR_PARA_VALORAR_APP_MARKET(app())) {
            assertFalse(IConstants.getIF_MOSTRAR_VENTANA_VOTACION(app()));
            IConstants.aumentaFLAG_VALORAR_APP_MARKET(app(), 1);
            assertTrue(++enviados < 1000);
        }
        assertTrue(enviados > 1);
        assertTrue(IConstants.getIF_MOSTRAR_VENTANA_VOTACION(app()));
    }
}
