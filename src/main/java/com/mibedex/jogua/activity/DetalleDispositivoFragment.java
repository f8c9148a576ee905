/*
 * Shows one device chosen earlier. Its ID, model name, seller and up to five photo names are read
 * from the "dispositivo" preferences, then cargarDetalle fetches the remaining fields by ID. That
 * answer fills the text views and writes usuario_dis and the compra_* keys back to the same
 * preferences; only then are the two purchase buttons enabled. Chat, favourite and both purchases
 * first pass through logeado, which sends visitors to NoLogeadoFragment. The chat button stores a
 * buyer, seller and device record in the Chat preferences before opening ChatUsuariosFragment.
 */
package com.mibedex.jogua.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.mibedex.jogua.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Detalle de un dispositivo: lee el dispositivo pulsado de las preferencias "dispositivo", pide al
 * servidor el resto de sus datos y deja comprarlo, pedir uno nuevo, hablar con el vendedor o
 * guardarlo en favoritos.
 */
public class DetalleDispositivoFragment extends Fragment {

    public static String MISDATOS = "MisDatos";
    public static String MICHAT = "Chat";
    /**
     * Preferences file that holds the chosen device when this screen opens and later receives the
     * purchase data from the detail answer.
     */
    private static final String PREF_NAME = "dispositivo";
    /**
     * Back-stack name recorded when a visitor is sent to the not-logged-in screen, so Back returns
     * here.
     */
    private static final String BACK_STACK_ROOT_TAG = "detalle_disp";
    /**
     * The device ID is appended directly; for example, ID 42 gives "...dispositivo.php?id=42".
     */
    private static final String URL_DETALLE = "https://tienda.example/android_api/dispositivo.php?id=";
    private static final String URL_FAVORITO = "https://tienda.example/android_api/favorito.php";
    /**
     * Photo file names from the preferences are appended to this folder to form each image
     * address.
     */
    private static final String URL_FOTOS = "https://tienda.example/administrar/application/admin/dispositivos/";

