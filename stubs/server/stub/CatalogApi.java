package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONObject;

/**
 * Stand-in server: the catalogue scripts every wizard reads (seed catalog.json): categories, brands and
 * models (all, or by a text in the name), a model's colours, capacities, RAM and price rows, warranties, states.
 */
final class CatalogApi {
    private CatalogApi() {
    }

    static void register(Map<String, Endpoint> r) {
        r.put("categorias.php", c -> tabla("categorias"));
        r.put("ApiNuevoDisp.php", c -> tabla("marcas"));
        r.put("ApiNuevoDispBusqueda.php", c -> StubServer.array(buscar(StubServer.store().table("marcas"), c.param("id"))));
        r.put("ApiNuevoDispModelos.php", c -> StubServer.array(modelos(c)));
        r.put("ApiNuevoDispModelosBusqueda.php", c -> StubServer.array(buscar(modelos(c), c.param("id"))));
        r.put("colores.php", c -> delModelo("colores", "modelo", c));
        r.put("capacidad.php", c -> delModelo("capacidades", "modelo", c));
        r.put("ram.php", c -> delModelo("ram", "modelo", c));
        r.put("precios.php", c -> delModelo("precios", "modelo_id", c));
        r.put("garantia.php", c -> tabla("garantias"));
        r.put("estado.php", c -> tabla("estados"));
    }

    private static Object tabla(String nombre) {
        return StubServer.array(new ArrayList<>(StubServer.store().table(nombre)));
    }

    private static Object delModelo(String tabla, String clave, Call c) {
        return StubServer.array(StubServer.store().where(tabla, clave, String.valueOf(c.param("modelo"))));
    }

    /** Models of brand marca= in category cat=. */
    private static List<JSONObject> modelos(Call c) {
        List<JSONObject> filas = new ArrayList<>();
        for (JSONObject m : StubServer.store().where("modelos", "marca", String.valueOf(c.param("marca")))) {
            if (m.optString("categoria").equals(c.param("cat"))) filas.add(m);
        }
        return filas;
    }

    /** The rows whose name holds the text, whatever the case. */
    private static List<JSONObject> buscar(List<JSONObject> filas, String texto) {
        List<JSONObject> encontradas = new ArrayList<>();
        String t = String.valueOf(texto).toLowerCase(Locale.ROOT);
        for (JSONObject f : new ArrayList<>(filas)) {
            if (f.optString("nombre").toLowerCase(Locale.ROOT).contains(t)) encontradas.add(f);
        }
        return encontradas;
    }
}
