/*
 * Tests the "Mi cuenta" hub and the profile, password and photo screens, and supplies the static
 * helpers that the other tests import. nuevoUsuario adds an active user to the stub server's
 * "usuarios" table and logs in through entrar, which first wipes the "MisDatos" session. abrir
 * moves between screens and then drains the main looper, so the next fragment is in place when it
 * returns. The row nuevoUsuario returns is the object the store itself holds. Tests therefore read
 * server-side changes from it, and can remove and re-add it to make the server refuse a request.
 */
package com.mibedex.jogua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibedex.jogua.activity.CambiarFotoPerfilFragment;
import com.mibedex.jogua.activity.CambiarPasswordFragment;
import com.mibedex.jogua.activity.LoginActivity;
import com.mibedex.jogua.activity.MainActivity;
import com.mibedex.jogua.activity.MiPerfilFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** The "Mi cuenta" hub, edit profile, change password and change photo. */
public class CuentaTest extends AppTestBase {

    /** Opens the hub from the side menu, or presses a button of the screen shown, and waits for the new screen. */
    static void abrir(MainActivity main, int id) {
        // The hub is reached through the side menu, and clickMenuItem dispatches that as a menu
        // selection. Any other id must be a view currently on screen.
        if (id == R.id.nav_micuenta) {
            shadowOf(main).clickMenuItem(id);
        } else {
            main.findViewById(id).performClick();
        }
        // Idling runs tasks already posted to the main looper, such as pending fragment
        // transactions. It does not wait for network answers; tests use waitUntil for those.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String texto(Activity a, int id) {
        // Searching from the decor view finds views in fragments as well as in the activity's own
        // layout.
        return texto(a.getWindow().getDecorView(), id);
    }

