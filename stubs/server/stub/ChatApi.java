/*
 * Keeps chats and their messages in the store. crear_mensaje_chat.php adds a chat row only the
 * first time a chat code is seen. chats_todos.php and marcar_leidos.php count and clear only the
 * messages marked "1" that are addressed to the given user.
 */
package stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/**
 * Stand-in server: the Chat scripts. Tables `chats` (id_chat, vendedor, comprador, dispositivo_chat,
 * codigo_chat) and `mensajes` (id_mensaje, texto_mensaje, emisor_mensaje, receptor_mensaje, estado_mensaje
 * "1" unread / "0" read, dispositivo_mensaje, fechahora_mensaje, codigo_chat).
 */
final class ChatApi {
    private ChatApi() {
    }

    static void register(Map<String, Endpoint> routes) {
        Map<String, Endpoint> r = new HashMap<>();
        // Live chat: c2..c8 = text, sender, receiver, estado, device, date-time, chat code.
        r.put("crear_mensaje_chat.php", c -> {
            Store s = StubServer.store();
            if (s.first("chats", "codigo_chat", c.param("c8")) == null) {
                JSONObject disp = s.first("dispositivos", "id_dispositivo", c.param("c6"));
                String vendedor = disp == null ? c.param("c4") : disp.getString("usuario_dispositivo");
                // The buyer is whichever of sender and receiver is not the seller. For example, if
                // the device's owner is "7", with c3 "7" and c4 "9", the buyer is "9". With an
                // unknown device, the seller is c4 and the buyer is c3.
                s.insert("chats", "id_chat", new JSONObject().put("vendedor", vendedor)
                        .put("comprador", vendedor.equals(c.param("c3")) ? c.param("c4") : c.param("c3"))
                        .put("dispositivo_chat", c.param("c6")).put("codigo_chat", c.param("c8")));
            }
            return mensaje(c.param("c2"), c.param("c3"), c.param("c4"), c.param("c5"), c.param("c6"), c.param("c7"), c.param("c8"));
        });
        r.put("marcar_leidos.php", c -> {
            int marcados = 0;
            for (JSONObject m : StubServer.store().where("mensajes", "codigo_chat", c.param("codigo"))) {
                if (m.getString("receptor_mensaje").equals(c.param("usuario")) && m.getString("estado_mensaje").equals("1")) {
                    m.put("estado_mensaje", "0");
                    marcados++;
                }
            }
            return new JSONObject().put("error", false).put("marcados", marcados);
        });
        r.put("chats_todos.php", c -> {
            Store s = StubServer.store();
            String usuario = String.valueOf(c.param("usuario"));
            List<JSONObject> filas = new ArrayList<>();
            for (JSONObject chat : s.table("chats")) {
                if (!usuario.equals(chat.getString("vendedor")) && !usuario.equals(chat.getString("comprador"))) continue;
                JSONObject fila = new JSONObject(chat.toString());
                JSONObject disp = s.first("dispositivos", "id_dispositivo", chat.getString("dispositivo_chat"));
                JSONObject modelo = disp == null ? null : s.first("modelos", "id", disp.getString("modelo_dispositivo"));
                fila.put("modelo", modelo == null ? "" : modelo.getString("nombre"));
                fila.put("icono", modelo == null ? "" : modelo.getString("icono"));
                for (String parte : new String[]{"vendedor", "comprador"}) {
                    JSONObject u = s.first("usuarios", "id", chat.getString(parte));
                    fila.put("usuario_" + parte, u == null ? "" : u.getString("usuario"));
                    fila.put("foto_" + parte, u == null ? "" : u.getString("foto_usuario"));
                }
                List<JSONObject> mensajes = s.where("mensajes", "codigo_chat", chat.getString("codigo_chat"));
                int noLeidos = 0;
                for (JSONObject m : mensajes) {
                    if (m.getString("receptor_mensaje").equals(usuario) && m.getString("estado_mensaje").equals("1")) noLeidos++;
                }
                filas.add(fila.put("num_mensajes", String.valueOf(mensajes.size())).put("num_mensajes_no_leidos", String.valueOf(noLeidos)));
            }
            return StubServer.array(filas);
        });
        // Purchase/sale chat: named parameters; the server dates the message.
        r.put("crea_mensaje.php", c -> mensaje(c.param("texto_mensaje"), c.param("emisor_mensaje"), c.param("receptor_mensaje"), "1",
                c.param("dispositivo_mensaje"), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), c.param("codigo_chat")));
        // Purchase/sale chat: the messages of chat codigo_chat that usuario sent or received.
        r.put("mensajes_todos.php", c -> {
            List<JSONObject> filas = new ArrayList<>();
            for (JSONObject m : StubServer.store().where("mensajes", "codigo_chat", c.param("codigo_chat"))) {
                if (m.getString("emisor_mensaje").equals(c.param("usuario")) || m.getString("receptor_mensaje").equals(c.param("usuario"))) filas.add(m);
            }
            return StubServer.array(filas);
        });
        // One request at a time reads or changes these tables.
        r.forEach((name, e) -> routes.put(name, c -> {
            synchronized (StubServer.store()) {
                return e.handle(c);
            }
        }));
    }

    private static JSONObject mensaje(String texto, String emisor, String receptor, String estado, String dispositivo,
                                      String fechahora, String codigo) throws Exception {
        JSONObject m = StubServer.store().insert("mensajes", "id_mensaje", new JSONObject().put("texto_mensaje", texto)
                .put("emisor_mensaje", emisor).put("receptor_mensaje", receptor).put("estado_mensaje", estado)
                .put("dispositivo_mensaje", dispositivo).put("fechahora_mensaje", fechahora).put("codigo_chat", codigo));
        return new JSONObject().put("error", false).put("id_mensaje", m.getString("id_mensaje"));
    }
}
