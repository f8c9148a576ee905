/*
 * Runs chat screens against StubServer's store with two users logged in one after another in the
 * same test, each on a fresh MainActivity while earlier activities stay alive, so checks can see
 * whether a screen already left still reacts to new messages. filas and mensajes turn the attached
 * rows into "D:" or "I:" strings by which side's view is visible, and esperarFilas polls until
 * they match. Tests that insert rows into ventas or chats remove them in finally, so later tests
 * start from the seed store.
 */
package com.mibedex.jogua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mibedex.jogua.activity.ChatUsuariosDesdeMensajesFragment;
import com.mibedex.jogua.activity.ChatUsuariosFragment;
import com.mibedex.jogua.activity.Dispositivo;
import com.mibedex.jogua.activity.HomeFragment;
import com.mibedex.jogua.activity.MainActivity;
import com.mibedex.jogua.activity.MensajesChatFragment;
import com.mibedex.jogua.activity.MensajesFragment;
import com.mibedex.jogua.activity.MisComprasFragment;
import com.mibedex.jogua.activity.MisVentasFragment;
import com.mibedex.jogua.activity.NoLogeadoFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** The chats list, the live chat with a seller, and the purchase/sale chat. */
public class ChatTest extends AppTestBase {

    private static Fragment pantalla(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The buyer opens listing 1 (seller "vendedor") from Home and taps the chat button. */
    private static MainActivity chatConVendedor() {
        // Waits for Home's grid to fill before searching its list.
        MainActivity main = mainActivity();
        RecyclerView grid = main.findViewById(R.id.recyclerView1);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        List<Dispositivo> lista = ((HomeFragment) pantalla(main)).dispositivos;
        int pos = 0;
        while (lista.get(pos).getid_dispositivo() != 1) pos++;
        // The holder exists only for a laid-out position, so the grid is scrolled to it first.
        grid.scrollToPosition(pos);
        final int p = pos;
        waitUntil(() -> grid.findViewHolderForAdapterPosition(p) != null);
        grid.findViewHolderForAdapterPosition(p).itemView.performClick();
        idle();
        main.findViewById(R.id.btnChat).performClick();
        idle();
        assertTrue(pantalla(main) instanceof ChatUsuariosFragment);
        return main;
    }

    private static void enviar(MainActivity main, String texto) {
        ((EditText) main.findViewById(R.id.edt_mensaje)).setText(texto);
        // No wait: the message shows up asynchronously and callers poll with esperarFilas.
        main.findViewById(R.id.btn_post).performClick();
    }

    /** The chat rows as shown: "D:" on the right (own), "I:" on the left. */
    private static List<String> filas(MainActivity main) {
        RecyclerView rv = main.findViewById(R.id.recycler_view);
        List<String> filas = new ArrayList<>();
        // Only attached children are read, so rows scrolled off screen are not included.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView derecha = rv.getChildAt(i).findViewById(R.id.txt_mensaje_right);
            TextView izquierda = rv.getChildAt(i).findViewById(R.id.txt_mensaje_left);
            // A row counts as own when its right-hand view is visible; otherwise the left text is
            // used.
            filas.add(derecha.getVisibility() == View.VISIBLE ? "D:" + derecha.getText() : "I:" + izquierda.getText());
        }
        return filas;
    }

    private static void esperarFilas(MainActivity main, String... esperadas) {
        waitUntil(() -> filas(main).equals(Arrays.asList(esperadas)));
    }

