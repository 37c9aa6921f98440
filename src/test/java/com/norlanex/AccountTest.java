package com.norlanex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixsavio.Eula;
import com.ixsavio.IConstants;
import com.ixsavio.login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.TwinServer;

import static com.norlanex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-3: start and EULA, log in, register and activate. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void startRoutesThroughEulaThenLogin() {
        server();
        TwinMobile main = Robolectric.buildActivity(TwinMobile.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Eula.class.getName(), next.getComponent().getClassName());

        Eula eula = Robolectric.buildActivity(Eula.class, next).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(IConstants.getFLAG_CURRENT_EULA_VERSION(app()));
        assertEquals(TwinMobile.class.getName(), shadowOf(eula).getNextStartedActivity().getComponent().getClassName());

        main = Robolectric.buildActivity(TwinMobile.class).setup().get();
        assertEquals(login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginWithPasswordOpensMainScreen() {
        TwinServer server = server();
        server.registraUsuario(TELEFONO, 34, "Ana", PASSWORD);
        IConstants.setFLAG_CURRENT_EULA_VERSION(app());
        login screen = Robolectric.buildActivity(login.class).setup().get();
        ((EditText) screen.findViewById(R.id.login_numtelefono)).setText(TELEFONO);
        ((EditText) screen.findViewById(R.id.login_password)).setText(PASSWORD);
        ((CheckBox) screen.findViewById(R.id.opcion_aceptar_condiciones_generales)).setChecked(true);
        screen.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(TwinMobile.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(TELEFONO, IConstants.getUserApp(app()));
    }
}