    private SharedPreferences mPref;
    /**
     * Is 0 when no ID was stored, and that 0 is then sent in the detail request and the favourite
     * request.
     */
    private int id_dispositivo;
    private String modelo_nombre, usuario_dispositivo;
    private TextView txtModelo, txtMarca, txtPrecio, txtFecha, txtGarantia, txtEstado, txtLocalizacion,
            txtComentarios, txtVendedor;
    private Button btnComprar, btnComprarNuevo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.detalle_dispositivo, container, false);

        mPref = getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        id_dispositivo = mPref.getInt("ID_DISPOSITIVO", 0);
        modelo_nombre = mPref.getString("MODELO_nombre", "");
        usuario_dispositivo = mPref.getString("USUARIO_DISPOSITIVO", "");

        // The two arrays are index-aligned: slot ids[i] shows fotos[i]. The first photo uses the
        // FOTO_DISPOSITIVO key and the others use FOTO2 to FOTO5.
        int[] ids = {R.id.foto1, R.id.foto2, R.id.foto3, R.id.foto4, R.id.foto5};
        String[] fotos = {mPref.getString("FOTO_DISPOSITIVO", ""), mPref.getString("FOTO2", ""),
                mPref.getString("FOTO3", ""), mPref.getString("FOTO4", ""), mPref.getString("FOTO5", "")};
        for (int i = 0; i < ids.length; i++) {
            ImageView foto = view.findViewById(ids[i]);
            // An empty name, which includes a missing key, hides the slot instead of loading the
            // bare folder address.
            if (fotos[i].isEmpty()) {
                foto.setVisibility(View.GONE);
            } else {
                Glide.with(this).load(URL_FOTOS + fotos[i]).into(foto);
            }
        }

        txtModelo = view.findViewById(R.id.txtModelo);
        txtMarca = view.findViewById(R.id.txtMarca);
        txtPrecio = view.findViewById(R.id.txtPrecio);
        txtFecha = view.findViewById(R.id.txtFecha);
        txtGarantia = view.findViewById(R.id.txtGarantia);
        txtEstado = view.findViewById(R.id.txtEstado);
        txtLocalizacion = view.findViewById(R.id.txtLocalizacion);
        txtComentarios = view.findViewById(R.id.txtComentarios);
        txtVendedor = view.findViewById(R.id.txtVendedor);
        // The model name shows at once from the preferences; every other field waits for the
        // server's answer.
        txtModelo.setText(modelo_nombre);

        // Both purchases read the "compra_*" keys, which the detail's answer writes: until then they wait.
        btnComprar = view.findViewById(R.id.btnComprar);
        btnComprarNuevo = view.findViewById(R.id.btnComprarNuevo);
        btnComprar.setEnabled(false);
        btnComprarNuevo.setEnabled(false);
        btnComprar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked on each click; a visitor is redirected and the purchase screen
                // is not started.
                if (logeado()) {
                    startActivity(new Intent(getActivity(), CompraConTarjetaActivity.class));
                }
            }
        });
        btnComprarNuevo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (logeado()) {
                    startActivity(new Intent(getActivity(), ComprarNuevoActivity.class));
                }
            }
        });
        ((Button) view.findViewById(R.id.btnChat)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (logeado()) {
                    abrirChat();
                }
            }
        });
        ((Button) view.findViewById(R.id.btnFavorito)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (logeado()) {
                    anadirFavorito();
                }
            }
        });

        // Called last, after every view field is assigned, because the answer writes into those
        // views.
        cargarDetalle();

        return view;
    }

    /**
     * Pide el dispositivo por su id, muestra sus datos y guarda los que leen el chat y la compra.
     */
    private void cargarDetalle() {
        // Sends a GET with the ID in the query string and expects a single JSON object back.
        StringRequest strReq = new StringRequest(Request.Method.GET, URL_DETALLE + id_dispositivo,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("DETALLE", "detalle dispositivo " + response);
                        // Any missing key throws JSONException, which is only logged. The views
                        // may be left partly filled, and the purchase buttons stay disabled.
                        try {
                            JSONObject disp = new JSONObject(response);
                            String precio = disp.getString("precio_dispositivo");
                            String marca = disp.getString("nombre_marca");
                            String username = disp.getString("username");

                            txtMarca.setText(marca);
                            // Shows the price with a comma as the decimal mark: "149.99" becomes
                            // "149,99 €". Only the display changes; compra_precio keeps the dot.
                            txtPrecio.setText(precio.replace(".", ",") + " €");
                            txtFecha.setText("Publicado el " + disp.getString("fecha_dispositivo"));
                            txtGarantia.setText("Garantía: " + disp.getString("garantia"));
                            txtEstado.setText("Estado: " + disp.getString("estado"));
                            txtLocalizacion.setText(disp.getString("localizacion"));
                            txtComentarios.setText(disp.getString("comentarios"));
                            txtVendedor.setText("Vendido por " + username);

                            // Written to the same "dispositivo" preferences this screen read on
                            // entry; the username is stored under both usuario_dis and
                            // compra_username.
                            SharedPreferences.Editor editor = mPref.edit();
                            editor.putString("usuario_dis", username);
                            editor.putString("compra_marca", marca);
                            editor.putString("compra_modelo", disp.getString("modelo_del_dispositivo"));
                            editor.putString("compra_username", username);
                            editor.putString("compra_precio", precio);
                            // Stores the server's own id_dispositivo string, not the integer read
                            // on entry.
                            editor.putString("compra_id_dispositivo", disp.getString("id_dispositivo"));
                            editor.apply();
                            // Enabled only after apply, so a purchase screen started now finds the
                            // compra_* values.
                            btnComprar.setEnabled(true);
                            btnComprarNuevo.setEnabled(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the user sees nothing, and both purchase buttons
                // stay disabled.
                Log.e("DETALLE", "Error: " + error.getMessage());
            }
        });
        // Queued under the default AppController tag.
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Guarda los datos del chat de este dispositivo con su vendedor y abre el chat.
     */
    private void abrirChat() {
        // Empty when no ID is stored; logeado has already passed before this runs.
        String id_usuario = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE).getString("ID", "");
        SharedPreferences.Editor editorChat = getActivity().getSharedPreferences(MICHAT, Context.MODE_PRIVATE).edit();
        // The seller is the USUARIO_DISPOSITIVO value read on entry, not the username from the
        // detail answer.
        editorChat.putString("chat_vendedor", usuario_dispositivo);
        editorChat.putString("chat_comprador", id_usuario);
        // For example, device 42 and buyer 7 give the chat code "42-7" on the line below.
        editorChat.putString("chat_dispositivo", String.valueOf(id_dispositivo));
        // Un codigo por dispositivo y comprador.
        editorChat.putString("chat_codigo", id_dispositivo + "-" + id_usuario);
        editorChat.putString("chat_nombre", modelo_nombre);
        // Saved before the chat screen is created and shown.
        editorChat.apply();

        // Added to the back stack, so Back returns from the chat to this detail.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new ChatUsuariosFragment(), "findThisFragment")
                .addToBackStack(null)
                .commit();
    }

    /**
     * POSTs the user ID and device ID to the favourites script and reports the result in a toast.
     * The toast shows the server's error_msg when error is true, a fixed success text otherwise,
     * and a fixed failure text on a network error. An answer that is not valid JSON shows nothing.
     */
    private void anadirFavorito() {
        // Final so that getParams, which Volley calls later, can read it.
        final String id_usuario = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE).getString("ID", "");
        StringRequest strReq = new StringRequest(Request.Method.POST, URL_FAVORITO,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (jObj.getBoolean("error")) {
                                Toast.makeText(getActivity(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), "Añadido a favoritos", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), "No se pudo añadir a favoritos", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("usuario", id_usuario);
                params.put("dispositivo", String.valueOf(id_dispositivo));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Un visitante que no ha iniciado sesion va a NoLogeadoFragment.
     */
    private boolean logeado() {
        // A missing LOGEADO key counts as not logged in; any value other than exactly "NO" passes.
        String logeado = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE).getString("LOGEADO", "NO");
        if (logeado.equals("NO")) {
            Toast.makeText(getActivity(), "USUARIO NO HA INICIADO SESION", Toast.LENGTH_LONG).show();
            // The replace is recorded under BACK_STACK_ROOT_TAG, so Back undoes it and shows this
            // detail again.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .addToBackStack(BACK_STACK_ROOT_TAG)
                    .replace(R.id.content_frame, new NoLogeadoFragment())
                    .commit();
            // Callers skip their action when this returns false.
            return false;
        }
        return true;
    }

    /**
     * Sets the title on every resume, so it comes back when this screen returns to the front; it
     * shows the stored model name, not the server's.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(modelo_nombre);
    }
}
