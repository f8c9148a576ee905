/*
 * Shows the device chosen for purchase, with brand, model, seller, price and device id read from
 * the "dispositivo" preferences, and offers two payment buttons. The first opens
 * PagarPaypalActivity through procesarPagoDirecto and the second opens DetallesPagoDirecto;
 * neither passes any Intent extras.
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

import androidx.appcompat.app.AppCompatActivity;

import com.mibedex.jogua.R;

public class CompraConTarjetaActivity extends AppCompatActivity {

    public static String MISDATOS = "MisDatos";
    private SharedPreferences mPref, misDatosPref;
    private static final String PREF_NAME = "dispositivo";
    private String nombre_marca, nombre_modelo, precio,  username, id_dispositivo, id_usuario;
    SharedPreferences.Editor editor3;
    TextView txtMarca, txtModelo, txtMonto, txtVendedor, txtIdDispositivo;
    Button btnPagar;
    Button btnPagar2;
    /**
     * Points to the latest instance, set in onCreate, so other classes can reach this activity
     * statically.
     */
    public static CompraConTarjetaActivity instance;


    String monto = "";
    private static final int PAYPAL_REQUEST_CODE = 7171;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paypal_activity_main);
        Log.d("pago", "ESTOY EN PAYPAL ACTIVITY2");
        instance = this;

        mPref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Purchase data and the user's own data are read from two separate preference files.
        misDatosPref = getSharedPreferences(MISDATOS, MODE_PRIVATE);

        editor3 = mPref.edit();


        btnPagar = findViewById(R.id.btnPagar);

        btnPagar2 = findViewById(R.id.btnPagar2);
        txtMonto = findViewById(R.id.txtMonto);
        txtMarca = findViewById(R.id.txtMarca);
        txtModelo = findViewById(R.id.txtModelo);
        txtVendedor = findViewById(R.id.txtVendedor);
        txtIdDispositivo = findViewById(R.id.txtIdDispositivo);



        // Each value defaults to an empty string when its key is absent.
        nombre_marca = mPref.getString("compra_marca", "");
        nombre_modelo = mPref.getString("compra_modelo", "");
        username = mPref.getString("compra_username", "");
        precio = mPref.getString("compra_precio", "");
        id_dispositivo = mPref.getString("compra_id_dispositivo", "");


        id_usuario = misDatosPref.getString("ID", "");

        txtMarca.setText(nombre_marca);
        txtModelo.setText(nombre_modelo);
        txtVendedor.setText(username);

        // The price is shown with a euro sign appended, so a stored "250" displays as "250 €".
        txtMonto.setText(precio+" €");
        txtIdDispositivo.setText(id_dispositivo);

        btnPagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                procesarPagoDirecto();
            }
        });
        btnPagar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CompraConTarjetaActivity.this, DetallesPagoDirecto.class));
            }
        });


    }

    /**
     * Only logs the tap and starts PagarPaypalActivity.
     */
    private void procesarPagoDirecto() {

        Log.d("DISPOSITIVO", "pago directo he pulsado pago directo");

        startActivity(new Intent(CompraConTarjetaActivity.this, PagarPaypalActivity.class));

    }
}
