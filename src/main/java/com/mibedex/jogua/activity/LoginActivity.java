/*
 * Runs the login screen and keeps a session flag and the user's profile in the MisDatos shared
 * preferences. At creation it requests the Firebase instance-id token in the background. If the
 * stored LOGEADO flag is "SI", it jumps straight to MainActivity. The login button posts email and
 * password through AppController's request queue. On a successful reply for an activated account,
 * it stores the returned user fields, sets the flag and opens MainActivity. Any successful reply
 * then posts the Firebase token and user id to the token-update URL. Other buttons open
 * ForgotActivity, RegisterActivity, or MainActivity without logging in.
 */
package com.mibedex.jogua.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.mibedex.jogua.R;
import com.mibedex.jogua.helper.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    /**
     * Log lines from this screen are tagged with RegisterActivity's simple name, not
     * LoginActivity's.
     */
    private static final String TAG = RegisterActivity.class.getSimpleName();
    private Button btnLogin;
    private Button btnForgot;
    private Button btnContinuar;
    private Button btnLinkToRegister;
    private EditText inputEmail,inputPassword;
    private ProgressDialog pDialog;
    private SessionManager session;
    private FirebaseAuth mAuth;
    /**
     * miUsuario and miFoto are filled from preferences just after a successful login is stored.
     * Until then they are null.
     */
    private String miUsuario, miFoto, miID2;
    SharedPreferences.Editor editor2;
    SharedPreferences prefs2;
    /**
     * USERID and TOKEN are the POST parameter names in the token-update request.
     */
    public static final String USERID = "id";
    public static final String TOKEN = "token";
    private String token = TOKEN;
    private String id_usuario = token;
    /**
     * Written by the instance-id success listener, so it stays null until that callback runs. It
     * is read when Volley builds the update request's parameters, not when the request is created.
     */
    private String token_firebase_recibido;
    /**
     * Name of the preferences file that every session read and write in this class uses.
     */
    public static String MISDATOS = "MisDatos";
    DatabaseReference reference;





    private static final String URL = "https://api-host.example/android_api/update_token.php";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        inputEmail = findViewById(R.id.email);
        inputPassword = findViewById(R.id.password);
        btnLogin = findViewById(R.id.btnLogin);
        btnForgot = findViewById(R.id.btnForgot);
        btnContinuar = findViewById(R.id.btnContinuar);
        btnLinkToRegister = findViewById(R.id.btnLinkToRegisterScreen);

        // Progress dialog
        pDialog = new ProgressDialog(this);
        // The dialog can't be dismissed with back. Only hideDialog closes it, and both login
        // listeners call it.
        pDialog.setCancelable(false);

        // Firebase Auth
        mAuth = FirebaseAuth.getInstance();
        // Passing the activity scopes the listener to it, so the listener is removed once the
        // activity stops. A token that arrives later is not stored here.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {

                //get new token
                token_firebase_recibido = instanceIdResult.getToken();
                Log.e("newToken", token_firebase_recibido);
            }
        });

        //IDENTIFICAMOS LOGEADO SI O NO
        boolean logeado = comprobar_sesion().equals("SI");

        // Reads the flag a second time, only for logging.
        Log.d(TAG, "Token login: esta logeado? " + comprobar_sesion());

        // finish removes the login screen from the back stack, so back from MainActivity does not
        // return here.
        if (logeado){
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        btnForgot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // BOTON FORGOT
                Intent i = new Intent(getApplicationContext(), ForgotActivity.class);
                startActivity(i);
            }
        });

        // The login screen is not finished here, so back from MainActivity returns to it.
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // BOTON CONTINUAR SIN REGISTRAR/INICIAR SESION
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
            }
        });

        // LOGIN BUTTON
        btnLogin.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Both fields are trimmed, so a password with leading or trailing spaces is sent
                // without them.
                String email = inputEmail.getText().toString().trim();
                String password = inputPassword.getText().toString().trim();

                // Verifica que se hayan introducido los datos de acceso
                if (!email.isEmpty() && !password.isEmpty()) {
                    checkLogin(email, password);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Por favor, introduce tus datos de acceso", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

        btnLinkToRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // BOTON REGISTER
                Intent i = new Intent(getApplicationContext(), RegisterActivity.class);
                startActivity(i);
                // Register replaces this screen: finish drops it from the back stack.
                finish();
            }
        });

    }//cerramos on create


        // NOS LOGEAMOS
        private void iniciar_sesion (){

            // apply writes to disk asynchronously. The in-memory value is visible at once to later
            // reads of the same preferences file.
            SharedPreferences pre = getSharedPreferences(MISDATOS, MODE_PRIVATE);
            SharedPreferences.Editor editor = pre.edit();
            editor.putString("LOGEADO", "SI");
            editor.apply();
        }

        // COMPROBAMOS SI ESTAMOS LOGEADOS
        private String comprobar_sesion () {

            SharedPreferences pre = getSharedPreferences(MISDATOS, MODE_PRIVATE);
            // Only the exact string "SI" counts as logged in. A missing key yields "NO".
            return pre.getString("LOGEADO", "NO"); //segundo parametro es el valor por defecto
        }

        /**
         * function para verifcar el login
         */
        private void checkLogin ( final String email, final String password){
            // Tag para usar en cancelar llamada
            final String tag_string_req = "req_login";

            // The dialog opens before the request is queued and closes in whichever listener
            // Volley calls.
            pDialog.setMessage("Iniciando sesión ...");
            showDialog();

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    AppConfig.URL_LOGIN, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "Login Response:respoues " + response.toString());
                    // Hiding happens before parsing, so the dialog closes even when the reply
                    // turns out not to be valid JSON.
                    hideDialog();

                    try {
                        JSONObject jObj = new JSONObject(response);
                        // A missing or non-boolean "error" key throws JSONException. The catch
                        // below then shows it as a JSON error toast.
                        boolean error = jObj.getBoolean("error");

                        // Verifica para error en el objeto json
                        if (!error) {
                            // Each getString throws if its key is absent. One missing field sends
                            // the whole reply to the catch block, so nothing is stored and no
                            // token update is sent.
                            JSONObject user = jObj.getJSONObject("user");
                            String nombre = user.getString("nombre");
                            String usuario = user.getString("usuario");
                            String email = user.getString("correo");
                            String id = user.getString("id");
                            String direccion = user.getString("direccion");
                            String cif = user.getString("cif");
                            String tel = user.getString("tel");
                            String empresa = user.getString("empresa");
                            String cuenta = user.getString("cuenta");
                            String foto = user.getString( "foto_usuario" );
                            String facebook = user.getString ("facebook_id");
                            String twitter = user.getString ("twitter_id");
                            String instagram = user.getString ("instagram_id");
                            String estrellas = user.getString ("num_estrellas");
                            String token_firebase = user.getString ("token_firebase");
                            String autorizado = user.getString ("autorizado");
                            String activacion = user.getString("activacion");

                            Log.d(TAG, "UID LOGEADO:ACTIVACION " + activacion);

                            // With activation "0", even with spaces around it, the user only gets
                            // a toast. No preferences are written and there is no navigation.
                            if(activacion.trim().equals("0")){

                                Toast.makeText(getApplicationContext(),"Tu cuenta no ha sido activada, revisa tu bandeja de entrada de emails", Toast.LENGTH_LONG).show();

                                Log.d(TAG, "UID LOGEADO:ACTIVACION dentro " + activacion);

                            }
                            else{
                                // The profile is stored under fixed upper-case keys, and LOGEADO
                                // is set to "SI" in the same commit. The next onCreate then skips
                                // the login form.
                                SharedPreferences prefs = getSharedPreferences(MISDATOS, MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("ID", id);
                                editor.putString("USUARIO", usuario);
                                editor.putString("NOMBRE", nombre);
                                editor.putString("CORREO", email);
                                editor.putString("ACTIVACION", activacion);
                                editor.putString("DIRECCION", direccion);
                                editor.putString("CIF", cif);
                                editor.putString("EMPRESA", empresa);
                                editor.putString("TEL", tel);
                                editor.putString("CUENTA", cuenta);
                                editor.putString("TOKEN_FIREBASE", token_firebase);
                                editor.putString("AUTORIZADO", autorizado);
                                editor.putString("FOTO", foto);
                                editor.putString("FACEBOOK", facebook);
                                editor.putString("TWITTER", twitter);
                                editor.putString("INSTAGRAM", instagram);
                                editor.putString("ESTRELLAS", estrellas);
                                editor.putString("LOGEADO", "SI");
                                editor.apply();

                                // The profile is read back right after apply, for logging. ID_TIPO
                                // is not written above, so its read falls back to the default
                                // unless that key was stored earlier.
                                SharedPreferences preferences = getSharedPreferences(MISDATOS,MODE_PRIVATE);
                                String email2 = preferences.getString("CORREO","por_defecto@email.com"); //segundo parametro es el valor por defecto
                                String mi_id = preferences.getString("ID","por_defecto@email.com");
                                String minombre = preferences.getString("NOMBRE","por_defecto@email.com");
                                String mitipo = preferences.getString("ID_TIPO","por_defecto@email.com");
                                String micel = preferences.getString("TEL","por_defecto@email.com");
                                miUsuario = preferences.getString("USUARIO","por_defecto@email.com");
                                String activacion2 = preferences.getString("ACTIVACION","por_defecto@email.com");
                                String direccion2 = preferences.getString("DIRECCION","por_defecto@email.com"); //segundo parametro es el valor por defecto
                                String cif2 = preferences.getString("CIF","por_defecto@email.com"); //segundo parametro es el valor por defecto
                                String empresa2 = preferences.getString("EMPRESA","por_defecto@email.com"); //segundo parametro es el valor por defecto
                                String cuenta2 = preferences.getString("CUENTA","por_defecto@email.com"); //segundo parametro es el valor por defecto
                                String miTokenfirebase = preferences.getString("TOKEN_FIREBASE","por_defecto@email.com"); //segundo parametro es el valor por defecto

                                miFoto = preferences.getString("FOTO","por_defecto@email.com"); //segundo parametro es el valor por defecto
                                Log.d(TAG, "Datos guardados:email LOGIN  " + email2);
                                Log.d(TAG, "Datos guardados:id LOGIN  " + mi_id);
                                Log.d(TAG, "Datos guardados:nombre LOGIN  " + minombre);
                                Log.d(TAG, "Datos guardados:tipo LOGIN  " + mitipo);
                                Log.d(TAG, "Datos guardados:usuario LOGIN  " + miUsuario);
                                Log.d(TAG, "Datos guardados:tel LOGIN  " + micel);
                                Log.d(TAG, "Datos guardados:token LOGIN  " + miTokenfirebase);
                                Log.d(TAG, "Datos guardados:cel verificado LOGIN  " + micel);
                                Log.d(TAG, "Datos guardados:mitipo LOGIN  " + mitipo);
                                Log.d(TAG, "Datos guardados:activacion LOGIN  " + activacion2);
                                Log.d(TAG, "Datos guardados:direcion LOGIN  " + direccion2);
                                Log.d(TAG, "Datos guardados:cif LOGIN  " + cif2);
                                Log.d(TAG, "Datos guardados:empresa LOGIN  " + empresa2);
                                Log.d(TAG, "Datos guardados:cuenta LOGIN  " + cuenta2);
                                Log.d(TAG, "Datos guardados:cuenta MI FOTO  " + miFoto);

                                // Writes LOGEADO as "SI" again with its own apply.
                                iniciar_sesion();
                                //  PASAMOS A MAIN ACTIVITY


                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                            }

                            // Enviamos al servidor el token de Firebase del usuario
                            final String id_u = id;
                            // This request sits outside the activation check, so it is also sent
                            // for accounts whose activation is "0". id is copied to a final local
                            // so the anonymous class can capture it.
                            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {



                                            // The server's reply is only logged and printed. The
                                            // stored session is not changed here.
                                            Log.d(TAG, "ESTOY EN UPDATE TOKEN  " + token_firebase_recibido);
                                            System.out.println(response);
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // Los errores al actualizar el token se ignoran
                                        }
                                    }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> param = new HashMap<String, String>();
                                    param.put(TOKEN, token_firebase_recibido);
                                    param.put(USERID, id_u);
                                    return param;
                                }
                            };

                            // Sent through the app's single queue, with its default tag.
                            AppController.getInstance().addToRequestQueue(stringRequest);

                        } else {
                            // Error en executar en el intento de error del objeto json
                            String errorMsg = jObj.getString("error_msg");
                            // With error true, the server's error_msg is shown as it is. A missing
                            // error_msg throws and falls into the JSON error toast instead.
                            Toast.makeText(getApplicationContext(),
                                    errorMsg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // JSON error
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP failures land here. The toast shows the Volley error
                    // message, and the dialog is then closed.
                    Log.e(TAG, "Login Error: " + error.getMessage());
                    Toast.makeText(getApplicationContext(),
                            error.getMessage(), Toast.LENGTH_LONG).show();
                    hideDialog();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // Los POST parametro para chequer el login
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("email", email);
                    params.put("password", password);

                    return params;
                }

            };

            // Añadimos requerimientos para la actividad queue
            AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
        }

        private void showDialog () {
            // The guard keeps a second call from showing an already visible dialog.
            if (!pDialog.isShowing())
                pDialog.show();
        }

        private void hideDialog () {
            // The guard makes repeated hide calls harmless.
            if (pDialog.isShowing())
                pDialog.dismiss();
        }
    }
