/*
 * Robolectric tests walk a fresh install through the account screens against TwinServer, the test
 * backend. TwinMobile sends a new install to Eula and, once the EULA is accepted, to login. From
 * login the app opens TwinMobile, nuevousuario or ActivarCuenta, depending on what the server
 * knows about the number. Each test first resets the app's statics with nuevoProceso and empties
 * the server with server(). It then moves from screen to screen with siguiente, which builds the
 * next activity from the intent the previous one started. Requests run on the app's own threads,
 * so waitFor keeps the main looper going until a result shows up.
 */
package com.norlanex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixsavio.ActivarCuenta;
import com.ixsavio.CommunicationService;
import com.ixsavio.Eula;
import com.ixsavio.IConstants;
import com.ixsavio.TelefonoService;
import com.ixsavio.login;
import com.ixsavio.nuevousuario;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.TwinServer;

import static com.norlanex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-3: start and EULA, log in, register and activate. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * This number differs from TELEFONO, so the server does not know it at the start, and its
     * activation code stays null until registration asks for an SMS.
     */
    private static final String NUEVO = "600000002";

    /** The app keeps the logged-in user in statics too; each test starts as a fresh install. */
    @Before
    public void freshInstall() {
        // Without this reset, statics set by an earlier test, such as NUMERO_TELEFONO_A_ACTIVAR or
        // the logged-in user, would carry over into this one.
        nuevoProceso();
    }

    @Test
    public void startRoutesThroughEulaThenLogin() {
        // It is called only to start and empty the backend; this test registers no user.
        server();
        // On a fresh install the EULA flag is unset, so the first activity TwinMobile starts is
        // Eula.
        TwinMobile main = Robolectric.buildActivity(TwinMobile.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Eula.class.getName(), next.getComponent().getClassName());

        Eula eula = Robolectric.buildActivity(Eula.class, next).setup().get();
        // The dialog shown by Eula is taken as the latest one, and its positive button accepts the
        // EULA.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper runs the click's posted work before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(IConstants.getFLAG_CURRENT_EULA_VERSION(app()));
        assertEquals(TwinMobile.class.getName(), shadowOf(eula).getNextStartedActivity().getComponent().getClassName());

        // A new TwinMobile is built because Eula relaunches it; with the EULA accepted but no user
        // yet, it now opens login.
        main = Robolectric.buildActivity(TwinMobile.class).setup().get();
        assertEquals(login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingEulaClosesAndAsksAgain() {
        // The helper asserts that TwinMobile opened Eula and then builds that screen from the
        // intent.
        Eula eula = siguiente(inicio(), Eula.class);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Refusing finishes Eula, starts nothing and leaves the flag false, so the next start
        // shows the EULA again.
        assertTrue(eula.isFinishing());
        assertNull(shadowOf(eula).getNextStartedActivity());
        assertFalse(IConstants.getFLAG_CURRENT_EULA_VERSION(app()));
    }

    @Test
    public void loginWithPasswordOpensMainScreen() {
        TwinServer server = server();
        server.registraUsuario(TELEFONO, 34, "Ana", PASSWORD);
        // Setting the flag directly skips the Eula step, so inicio goes straight to login.
        IConstants.setFLAG_CURRENT_EULA_VERSION(app());
        login screen = siguiente(inicio(), login.class);
        ((EditText) screen.findViewById(R.id.login_numtelefono)).setText(TELEFONO);
        ((EditText) screen.findViewById(R.id.login_password)).setText(PASSWORD);
        ((CheckBox) screen.findViewById(R.id.opcion_aceptar_condiciones_generales)).setChecked(true);
        screen.findViewById(R.id.btn_login).performClick();
        // The peek does not consume the started intent, which lets the assertion below take it
        // with getNextStartedActivity.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(TwinMobile.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(TELEFONO, IConstants.getUserApp(app()));
    }

    @Test
    public void newUserRegistersActivatesAndReachesMainScreen() {
        TwinServer server = server();
        IConstants.setFLAG_CURRENT_EULA_VERSION(app());
        login entrada = siguiente(inicio(), login.class);
        entrada.findViewById(R.id.btn_accioncrearcuenta).performClick();
        nuevousuario registro = siguiente(entrada, nuevousuario.class);
        rellenaRegistro(registro, NUEVO, true);
        registro.findViewById(R.id.btn_continuar_registro).performClick();
        // after the "creating user" progress, the screen asks to send the activation SMS
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(registro).peekNextStartedActivity() != null);
        Intent next = shadowOf(registro).getNextStartedActivity();
        assertEquals(ActivarCuenta.class.getName(), next.getComponent().getClassName());
        // The server keeps a code only once registration has asked for the activation SMS, so a
        // non-null code proves that step ran.
        String codigo = server.getCodigoActivacion(NUEVO);
        assertNotNull(codigo);

        ActivarCuenta activacion = Robolectric.buildActivity(ActivarCuenta.class, next).setup().get();
        ((EditText) activacion.findViewById(R.id.codigo_activacion)).setText(codigo.equals("00000") ? "11111" : "00000");
        activacion.findViewById(R.id.btn_confirmar_activacion).performClick();
        waitFor(() -> app().getString(R.string.class_activarcuenta_codigo_incorrecto).equals(ShadowToast.getTextOfLatestToast()));
        // After a rejected code, no screen is started.
        assertNull(shadowOf(activacion).getNextStartedActivity());
        // the activation SMS arrives and fills the code in
        recibeSms("21210", "Activa tu cuenta con " + codigo);
        assertEquals(codigo, ((EditText) activacion.findViewById(R.id.codigo_activacion)).getText().toString());
        activacion.findViewById(R.id.btn_confirmar_activacion).performClick();
        waitFor(() -> shadowOf(activacion).peekNextStartedActivity() != null);
        next = shadowOf(activacion).getNextStartedActivity();
        assertEquals(TwinMobile.class.getName(), next.getComponent().getClassName());
        assertEquals(NUEVO, IConstants.getUserApp(app()));

        TwinMobile main = Robolectric.buildActivity(TwinMobile.class, next).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
        // Once the user is logged in, the main screen starts no further screen and shows its two
        // tabs.
        assertEquals(2, ((TabLayout) main.findViewById(R.id.new_tabs)).getTabCount());
    }

    @Test
    public void wrongPasswordOffersToResendIt() {
        TwinServer server = server();
        server.registraUsuario(TELEFONO, 34, "Ana", PASSWORD);
        IConstants.setFLAG_CURRENT_EULA_VERSION(app());
        login screen = siguiente(inicio(), login.class);
        // Here the terms are ticked, so the failure can only come from the password.
        intentaLogin(screen, TELEFONO, "otraclave", true);
        View aviso = screen.findViewById(R.id.capa_mensaje_error);
        // The error layer is shown asynchronously once the server has rejected the password.
        waitFor(() -> aviso.getVisibility() == View.VISIBLE);
        assertEquals(app().getString(R.string.VolverEnviarCodigoLogin),
                ((TextView) screen.findViewById(R.id.mensaje_error)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Tapping the error layer asks for confirmation; the positive button requests that the
        // password be sent again.
        aviso.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The stand-in answers [INFO] only when it has sent the SMS
        waitFor(() -> app().getString(R.string.class_activarcuenta_info_cod_enviado_ok).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registrationRefusesEmptyPhoneShortPasswordOrUntickedTerms() {
        TwinServer server = server();
        IConstants.setFLAG_CURRENT_EULA_VERSION(app());
        login entrada = siguiente(inicio(), login.class);
        entrada.findViewById(R.id.btn_accioncrearcuenta).performClick();
        nuevousuario registro = siguiente(entrada, nuevousuario.class);
        // An empty phone number fails the country check first; startsWith allows for text the app
        // appends to the message.
        rellenaRegistro(registro, "", true);
        registro.findViewById(R.id.btn_continuar_registro).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app().getString(R.string.class_telefonoservice_tlf_no_correcto_para_el_pais)));

        // a password shorter than the login form accepts (5)
        rellenaRegistro(registro, NUEVO, true);
        ((EditText) registro.findViewById(R.id.completar_password)).setText("1234");
        ((EditText) registro.findViewById(R.id.repetir_password)).setText("1234");
        registro.findViewById(R.id.btn_continuar_registro).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app().getString(R.string.class_utilsservice_error_password_corta)));

        // With valid fields but the terms unticked, only the terms toast must appear.
        rellenaRegistro(registro, NUEVO, false);
        registro.findViewById(R.id.btn_continuar_registro).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app().getString(R.string.login_linkcondiciones_de_uso_aceptar), ShadowToast.getTextOfLatestToast());
        // No dialog and no stored activation code show that nothing reached the server.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(server.getCodigoActivacion(NUEVO));

        server.registraUsuario(TELEFONO, 34, "Ana", PASSWORD);
        login screen = siguiente(inicio(), login.class);
        // The same terms rule holds on the login screen, even for a registered user with the right
        // password.
        intentaLogin(screen, TELEFONO, PASSWORD, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app().getString(R.string.login_linkcondiciones_de_uso_aceptar), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void unknownUserGoesToRegistrationAndPendingOneToActivation() {
        server();
        IConstants.setFLAG_CURRENT_EULA_VERSION(app());
        login screen = siguiente(inicio(), login.class);
        // A number the server does not know sends login to registration.
        intentaLogin(screen, NUEVO, PASSWORD, true);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(nuevousuario.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Registered but not yet activated: the same request nuevousuario sends
        new CommunicationService().ObtainResponseFromURL(app(), "https://www.smsservice.example/sms/gratis/appconnectiontwin"
                + "?cmd=createnewuser&tlf=" + NUEVO + "&pais=1&nombre=Bruno&password=" + PASSWORD);
        login again = siguiente(inicio(), login.class);
        intentaLogin(again, NUEVO, PASSWORD, true);
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(ActivarCuenta.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // Login stores the pending number in this static for ActivarCuenta to use.
        assertEquals(NUEVO, IConstants.NUMERO_TELEFONO_A_ACTIVAR);
    }

    /**
     * It only fills the form and clicks; callers wait, or idle the looper, for the outcome
     * themselves.
     */
    private static void intentaLogin(login screen, String telefono, String password, boolean condiciones) {
        ((EditText) screen.findViewById(R.id.login_numtelefono)).setText(telefono);
        ((EditText) screen.findViewById(R.id.login_password)).setText(password);
        ((CheckBox) screen.findViewById(R.id.opcion_aceptar_condiciones_generales)).setChecked(condiciones);
        screen.findViewById(R.id.btn_login).performClick();
    }

    /** A Spanish mobile, a name, the password twice and the terms as given. */
    private static void rellenaRegistro(nuevousuario screen, String telefono, boolean condiciones) {
        // The index scans paises_iso for the row whose first column is "1" (the code ESPANA uses
        // in PhoneRulesTest); the loop expects such a row to exist. The password "clave12" has
        // seven characters, enough to pass the length check.
        int espana = 0;
        while (!"1".equals(TelefonoService.paises_iso[espana][0])) espana++;
        ((Spinner) screen.findViewById(R.id.seleccionar_pais)).setSelection(espana);
        ((EditText) screen.findViewById(R.id.completar_telefono)).setText(telefono);
        ((EditText) screen.findViewById(R.id.completar_nombre)).setText("Bruno");
        ((EditText) screen.findViewById(R.id.completar_password)).setText("clave12");
        ((EditText) screen.findViewById(R.id.repetir_password)).setText("clave12");
        ((CheckBox) screen.findViewById(R.id.opcion_aceptar_condiciones_generales)).setChecked(condiciones);
    }
}
