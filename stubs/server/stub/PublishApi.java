package stub;

import java.util.Map;
import org.json.JSONObject;

/**
 * Stand-in server: publicar_dispositivo.php (AppConfig.URL_PUBLICAR_DISPOSITIVO). Stores the posted listing
 * into table dispositivos in the row shape of listings.json (with the model's name and id and the brand's icon),
 * published at once.
 */
final class PublishApi {
    /** The posted parameters, stored under the same names. */
    private static final String[] CLAVES = {"usuario_dispositivo", "fecha_dispositivo", "precio_dispositivo",
        "garantia", "estado", "localizacion", "comentarios", "modelo_dispositivo", "foto_dispositivo", "foto2",
        "foto3", "foto4", "foto5", "hora_dispositivo", "lat", "lon", "color", "capacidad", "ram"};

    private PublishApi() {
    }

    static void register(Map<String, Endpoint> r) {
        r.put("publicar_dispositivo.php", c -> {
            Store s = StubServer.store();
            JSONObject d = new JSONObject();
            for (String k : CLAVES) d.put(k, c.param(k) == null ? "" : c.param(k));
            JSONObject usuario = s.first("usuarios", "id", d.getString("usuario_dispositivo"));
            JSONObject modelo = s.first("modelos", "id", d.getString("modelo_dispositivo"));
            String error = usuario == null ? "Usuario desconocido"
                    : modelo == null ? "Modelo desconocido"
                    : !d.getString("precio_dispositivo").matches("\\d+(\\.\\d+)?") ? "Precio incorrecto" : null;
            JSONObject user = new JSONObject().put("usuario", usuario == null ? "" : usuario.getString("usuario"));
            if (error != null) {
                return new JSONObject().put("user", user.put("exito", "0")).put("error", true).put("error_msg", error);
            }
            JSONObject marca = s.first("marcas", "id", modelo.getString("marca"));
            d.put("estado_publicacion", "1").put("modelo_del_dispositivo", modelo.getString("nombre"))
                    .put("id", modelo.getString("id")).put("logo_marca", marca == null ? "" : marca.getString("icono"));
            s.insert("dispositivos", "id_dispositivo", d);
            return new JSONObject().put("user", user.put("exito", "1")).put("error", false);
        });
    }
}
