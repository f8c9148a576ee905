/*
 * Serves alarms and a user's listings from the store. publicar_alarma.php saves only the CAMPOS
 * parameters, each as text, so a missing one is stored as "null". It answers id 0 when the user or
 * the model is unknown. mis_alarmas.php replaces the model id with the model's name.
 */
package stub;

import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/** Stand-in server: the Alarms scripts (search alarms and "Mis dispositivos"). */
final class AlarmsApi {
    private static final String[] CAMPOS = {"usuario_alarma", "fecha_alarma", "precio_max_alarma", "garantia", "estado",
            "localizacion", "modelo_dispositivo", "distancia_alarma", "lat", "lon", "color"};

    private AlarmsApi() {
    }

    static void register(Map<String, Endpoint> r) {
        r.put("publicar_alarma.php", AlarmsApi::publicar);
        r.put("mis_dispositivos.php", c -> {
            Store s = StubServer.store();
            JSONArray out = new JSONArray();
            for (JSONObject d : s.where("dispositivos", "usuario_dispositivo", c.param("id"))) out.put(ListingsApi.fila(s, d));
            return out;
        });
        r.put("mis_dispositivos_favoritos.php", c -> {
            Store s = StubServer.store();
            JSONArray out = new JSONArray();
            for (JSONObject f : s.where("favoritos", "usuario", c.param("id"))) {
                out.put(ListingsApi.fila(s, s.first("dispositivos", "id_dispositivo", f.getString("dispositivo"))));
            }
            return out;
        });
        r.put("mis_alarmas.php", c -> {
            JSONArray out = new JSONArray();
            for (JSONObject a : StubServer.store().where("alarmas", "usuario_alarma", c.param("id"))) {
                JSONObject modelo = StubServer.store().first("modelos", "id", a.getString("modelo_dispositivo"));
                out.put(new JSONObject(a.toString()).put("modelo_dispositivo", modelo.getString("nombre")));
            }
            return out;
        });
    }

    /** POST of the alarm: stored for a known user and model, else id 0 with error_msg. */
    private static Object publicar(Call c) throws Exception {
        Store store = StubServer.store();
        String error = store.first("usuarios", "id", String.valueOf(c.param("usuario_alarma"))) == null ? "Usuario desconocido"
                : store.first("modelos", "id", String.valueOf(c.param("modelo_dispositivo"))) == null ? "Modelo desconocido" : null;
        if (error != null) return new JSONObject().put("user", new JSONObject().put("id", "0")).put("error_msg", error);
        JSONObject alarma = new JSONObject();
        for (String campo : CAMPOS) alarma.put(campo, String.valueOf(c.param(campo)));
        return new JSONObject().put("user", new JSONObject().put("id", store.insert("alarmas", "id_alarma", alarma).getString("id_alarma")));
    }
}