    @Test
    public void compradorChateaConVendedorQueContesta() {
        login("comprador@jogua.example", "secreto2");
        MainActivity comprador = chatConVendedor();
        RecyclerView filasComprador = comprador.findViewById(R.id.recycler_view);
        // Kept to show below that sending replaces the adapter and empties the old one.
        RecyclerView.Adapter<?> primero = filasComprador.getAdapter();
        enviar(comprador, "Hola");
        enviar(comprador, "¿Sigue disponible?");
        esperarFilas(comprador, "D:Hola", "D:¿Sigue disponible?");
        // Each change rebuilds the list's adapter; the one replaced stops listening.
        assertEquals(0, primero.getItemCount());
        // The buyer's last adapter, checked later to prove the chat left by the buyer stops
        // rebuilding.
        RecyclerView.Adapter<?> ultimoComprador = filasComprador.getAdapter();
        comprador.getOnBackPressedDispatcher().onBackPressed();
        idle();

        login("vendedor@jogua.example", "secreto1");
        MainActivity vendedor = mainActivity();
        shadowOf(vendedor).clickMenuItem(R.id.nav_mensajes);
        idle();
        ListView chats = vendedor.findViewById(R.id.list_news);
        waitUntil(() -> chats.getChildCount() == 1);
        View fila = chats.getChildAt(0);
        assertEquals("Alfa A1", ((TextView) fila.findViewById(R.id.txtDispositivo)).getText().toString());
        assertEquals("comprador", ((TextView) fila.findViewById(R.id.txtComprador)).getText().toString());
        // The badge counts the buyer's two messages that the seller has not read yet.
        assertEquals("2", ((TextView) fila.findViewById(R.id.buttonoleidos)).getText().toString());
        // A pull (spinner on, then onRefresh) loads the list again in place of the rows shown, and the spinner stops.
        SwipeRefreshLayout swipe = vendedor.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        ((MensajesFragment) pantalla(vendedor)).onRefresh();
        waitUntil(() -> !swipe.isRefreshing());
        // Still one chat after the refresh, so the reload replaced the rows instead of appending
        // them.
        assertEquals(1, chats.getAdapter().getCount());
        fila = chats.getChildAt(0);

        fila.performClick();
        idle();
        assertTrue(pantalla(vendedor) instanceof ChatUsuariosDesdeMensajesFragment);
        // Both messages arrive on the left for the seller.
        esperarFilas(vendedor, "I:Hola", "I:¿Sigue disponible?");
        RecyclerView filasVendedor = vendedor.findViewById(R.id.recycler_view);
        RecyclerView.Adapter<?> antes = filasVendedor.getAdapter();
        enviar(vendedor, "Sí, sigue");
        esperarFilas(vendedor, "I:Hola", "I:¿Sigue disponible?", "D:Sí, sigue");
        // As on the buyer's side, the replaced adapter no longer holds rows.
        assertEquals(0, antes.getItemCount());
        // The chat the buyer left no longer hears its node.
        assertSame(ultimoComprador, filasComprador.getAdapter());
        RecyclerView.Adapter<?> ultimoVendedor = filasVendedor.getAdapter();

        vendedor.getOnBackPressedDispatcher().onBackPressed();
        // Back on the list, the unread badge is hidden once the seller has opened the chat.
        waitUntil(() -> ((ListView) vendedor.findViewById(R.id.list_news)).getChildCount() == 1 && ((ListView) vendedor
                .findViewById(R.id.list_news)).getChildAt(0).findViewById(R.id.buttonoleidos).getVisibility() == View.GONE);

        login("comprador@jogua.example", "secreto2");
        MainActivity otraVez = chatConVendedor();
        // The buyer's reopened chat shows the seller's reply on the left, after the buyer's own
        // two.
        esperarFilas(otraVez, "D:Hola", "D:¿Sigue disponible?", "I:Sí, sigue");
        enviar(otraVez, "Gracias");
        esperarFilas(otraVez, "D:Hola", "D:¿Sigue disponible?", "I:Sí, sigue", "D:Gracias");
        // The chat the seller left must not rebuild when the buyer writes.
        assertSame(ultimoVendedor, filasVendedor.getAdapter());
    }

    /** Mi cuenta, then "Mis compras" or "Mis ventas", then the chat icon of the sale with that transaction. */
    private static MainActivity chatDeVenta(int boton, String transaccion) {
        MainActivity main = mainActivity();
        shadowOf(main).clickMenuItem(R.id.nav_micuenta);
        idle();
        main.findViewById(boton).performClick();
        idle();
        RecyclerView ventas = main.findViewById(R.id.recyclerView1);
        View[] chat = new View[1];
        // Polls the attached cards for one whose transaction text ends with the given code; the
        // array lets the lambda hand back the chat icon.
        waitUntil(() -> {
            for (int i = 0; i < ventas.getChildCount(); i++) {
                View card = ventas.getChildAt(i);
                if (((TextView) card.findViewById(R.id.txttransaccion)).getText().toString().endsWith(transaccion)) chat[0] = card.findViewById(R.id.ivChat);
            }
            return chat[0] != null;
        });
        chat[0].performClick();
        idle();
        assertTrue(pantalla(main) instanceof MensajesChatFragment);
        return main;
    }

    /** The message rows shown: "D:" own text and date on the right, "I:" the other's on the left. */
    private static List<String> mensajes(MainActivity main) {
        ListView lista = main.findViewById(R.id.UpicksListView);
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            View f = lista.getChildAt(i);
            boolean mio = f.findViewById(R.id.txtTextoMio).getVisibility() == View.VISIBLE;
            TextView texto = f.findViewById(mio ? R.id.txtTextoMio : R.id.txtTextoNo);
            TextView fecha = f.findViewById(mio ? R.id.txtFechaHoraMio : R.id.txtFechaHoraNo);
            // A date not in the pattern fails at once, even inside a waitUntil poll.
            assertTrue(fecha.getText().toString().matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
            filas.add((mio ? "D:" : "I:") + texto.getText());
        }
        return filas;
    }

