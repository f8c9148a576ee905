package stub;

import java.util.Map;
import org.json.JSONObject;

/**
 * Stand-in server: the Tickets scripts. A model's repair prices (table precios_reparacion), creating a
 * repair ticket from the wizard's c2..c41 and a user's tickets (table tickets).
 */
final class TicketsApi {
    /** Ticket keys in column order: CLAVES[i] is sent as c(i+1). */
    private static final String[] CLAVES = {"id_ticket", "nombre_cliente", "direccion_cliente",
        "tel_contacto_cliente", "categoria", "marca", "modelo", "imei", "id_cliente", "cristal", "no_enciende",
        "boton_pantalla", "boton_encendido", "boton_volumen", "cobertura", "microfono", "no_carga", "pantalla_lcd",
        "formatear", "liberar", "wifi", "mojado", "tapa_trasera", "altavoz", "otros", "num_ticket", "fecha_ticket",
        "precio_estimado", "precio_final", "estado_ticket", "camara_del", "camara_tras", "fecha_recepcion_disp",
        "fecha_reparacion_disp", "fecha_devolucion_disp", "comentarios_cliente", "nombre_marca", "nombre_modelo",
        "nombre_categoria", "c40", "poblacion_cliente"};
    private static final String SIN_FECHA = "0000-00-00 00:00:00";

    private TicketsApi() {
    }

    static void register(Map<String, Endpoint> r) {
        r.put("calcular_precio.php", c -> {
            JSONObject fila = StubServer.store().first("precios_reparacion", "modelo_id", String.valueOf(c.param("modelo")));
            if (fila == null) return new JSONObject().put("error", true).put("error_msg", "Modelo sin precios");
            JSONObject precio = new JSONObject();
            for (int i = 1; i <= 23; i++) precio.put("p" + i, fila.optString("p" + i));
            return new JSONObject().put("error", false).put("precio", precio);
        });
        r.put("crear_ticket.php", c -> {
            JSONObject t = new JSONObject();
            for (int i = 1; i < CLAVES.length; i++) {
                String v = c.param("c" + (i + 1));
                t.put(CLAVES[i], v == null ? "" : v);
            }
            // A numeric column: no estimate is 0.
            if (t.getString("precio_estimado").isEmpty()) t.put("precio_estimado", "0");
            t.put("precio_final", "0").put("estado_ticket", "1").put("fecha_recepcion_disp", SIN_FECHA)
                    .put("fecha_reparacion_disp", SIN_FECHA).put("fecha_devolucion_disp", SIN_FECHA);
            StubServer.store().insert("tickets", "id_ticket", t);
            return new JSONObject().put("user", new JSONObject().put("id", t.getString("id_ticket")));
        });
        r.put("mis_tickets.php", c -> StubServer.array(StubServer.store().where("tickets", "id_cliente", String.valueOf(c.param("id")))));
    }
}
