package stub;

import java.util.Map;
import org.json.JSONObject;

/** Stand-in server: the Incidents scripts (incidents and direct-sale requests). */
final class IncidentsApi {
    private IncidentsApi() {
    }

    static void register(Map<String, Endpoint> r) {
        r.put("categorias_incidencias.php", c -> StubServer.array(StubServer.store().table("categorias_incidencias")));
        r.put("mis_incidencias.php", c -> StubServer.array(StubServer.store().where("incidencias", "usuario", c.param("id"))));
        // POST c2..c11 as NuevaIncidencia1Fragment / FotoIncidenciaFragment send them; a new incident is "1" (Enviada).
        r.put("crear_incidencia.php", c -> {
            JSONObject row = fields(c, "nombre", "email_contacto", "tel_contacto", "tipo", "objeciones", "foto",
                    "codigo", "usuario", "tipo_inc", "fecha").put("estado", "1");
            return user("id_incidencia", StubServer.store().insert("incidencias", "id_incidencia", row).getString("id_incidencia"));
        });
        // POST c2..c6 and c8..c14 as NuevoVD4Fragment sends them (there is no c7).
        r.put("enviar_solicitud_vd.php", c -> {
            JSONObject row = fields(c, "nombre", "direccion", "email", "tel", "precio", null, "fecha", "estado",
                    "cliente", "codigo", "categoria", "marca", "modelo");
            return user("id", StubServer.store().insert("solicitudes_vd", "id", row).getString("id"));
        });
    }

    /** Column i of names takes parameter c(i+2). */
    private static JSONObject fields(Call c, String... names) throws Exception {
        JSONObject row = new JSONObject();
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null) row.put(names[i], String.valueOf(c.param("c" + (i + 2))));
        }
        return row;
    }

    private static JSONObject user(String key, String id) throws Exception {
        return new JSONObject().put("user", new JSONObject().put(key, id));
    }
}
