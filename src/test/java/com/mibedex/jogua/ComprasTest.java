/*
 * Runs the purchase flows end to end against the in-process stub server. anuncio() copies a seeded
 * listing under a freshly created seller. desdeDetalle() has the buyer open that listing's detail
 * and press a button, and siguiente() rebuilds the started screen from the captured intent. Each
 * test then checks the rows recorded in "ventas" or "solicitudes_nuevo", and the purchase and sale
 * lists reached from the account hub. nuevoUsuario logs the app in, so the user created or entered
 * last is the one acting. limpiar undoes the listing insert and the payment flag after every test.
 */
package com.mibedex.jogua;

import static com.mibedex.jogua.CuentaTest.abrir;
import static com.mibedex.jogua.CuentaTest.entrar;
import static com.mibedex.jogua.CuentaTest.nuevoUsuario;
import static com.mibedex.jogua.CuentaTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.mibedex.jogua.activity.CompraConTarjetaActivity;
import com.mibedex.jogua.activity.ComprarNuevoActivity;
import com.mibedex.jogua.activity.DetalleDispositivoFragment;
import com.mibedex.jogua.activity.DetallesPago;
import com.mibedex.jogua.activity.DetallesPagoDirecto;
import com.mibedex.jogua.activity.MainActivity;
import com.mibedex.jogua.activity.PagarPaypalActivity;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** Buying a listing (direct or card payment), asking for a new one, and the purchase and sale lists. */
public class ComprasTest extends AppTestBase {

    /**
     * The row that anuncio() inserted, kept so that limpiar can remove the same object from the
     * "dispositivos" table.
     */
    private JSONObject anuncio;

    @After
    public void limpiar() {
        // cardPaymentUnpaidThenPaid turns the paid flag on, so it is reset here to keep the next
        // test's card payment unpaid.
        ServicioPago.setPagado(false);
        StubServer.store().table("dispositivos").remove(anuncio);
    }

    /** A listing of a new seller: a copy of seeded listing 1 (model "Alfa A1") at 150.5 €; returns its id. */
    private String anuncio(String vendedor) throws Exception {
        // Creating the seller also logs in as the seller, so a test must create its buyer after
        // this call for the session to be the buyer's.
        String id = nuevoUsuario(vendedor).getString("id");
        // The seeded row goes through toString and a new JSONObject, so changing the owner and
        // price edits a separate copy and leaves listing 1 as it is.
        anuncio = new JSONObject(StubServer.store().first("dispositivos", "id_dispositivo", "1").toString())
                .put("usuario_dispositivo", id).put("precio_dispositivo", "150.5");
        // The id comes back as a string. desdeDetalle parses it with Integer.parseInt, so it must
        // be numeric.
        return StubServer.store().insert("dispositivos", "id_dispositivo", anuncio).getString("id_dispositivo");
    }

    /** The buyer opens the listing's detail and presses one of its buttons; returns the screen it starts. */
    private static <T extends Activity> T desdeDetalle(String anuncio, int boton, Class<T> pantalla) {
        // The detail screen is given its listing through the "dispositivo" preferences. commit
        // writes them synchronously, before the fragment is created on the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("dispositivo", Context.MODE_PRIVATE).edit()
                .putInt("ID_DISPOSITIVO", Integer.parseInt(anuncio)).putString("MODELO_nombre", "Alfa A1").commit();
        MainActivity main = mainActivity();
        // commitNow attaches the fragment at once, so its button exists for the disabled check
        // that follows.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new DetalleDispositivoFragment()).commitNow();
        // Until the detail answers, the "compra_*" keys may hold the listing opened before.
        assertFalse(main.findViewById(boton).isEnabled());
        // The button turning enabled is the sign that the detail's answer for this listing has
        // arrived.
        waitUntil(() -> main.findViewById(boton).isEnabled());
        assertTrue(texto(main, R.id.txtVendedor).startsWith("Vendido por"));
        main.findViewById(boton).performClick();
        return siguiente(main, pantalla);
    }

