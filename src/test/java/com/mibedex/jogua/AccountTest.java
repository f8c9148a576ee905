/*
 * Drives the account screens under Robolectric against StubServer. Results are checked in the
 * "MisDatos" preferences, in the intents of started activities and in toasts. Steps that depend on
 * the server answer asynchronously, so each one waits with waitUntil; checks made before any
 * request is sent are asserted at once.
 */
package com.mibedex.jogua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.mibedex.jogua.activity.ForgotActivity;
import com.mibedex.jogua.activity.LoginActivity;
import com.mibedex.jogua.activity.MainActivity;
import com.mibedex.jogua.activity.RegisterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** Registration, login, the session shortcut and password recovery against the stand-in server. */
public class AccountTest extends AppTestBase {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns and consumes the next intent the activity started, or null when it started none.
     */
    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Builds a fresh LoginActivity for every attempt, so each try starts with empty fields and no
     * state left from an earlier one.
     */
    private static LoginActivity tryLogin(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void registerThenLogin() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.nombre, "Ana Nueva");
        type(register, R.id.usuario, "ananueva");
        type(register, R.id.email, "ana@jogua.example");
        type(register, R.id.password, "clave123");
        register.findViewById(R.id.btnRegister).performClick();
        // Registration answers asynchronously. The screen finishing marks the success branch,
        // after which the started intent must point to LoginActivity.
        waitUntil(register::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted(register).getComponent().getClassName());

        LoginActivity login = tryLogin("ana@jogua.example", "clave123");
        // Login succeeds once LOGEADO reads "SI". The stored user name and display name must match
        // what was registered, not the email that was typed.
        waitUntil(() -> "SI".equals(misDatos("LOGEADO")));
        assertEquals("ananueva", misDatos("USUARIO"));
        assertEquals("Ana Nueva", misDatos("NOMBRE"));
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        JSONObject user = StubServer.store().first("usuarios", "correo", "ana@jogua.example");
        // The user's stored row must gain a non-empty token_firebase after login. That value
        // arrives later than the session values, so it needs its own wait.
        waitUntil(() -> !user.optString("token_firebase").isEmpty());
    }

    @Test
    public void loginRefusals() {
        // An empty email is refused before any request is sent, so the toast is checked without
        // waiting.
        tryLogin("", "secreto1");
        assertEquals("Por favor, introduce tus datos de acceso", ShadowToast.getTextOfLatestToast());

        tryLogin("vendedor@jogua.example", "otra");
        waitUntil(() -> "Email o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()));

        // The server refuses an inactive account. Nothing is saved to the session and no screen is
        // started.
        LoginActivity inactive = tryLogin("inactivo@jogua.example", "secreto3");
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Tu cuenta no ha sido activada"));
        assertNull(misDatos("LOGEADO"));
        assertNull(misDatos("USUARIO"));
        assertNull(nextStarted(inactive));
    }

    @Test
    public void sessionGoesStraightToMainAndContinuarOpensMain() {
        LoginActivity visitor = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Continuing without an account opens MainActivity but leaves the login screen open
        // beneath it.
        visitor.findViewById(R.id.btnContinuar).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(visitor).getComponent().getClassName());
        assertFalse(visitor.isFinishing());

        // commit writes synchronously, so the activity built next already sees the saved session.
        // It goes straight to MainActivity and finishes itself.
        RuntimeEnvironment.getApplication().getSharedPreferences("MisDatos", Context.MODE_PRIVATE)
                .edit().putString("LOGEADO", "SI").commit();
        LoginActivity logged = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(logged).getComponent().getClassName());
        assertTrue(logged.isFinishing());
    }

    @Test
    public void mainStoresTheLastKnownPositionForTheLists() {
        // Without the location permission no position is stored, so the first launch leaves
        // latitud_actual unset.
        mainActivity();
        assertNull(misDatos("latitud_actual"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.4168);
        location.setLongitude(-3.7038);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        mainActivity();
        // The coordinates are stored as the text of the double values. For these numbers that text
        // is exactly the decimal set above.
        assertEquals("40.4168", misDatos("latitud_actual"));
        assertEquals("-3.7038", misDatos("longitud_actual"));
    }

    @Test
    public void passwordRecovery() {
        ForgotActivity forgot = Robolectric.buildActivity(ForgotActivity.class).setup().get();
        // A text without an at sign is refused locally with a format toast. The next two cases
        // need the server to answer whether it knows the address.
        type(forgot, R.id.email, "comprador.sin-arroba");
        forgot.findViewById(R.id.btnRegister).performClick();
        assertEquals("Formato de email no válido", ShadowToast.getTextOfLatestToast());

        type(forgot, R.id.email, "nadie-mas+1@otro-dominio.example");
        forgot.findViewById(R.id.btnRegister).performClick();
        waitUntil(() -> "No existe ninguna cuenta con ese email".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted(forgot));

        type(forgot, R.id.email, "comprador@jogua.example");
        forgot.findViewById(R.id.btnRegister).performClick();
        waitUntil(() -> "Email enviado".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(), nextStarted(forgot).getComponent().getClassName());
    }
}
