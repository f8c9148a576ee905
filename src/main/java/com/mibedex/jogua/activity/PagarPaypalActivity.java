package com.mibedex.jogua.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mibedex.jogua.ServicioPago;

import org.json.JSONException;

/**
 * Pays the price stored in "compra_precio" through the payment service. A confirmed payment opens
 * DetallesPago with its details; otherwise the user is told and this screen closes.
 */
public class PagarPaypalActivity extends AppCompatActivity {

    private static final String PREF_NAME = "dispositivo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String monto = getSharedPreferences(PREF_NAME, MODE_PRIVATE).getString("compra_precio", "");
        String confirmacion = null;
        try {
            confirmacion = ServicioPago.pagar(monto);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (confirmacion != null) {
            startActivity(new Intent(this, DetallesPago.class)
                    .putExtra("PaymentDetails", confirmacion)
                    .putExtra("PaymentAmount", monto));
        } else {
            Toast.makeText(this, "El pago no se ha realizado", Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