    /**
     * Takes the oldest intent that the given activity started, checks its target class and builds
     * that screen with create, start and resume. The intent's extras therefore reach its onCreate.
     */
    private static <T extends Activity> T siguiente(Activity desde, Class<T> pantalla) {
        Intent intent = shadowOf(desde).getNextStartedActivity();
        // Clearing the queue means a later call on the same activity sees only newer starts.
        // cardPaymentUnpaidThenPaid relies on this when it presses btnPagar twice.
        shadowOf(desde).clearNextStartedActivities();
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(pantalla, intent).setup().get();
    }

    private static List<JSONObject> ventas(String comprador) {
        // All stored sales whose comprador column equals the given user id.
        return StubServer.store().where("ventas", "comprador", comprador);
    }

    /** Opens "Mis compras" or "Mis ventas" from the hub and waits for its first row; the rows reach the list on the main thread. */
    private static View primeraFila(int boton) throws InterruptedException {
        MainActivity main = mainActivity();
        abrir(main, R.id.nav_micuenta);
        // executePendingTransactions makes the list fragment's views exist before recyclerView1 is
        // looked up.
        main.findViewById(boton).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        RecyclerView lista = main.findViewById(R.id.recyclerView1);
        CountDownLatch cargada = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in submission order, so once this countDown
        // runs, work queued before it on that executor has completed. The await is bounded at 30
        // seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(cargada::countDown);
        assertTrue(cargada.await(30, TimeUnit.SECONDS));
        // The background work is done yet no row has arrived. Rows reach the adapter only when the
        // main looper runs, which waitUntil then allows.
        assertEquals(0, lista.getAdapter().getItemCount());
        waitUntil(() -> lista.getChildCount() > 0);
        return lista.getChildAt(0);
    }

