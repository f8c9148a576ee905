/*
 * Drives MainActivity through Robolectric and compares what its grids show with what StubServer's
 * store holds. enStore builds the expected model names by joining each listing with its model row,
 * nombres reads the names the grid's adapter binds, and esperarLista sorts both sides and polls
 * until they agree, so list checks ignore order. Sorting checks instead compare the fragment's own
 * dispositivos list with a copy sorted by the same comparator. Detail tests open the first card
 * and check its text views, the "dispositivo" and "Chat" preferences and the activities it starts.
 * login leaves its state in MisDatos, which the MainActivity built afterwards reads.
 */
package com.mibedex.jogua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mibedex.jogua.activity.ChatUsuariosFragment;
import com.mibedex.jogua.activity.CompraConTarjetaActivity;
import com.mibedex.jogua.activity.ComprarNuevoActivity;
import com.mibedex.jogua.activity.DetalleDispositivoFragment;
import com.mibedex.jogua.activity.Dispositivo;
import com.mibedex.jogua.activity.HomeFragment;
import com.mibedex.jogua.activity.LoginActivity;
import com.mibedex.jogua.activity.MainActivity;
import com.mibedex.jogua.activity.NoLogeadoFragment;
import com.mibedex.jogua.activity.NuevaAlarma1Fragment;
import com.mibedex.jogua.activity.NuevoDispo1Fragment;
import com.mibedex.jogua.activity.TabletsFragment;
import com.mibedex.jogua.activity.TelefoniaFragment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** Home, Teléfonos and Tablets list the server's listings; brand filter, sort, search; a card opens its detail. */
public class BrowseTest extends AppTestBase {

    /**
     * Replaced on each abrir or mainActivity call; every helper reads views from whichever
     * activity is current.
     */
    MainActivity activity;

    /** Listings in the store whose model matches: category (null: any), brand (null: any), text in the name. */
    static List<String> enStore(String categoria, String marca, String texto) {
        List<String> nombres = new ArrayList<>();
        // One expected name per listing row, so two listings of one model give the name twice, as
        // the grid would.
        for (JSONObject d : StubServer.store().table("dispositivos")) {
            JSONObject m = StubServer.store().first("modelos", "id", d.optString("modelo_dispositivo"));
            // A null category or brand accepts any; texto "" matches every name because
            // contains("") is true, and the match is case-sensitive.
            if ((categoria == null || categoria.equals(m.optString("categoria")))
                    && (marca == null || marca.equals(m.optString("marca")))
                    && m.optString("nombre").contains(texto)) {
                nombres.add(m.optString("nombre"));
            }
        }
        return nombres;
    }

    Fragment pantalla() {
        // The fragment now in content_frame, i.e. the screen the user sees.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The model names the grid shows, in order, once the loading has finished. */
    List<String> nombres() {
        RecyclerView rv = activity.findViewById(R.id.recyclerView1);
        List<String> nombres = new ArrayList<>();
        // Binds every adapter position into a fresh holder instead of reading attached children,
        // so cards scrolled off screen are counted too.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
            rv.getAdapter().bindViewHolder(h, i);
            nombres.add(((TextView) h.itemView.findViewById(R.id.txtnombre)).getText().toString());
        }
        return nombres;
    }

    static List<String> ordenados(List<String> nombres) {
        // Sorts in place and hands back the same list; esperarLista sorts the expected list once,
        // while nombres() builds a new list on each poll.
        nombres.sort(null);
        return nombres;
    }

    void irA(int menu) {
        shadowOf(activity).clickMenuItem(menu);
        // Lets the fragment transaction started by the menu click run before callers look at
        // pantalla().
        shadowOf(Looper.getMainLooper()).idle();
    }

    void esperarLista(List<String> esperados) {
        ordenados(esperados);
        waitUntil(() -> ordenados(nombres()).equals(esperados));
    }

    void abrir() {
        activity = mainActivity();
        // Home with no filter must list every listing in the store.
        esperarLista(enStore(null, null, ""));
    }

