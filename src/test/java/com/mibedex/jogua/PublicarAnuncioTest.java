/*
 * Walks the seven-step "Publicar anuncio" wizard from the home button. After each step it checks
 * the choices saved in the "MisDatos" preferences, then the stored listing, its uploaded photos
 * and its price in three device grids. The other tests open a single step with open(). It logs in
 * and writes the category, brand and model keys that the steps read, then show() places the step
 * in the content frame. step() waits until the expected fragment is resumed, so views are read
 * only once it is live. stays() checks that a refused step shows its toast and does not advance.
 */
package com.mibedex.jogua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mibedex.jogua.activity.DispositivosFragment;
import com.mibedex.jogua.activity.HomeFragment;
import com.mibedex.jogua.activity.MainActivity;
import com.mibedex.jogua.activity.NuevoDispo1Fragment;
import com.mibedex.jogua.activity.NuevoDispo2Fragment;
import com.mibedex.jogua.activity.NuevoDispo32Fragment;
import com.mibedex.jogua.activity.NuevoDispo3Fragment;
import com.mibedex.jogua.activity.NuevoDispo4Fragment;
import com.mibedex.jogua.activity.NuevoDispo5Fragment;
import com.mibedex.jogua.activity.NuevoDispo6Fragment;
import com.mibedex.jogua.activity.NuevoDispo7Fragment;
import com.mibedex.jogua.activity.TelefoniaFragment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** The "Publicar anuncio" wizard, steps 1 to 7, and the checks its steps make. */
public class PublicarAnuncioTest extends AppTestBase {

