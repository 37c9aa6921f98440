package com.norlanex;

import android.content.Context;
import android.os.Looper;

import com.db.TwinDB;
import com.ixsavio.IConstants;
import com.ixsavio.UserService;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stub.server.TwinServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the backend stand-in, a logged-in user, and waiting for the app's threads. */
public final class TestSupport {

    public static final String TELEFONO = "600000001";
    public static final String PASSWORD = "secreto1";

    private TestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The backend stand-in, started once per JVM and emptied for each test. */
    public static TwinServer server() {
        TwinServer server = TwinServer.start();
        server.reset();
        return server;
    }

    /** A user the server knows, with the EULA accepted and logged in through the app's own login. */
    public static TwinServer loggedIn() {
        TwinServer server = server();
        server.registraUsuario(TELEFONO, 1, "Ana", PASSWORD);
        IConstants.setFLAG_CURRENT_EULA_VERSION(app());
        new TwinDB(app()).getReadableDatabase();   // created here, before the app's threads open it at once
        assertNotNull(UserService.loginToIxsaVio(app(), true, null, TELEFONO, PASSWORD, null));
        return server;
    }

    /** Runs the main looper until the condition holds (the app works on its own threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
