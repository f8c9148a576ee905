/*
 * Walks the alarm wizard and the "Mis dispositivos" screen of MainActivity under Robolectric, with
 * StubServer holding the data. Helpers look up the fragment in content_frame and wait until a
 * given step is resumed or a list row is bound, because every step loads its data asynchronously.
 * Rows a test adds to the store are removed after it. Some tests count requests through the base
 * class to check how typed searches reach the server.
 */
package com.mibedex.jogua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mibedex.jogua.activity.DetalleDispositivoFragment;
import com.mibedex.jogua.activity.DispositivosFragment;
import com.mibedex.jogua.activity.HomeFragment;
import com.mibedex.jogua.activity.MainActivity;
import com.mibedex.jogua.activity.NuevaAlarma1Fragment;
import com.mibedex.jogua.activity.NuevaAlarma2Fragment;
import com.mibedex.jogua.activity.NuevaAlarma3Fragment;
import com.mibedex.jogua.activity.NuevaAlarma4Fragment;
import com.mibedex.jogua.activity.NuevaAlarma5Fragment;
import com.mibedex.jogua.activity.NuevaAlarma6Fragment;
import com.mibedex.jogua.activity.NoLogeadoFragment;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import stub.StubServer;

/** The six-step search alarm and "Mis dispositivos". */
public class AlarmasTest extends AppTestBase {
    /**
     * Rows that one test inserts into the shared store. They are kept here so limpiar can remove
     * them again, leaving later tests with only the seeded data.
     */
    private JSONObject sinPosicion, alarmaDelVendedor;