    /**
     * Set by open() or by the first test. Every helper reads its fragment manager.
     */
    MainActivity main;

    Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    View step(Class<? extends Fragment> paso) {
        // Waiting for the fragment to be resumed, not just added, makes its views and listeners
        // ready before the test touches them.
        waitUntil(() -> paso.isInstance(shown()) && shown().isResumed());
        return shown().getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void tapRow(View root, int recycler, int count) {
        RecyclerView rv = root.findViewById(recycler);
        // Waits for exactly count items with row 0 laid out, then taps it. Any other count times
        // out.
        waitUntil(() -> rv.getAdapter().getItemCount() == count && rv.findViewHolderForAdapterPosition(0) != null);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    static void pick(View root, int spinner, int count, int position) {
        Spinner s = root.findViewById(spinner);
        // Options are loaded from the server, so a selection is made only once the spinner holds
        // all count entries.
        waitUntil(() -> s.getAdapter().getCount() == count);
        s.setSelection(position);
    }

    /** Opens a step straight away, with category Telefonía, brand Boreal and that model chosen. */
    View open(Fragment paso, int modelo) {
        login("vendedor@jogua.example", "secreto1");
        RuntimeEnvironment.getApplication().getSharedPreferences("MisDatos", Context.MODE_PRIVATE).edit()
                .putString("idCategoriaNuevoDisp", "1").putInt("idMarcaNuevoDisp", 2).putInt("idModeloNuevoDisp", modelo).commit();
        main = mainActivity();
        return show(paso);
    }

    View show(Fragment paso) {
        // commit runs on a later main-looper pass, which step() waits for.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, paso).commit();
        return step(paso.getClass());
    }

    /** Waits until the grid of the section on screen shows that price. */
    void muestra(Class<? extends Fragment> pantalla, String precio) {
        RecyclerView rv = step(pantalla).findViewById(R.id.recyclerView1);
        // Binds every position into a fresh view holder of type 0, so rows that are not laid out
        // on screen are checked as well. It stops at the first row whose price matches.
        waitUntil(() -> {
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
                rv.getAdapter().bindViewHolder(h, i);
                if (text(h.itemView, R.id.txtprecio).equals(precio)) return true;
            }
            return false;
        });
    }

    @Test
    public void publicaDesdeHomeEnSietePasos() throws Exception {
        login("vendedor@jogua.example", "secreto1");
        main = mainActivity();
        main.findViewById(R.id.fab).performClick();
        View v = step(NuevoDispo1Fragment.class);
        // Starting from home sets the category to "1" before any choice is made.
        waitUntil(() -> "1".equals(misDatos("idCategoriaNuevoDisp")));
        RecyclerView marcas = v.findViewById(R.id.recyclerMarcas);
        waitUntil(() -> marcas.getAdapter().getItemCount() == 3);
        ((EditText) v.findViewById(R.id.editTextEligeMarca)).setText("bor");
        tapRow(v, R.id.recyclerMarcas, 1);

        v = step(NuevoDispo2Fragment.class);
        assertEquals("Boreal", text(v, R.id.txtMarca));
        tapRow(v, R.id.recyclerModelos, 1);

        v = step(NuevoDispo3Fragment.class);
        // Of the three colours, position 2 is "Azul".
        pick(v, R.id.spinner_colores, 3, 2);
        View paso3 = v;
        waitUntil(() -> text(paso3, R.id.txtColor).equals("Azul"));
        v.findViewById(R.id.btnContinuar).performClick();

        v = step(NuevoDispo32Fragment.class);
        // Step 3-2 uses the same spinner ids as step 4. Its choices land in ramNuevoDisp and
        // capacidadNuevoDisp.
        pick(v, R.id.spinner_garantia, 2, 1);
        pick(v, R.id.spinner_estado, 2, 1);
        waitUntil(() -> "6 GB".equals(misDatos("ramNuevoDisp")) && "128 GB".equals(misDatos("capacidadNuevoDisp")));
        v.findViewById(R.id.btnContinuar).performClick();

        v = step(NuevoDispo4Fragment.class);
        pick(v, R.id.spinner_garantia, 4, 2);
        pick(v, R.id.spinner_estado, 4, 1);
        // Garantía position 2 is saved as "3" and estado position 1 as "2", one more than the
        // position. Step 5 shows them as "1 año" and "Como nuevo".
        waitUntil(() -> "2".equals(misDatos("idEstadoNuevoDisp")) && "3".equals(misDatos("idGarantiaNuevoDisp")));
        v.findViewById(R.id.btnContinuar).performClick();

        v = step(NuevoDispo5Fragment.class);
        assertEquals("Garantía: 1 año", text(v, R.id.txtGarantia));
        assertEquals("Estado: Como nuevo", text(v, R.id.txtEstado));
        byte[][] fotos = new byte[2][];
        // Two of the stub server's model images are copied to temp files and picked one after
        // another. Each must fill foto1NuevoDisp, then foto2NuevoDisp, before the next pick.
        for (int i = 0; i < 2; i++) {
            File png = File.createTempFile("foto", ".png");
            fotos[i] = Files.readAllBytes(new File("stubs/images/modelos/" + (i == 0 ? "boreal_x5.png" : "alfa_a1.png")).toPath());
            Files.write(png.toPath(), fotos[i]);
            v.findViewById(R.id.btnFoto).performClick();
            Intent elegir = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, elegir.getAction());
            shadowOf(main).receiveResult(elegir, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
            String clave = "foto" + (i + 1) + "NuevoDisp";
            waitUntil(() -> !misDatos(clave).isEmpty());
        }
        v.findViewById(R.id.btnContinuar).performClick();

        v = step(NuevoDispo6Fragment.class);
        AutoCompleteTextView lugar = v.findViewById(R.id.autocomplete);
        lugar.setText("Calle Mayor");
        waitUntil(() -> lugar.getAdapter().getCount() == 1);
        // The user picks the first suggestion.
        lugar.setText(lugar.getAdapter().getItem(0).toString());
        lugar.getOnItemClickListener().onItemClick(null, lugar, 0, 0);
        View continuar = v.findViewById(R.id.btnContinuar);
        // The place is looked up away from the main thread; the button shows once it is found.
        assertEquals(View.GONE, continuar.getVisibility());
        waitUntil(() -> continuar.getVisibility() == View.VISIBLE);
        continuar.performClick();

        v = step(NuevoDispo7Fragment.class);
        View paso7 = v;
        // Model 4 has a recommended price of 420 €.
        waitUntil(() -> text(paso7, R.id.txtPrecioRecomendadoV).equals("420 €"));
        ((EditText) v.findViewById(R.id.txtPrecio)).setText("350");
        ((EditText) v.findViewById(R.id.txtComentarios)).setText("Con funda nueva");
        v.findViewById(R.id.btnContinuar).performClick();
        // The step opens Home at once; the listing is there by the time Home asks for it.
        JSONObject d = null;
        // Polls up to 1200 times 25 ms, about 30 seconds, for the row carrying the typed comment.
        for (int i = 0; i < 1200 && (d = StubServer.store().first("dispositivos", "comentarios", "Con funda nueva")) == null; i++) {
            Thread.sleep(25);
        }
        // User 1 is the seeded seller logged in, and model 4 is Boreal X5.
        assertEquals("1", d.getString("usuario_dispositivo"));
        assertEquals("4", d.getString("modelo_dispositivo"));
        assertEquals("350", d.getString("precio_dispositivo"));
        assertEquals("3/2/Azul/128 GB/6 GB", d.getString("garantia") + "/" + d.getString("estado") + "/"
                + d.getString("color") + "/" + d.getString("capacidad") + "/" + d.getString("ram"));
        // The address text and its coordinates come from the place looked up on step 6.
        assertEquals("Calle Mayor 1, Madrid 40.4168 -3.7038",
                d.getString("localizacion") + " " + d.getString("lat") + " " + d.getString("lon"));
        // Only two photos were given, so the third stays empty.
        assertEquals("", d.getString("foto3"));
        for (int i = 0; i < 2; i++) {
            // Each stored photo is fetched back from the server by its saved name and must match
            // the picked file byte for byte.
            try (InputStream in = new URL("https://tienda.example/administrar/application/admin/dispositivos/"
                    + d.getString(i == 0 ? "foto_dispositivo" : "foto2")).openStream()) {
                assertArrayEquals(fotos[i], in.readAllBytes());
            }
        }

        waitUntil(() -> "Dispositivo publicado con éxito.".equals(ShadowToast.getTextOfLatestToast()));
        // The typed "350" is shown in the grids as "350,0 €". The same listing must appear on
        // Home, Telefonía and Dispositivos.
        muestra(HomeFragment.class, "350,0 €");
        shadowOf(main).clickMenuItem(R.id.nav_telefonia);
        muestra(TelefoniaFragment.class, "350,0 €");
        shadowOf(main).clickMenuItem(R.id.nav_dispositivos);
        muestra(DispositivosFragment.class, "350,0 €");
    }

    @Test
    public void sinPreciosDelModeloLoDice() {
        // Model 6 has no price data, so step 7 says so instead of giving a recommended price.
        View v = open(new NuevoDispo7Fragment(), 6);
        waitUntil(() -> text(v, R.id.txtPrecioRecomendadoV).equals("No disponemos de precio aproximado para este modelo,"));
    }

    @Test
    public void sinMarcaModeloColorNiPrecioNoSigue() throws Exception {
        // On step 2 no model has been tapped, so continuing is refused.
        View v = open(new NuevoDispo2Fragment(), 4);
        v.findViewById(R.id.btnContinuar).performClick();
        stays("Es necesario el modelo del dispositivo!", NuevoDispo2Fragment.class);

        View paso3 = show(new NuevoDispo3Fragment());
        // Step 3 starts with the colour "Negro" filled in, and the test clears it.
        waitUntil(() -> text(paso3, R.id.txtColor).equals("Negro"));
        ((EditText) paso3.findViewById(R.id.txtColor)).setText("");
        paso3.findViewById(R.id.btnContinuar).performClick();
        stays("Es necesario el color del dispositivo!", NuevoDispo3Fragment.class);

        View paso7 = show(new NuevoDispo7Fragment());
        paso7.findViewById(R.id.btnContinuar).performClick();
        stays("Es necesario el precio del dispositivo!", NuevoDispo7Fragment.class);
        EditText precio = paso7.findViewById(R.id.txtPrecio);
        // A currency sign makes the price fail the local format check.
        precio.setText("350 €");
        paso7.findViewById(R.id.btnContinuar).performClick();
        stays("El precio tiene un formato incorrecto!", NuevoDispo7Fragment.class);
        // A price the server refuses is told, though the step has gone on to Home.
        precio.setText("350,");
        // "350," passes the local check but the server refuses it. The refusal still reaches a
        // toast.
        paso7.findViewById(R.id.btnContinuar).performClick();
        waitUntil(() -> "Precio incorrecto".equals(ShadowToast.getTextOfLatestToast()));

        // A category of five letters is a category: what is missing is the brand.
        JSONObject audio = StubServer.store().insert("categorias", "id", new JSONObject().put("nombre", "Audio").put("icono", ""));
        try {
            View paso1 = show(new NuevoDispo1Fragment());
            // With the extra category there are four entries, and position 3 is "Audio".
            pick(paso1, R.id.spinner_categorias, 4, 3);
            waitUntil(() -> text(paso1, R.id.txtCat).equals("Audio"));
            paso1.findViewById(R.id.btnContinuar).performClick();
            stays("Es necesaria la marca del dispositivo!", NuevoDispo1Fragment.class);
        } finally {
            // The category is removed in finally so that later tests find three again.
            StubServer.store().table("categorias").remove(audio);
        }
    }

    /**
     * Types a search a letter at a time past the third: the app's one request queue sends it, and
     * the last answer's rows stay. Erasing to two letters empties the rows; a tap on a row as it
     * goes is ignored.
     */
    void busca(View v, int campo, int lista, int alInicio) {
        RecyclerView rv = v.findViewById(lista);
        // Waits for the starting rows, three brands or one model, before typing.
        waitUntil(() -> rv.getAdapter().getItemCount() == alInicio);
        long hilos = hilosVolley();
        EditText texto = v.findViewById(campo);
        texto.setText("bor");
        texto.setText("bore");
        waitUntil(() -> rv.getAdapter().getItemCount() == 1 && rv.findViewHolderForAdapterPosition(0) != null);
        // Holds for 500 ms after the answer, so a late answer that changed the rows would fail the
        // count check.
        long luego = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > luego);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(hilos, hilosVolley());

        RecyclerView.ViewHolder fila = rv.findViewHolderForAdapterPosition(0);
        // Cutting the text to two letters empties the list, and the tap on the old row must not
        // leave this step.
        texto.setText("bo");
        fila.itemView.performClick();
        waitUntil(() -> rv.getChildCount() == 0);
        // The same view still shows, so the tap did not start another step.
        assertTrue(v == shown().getView());
    }