    @Test
    public void chatDeCompraLlegaAlVendedor() throws Exception {
        // A sale with buyer "2", seller "1" and listing "2"; the finally block removes it so other
        // tests do not see it.
        JSONObject venta = StubServer.store().insert("ventas", "id_ventas", new JSONObject().put("comprador", "2")
                .put("vendedor", "1").put("fecha_compra", "2024-06-01 12:00:00").put("estado_venta", "1")
                .put("transaccion", "T-CHAT").put("dispositivo", "2"));
        try {
            login("comprador@jogua.example", "secreto2");
            MainActivity comprador = chatDeVenta(R.id.btnMisCompras, "T-CHAT");
            comprador.findViewById(R.id.btnEnviar).performClick();
            // An empty message is refused with a toast before anything is sent.
            assertEquals("No puedes enviar un mensaje sin texto", ShadowToast.getTextOfLatestToast());
            ((EditText) comprador.findViewById(R.id.txtText)).setText("¿Cuándo lo envías?");
            comprador.findViewById(R.id.btnEnviar).performClick();
            waitUntil(() -> mensajes(comprador).equals(Arrays.asList("D:¿Cuándo lo envías?")));
            // Kept after the screen is left, to check that its list stops changing.
            MensajesChatFragment chat = (MensajesChatFragment) pantalla(comprador);
            comprador.findViewById(R.id.btnVolver).performClick();
            idle();
            assertTrue(pantalla(comprador) instanceof MisComprasFragment);
            // The 4-second reload stops with the chat it reloads.
            List<?> dejados = chat.mensajes;
            // Advances the main looper past the reload period, then gives any background answer a
            // second to land and handles it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(1000);
            idle();
            // Same list object means no reload replaced it after the chat closed.
            assertSame(dejados, chat.mensajes);

            login("vendedor@jogua.example", "secreto1");
            MainActivity vendedor = chatDeVenta(R.id.btnMisVentas, "T-CHAT");
            // The seller sees the buyer's message on the left.
            waitUntil(() -> mensajes(vendedor).equals(Arrays.asList("I:¿Cuándo lo envías?")));
            vendedor.findViewById(R.id.btnVolver).performClick();
            idle();
            assertTrue(pantalla(vendedor) instanceof MisVentasFragment);
        } finally {
            StubServer.store().table("ventas").remove(venta);
        }
    }

    /** A chat whose listing is gone has no device image, also in a row that showed another chat's. */
    @Test
    public void chatSinIconoNoMuestraOtraImagen() throws Exception {
        // Two chats from seller "1" to buyer "2": one for listing 1 and one for a listing id the
        // test treats as gone.
        List<JSONObject> filas = Arrays.asList(
                StubServer.store().insert("chats", "id_chat", new JSONObject().put("vendedor", "1").put("comprador", "2")
                        .put("dispositivo_chat", "1").put("codigo_chat", "C-ICONO")),
                StubServer.store().insert("chats", "id_chat", new JSONObject().put("vendedor", "1").put("comprador", "2")
                        .put("dispositivo_chat", "999").put("codigo_chat", "C-SIN")));
        try {
            login("vendedor@jogua.example", "secreto1");
            MainActivity main = mainActivity();
            shadowOf(main).clickMenuItem(R.id.nav_mensajes);
            idle();
            ListView chats = main.findViewById(R.id.list_news);
            // Arrays let the polling lambda report the row index of each kind; -1 means not found
            // yet.
            int[] con = {-1}, sin = {-1};
            waitUntil(() -> {
                for (int i = 0; i < chats.getChildCount(); i++) {
                    View f = chats.getChildAt(i);
                    String modelo = ((TextView) f.findViewById(R.id.txtDispositivo)).getText().toString();
                    // An empty model name marks the chat whose listing is gone; otherwise a row
                    // with a drawn image is taken as the one with an icon.
                    if (modelo.isEmpty()) sin[0] = i;
                    else if (((ImageView) f.findViewById(R.id.ivDispositivo)).getDrawable() != null) con[0] = i;
                }
                return con[0] >= 0 && sin[0] >= 0;
            });
            // Passing the row that shows an image as convertView mimics the ListView reusing it
            // for the chat without a listing.
            View reciclada = chats.getAdapter().getView(sin[0], chats.getChildAt(con[0]), chats);
            assertNull(((ImageView) reciclada.findViewById(R.id.ivDispositivo)).getDrawable());
        } finally {
            // Removes both inserted chats even when an assertion fails.
            StubServer.store().table("chats").removeAll(filas);
        }
    }

    @Test
    public void visitanteEnMensajesVeNoLogeado() {
        MainActivity main = mainActivity();
        shadowOf(main).clickMenuItem(R.id.nav_mensajes);
        // A visitor opening Mensajes gets the login prompt instead of a chat list.
        waitUntil(() -> pantalla(main) instanceof NoLogeadoFragment);
    }
}