    @Test
    public void directPaymentShowsInPurchasesAndSales() throws Exception {
        String anuncio = anuncio("vendedora");
        String comprador = nuevoUsuario("compradora").getString("id");
        CompraConTarjetaActivity compra = desdeDetalle(anuncio, R.id.btnComprar, CompraConTarjetaActivity.class);
        assertEquals("150.5 €", texto(compra, R.id.txtMonto));
        // btnPagar2 is the direct-payment route; the card route through btnPagar is covered by the
        // next test.
        compra.findViewById(R.id.btnPagar2).performClick();
        // The screen turns before the answer comes: the purchase is sent once all the same.
        ActivityController<DetallesPagoDirecto> pago = Robolectric.buildActivity(DetallesPagoDirecto.class,
                shadowOf(compra).getNextStartedActivity()).setup();
        DetallesPagoDirecto directo = pago.get();
        // recreate destroys and rebuilds the payment screen, as a rotation would. The original
        // instance is still expected to finish on its own.
        pago.recreate();
        waitUntil(directo::isFinishing);
        // Polls while exactly one sale exists, at most 40 times 25 ms, about one second. A second
        // send would show up as a second row and fail the next assertion.
        for (int i = 0; i < 40 && ventas(comprador).size() == 1; i++) Thread.sleep(25);
        assertEquals(1, ventas(comprador).size());
        assertTrue(compra.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(directo).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Pago directo al vendedor", ventas(comprador).get(0).getString("transaccion"));

        View fila = primeraFila(R.id.btnMisCompras);
        assertEquals("Alfa A1", texto(fila, R.id.txtmodelo));
        // The list shows the price with a comma, "150,5 €", while the payment screen showed the
        // stored "150.5" as "150.5 €".
        assertEquals("Precio de venta: 150,5 €", texto(fila, R.id.txtprecio));
        assertEquals("Vendido por vendedora", texto(fila, R.id.txtusername));
        assertEquals("PAGO REALIZADO", texto(fila, R.id.txtestado_venta));
        // Pressing the chat icon leaves the buyer's id under the key "ID", as BrowseTest reads it
        // back.
        fila.findViewById(R.id.ivChat).performClick();
        assertEquals(comprador, BrowseTest.dispositivo("ID"));
        // The stored row is changed in place and the list is reopened so that it fetches again.
        // The server's year-month-day time with seconds becomes "el dia" day-month-year "a las"
        // hours:minutes, with the seconds dropped.
        ventas(comprador).get(0).put("fecha_compra", "2026-03-05 12:20:00");
        fila = primeraFila(R.id.btnMisCompras);
        assertEquals("el dia 05-03-2026 a las 12:20", texto(fila, R.id.txtfecha_compra));

        // Logged in as the seller, the same sale is labelled with the buyer's name instead.
        entrar("vendedora@jogua.example", "secreto");
        fila = primeraFila(R.id.btnMisVentas);
        assertEquals("Comprado por compradora", texto(fila, R.id.txtusername));
        assertEquals("el dia 05-03-2026 a las 12:20", texto(fila, R.id.txtfecha_compra));
    }

    @Test
    public void cardPaymentUnpaidThenPaid() throws Exception {
        String anuncio = anuncio("vendedor_tarjeta");
        String comprador = nuevoUsuario("comprador_tarjeta").getString("id");
        CompraConTarjetaActivity compra = desdeDetalle(anuncio, R.id.btnComprar, CompraConTarjetaActivity.class);
        compra.findViewById(R.id.btnPagar).performClick();
        PagarPaypalActivity pago = siguiente(compra, PagarPaypalActivity.class);
        // With the flag off, the PayPal screen reports the failure, finishes and starts nothing
        // further.
        assertEquals("El pago no se ha realizado", ShadowToast.getTextOfLatestToast());
        assertTrue(pago.isFinishing());
        assertNull(shadowOf(pago).getNextStartedActivity());

        ServicioPago.setPagado(true);
        compra.findViewById(R.id.btnPagar).performClick();
        // The second press starts a new PagarPaypalActivity. Once payment succeeds, that screen
        // goes on to DetallesPago.
        DetallesPago detalles = siguiente(siguiente(compra, PagarPaypalActivity.class), DetallesPago.class);
        assertEquals("Estado: approved", texto(detalles, R.id.txtStatus));
        // Cutting off the "Transacción:" label leaves the transaction id. It must equal the one
        // stored with the sale.
        String transaccion = texto(detalles, R.id.txtIdTransaccion).substring("Transacción:".length());
        waitUntil(detalles::isFinishing);
        assertEquals(transaccion, ventas(comprador).get(0).getString("transaccion"));
        assertEquals(1, ventas(comprador).size());
    }

    @Test
    public void requestForNewDeviceIsSent() throws Exception {
        String usuario = nuevoUsuario("pide_nuevo").getString("id");
        // This uses seeded listing 1 directly; no listing is created, so no seller user is needed.
        ComprarNuevoActivity nuevo = desdeDetalle("1", R.id.btnComprarNuevo, ComprarNuevoActivity.class);
        nuevo.findViewById(R.id.btnPagar).performClick();
        waitUntil(nuevo::isFinishing);
        assertEquals("Solicitud enviada", ShadowToast.getTextOfLatestToast());
        JSONObject solicitud = StubServer.store().first("solicitudes_nuevo", "usuario", usuario);
        // The brand and model sent with the request come from listing 1's model.
        assertEquals("Alfa", solicitud.getString("marca"));
        assertEquals("Alfa A1", solicitud.getString("modelo"));
    }

    @Test
    public void emptyListsSayThereIsNothing() throws Exception {
        // The new user has bought and sold nothing, so both lists must show their empty-state
        // text.
        nuevoUsuario("sin_tratos");
        for (int boton : new int[]{R.id.btnMisCompras, R.id.btnMisVentas}) {
            // Each pass builds a fresh MainActivity, so the second list is not read from the first
            // pass's screen.
            MainActivity main = mainActivity();
            abrir(main, R.id.nav_micuenta);
            abrir(main, boton);
            waitUntil(() -> main.findViewById(R.id.txtNohaytickets).getVisibility() == View.VISIBLE);
        }
    }
}
