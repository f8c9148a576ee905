/*
 * Drives the repair-ticket wizard in a Robolectric MainActivity and checks what the app shows,
 * what toasts it raises and what StubServer's store holds afterwards. The helpers chain:
 * hastaPaso1 logs in and opens step 1 from Mis reparaciones, elegir picks category, brand and
 * model to reach step 3, and hastaPaso5 fills step 4 and reaches step 5. Each step change goes
 * through continuar, which clicks btnContinuar and then waits until the fragment in content_frame
 * has the expected class. The field main is set only in hastaPaso1 and every view lookup reads it,
 * so each test must start through hastaPaso1 (directly or via hastaPaso3).
 */
package com.mibedex.jogua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mibedex.jogua.activity.MainActivity;
import com.mibedex.jogua.activity.MiCuentaFragment;
import com.mibedex.jogua.activity.MisReparacionesFragment;
import com.mibedex.jogua.activity.NuevoTicket2Fragment;
import com.mibedex.jogua.activity.NuevoTicket3Fragment;
import com.mibedex.jogua.activity.NuevoTicket4Fragment;
import com.mibedex.jogua.activity.NuevoTicket5Fragment;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** The "Nuevo Ticket reparación" wizard from "Mis reparaciones", against the stand-in server. */
public class RepairTicketsTest extends AppTestBase {
    /**
     * Price label the tests expect when no price applies; it is shared by the no-price-row test
     * and the two-defect test.
     */
    private static final String SIN_PRECIO = "PRECIO ESTIMADO: SE COMUNICARA AL RECIBIR EL TICKET";
    private MainActivity main;

