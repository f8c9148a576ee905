package stub;

import java.util.Map;
import org.json.JSONObject;

/** Stand-in server: the Profile scripts. Updating a user's data (found by correo) and password (found by id). */
final class ProfileApi {
    private static final String[] DATOS = {"nombre", "direccion", "cif", "empresa", "tel", "cuenta",
            "facebook_id", "twitter_id", "instagram_id"};

    private ProfileApi() {
    }

    static void register(Map<String, Endpoint> r) {
        Store s = StubServer.store();
        r.put("update_user.php", c -> {
            JSONObject user = s.first("usuarios", "correo", c.param("correo"));
            if (user == null) return new JSONObject().put("error", true).put("error_msg", "Usuario no encontrado");
            JSONObject respuesta = new JSONObject().put("id", user.optString("id")).put("usuario", user.optString("usuario"))
                    .put("correo", user.optString("correo"));
            for (String k : DATOS) {
                user.put(k, c.param(k));
                respuesta.put(k, c.param(k));
            }
            return new JSONObject().put("error", false).put("user", respuesta);
        });
        r.put("update_password.php", c -> {
            JSONObject user = s.first("usuarios", "id", String.valueOf(c.param("usuario")));
            if (user == null) return null; // answered 404
            user.put("password", c.param("password"));
            return "Contraseña actualizada";
        });
    }
}
