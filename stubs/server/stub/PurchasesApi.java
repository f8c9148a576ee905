package stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/**
 * Stand-in server: the Purchases scripts. Sales of listings (table ventas), requests for a new device
 * (table solicitudes_nuevo), and a user's purchases and sales.
 */
final class PurchasesApi {
    private PurchasesApi() {
    }

    static void register(Map<String, Endpoint> r) {
        Store s = StubServer.store();
        r.put("compra_dispositivo.php", c -> {
            JSONObject d = s.first("dispositivos", "id_dispositivo", c.param("dispositivo"));
            if (d == null) return new JSONObject().put("error", true).put("error_msg", "Dispositivo no encontrado");
            JSONObject venta = s.insert("ventas", "id_ventas", new JSONObject().put("comprador", c.param("comprador"))
                    .put("vendedor", d.optString("usuario_dispositivo")).put("fecha_compra", ahora()).put("estado_venta", "1")
                    .put("transaccion", c.param("transaccion")).put("dispositivo", c.param("dispositivo")));
            return new JSONObject().put("error", false).put("id_ventas", venta.getString("id_ventas"));
        });
        r.put("comprar_nuevo.php", c -> {
            JSONObject solicitud = s.insert("solicitudes_nuevo", "id", new JSONObject().put("usuario", c.param("usuario"))
                    .put("marca", c.param("marca")).put("modelo", c.param("modelo")).put("fecha", ahora()));
            return new JSONObject().put("error", false).put("id", solicitud.getString("id"));
        });
        r.put("mis_compras.php", c -> filas(s, "comprador", c.param("id"), "vendedor"));
        r.put("mis_ventas.php", c -> filas(s, "vendedor", c.param("id"), "comprador"));
    }

    /** The user's sales on one side, in the 11 keys the lists read; username is the other party's. */
    private static Object filas(Store s, String lado, String id, String otro) throws Exception {
        List<JSONObject> filas = new ArrayList<>();
        for (JSONObject v : s.where("ventas", lado, id)) {
            JSONObject d = s.first("dispositivos", "id_dispositivo", v.optString("dispositivo"));
            JSONObject modelo = d == null ? null : s.first("modelos", "id", d.optString("modelo_dispositivo"));
            JSONObject marca = modelo == null ? null : s.first("marcas", "id", modelo.optString("marca"));
            JSONObject usuario = s.first("usuarios", "id", v.optString(otro));
            filas.add(new JSONObject(v.toString())
                    .put("marca", marca == null ? "" : marca.optString("nombre"))
                    .put("modelo", modelo == null ? "" : modelo.optString("nombre"))
                    .put("precio", d == null ? "" : d.optString("precio_dispositivo"))
                    .put("username", usuario == null ? "" : usuario.optString("usuario")));
        }
        return StubServer.array(filas);
    }

    private static String ahora() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