    @After
    public void limpiar() {
        StubServer.store().table("dispositivos").remove(sinPosicion);
        StubServer.store().table("alarmas").remove(alarmaDelVendedor);
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void step(MainActivity main, Class<?> next) {
        // Waiting for the resumed state, not just attachment, makes sure the step's views and
        // listeners are ready before the next click.
        waitUntil(() -> next.isInstance(shown(main)) && shown(main).isResumed());
    }

    private static View firstRow(MainActivity main, int recycler) {
        RecyclerView rv = shown(main).getView().findViewById(recycler);
        // A row is bound only after the list's data arrives and a layout pass runs, so this wait
        // covers both.
        waitUntil(() -> rv.findViewHolderForAdapterPosition(0) != null);
        return rv.findViewHolderForAdapterPosition(0).itemView;
    }

    private static int count(MainActivity main, int recycler) {
        // Counts the adapter's items, not bound views, so rows outside the visible area still
        // count.
        return ((RecyclerView) main.findViewById(recycler)).getAdapter().getItemCount();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types the word quicker than the server answers; returns the requests it sent through the app's queue. */
    private int teclear(MainActivity main, int campo, String... textos) {
        // The counter difference across the typing gives the number of requests that the text
        // changes sent, with no wait between the changes.
        int antes = enviadas.get();
        for (String texto : textos) ((EditText) main.findViewById(campo)).setText(texto);
        return enviadas.get() - antes;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void alarmaEnSeisPasosApareceEnMisDispositivos() throws Exception {
        login("comprador@jogua.example", "secreto2");
        MainActivity main = mainActivity();
        main.findViewById(R.id.fab1).performClick();
        step(main, NuevaAlarma1Fragment.class);
        firstRow(main, R.id.recyclerMarcas).performClick();
        step(main, NuevaAlarma2Fragment.class);
        firstRow(main, R.id.recyclerModelos).performClick();
        step(main, NuevaAlarma3Fragment.class);
        // The colour field is filled once step three's data arrives, and the test continues only
        // after that.
        waitUntil(() -> text(main.getWindow().getDecorView(), R.id.txtColor).length() > 0);
        main.findViewById(R.id.btnContinuar).performClick();
        step(main, NuevaAlarma4Fragment.class);
        // Step four counts as ready once its condition id is present in the preferences.
        waitUntil(() -> misDatos("idEstadoNuevaAlarma") != null);
        main.findViewById(R.id.btnContinuar).performClick();
        step(main, NuevaAlarma5Fragment.class);
        AutoCompleteTextView lugar = main.findViewById(R.id.autocomplete);
        lugar.setText("Calle Mayor 1, Madrid");
        // The listener is called directly, with no parent view or row, in place of a tap on a
        // Geocoder suggestion. The step then works from the text already in the field, which later
        // appears as the saved location.
        lugar.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitUntil(() -> main.findViewById(R.id.btnContinuar).getVisibility() == View.VISIBLE);
        // Without any change by the user the distance shows 50, and the next step's budget shows
        // 200. Both defaults must reach the saved alarm.
        assertEquals("50", text(shown(main).getView(), R.id.txtDistancia));
        main.findViewById(R.id.btnContinuar).performClick();
        step(main, NuevaAlarma6Fragment.class);
        assertEquals("200", text(shown(main).getView(), R.id.txtPresupuesto));
        main.findViewById(R.id.btnContinuar).performClick();
        step(main, HomeFragment.class);
        // The account used here has user id "2" in the store, so exactly one alarm with that owner
        // must appear once the request completes.
        waitUntil(() -> StubServer.store().where("alarmas", "usuario_alarma", "2").size() == 1);
        JSONObject alarma = StubServer.store().first("alarmas", "usuario_alarma", "2");
        assertEquals("50", alarma.getString("distancia_alarma"));
        assertEquals("200", alarma.getString("precio_max_alarma"));
        assertEquals("Calle Mayor 1, Madrid", alarma.getString("localizacion"));

        shadowOf(main).clickMenuItem(R.id.nav_dispositivos);
        step(main, DispositivosFragment.class);
        View card = firstRow(main, R.id.recyclerView3);
        // The alarm card shows the model name, and the maximum price as "Hasta" followed by the
        // euro amount.
        assertEquals("Alfa A1", text(card, R.id.txtModelo));
        assertEquals("Hasta 200 €", text(card, R.id.txtPrecio));
        // On a common phone screen the whole alarm card fits its section.
        RecyclerView alarmas = main.findViewById(R.id.recyclerView3);
        // Measuring with the card's exact width and an unspecified height gives its natural
        // height. That height must not exceed the alarm list's height.
        card.measure(View.MeasureSpec.makeMeasureSpec(card.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(card.getMeasuredHeight() <= alarmas.getHeight());
    }

    @Test
    public void misDispositivosListaLosPropiosLosFavoritosYRecarga() throws Exception {
        login("vendedor@jogua.example", "secreto1");
        MainActivity main = mainActivity();
        shadowOf(main).clickMenuItem(R.id.nav_dispositivos);
        step(main, DispositivosFragment.class);
        View fila = firstRow(main, R.id.recyclerView1);
        // The own-device list must hold one row per device that user "1" owns in the store.
        int propios = StubServer.store().where("dispositivos", "usuario_dispositivo", "1").size();
        assertEquals(propios, count(main, R.id.recyclerView1));
        fila.performClick();
        step(main, DetalleDispositivoFragment.class);
        int favoritos = StubServer.store().where("favoritos", "usuario", "1").size();
        main.findViewById(R.id.btnFavorito).performClick();
        waitUntil(() -> "Añadido a favoritos".equals(ShadowToast.getTextOfLatestToast()));

        // Going back to the list must show the favourite that was just added.
        main.getSupportFragmentManager().popBackStack();
        step(main, DispositivosFragment.class);
        waitUntil(() -> count(main, R.id.recyclerView2) == favoritos + 1);
        // A favourite added straight into the store is picked up only by a reload. After onRefresh
        // the favourite list must grow by one more, while the own-device list keeps its size
        // instead of gaining repeated rows.
        StubServer.store().insert("favoritos", "id_favorito",
                new JSONObject().put("usuario", "1").put("dispositivo", "3"));
        ((DispositivosFragment) shown(main)).onRefresh();
        waitUntil(() -> count(main, R.id.recyclerView2) == favoritos + 2);
        assertEquals(propios, count(main, R.id.recyclerView1));
    }

    /** A refresh pulled before the first answers, a device without a position, leaving before the answers. */
    @Test
    public void misDispositivosRecargadoDeprisaYDejadoAntesDeLaRespuesta() throws Exception {
        login("vendedor@jogua.example", "secreto1");
        MainActivity main = mainActivity();
        esperarCargas();
        // Copies device 1 through its JSON text, so the inserted row is a separate object; its
        // latitude and longitude are left empty.
        sinPosicion = StubServer.store().insert("dispositivos", "id_dispositivo", new JSONObject(
                StubServer.store().first("dispositivos", "id_dispositivo", "1").toString()).put("lat", "").put("lon", ""));
        // An alarm for user "1", so the third list has a row to bind in this test.
        alarmaDelVendedor = StubServer.store().insert("alarmas", "id_alarma", new JSONObject("{usuario_alarma: '1', fecha_alarma: '2024-06-01',"
                + " precio_max_alarma: '300', garantia: '1', estado: '1', localizacion: 'Madrid', modelo_dispositivo: '1',"
                + " distancia_alarma: '50', lat: '40.4', lon: '-3.7', color: 'Negro'}"));
        shadowOf(main).clickMenuItem(R.id.nav_dispositivos);
        // Running the main looper lets the fragment start its first loads. The refresh that
        // follows is sent before those answers return.
        shadowOf(Looper.getMainLooper()).idle();
        ((DispositivosFragment) shown(main)).onRefresh();
        esperarCargas();
        // After the overlapping loads, each list must match the store exactly, with no rows added
        // twice by the two sets of answers.
        assertEquals(StubServer.store().where("dispositivos", "usuario_dispositivo", "1").size(), count(main, R.id.recyclerView1));
        assertEquals(StubServer.store().where("favoritos", "usuario", "1").size(), count(main, R.id.recyclerView2));
        assertEquals(StubServer.store().where("alarmas", "usuario_alarma", "1").size(), count(main, R.id.recyclerView3));

        ((DispositivosFragment) shown(main)).onRefresh();
        shadowOf(main).clickMenuItem(R.id.nav_micuenta);
        esperarCargas();
    }

    /** Brand and model searches typed quickly go through the app's queue; each answer replaces the rows. */
    @Test
    public void busquedasDeMarcaYModeloTecleadasDeprisa() {
        login("comprador@jogua.example", "secreto2");
        MainActivity main = mainActivity();
        // Starts the base class's request counting, which enviadas and pendientes read.
        contarPeticiones();
        main.findViewById(R.id.fab1).performClick();
        step(main, NuevaAlarma1Fragment.class);
        firstRow(main, R.id.recyclerMarcas);
        waitUntil(() -> pendientes.get() == 0);
        // After a single letter and an idle looper, no brand row is bound.
        teclear(main, R.id.editTextEligeMarca, "a");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recyclerMarcas)).getChildCount());
        // Two changes typed back to back must each send one request through the app's queue.
        assertEquals(2, teclear(main, R.id.editTextEligeMarca, "alf", "alfa"));
        waitUntil(() -> pendientes.get() == 0);
        // Only the last answer's rows remain, so the list holds the one brand that matches the
        // full word.
        assertEquals(1, count(main, R.id.recyclerMarcas)); // Alfa
        firstRow(main, R.id.recyclerMarcas).performClick();

        step(main, NuevaAlarma2Fragment.class);
        View fila = firstRow(main, R.id.recyclerModelos);
        waitUntil(() -> pendientes.get() == 0);
        // A row tapped while the list is laid out again chooses nothing.
        teclear(main, R.id.editTextEligeModelo, "a");
        fila.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof NuevaAlarma2Fragment);
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recyclerModelos)).getChildCount());
        assertEquals(2, teclear(main, R.id.editTextEligeModelo, "alf", "alfa"));
        waitUntil(() -> pendientes.get() == 0);
        assertEquals(2, count(main, R.id.recyclerModelos)); // Alfa A1, Alfa A2 Pro
    }

    @Test
    public void errorDelServidorAlCrearAlarmaNoCierraLaApp() {
        login("comprador@jogua.example", "secreto2");
        MainActivity main = mainActivity();
        // Opening the last step directly skips every earlier choice. The server's refusal must
        // appear as a toast while the app moves to HomeFragment and stays open.
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new NuevaAlarma6Fragment()).commit();
        step(main, NuevaAlarma6Fragment.class);
        main.findViewById(R.id.btnContinuar).performClick();
        waitUntil(() -> "Modelo desconocido".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(main) instanceof HomeFragment);
        assertFalse(main.isFinishing());
    }

    @Test
    public void sinSesionCrearAlarmaLlevaAEntrar() {
        MainActivity main = mainActivity();
        shadowOf(main).clickMenuItem(R.id.nav_dispositivos);
        step(main, DispositivosFragment.class);
        // Both floating buttons must show their icons even without a session.
        assertNotNull(((ImageView) main.findViewById(R.id.fab)).getDrawable());
        assertNotNull(((ImageView) main.findViewById(R.id.fab1)).getDrawable());
        main.findViewById(R.id.fab1).performClick();
        step(main, NoLogeadoFragment.class);
    }
}
