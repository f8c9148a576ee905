/*
 * Sends a request for a new device of a chosen brand and model. onCreate reads brand and model
 * from the "dispositivo" preferences and the user id from "MisDatos", shows the two names, and
 * wires the pay button to comprarNuevo, which POSTs usuario, marca and modelo to URL_CHECK. On any
 * server reply it shows "Solicitud enviada" and closes. On a network or HTTP error nothing happens
 * and the screen stays open.
 */
package com.mibedex.jogua.activity;

import android.content.Context;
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

public class ComprarNuevoActivity extends AppCompatActivity {

    public static String MISDATOS = "MisDatos";
    private SharedPreferences mPref, misDatosPref;
    private static final String PREF_NAME = "dispositivo";
    private String nombre_marca, nombre_modelo, id_usuario;
    SharedPreferences.Editor editor3;
    TextView txtMarca, txtModelo, txtMonto, txtVendedor, txtIdDispositivo;
    Button btnPagar;
    /**
     * Endpoint that receives the purchase request from comprarNuevo.
     */
    private static final String URL_CHECK = "https://marketplace.example/android_api/comprar_nuevo.php";


    String monto = "";

    private void OnDestroy()
    {
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comprar_nuevo_activity);

        mPref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        misDatosPref = getSharedPreferences(MISDATOS, MODE_PRIVATE);

        editor3 = mPref.edit();

        btnPagar = findViewById(R.id.btnPagar);

        txtMarca = findViewById(R.id.txtMarca);
        txtModelo = findViewById(R.id.txtModelo);

        // Missing keys give empty strings, which are shown and later sent as they are.
        nombre_marca = mPref.getString("compra_marca", "");
        nombre_modelo = mPref.getString("compra_modelo", "");

        id_usuario = misDatosPref.getString("ID", "");
        Log.d("DISPOSITIVOS", "PULSADO COMPRAR NUEVO: " + id_usuario+" "+nombre_marca+" "+nombre_modelo);

        txtMarca.setText(nombre_marca);
        txtModelo.setText(nombre_modelo);

        btnPagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comprarNuevo();
            }
        });


    }
    /**
     * Each call builds and sends a new request, so each tap on the pay button sends its own copy.
     */
    public void comprarNuevo(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_CHECK, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("DISPOSITIVOS", "PULSADO COMPRAR NUEVO: " + response);
                Toast.makeText(ComprarNuevoActivity.this, "Solicitud enviada", Toast.LENGTH_SHORT).show();

                // Closes the screen whatever the reply text says.
                finish();

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams(){
                // Parameters are read from the fields when Volley builds the body, after onCreate
                // has loaded them.
                Map<String,String> params = new HashMap<>();
                params.put("usuario", id_usuario);
                params.put("marca", nombre_marca);
                params.put("modelo", nombre_modelo);


                return params;
            }
        };

        // A new Volley queue is created for this request rather than using a shared one.
        RequestQueue requestQueue = Volley.newRequestQueue(ComprarNuevoActivity.this);
        requestQueue.add(stringRequest);

    }


}