    @Test
    public void cadaBusquedaSustituyeLasFilas() {
        busca(open(new NuevoDispo1Fragment(), 4), R.id.editTextEligeMarca, R.id.recyclerMarcas, 3);
        // Step 2 runs the same search on models, starting from the one model of the brand.
        busca(show(new NuevoDispo2Fragment()), R.id.editTextEligeModelo, R.id.recyclerModelos, 1);
    }

    @Test
    public void seguirAntesDeLasOpcionesNoCierraLaApp() {
        open(new NuevoDispo3Fragment(), 4);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new NuevoDispo32Fragment()).commitNow();
        // The user goes on from steps 3-2 and 4 at once, before their options arrive.
        Spinner[] opciones = new Spinner[2];
        for (int i = 0; i < 2; i++) {
            // Each pass keeps the spinner of the step on screen, step 3-2 and then step 4, and
            // goes on before that step's options arrive.
            opciones[i] = shown().getView().findViewById(R.id.spinner_garantia);
            shown().getView().findViewById(R.id.btnContinuar).performClick();
            // executePendingTransactions swaps in the next step before the loop reads the new
            // screen.
            main.getSupportFragmentManager().executePendingTransactions();
        }
        // The late answers still fill the spinners of the steps already left, with 2 and 4
        // entries, while the wizard has reached step 5.
        waitUntil(() -> opciones[0].getAdapter().getCount() == 2 && opciones[1].getAdapter().getCount() == 4);
        assertTrue(shown() instanceof NuevoDispo5Fragment);
    }

    void stays(String toast, Class<? extends Fragment> paso) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // Idling runs any transaction the click may have posted, so a step that moved on anyway
        // would be caught.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(paso.isInstance(shown()));
    }
}
