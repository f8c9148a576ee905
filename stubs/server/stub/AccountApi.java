/*
 * Answers the account scripts from the in-memory store. login.php and register.php reply with an
 * error flag and a profile that holds only the PERFIL keys, so the stored password is not sent
 * back. update_token.php and recuperar_password.php reply with plain text.
 */
package stub;

import java.util.Map;
import org.json.JSONObject;

/** Stand-in server: login, registration, messaging token and password recovery. */
final class AccountApi {
    private static final String[] PERFIL = {"nombre", "usuario", "correo", "id", "direccion", "cif", "tel", "empresa",
            "cuenta", "foto_usuario", "facebook_id", "twitter_id", "instagram_id", "num_estrellas", "token_firebase",
            "autorizado", "activacion"};

    private AccountApi() {
    }

    static void register(Map<String, Endpoint> r) {
        Store store = StubServer.store();
        r.put("login.php", c -> {
            JSONObject user = store.first("usuarios", "correo", c.param("email"));
            if (user == null || !user.optString("password").equals(c.param("password"))) {
                return new JSONObject().put("error", true).put("error_msg", "Email o contraseña incorrectos");
            }
            return new JSONObject().put("error", false).put("user", perfil(user));
        });
        r.put("register.php", c -> {
            if (store.first("usuarios", "correo", c.param("email")) != null) {
                return new JSONObject().put("error", true).put("error_msg", "Ya existe una cuenta con ese email");
            }
            JSONObject user = new JSONObject().put("nombre", c.param("nombre")).put("usuario", c.param("usuario"))
                    .put("correo", c.param("email")).put("password", c.param("password"));
            for (String key : new String[]{"direccion", "cif", "tel", "empresa", "cuenta", "token_firebase"}) user.put(key, "");
            for (String key : new String[]{"facebook_id", "twitter_id", "instagram_id"}) user.put(key, "0");
            user.put("foto_usuario", "usuario.png").put("num_estrellas", "1").put("autorizado", "1").put("activacion", "1");
            return new JSONObject().put("error", false).put("user", perfil(store.insert("usuarios", "id", user)));
        });
        r.put("update_token.php", c -> {
            JSONObject user = store.first("usuarios", "id", String.valueOf(c.param("id")));
            if (user == null) return "Usuario no encontrado";
            user.put("token_firebase", c.param("token"));
            return "Token actualizado";
        });
        r.put("recuperar_password.php", c -> {
            // The recovery mail can't be sent from here: a known address is answered as sent.
            return store.first("usuarios", "correo", c.param("email")) == null
                    ? "No existe ninguna cuenta con ese email" : "Email enviado";
        });
    }

    private static JSONObject perfil(JSONObject user) throws Exception {
        JSONObject perfil = new JSONObject();
        for (String key : PERFIL) perfil.put(key, user.optString(key));
        return perfil;
    }
}
