/*
 * Collects name, user name, email and password, checks that none is blank, and posts them as form
 * fields through the app's Volley queue. The JSON answer decides the outcome. An "error" flag of
 * false shows a success toast, opens LoginActivity and closes this screen; true shows the server's
 * "error_msg". Parse and network failures only raise a toast and leave the form as typed.
 */
package com.mibedex.jogua.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mibedex.jogua.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alta de una cuenta nueva en el servidor; después vuelve a la pantalla de inicio de sesión.
 */
public class RegisterActivity extends Activity {
    private static final String TAG = RegisterActivity.class.getSimpleName();
    private EditText inputNombre, inputUsuario, inputEmail, inputPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        inputNombre = findViewById(R.id.nombre);
        inputUsuario = findViewById(R.id.usuario);
        inputEmail = findViewById(R.id.email);
        inputPassword = findViewById(R.id.password);
        Button btnRegister = findViewById(R.id.btnRegister);
        Button btnLinkToLogin = findViewById(R.id.btnLinkToLoginScreen);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Values are trimmed before the blank check. A field of only spaces therefore
                // counts as empty, and a sent value loses its outer spaces.
                String nombre = inputNombre.getText().toString().trim();
                String usuario = inputUsuario.getText().toString().trim();
                String email = inputEmail.getText().toString().trim();
                String password = inputPassword.getText().toString().trim();

                if (!nombre.isEmpty() && !usuario.isEmpty() && !email.isEmpty() && !password.isEmpty()) {
                    registerUser(nombre, usuario, email, password);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Por favor, cumplimenta todos los campos", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnLinkToLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Finishing here keeps the registration form from staying under the login screen
                // on the back stack.
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                finish();
            }
        });
    }

    private void registerUser(final String nombre, final String usuario, final String email, final String password) {
        // Volley calls getParams when it builds the POST body, so the four captured values become
        // form-encoded fields. Both listeners run on the main thread, which lets them show toasts
        // and start activities directly.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_REGISTER, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Register Response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing or non-boolean "error" key throws JSONException and ends in the
                    // "Json error" toast, not in either branch.
                    if (!jObj.getBoolean("error")) {
                        Toast.makeText(getApplicationContext(),
                                "Cuenta creada, ya puedes iniciar sesión", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                        // The success path is the only one that closes the screen. After any
                        // failure the user can correct the fields and press the button again.
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers failures that Volley reports itself, such as no connection or an HTTP
                // error status. Nothing is retried here.
                Log.e(TAG, "Registration Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("nombre", nombre);
                params.put("usuario", usuario);
                params.put("email", email);
                params.put("password", password);
                return params;
            }
        };

        // The "req_register" tag labels this request in the shared queue, so it can be picked out
        // there by that tag.
        AppController.getInstance().addToRequestQueue(strReq, "req_register");
    }
}
