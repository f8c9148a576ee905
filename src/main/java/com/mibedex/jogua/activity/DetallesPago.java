/*
 * Shows the result of a card payment and records the purchase on the server. onCreate reads brand,
 * model, seller, price and device id from the compra_* keys of the "dispositivo" preferences, and
 * the buyer's ID from "MisDatos". It then parses the PaymentDetails extra, whose "response" object
 * gives the transaction id and state. verDetalles shows these values and calls
 * comprar_dispositivo, which POSTs buyer, transaction and device. On success it closes the
 * card-payment activity if its static instance is set, finishes itself and opens MainActivity.
 */
package com.mibedex.jogua.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mibedex.jogua.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetallesPago extends AppCompatActivity {

    private SharedPreferences misDatosPref;
    private SharedPreferences mPref;
    public static String MISDATOS = "MisDatos";
    private static final String PREF_NAME = "dispositivo";

    SharedPreferences.Editor editor3;

    private Button btnContinuar;
    private String id_usuario;

    private String nombre_marca;
    private String nombre_modelo;
    private String username;
    private String precio;
    private String id_dispositivo;
    private String transaccion;

    //para mostrar los datos del pago
    TextView txtIdTransaccion, txtStatus, txtMonto, txtMonto2, txtMarca2, txtModelo2, txtVendedor2;

    private static final String URL_CHECK = "https://shop.example/android_api/compra_dispositivo.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalles_pago);

        mPref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        misDatosPref = getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);

        //Asociar la vista
        txtIdTransaccion = findViewById(R.id.txtIdTransaccion);
        txtStatus = findViewById(R.id.txtStatus);
        txtMonto = findViewById(R.id.txtMonto);

        editor3 = mPref.edit();

        //monto de la compra
        txtMonto = findViewById(R.id.txtMonto);

        txtMarca2 = findViewById(R.id.txtMarca2);
        txtModelo2 = findViewById(R.id.txtModelo2);
        txtVendedor2 = findViewById(R.id.txtVendedor2);
        btnContinuar = findViewById(R.id.btnContinuar);
        txtMonto2 = findViewById(R.id.txtMonto2);

        // Missing keys fall back to "", which gives blank labels and empty POST fields.
        nombre_marca = mPref.getString("compra_marca", "");
        nombre_modelo = mPref.getString("compra_modelo", "");
        username = mPref.getString("compra_username", "");
        precio = mPref.getString("compra_precio", "");
        id_dispositivo = mPref.getString("compra_id_dispositivo", "");

        txtMarca2.setText(nombre_marca);
        txtModelo2.setText(nombre_modelo);
        txtVendedor2.setText(username);
        // The price is shown as stored, with no comma conversion, followed by the euro sign.
        txtMonto2.setText(precio + " €");

        id_usuario = misDatosPref.getString("ID", "");

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        //obtener intent
        Intent itent = getIntent();

        // This must follow the preference reads above, because the request started from
        // verDetalles sends id_usuario and id_dispositivo. If PaymentDetails is not valid JSON or
        // has no "response" object, the JSONException is caught here and no purchase is sent.
        try {
            /*Compra con tarjeta
            * asignaciones a los campos
            * */
            verDetalles(
                    new JSONObject(itent.getStringExtra("PaymentDetails")).getJSONObject("response"),
                    itent.getStringExtra("PaymentAmount"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mPref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        misDatosPref = getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
    }


    /** Compra con tarjeta
     * asignaciones a los campos
     * */
    private void verDetalles(JSONObject response, String monto) {
        try {
            // transaccion is set before comprar_dispositivo because getParams reads it. If "id" is
            // missing, getString throws and nothing is sent. If only "state" is missing, the id
            // label is filled but the request is still skipped.
            transaccion = response.getString("id");
            txtIdTransaccion.setText("Transacción:" + response.getString("id"));
            txtStatus.setText("Estado: " + response.getString("state"));
            Log.d("DISPOSITIVO","paymentDetails "+
                    nombre_marca + " "+
                    nombre_modelo + " "+
                    username + " "+
                    precio + " "+
                    id_dispositivo + " "+
                    transaccion + " "+
                    id_usuario );

            comprar_dispositivo();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void comprar_dispositivo() {

        // Volley calls getParams when it builds the request body, so it sends the field values
        // current at that moment. Both listeners run on the main thread, so they can touch views
        // and start activities directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_CHECK,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        //la vamos a ver por logcat
                        Log.d("DISPOSITIVOS","PULSADO COMPRAR DISPOSITIVO: "+response);

                        Toast.makeText(DetallesPago.this, "Datos de la compra guardados", Toast.LENGTH_LONG).show();
                        //finalizar el activity anterior
                        if(CompraConTarjetaActivity.instance!=null){
                            try {
                                CompraConTarjetaActivity.instance.finish();
                            }catch(Exception e) {
                            }
                        }

                        //finalizar este activity
                        finish();

                        // finish() only schedules the close, so this activity can still start
                        // MainActivity right after it.
                        Intent intent_content = new Intent(DetallesPago.this, MainActivity.class);
                        startActivity(intent_content);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields; any value that was missing from the preferences goes out as
                // "".
                Map<String, String> params = new HashMap<String, String>();
                params.put("comprador", id_usuario);
                params.put("transaccion", transaccion);
                params.put("dispositivo", id_dispositivo);

                return params;

            }
        };

        // A new request queue is built on each call.
        RequestQueue requestQueue = Volley.newRequestQueue(DetallesPago.this);
        requestQueue.add(stringRequest);
    }

}