    void tocar(int recycler, int posicion) {
        RecyclerView rv = activity.findViewById(recycler);
        // The holder exists only once the position is laid out on screen, so the card is clicked
        // only after the list has loaded.
        waitUntil(() -> rv.findViewHolderForAdapterPosition(posicion) != null);
        rv.findViewHolderForAdapterPosition(posicion).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void buscar(String texto) {
        ((EditText) activity.findViewById(R.id.cadenaNtxt)).setText(texto);
    }

    @Test
    public void homeListsAllAndFiltersByBrand() {
        abrir();
        assertTrue(pantalla() instanceof HomeFragment);
        RecyclerView marcas = activity.findViewById(R.id.recyclerMarcas);
        waitUntil(() -> marcas.getAdapter() != null);
        // The brand strip shows one card per row of the marcas table.
        assertEquals(StubServer.store().table("marcas").size(), marcas.getAdapter().getItemCount());

        tocar(R.id.recyclerMarcas, 1);
        // The card at position 1 is expected to filter on brand "2", across every category.
        esperarLista(enStore(null, "2", ""));
        // The filter is one-shot: the next visit to Home lists everything again.
        waitUntil(() -> "0".equals(misDatos("nombreMarca")));
    }

    @Test
    public void sortsByPriceDateAndDistance() {
        abrir();
        // With no current position stored in MisDatos, the nearest-first option stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.txtCercano).getVisibility());

        // commit() writes synchronously, so the MainActivity built on the next line already reads
        // the coordinates.
        RuntimeEnvironment.getApplication().getSharedPreferences("MisDatos", Context.MODE_PRIVATE).edit()
                .putString("latitud_actual", "40.4168").putString("longitud_actual", "-3.7038").commit();
        abrir();
        // The fragment's own list object, so ordenada sees it reordered in place after each label
        // click.
        List<Dispositivo> lista = ((HomeFragment) pantalla()).dispositivos;
        ordenada(lista, R.id.txtBarato, Comparator.comparing(Dispositivo::getprecio_dispositivo));
        ordenada(lista, R.id.txtCaro, Comparator.comparing(Dispositivo::getprecio_dispositivo).reversed());
        ordenada(lista, R.id.txtReciente, Comparator.comparing(Dispositivo::getfecha_dispositivo).reversed());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtCercano).getVisibility());
        ordenada(lista, R.id.txtCercano, Comparator.comparing(Dispositivo::getdist));
        // The stored position equals the coordinates Lugar gives every address, so the nearest
        // listing is one in Madrid.
        assertEquals("Madrid", lista.get(0).getlozalizacion());
    }

    void ordenada(List<Dispositivo> lista, int etiqueta, Comparator<Dispositivo> orden) {
        activity.findViewById(etiqueta).performClick();
        // ArrayList sort is stable: ties keep the order lista had after the click, so only a real
        // mismatch in keys fails the check.
        List<Dispositivo> esperada = new ArrayList<>(lista);
        esperada.sort(orden);
        assertEquals(esperada, lista);
    }

    @Test
    public void searchClearAndRefresh() {
        abrir();
        buscar("Alfa");
        esperarLista(enStore(null, null, "Alfa"));
        buscar("");
        esperarLista(enStore(null, null, ""));
        buscar("Boreal");
        esperarLista(enStore(null, null, "Boreal"));
        ((HomeFragment) pantalla()).onRefresh();
        esperarLista(enStore(null, null, ""));
    }

    @Test
    public void phonesAndTabletsShowTheirCategory() {
        abrir();
        irA(R.id.nav_telefonia);
        assertTrue(pantalla() instanceof TelefoniaFragment);
        // Teléfonos is expected to list only category "1".
        esperarLista(enStore("1", null, ""));
        tocar(R.id.recyclerMarcas, 0);
        // Brand card 0 on this screen narrows to brand "1" inside category "1".
        esperarLista(enStore("1", "1", ""));
        buscar("Boreal");
        // Searching drops the brand filter: the expected list has a null brand.
        esperarLista(enStore("1", null, "Boreal"));

        irA(R.id.nav_tablets);
        assertTrue(pantalla() instanceof TabletsFragment);
        esperarLista(enStore("2", null, ""));
        // The Tablets fragment exposes its own list, so the price sort is checked on it the same
        // way as on Home.
        ordenada(((TabletsFragment) pantalla()).dispositivos, R.id.txtCaro,
                Comparator.comparing(Dispositivo::getprecio_dispositivo).reversed());
        buscar("Alfa");
        esperarLista(enStore("2", null, "Alfa"));
    }

    /** Types the word letter by letter, quicker than the server answers, then waits for every queued load. */
    void teclear(int campo, String palabra) {
        EditText texto = activity.findViewById(campo);
        // For "" the loop runs once with i = 0 and sets the empty text; for "bo" it sets "b", then
        // "bo", each without waiting.
        for (int i = palabra.isEmpty() ? 0 : 1; i <= palabra.length(); i++) {
            texto.setText(palabra.substring(0, i));
        }
        // Blocks until the serial executor reaches this point, so every load queued by the
        // keystrokes has run.
        esperarCargas();
    }

    /** One to three letters empty the grid with its list; a word typed quickly leaves one answer. */
    @Test
    public void searchesTypedQuicklyOnEachList() {
        abrir();
        String[] categorias = {null, "1", "2"};
        int[] menus = {R.id.nav_home, R.id.nav_telefonia, R.id.nav_tablets};
        // Same checks on Home, Teléfonos and Tablets, each paired with its category (null, "1",
        // "2").
        for (int i = 0; i < menus.length; i++) {
            irA(menus[i]);
            RecyclerView grid = activity.findViewById(R.id.recyclerView1);
            esperarLista(enStore(categorias[i], null, ""));
            // Both search fields on each screen must behave alike.
            for (int campo : new int[]{R.id.cadenaNtxt, R.id.cadenaCtxt}) {
                teclear(campo, "bo");
                // A partial word leaves the grid with no attached children once every queued load
                // has finished.
                assertEquals(0, grid.getChildCount());
                teclear(campo, "");
            }
            // Teléfonos is checked through cadenaCtxt and the others through cadenaNtxt; the
            // lowercase input is expected to find the "Boreal" models.
            teclear(i == 1 ? R.id.cadenaCtxt : R.id.cadenaNtxt, "boreal");
            assertEquals(ordenados(enStore(categorias[i], null, "Boreal")), ordenados(nombres()));
        }
    }

    /** A list left before its answer arrives: nothing crashes and the screen now open shows its cards. */
    @Test
    public void leavingAListBeforeItsAnswer() {
        abrir();
        // Each search and menu click queues a load, and the screen that asked for it is left
        // before it answers.
        buscar("Alfa");
        irA(R.id.nav_telefonia);
        irA(R.id.nav_tablets);
        irA(R.id.nav_home);
        esperarLista(enStore(null, null, ""));
        tocar(R.id.recyclerMarcas, 1);
        // The brand tap's load is still pending while Tablets opens.
        irA(R.id.nav_tablets);
        esperarCargas();
        List<String> tablets = enStore("2", null, "");
        // Whatever finished last, the grid must show only tablets and must not be empty.
        assertTrue(tablets.containsAll(nombres()) && !nombres().isEmpty());
    }

    @Test
    public void fabsNeedLogin() {
        abrir();
        // A visitor pressing the add button gets the login prompt instead of the form.
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pantalla() instanceof NoLogeadoFragment);
        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A new MainActivity after login, so the fab reads the logged-in state rather than the
        // visitor's screen.
        login("comprador@jogua.example", "secreto2");
        activity = mainActivity();
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pantalla() instanceof NuevoDispo1Fragment);
        // Another fresh activity so fab1 is tried from Home, not from the form opened above.
        activity = mainActivity();
        activity.findViewById(R.id.fab1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pantalla() instanceof NuevaAlarma1Fragment);
    }

    /** Opens the first card (seed listing 1: Alfa A1 of "vendedor") and waits for its server fields. */
    void abrirDetalle() {
        abrir();
        tocar(R.id.recyclerView1, 0);
        assertTrue(pantalla() instanceof DetalleDispositivoFragment);
        // The seller line is filled only once the server's detail answer has been handled.
        waitUntil(() -> texto(R.id.txtVendedor).length() > 0);
    }

    String texto(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String dispositivo(String key) {
        // Reads the "dispositivo" preferences the detail screen writes for the purchase screens.
        return RuntimeEnvironment.getApplication().getSharedPreferences("dispositivo", Context.MODE_PRIVATE)
                .getString(key, null);
    }

    @Test
    public void cardOpensDetailWithServerFields() {
        abrirDetalle();
        assertEquals("Alfa A1", texto(R.id.txtModelo));
        assertEquals("Alfa", texto(R.id.txtMarca));
        assertEquals("150 €", texto(R.id.txtPrecio));
        assertEquals("Garantía: 6 meses", texto(R.id.txtGarantia));
        assertEquals("Estado: Buen estado", texto(R.id.txtEstado));
        assertEquals("Madrid", texto(R.id.txtLocalizacion));
        assertEquals("Vendido por vendedor", texto(R.id.txtVendedor));
        // The detail also stores the seller and purchase fields, for listing id 1 at price 150.
        assertEquals("vendedor", dispositivo("usuario_dis"));
        assertEquals("Alfa", dispositivo("compra_marca"));
        assertEquals("Alfa A1", dispositivo("compra_modelo"));
        assertEquals("vendedor", dispositivo("compra_username"));
        assertEquals("150", dispositivo("compra_precio"));
        assertEquals("1", dispositivo("compra_id_dispositivo"));

        activity.findViewById(R.id.btnComprar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without login, Comprar shows the login prompt instead of starting a purchase.
        assertTrue(pantalla() instanceof NoLogeadoFragment);
    }

    @Test
    public void detailButtonsForLoggedInUser() {
        login("comprador@jogua.example", "secreto2");
        abrirDetalle();
        activity.findViewById(R.id.btnComprar).performClick();
        assertEquals(CompraConTarjetaActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btnComprarNuevo).performClick();
        assertEquals(ComprarNuevoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btnChat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pantalla() instanceof ChatUsuariosFragment);
        SharedPreferences chat = activity.getSharedPreferences("Chat", Context.MODE_PRIVATE);
        assertEquals("1", chat.getString("chat_vendedor", null));
        assertEquals("2", chat.getString("chat_comprador", null));
        assertEquals("1", chat.getString("chat_dispositivo", null));
        // chat_codigo joins seller id and buyer id with a dash: seller "1", buyer "2" give "1-2".
        assertEquals("1-2", chat.getString("chat_codigo", null));
        assertEquals("Alfa A1", chat.getString("chat_nombre", null));
    }

    @Test
    public void favouriteFromDetail() {
        login("comprador@jogua.example", "secreto2");
        abrirDetalle();
        ShadowToast.reset();
        activity.findViewById(R.id.btnFavorito).performClick();
        // Any toast marks the server's answer; the store is then checked for the favourite row of
        // user "2" and listing "1".
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        boolean guardado = false;
        for (JSONObject f : StubServer.store().where("favoritos", "usuario", "2")) {
            guardado |= f.optString("dispositivo").equals("1");
        }
        assertTrue(guardado);
        ShadowToast.reset();
        // A second tap on the same listing must get the duplicate message.
        activity.findViewById(R.id.btnFavorito).performClick();
        waitUntil(() -> "Ya está en tus favoritos".equals(ShadowToast.getTextOfLatestToast()));
    }
}
