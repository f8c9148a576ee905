/*
 * Drives the incident screens and the direct-sale request wizard through the side menu of a
 * MainActivity. abrir builds a new MainActivity and stores it in main, so every other helper acts
 * on the screen opened last. click drains the main looper after each press, so fragment changes
 * are done when it returns, while server answers are waited for with waitUntil. Each flow is
 * checked through its toasts, its list rows and the rows left in the stub tables "incidencias" and
 * "solicitudes_vd".
 */
package com.mibedex.jogua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.mibedex.jogua.activity.FotoIncidenciaFragment;
import com.mibedex.jogua.activity.MainActivity;
import com.mibedex.jogua.activity.MisIncidenciasFragment;
import com.mibedex.jogua.activity.NuevaIncidencia1Fragment;
import com.mibedex.jogua.activity.NuevoVentaDirecta2Fragment;
import com.mibedex.jogua.activity.ServiciosFragment;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** Incidents with and without a photo, and the direct-sale request wizard. */
public class IncidenciasVentaDirectaTest extends AppTestBase {

    /**
     * Replaced on each call to abrir. The other helpers read it, so a test must call abrir before
     * them.
     */
    private MainActivity main;

    private void abrir(int item) {
        main = mainActivity();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment actual() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Idling runs posted main-thread work, such as fragment transactions, before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static boolean hasImage(View v) {
        // Throws ClassCastException if the view is not an ImageView.
        return ((ImageView) v).getDrawable() != null;
    }

    /** Mi cuenta -> Incidencias -> new incident form, with the category "Pago" chosen and the form filled. */
    private void nuevaIncidencia(String correo, String password) {
        login(correo, password);
        abrir(R.id.nav_micuenta);
        click(R.id.btnIncidencias);
        assertTrue(hasImage(main.findViewById(R.id.nuevoTicket)));
        click(R.id.nuevoTicket);
        assertTrue(actual() instanceof NuevaIncidencia1Fragment);
        Spinner spinner = main.findViewById(R.id.spinner_categorias);
        // The categories come from the server, so the test waits for all three before choosing
        // one.
        waitUntil(() -> spinner.getCount() == 3);
        // Position 1 is "Pago". The stored incident later holds that category as tipo "2".
        spinner.setSelection(1);
        type(R.id.et2, "Ana");
        type(R.id.et3, "ana@jogua.example");
        type(R.id.et4, "600111222");
        type(R.id.et6, "Llegó sin cargador");
    }

    private View primeraIncidencia() {
        // Waits for both the list screen and exactly one row, the incident just sent.
        waitUntil(() -> actual() instanceof MisIncidenciasFragment
                && ((RecyclerView) main.findViewById(R.id.recyclerView1)).getChildCount() == 1);
        return ((RecyclerView) main.findViewById(R.id.recyclerView1)).getChildAt(0);
    }

    @Test
    public void incidenciaSinFoto() throws Exception {
        nuevaIncidencia("vendedor@jogua.example", "secreto1");
        // Blanking the phone number must stop the form on its own screen with a toast.
        type(R.id.et4, "");
        click(R.id.btnContinuar);
        assertEquals("Es necesario el teléfono de contacto!", ShadowToast.getTextOfLatestToast());
        assertTrue(actual() instanceof NuevaIncidencia1Fragment);

        type(R.id.et4, "600111222");
        click(R.id.btnContinuar);
        View card = primeraIncidencia();
        // The code the app kept under "ic8" is the one in the toast, on the card and in the stored
        // row.
        String codigo = misDatos("ic8");
        assertEquals("Incidencia " + codigo + " enviada con éxito.", ShadowToast.getTextOfLatestToast());
        assertEquals("Incidencia núm.:" + codigo, text(card, R.id.txtnum_ticket));
        assertEquals("Pago", text(card, R.id.txttipo));
        assertEquals("Llegó sin cargador", text(card, R.id.txtobjeciones));
        assertEquals("Enviada", text(card, R.id.txtestado_ticket));
        // The date reads as two-digit day, a month without spaces, four-digit year, then
        // hours:minutes.
        assertTrue(text(card, R.id.txtfecha_ticket).matches("\\d\\d-\\S+-\\d{4} \\d\\d:\\d\\d"));
        JSONObject fila = StubServer.store().first("incidencias", "codigo", codigo);
        assertEquals("2", fila.getString("tipo"));
        // An incident sent without a picture stores "nofoto.png" as its photo.
        assertEquals("nofoto.png", fila.getString("foto"));

        // Opened again, its load held back until the screen is up: the rows go in the list only on the main thread.
        abrir(R.id.nav_micuenta);
        conCargaRetenida(() -> click(R.id.btnIncidencias));
        // Right after the click the adapter is still empty, even though the load was held until
        // the screen was up.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recyclerView1)).getAdapter().getItemCount());
        assertEquals("Incidencia núm.:" + codigo, text(primeraIncidencia(), R.id.txtnum_ticket));
    }

    @Test
    public void incidenciaConFoto() throws Exception {
        nuevaIncidencia("comprador@jogua.example", "secreto2");
        // btnFoto moves to the photo step instead of sending at once.
        click(R.id.btnFoto);
        assertTrue(actual() instanceof FotoIncidenciaFragment);
        click(R.id.btnElegirFoto);
        Intent elegir = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, elegir.getAction());
        // An image from the stub server's own files serves as the chosen photo; receiveResult
        // delivers it as the picker's answer.
        File png = new File(System.getProperty("stub.dir"), "images/incidencias/nofoto.png");
        shadowOf(main).receiveResult(elegir, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        View card = primeraIncidencia();
        JSONObject fila = StubServer.store().first("incidencias", "codigo", misDatos("ic8"));
        // A picture sent with the incident is stored under a name starting "incidencias_", in
        // place of the "nofoto.png" used without one.
        assertTrue(fila.getString("foto").startsWith("incidencias_"));
        assertEquals("Ana", text(card, R.id.txtnombre_cliente));
        // The thumbnail loads after the card's texts, so it is waited for.
        waitUntil(() -> hasImage(card.findViewById(R.id.iv1)));
    }

    @Test
    public void solicitudVentaDirecta() throws Exception {
        login("vendedor@jogua.example", "secreto1");
        abrir(R.id.nav_servicios);
        click(R.id.btnVentaDirecta);
        RecyclerView marcas = main.findViewById(R.id.recyclerMarcas);
        // The wizard opens with three brands and the category "Telefonía" already set.
        waitUntil(() -> marcas.getChildCount() == 3 && "Telefonía".equals(text(main.getWindow().getDecorView(), R.id.txtCat)));
        // Going on without a brand is refused.
        click(R.id.btnContinuar);
        assertEquals("Es necesaria la marca del dispositivo!", ShadowToast.getTextOfLatestToast());
        // The second brand row is "Boreal".
        marcas.getChildAt(1).performClick();
        assertEquals("Boreal", text(main.getWindow().getDecorView(), R.id.txtMarca));
        click(R.id.btnContinuar);

        assertTrue(actual() instanceof NuevoVentaDirecta2Fragment);
        RecyclerView modelos = main.findViewById(R.id.recyclerModelos);
        waitUntil(() -> modelos.getChildCount() > 0 && hasImage(main.findViewById(R.id.ivMarca)));
        // A search typed quickly goes through the app's one queue, and the last answer replaces the rows.
        contarPeticiones();
        // The count that hilosVolley gives must be the same before and after the two searches, so
        // searching adds no threads.
        long hilos = hilosVolley();
        type(R.id.editTextEligeModelo, "Bor");
        type(R.id.editTextEligeModelo, "Bore");
        assertEquals(hilos, hilosVolley());
        // Both searches have been answered once pendientes is back to zero. The last one, "Bore",
        // leaves a single model.
        waitUntil(() -> pendientes.get() == 0);
        assertEquals(1, modelos.getAdapter().getItemCount());
        modelos.getChildAt(0).performClick();
        assertEquals("Boreal X5", text(main.getWindow().getDecorView(), R.id.txtModelo));
        click(R.id.btnContinuar);

        waitUntil(() -> hasImage(main.findViewById(R.id.ivMarca)));
        type(R.id.txtNombre, "Ana");
        type(R.id.txtDireccion, "Calle Mayor 1");
        type(R.id.txtEmail, "ana@jogua.example");
        type(R.id.txtTel, "600111222");
        // A price typed with a comma is shown and stored with a dot, so "150,5" becomes "150.5 €"
        // on screen and "150.5" in the row.
        type(R.id.txtPrecio, "150,5");
        click(R.id.btnContinuar);

        String codigo = misDatos("codigoVD");
        assertEquals("Número de solicitud: " + codigo, text(main.getWindow().getDecorView(), R.id.txtTicket));
        assertEquals("Precio de venta solicitado: 150.5 €", text(main.getWindow().getDecorView(), R.id.txtPrecio));
        waitUntil(() -> hasImage(main.findViewById(R.id.ivMarca)));
        click(R.id.btnContinuar);
        // The final continue returns to the services screen.
        waitUntil(() -> actual() instanceof ServiciosFragment);
        List<JSONObject> filas = StubServer.store().where("solicitudes_vd", "codigo", codigo);
        assertEquals(1, filas.size());
        JSONObject fila = filas.get(0);
        // Category 1, brand 2 (Boreal), model 4 (Boreal X5), client 1 (the seeded seller logged
        // in) and the price, in one string.
        assertEquals("1|2|4|1|150.5", fila.getString("categoria") + "|" + fila.getString("marca") + "|"
                + fila.getString("modelo") + "|" + fila.getString("cliente") + "|" + fila.getString("precio"));
    }
}