    private View view(int id) {
        return main.findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /**
     * The wizard steps are told apart only by the class of the fragment currently in
     * content_frame.
     */
    private Fragment actual() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void continuar(Class<? extends Fragment> siguiente) {
        view(R.id.btnContinuar).performClick();
        // The next fragment may not be in place right after the click, so this waits for it
        // instead of asserting at once.
        waitUntil(() -> siguiente.isInstance(actual()));
    }

    /** Row i of the list, once it is shown. */
    private View fila(int list, int i) {
        RecyclerView lista = (RecyclerView) view(list);
        // A row counted by the adapter can still be unlaid, and then
        // findViewHolderForAdapterPosition gives null, so both conditions are awaited before
        // itemView is read.
        waitUntil(() -> lista.getAdapter().getItemCount() > i && lista.findViewHolderForAdapterPosition(i) != null);
        return lista.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Logs in, opens Mi cuenta > Mis reparaciones and taps +: ends on step 1 with its categories. */
    private void hastaPaso1() {
        login("comprador@jogua.example", "secreto2");
        main = mainActivity();
        contarPeticiones();
        shadowOf(main).clickMenuItem(R.id.nav_micuenta);
        waitUntil(() -> view(R.id.btnMisReparaciones) != null);
        view(R.id.btnMisReparaciones).performClick();
        waitUntil(() -> actual() instanceof MisReparacionesFragment);
        nuevoTicket();
    }

    private void nuevoTicket() {
        view(R.id.nuevoTicket).performClick();
        // A count of 3 marks the categories as loaded; the tests use index 0 for Telefonía and 1
        // for Tablets.
        waitUntil(() -> view(R.id.spinner_categorias) != null && ((Spinner) view(R.id.spinner_categorias)).getCount() == 3);
    }

    private void hastaPaso3(int categoria, int marca, int modelo) {
        hastaPaso1();
        elegir(categoria, marca, modelo);
    }

    /** From step 1, picks category, brand and model: ends on step 3. */
    private void elegir(int categoria, int marca, int modelo) {
        ((Spinner) view(R.id.spinner_categorias)).setSelection(categoria);
        // The chosen spinner position is saved as id position + 1: for example, setSelection(1)
        // (Tablets) is awaited as "2".
        waitUntil(() -> String.valueOf(categoria + 1).equals(misDatos("idCategoriaNuevoTicket")));
        fila(R.id.recyclerMarcas, marca).performClick();
        waitUntil(() -> actual() instanceof NuevoTicket2Fragment);
        fila(R.id.recyclerModelos, modelo).performClick();
        continuar(NuevoTicket3Fragment.class);
    }

    private void hastaPaso5(String imei) {
        continuar(NuevoTicket4Fragment.class);
        type(R.id.et2, "Lucía Pérez");
        type(R.id.et3, "Calle Mayor 3");
        type(R.id.et41, "Toledo");
        type(R.id.et4, "600111222");
        type(R.id.et8, imei);
        continuar(NuevoTicket5Fragment.class);
    }

    private String textOf(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void nuevoTicketConCamaraSeEnviaYSeLista() throws Exception {
        hastaPaso3(1, 0, 0); // Tablets, Alfa, Alfa Tab 10
        ((CheckBox) view(R.id.cb31)).setChecked(true);
        hastaPaso5("356938035643809");
        // The price arrives later, so the test waits for it; 128 € is what this model gives with
        // only cb31 checked.
        waitUntil(() -> "PRECIO ESTIMADO: 128 €".equals(textOf(main.getWindow().getDecorView(), R.id.txtPrecio)));
        // The bare ticket number is kept to find both its card and its stored row.
        String numero = textOf(main.getWindow().getDecorView(), R.id.txtTicket).replace("Número de ticket: ", "");

        continuar(MisReparacionesFragment.class);
        View card = fila(R.id.recyclerView1, 0);
        assertEquals("Ticket núm.: " + numero, textOf(card, R.id.txtnum_ticket));
        assertEquals("Tablets/Alfa/Alfa Tab 10", textOf(card, R.id.txtdispositivo));
        assertEquals("Lucía Pérez", textOf(card, R.id.txtnombre_cliente));
        assertEquals("600111222", textOf(card, R.id.txttel_contacto_cliente));
        assertEquals("128 €", textOf(card, R.id.txtprecio_estimado));
        assertEquals("Pendiente recibir", textOf(card, R.id.txtestado_ticket));
        assertTrue(((CheckBox) card.findViewById(R.id.cb31)).isChecked());
        JSONObject t = StubServer.store().first("tickets", "num_ticket", numero);
        // Checking cb31 is stored as camara_del "1", while camara_tras stays "0".
        assertEquals("1", t.getString("camara_del"));
        assertEquals("0", t.getString("camara_tras"));
        assertEquals("356938035643809", t.getString("imei"));

        // The next ticket, its IMEI left empty, is sent without one, as a first ticket would be; Mi cuenta, opened
        // as it is sent (so before the answer), stays, and the answer is told.
        nuevoTicket();
        // nuevoTicket reopened step 1 from Mis reparaciones, which was reached at the end of the
        // first ticket.
        elegir(0, 0, 0);
        hastaPaso5("");
        String segundo = textOf(main.getWindow().getDecorView(), R.id.txtTicket).replace("Número de ticket: ", "");
        shadowOf(main).clickMenuItem(R.id.nav_micuenta);
        view(R.id.btnContinuar).performClick();
        waitUntil(() -> ("Ticket de reparación " + segundo + " enviado con éxito.").equals(ShadowToast.getTextOfLatestToast()));
        // Runs any pending main-thread work, so a late move away from Mi cuenta would happen
        // before the check below.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(actual() instanceof MiCuentaFragment);
        List<JSONObject> tickets = StubServer.store().where("tickets", "id_cliente", "2");
        // An empty IMEI field is stored as "0"; the last of client 2's rows is this second ticket.
        assertEquals("0", tickets.get(tickets.size() - 1).getString("imei"));

        // More tickets, with dates that are not full timestamps; the list opened, its load held back until the
        // screen is up: the rows go in the list only on the main thread, and each card scrolled to shows its own.
        for (int i = 0; i < 8; i++) {
            // Each copy is made from t through its JSON text, so the stored first ticket is not
            // altered; camara_del is reset to "0" so that only the first card may show cb31
            // checked.
            StubServer.store().insert("tickets", "id_ticket", new JSONObject(t.toString()).put("camara_del", "0")
                    .put("fecha_ticket", "2026-03-01").put("fecha_recepcion_disp", "2026-03-02")
                    .put("fecha_reparacion_disp", "").put("fecha_devolucion_disp", "2026-03-04"));
        }
        conCargaRetenida(() -> {
            view(R.id.btnMisReparaciones).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        RecyclerView lista = (RecyclerView) view(R.id.recyclerView1);
        // The load is still held, so the adapter has no rows yet; fila below then waits for them
        // to arrive.
        assertEquals(0, lista.getAdapter().getItemCount());
        fila(R.id.recyclerView1, 0);
        // Scrolls at most 100 times by 300 px until the bottom; recycled cards must not keep
        // another row's checkbox or dates.
        for (int paso = 0; paso < 100 && lista.canScrollVertically(1); paso++) {
            lista.scrollBy(0, 300);
            for (int c = 0; c < lista.getChildCount(); c++) {
                View carta = lista.getChildAt(c);
                int pos = lista.getChildAdapterPosition(carta);
                assertEquals(pos == 0, ((CheckBox) carta.findViewById(R.id.cb31)).isChecked());
                // The empty repair date leaves two spaces: "2026-03-02" + " " + "" + " " +
                // "2026-03-04".
                if (pos > 1) assertEquals("2026-03-01 2026-03-02  2026-03-04", textOf(carta, R.id.txtfecha_ticket) + " "
                        + textOf(carta, R.id.txtfecha_recepcion_disp) + " " + textOf(carta, R.id.txtfecha_reparacion_disp)
                        + " " + textOf(carta, R.id.txtfecha_devolucion_disp));
            }
        }
        // At the bottom, the last visible card is the last row; for example, two earlier tickets
        // plus 8 copies put it at position 9, giving 10.
        assertEquals(tickets.size() + 8, lista.getChildAdapterPosition(lista.getChildAt(lista.getChildCount() - 1)) + 1);
    }

    /** Types the text letter by letter, quicker than the server answers, once the earlier answers are in. */
    private void teclear(int id, String texto) {
        // Waiting before typing keeps earlier answers from being counted; each prefix ("A", "Al",
        // "Alf", "Alfa") is set without waiting, and the final wait lets every late answer land.
        waitUntil(() -> pendientes.get() == 0);
        for (int i = 1; i <= texto.length(); i++) {
            type(id, texto.substring(0, i));
        }
        waitUntil(() -> pendientes.get() == 0);
    }

    private int filas(int list) {
        return ((RecyclerView) view(list)).getAdapter().getItemCount();
    }

    @Test
    public void marcaYModeloTecleadosSalenUnaVez() {
        hastaPaso1();
        waitUntil(() -> "1".equals(misDatos("idCategoriaNuevoTicket")));
        teclear(R.id.editTextEligeMarca, "Alfa");
        // Several answers came back for the prefixes, yet the brand must appear in only one row.
        assertEquals(1, filas(R.id.recyclerMarcas));
        fila(R.id.recyclerMarcas, 0).performClick();
        waitUntil(() -> actual() instanceof NuevoTicket2Fragment);
        teclear(R.id.editTextEligeModelo, "Alfa");
        assertEquals(2, filas(R.id.recyclerModelos)); // Alfa A1, Alfa A2 Pro
    }

    @Test
    public void sinDefectosYModeloSinPreciosSeComunicaAlRecibir() {
        hastaPaso3(0, 2, 0); // Telefonía, Cometa, Cometa C3 (no price row)
        hastaPaso5("");
        // The price text is filled in asynchronously, so the test waits for it.
        waitUntil(() -> SIN_PRECIO.equals(textOf(main.getWindow().getDecorView(), R.id.txtPrecio)));
    }

    @Test
    public void dosDefectosNoConsultanPrecio() {
        hastaPaso3(0, 0, 0); // Telefonía, Alfa, Alfa A1
        ((CheckBox) view(R.id.cb10)).setChecked(true);
        ((CheckBox) view(R.id.cb17)).setChecked(true);
        hastaPaso5("");
        // Asserted without waiting: with two defects no price is looked up, so the text is already
        // set on arrival.
        assertEquals(SIN_PRECIO, textOf(main.getWindow().getDecorView(), R.id.txtPrecio));
    }

    @Test
    public void paso4PideCadaDatoDelCliente() {
        hastaPaso3(0, 0, 0);
        continuar(NuevoTicket4Fragment.class);
        String[] falta = {"nombre de contacto", "dirección de contacto", "población", "teléfono de contacto"};
        int[] campo = {R.id.et2, R.id.et3, R.id.et41, R.id.et4};
        for (int i = 0; i < falta.length; i++) {
            // Each click with a field still empty raises the toast for the first empty field in
            // order; for example, on the first pass all fields are empty, which gives "nombre de
            // contacto". Filling that field moves the next click on to the following field.
            view(R.id.btnContinuar).performClick();
            assertEquals("Por favor, introduce " + falta[i] + " del cliente", ShadowToast.getTextOfLatestToast());
            assertTrue(actual() instanceof NuevoTicket4Fragment);
            type(campo[i], "x");
        }
    }
}