    static String texto(View v, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    /** A new activated user on the server, logged in through the app; returns its row. */
    static JSONObject nuevoUsuario(String usuario) throws Exception {
        // "activacion" set to "1" marks the account as activated, which the login relies on. The
        // password is stored as plain text so entrar can use the same "secreto".
        JSONObject row = StubServer.store().insert("usuarios", "id", new JSONObject().put("usuario", usuario)
                .put("nombre", "Nombre " + usuario).put("correo", usuario + "@jogua.example").put("password", "secreto")
                .put("direccion", "Calle 1").put("foto_usuario", "usuario.png").put("facebook_id", "0")
                .put("twitter_id", "0").put("instagram_id", "0").put("num_estrellas", "1").put("activacion", "1"));
        entrar(usuario + "@jogua.example", "secreto");
        return row;
    }

    /** Leaves the current session and logs in as another user. */
    static void entrar(String correo, String password) {
        // Clearing "MisDatos" drops the saved session so that login starts logged out. commit
        // makes the clear synchronous before logging in again.
        RuntimeEnvironment.getApplication().getSharedPreferences("MisDatos", Context.MODE_PRIVATE).edit().clear().commit();
        login(correo, password);
    }

    @Test
    public void hubShowsProfileAndSendsVisitorToLogin() {
        MainActivity visitante = mainActivity();
        abrir(visitante, R.id.nav_micuenta);
        // With no one logged in, the hub does not show a profile; it starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(visitante).getNextStartedActivity().getComponent().getClassName());

        login("vendedor@jogua.example", "secreto1");
        MainActivity main = mainActivity();
        abrir(main, R.id.nav_micuenta);
        assertEquals("vendedor", texto(main, R.id.txtUsuario));
        assertEquals("Vendedor Uno", texto(main, R.id.txtNombre));
        assertEquals("Calle Mayor 1, Madrid", texto(main, R.id.txtDireccion));
        // For the seeded seller, medal 4 is shown and medal 5 is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.medalla4).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.medalla5).getVisibility());
        // The Twitter icon is hidden for this seeded account.
        assertEquals(View.GONE, main.findViewById(R.id.ivTwitter).getVisibility());
        main.findViewById(R.id.ivFacebook).performClick();
        assertEquals("fb://profile/vendedor.uno", shadowOf(main).getNextStartedActivity().getDataString());
        // The profile picture arrives later than the texts, so it is waited for separately.
        waitUntil(() -> ((ImageView) main.findViewById(R.id.ivPerfil)).getDrawable() != null);
    }

    @Test
    public void editProfileIsSavedAndShownByHub() throws Exception {
        JSONObject user = nuevoUsuario("editora");
        MainActivity main = mainActivity();
        abrir(main, R.id.nav_micuenta);
        abrir(main, R.id.btnMiPerfil);
        // A two-letter name is refused locally with a toast.
        escribir(main, R.id.etnombre, "Al");
        main.findViewById(R.id.btnActualizar).performClick();
        assertEquals("Nombre es obligatorio!", ShadowToast.getTextOfLatestToast());

        escribir(main, R.id.etnombre, "Eva Editada");
        escribir(main, R.id.etdireccion, "Calle Nueva 2");
        main.findViewById(R.id.btnActualizar).performClick();
        waitUntil(() -> "Usuario actualizado con éxito.".equals(ShadowToast.getTextOfLatestToast()));
        // The change is visible in the store's own row, so it reached the server.
        assertEquals("Eva Editada", user.getString("nombre"));
        assertEquals("Eva Editada", texto(main, R.id.txtNombre));
        // Reopening the hub makes it read the saved name and address again.
        abrir(main, R.id.nav_micuenta);
        assertEquals("Eva Editada", texto(main, R.id.txtNombre));
        assertEquals("Calle Nueva 2", texto(main, R.id.txtDireccion));

        // Leaving before the answer: the answer is still kept.
        abrir(main, R.id.btnMiPerfil);
        escribir(main, R.id.etdireccion, "Calle Otra 3");
        main.findViewById(R.id.btnActualizar).performClick();
        // Going back to the hub right after the press leaves the profile screen before its answer
        // arrives. misDatos still has to end up with the new address.
        abrir(main, R.id.nav_micuenta);
        waitUntil(() -> "Calle Otra 3".equals(misDatos("DIRECCION")));
    }

    @Test
    public void changePasswordThenOnlyTheNewOneLogsIn() throws Exception {
        JSONObject user = nuevoUsuario("clavera");
        MainActivity main = mainActivity();
        abrir(main, R.id.nav_micuenta);
        abrir(main, R.id.btnMiPerfil);
        abrir(main, R.id.btnCambiarPassword);
        // "corta" has five letters, one short of the minimum the toast gives.
        escribir(main, R.id.etpassword, "corta");
        main.findViewById(R.id.btnActualizar).performClick();
        assertEquals("Contraseña muy corta, mínimo 6 caracteres!", ShadowToast.getTextOfLatestToast());
        escribir(main, R.id.etpassword, "nuevaclave");
        escribir(main, R.id.etconfirmarpassword, "otraclave");
        main.findViewById(R.id.btnActualizar).performClick();
        assertEquals("Contraseñas no coinciden!", ShadowToast.getTextOfLatestToast());
        escribir(main, R.id.etconfirmarpassword, "nuevaclave");
        // A change the server refuses is not said to be done.
        StubServer.store().table("usuarios").remove(user);
        main.findViewById(R.id.btnActualizar).performClick();
        waitUntil(() -> "Contraseña no actualizada!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CambiarPasswordFragment);
        // The same object goes back into the table, so the next request succeeds and the check on
        // user can see the new password.
        StubServer.store().table("usuarios").add(user);
        main.findViewById(R.id.btnActualizar).performClick();
        waitUntil(() -> "Contraseña actualizada!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("nuevaclave", user.optString("password"));
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MiPerfilFragment);

        // The session is cleared so that LoginActivity asks for credentials again, and the old
        // password must now fail.
        RuntimeEnvironment.getApplication().getSharedPreferences("MisDatos", Context.MODE_PRIVATE).edit().clear().commit();
        LoginActivity vieja = Robolectric.buildActivity(LoginActivity.class).setup().get();
        escribir(vieja, R.id.email, "clavera@jogua.example");
        escribir(vieja, R.id.password, "secreto");
        vieja.findViewById(R.id.btnLogin).performClick();
        waitUntil(() -> "Email o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        // Only the new password still opens the account.
        login("clavera@jogua.example", "nuevaclave");
    }

    @Test
    public void changePhotoIsStoredAndShown() throws Exception {
        JSONObject user = nuevoUsuario("fotera");
        MainActivity main = mainActivity();
        abrir(main, R.id.nav_micuenta);
        abrir(main, R.id.btnMiPerfil);
        abrir(main, R.id.ivcCambiarfoto);
        abrir(main, R.id.btnElegirFoto);
        // Writes the embedded image bytes to a cache file that is handed back as the picked photo.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "foto.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC"));
        }
        // Choosing a photo starts a GET_CONTENT request for a result. receiveResult answers it
        // with the file's URI as if it had been picked.
        Intent pedido = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pedido.getAction());
        shadowOf(main).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MiPerfilFragment);
        assertEquals(user.getString("foto_usuario"), misDatos("FOTO"));
        // The stored photo name starts with the nine characters "usuarios_", and the session keeps
        // the same name that the server saved.
        assertEquals("usuarios_", misDatos("FOTO").substring(0, 9));
        waitUntil(() -> ((ImageView) main.findViewById(R.id.ivPerfil)).getDrawable() != null);
    }
}
