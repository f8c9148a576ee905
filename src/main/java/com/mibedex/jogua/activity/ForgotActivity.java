/*
 * Lets a user ask for a password recovery email. A click trims and checks the typed address, then
 * posts it as the form field "email" to AppConfig.URL_PASSWORD through the app-wide Volley queue,
 * while a progress dialog the user cannot cancel is shown. Only a response body of exactly "Email
 * enviado" sends the user on to the login screen; any other body is shown as a toast. A network
 * error only closes the dialog and logs it.
 */
package com.mibedex.jogua.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgotActivity extends Activity {
    private static final String TAG = "ForgotActivity";
    private Button btnRegister;
    private Button btnLinkToLogin;
    private Button btnForgot;
    private EditText inputEmail;
    private ProgressDialog pDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        inputEmail = findViewById(R.id.email);
        btnRegister = findViewById(R.id.btnRegister);
        btnLinkToLogin = findViewById(R.id.btnLinkToLoginScreen);
        btnForgot = findViewById(R.id.btnForgot);

        btnLinkToLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(ForgotActivity.this, LoginActivity.class);
                startActivity(i);
            }
        });

        // The empty check comes before the format check, so an empty field gets the fill-in
        // message rather than the bad-format one.
        btnRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String email = inputEmail.getText().toString().trim();

                if (!email.isEmpty()) {
                    if (isValidEmail(email)) {
                        recuperarPassword(email);
                    } else {
                        Toast.makeText(v.getContext(), "Formato de email no válido", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Por favor, cumplimenta todos los campos", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

    }

    public static boolean isValidEmail(String email){
        String expresion="^[\\w\\.+-]+@([\\w-]+\\.)+[A-Z]{2,7}$";
        Pattern pattern = Pattern.compile(expresion,Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        if(matcher.matches()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * The isShowing guards make show and hide safe to call twice.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }


    private void recuperarPassword(final String email) {
        String tag_string_req = "req_register";
        Log.e(TAG, "Registration Error: " + email);

        // The dialog is shown before the request is queued and closed in both callbacks, so every
        // outcome that reaches a callback removes it.
        pDialog.setMessage("Generando contraseña de recuperación ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_PASSWORD, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Forgot " + response.toString());
                hideDialog();

                String login = response.toString();
                // The match is exact and case-sensitive, so trailing whitespace or a different
                // wording from the server takes the else branch.
                if (login.equals("Email enviado")) {
                    Toast.makeText(getApplicationContext(),
                            login, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ForgotActivity.this,
                            LoginActivity.class);
                    startActivity(intent);

                } else {
                    Toast.makeText(getApplicationContext(),
                            login, Toast.LENGTH_LONG).show();

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The user sees no message for a network failure; only the log records it.
                hideDialog();
                Log.e(TAG, "Registration Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);

                return params;
            }
        };

        // Volley delivers both callbacks on the main thread, so they can update the dialog and
        // start activities directly.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

}
