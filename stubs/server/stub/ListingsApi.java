package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server: the Listings scripts. Brands, the listings of table dispositivos (all, phones "1",
 * tablets "2"; by brand or by a text in the model name), one listing's detail, and favourites.
 */
final class ListingsApi {
    private ListingsApi() {
    }

    static void register(Map<String, Endpoint> r) {
        r.put("Api.php", c -> StubServer.array(StubServer.store().table("marcas")));
        for (String[] cat : new String[][]{{"", null}, {"_telefonos", "1"}, {"_tablets", "2"}}) {
            r.put("dispositivos_todos" + cat[0] + ".php", c -> lista(cat[1], c.param("id"), null));
            r.put("dispositivos_todos_busca" + cat[0] + ".php", c -> lista(cat[1], "0", c.param("id")));
        }
        r.put("dispositivo.php", ListingsApi::detalle);
        r.put("favorito.php", ListingsApi::favorito);
    }

    /** Listings of a category (null: all), of a brand ("0": all), whose model name holds the text (null: any). */
    private static JSONArray lista(String categoria, String marca, String texto) throws Exception {
        Store s = StubServer.store();
        List<JSONObject> filas = new ArrayList<>();
        for (JSONObject d : new ArrayList<>(s.table("dispositivos"))) {
            JSONObject modelo = s.first("modelos", "id", d.optString("modelo_dispositivo"));
            if (modelo == null
                    || categoria != null && !categoria.equals(modelo.optString("categoria"))
                    || !"0".equals(marca) && !modelo.optString("marca").equals(marca)
                    || texto != null && !modelo.optString("nombre").toLowerCase(Locale.ROOT)
                            .contains(texto.toLowerCase(Locale.ROOT))) {
                continue;
            }
            filas.add(fila(s, d));
        }
        return StubServer.array(filas);
    }

    /** A stored listing as the lists read it (its 22 keys), with the names of its warranty and state. */
    static JSONObject fila(Store s, JSONObject d) throws Exception {
        return new JSONObject(d.toString()).put("garantia", nombre(s, "garantias", d.optString("garantia")))
                .put("estado", nombre(s, "estados", d.optString("estado")));
    }

    private static String nombre(Store s, String tabla, String id) {
        JSONObject r = s.first(tabla, "id", id);
        return r == null ? id : r.optString("nombre");
    }

    /** dispositivo.php?id=: the listing's row plus its brand name and the seller's username. */
    private static Object detalle(Call c) throws Exception {
        Store s = StubServer.store();
        JSONObject d = s.first("dispositivos", "id_dispositivo", c.param("id"));
        if (d == null) return null;
        JSONObject modelo = s.first("modelos", "id", d.optString("modelo_dispositivo"));
        return fila(s, d).put("nombre_marca", s.first("marcas", "id", modelo.optString("marca")).optString("nombre"))
                .put("username", s.first("usuarios", "id", d.optString("usuario_dispositivo")).optString("usuario"));
    }

    /** favorito.php, POST usuario, dispositivo: adds the listing to that user's favourites once. */
    private static Object favorito(Call c) throws Exception {
        Store s = StubServer.store();
        for (JSONObject f : s.where("favoritos", "usuario", c.param("usuario"))) {
            if (f.optString("dispositivo").equals(c.param("dispositivo"))) {
                return new JSONObject().put("error", true).put("error_msg", "Ya está en tus favoritos");
            }
        }
        s.insert("favoritos", "id_favorito", new JSONObject()
                .put("usuario", c.param("usuario")).put("dispositivo", c.param("dispositivo")));
        return new JSONObject().put("error", false);
    }
}
