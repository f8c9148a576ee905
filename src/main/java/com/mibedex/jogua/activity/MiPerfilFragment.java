/*
 * Shows and edits the signed-in user's profile, which is kept in the MisDatos shared preferences.
 * onCreateView reads every value from preferences and fills the header labels and editable fields.
 * It shows one medal per star and a social icon for each id that is set, and wires buttons that
 * swap in the password or photo fragments. The update button checks the name and calls
 * update_user, which POSTs all fields plus the stored email through Volley. When the server echoes
 * that email back, the new values are written to preferences. Both onCreateView and onResume send
 * a user whose LOGEADO flag is "NO" to LoginActivity.
 */
package com.mibedex.jogua.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.mibedex.jogua.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPerfilFragment extends Fragment {

    /**
     * Email loaded from preferences in onCreateView. update_user sends it as the "correo"
     * parameter and counts the response as a success only when the returned user's correo equals
     * it.
     */
    private String correo;
    /**
     * Name of the preferences file that is read here and written by update_user. It holds keys
     * such as LOGEADO, CORREO, FOTO and ESTRELLAS.
     */
    public  static String MISDATOS = "MisDatos";
    public static String FACEBOOK_URL = "https://www.facebook.com/";
    private TextView txtUsuario,txtDireccion,txtNombre;
    private TextView etnombre,etdireccion,etcif,etempresa,ettel,etcuenta,etfacebook,ettwitter,etinstagram;
    private Button btnActualizar,btnCambiarPassword;
    /**
     * Snapshot of preference values taken in onCreateView. A successful update writes preferences
     * but does not change these fields, so the social icon listeners keep opening the ids read
     * when the view was built.
     */
    private String usuario;
    private String nombre;
    private String direccion;
    private String cif;
    private String empresa;
    private String tel;
    private String cuenta;
    private String foto;
    private String estrellas;
    private String facebook;
    private String twitter;
    private String instagram;
    private String token_firebase;

    //  ProgressDialog
    ProgressDialog pDialog;

    ImageView ivPerfil,ivCambiarFoto;
    ImageView ivFacebook,ivTwitter,ivInstagram;
    ImageView medalla1,medalla2,medalla3,medalla4,medalla5;


        /**
         * Base address for the profile picture. The FOTO preference value is appended to it, so a
         * missing key loads the base plus "NO".
         */
        private String urlProfileImg = "https://app-host.example/administrar/application/admin/usuarios/";
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.miperfil, container, false);
        // Declares an options menu so that onPrepareOptionsMenu gets called, and that method
        // empties the menu.
        setHasOptionsMenu(true);
        // One non-cancelable dialog, reused by every update request through showDialog and
        // hideDialog.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setCancelable(false);

        SharedPreferences prefs = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        // Missing keys default to "NO", which is the value the checks below compare against.
        String logeado = prefs.getString("LOGEADO", "NO");
        correo = prefs.getString("CORREO", "NO");


        // Starting LoginActivity does not stop this method: the view is still built and returned.
        if(logeado.equals("NO")){
            Toast.makeText(getActivity(),"USUARIO NO HA INICIADO SESION",Toast.LENGTH_LONG).show();
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }

        ivPerfil = view.findViewById(R.id.ivPerfil);
        foto  = prefs.getString("FOTO", "NO");
        // Glide.with(this) ties the image load to this fragment's lifecycle.
        Glide.with(this).load(urlProfileImg+foto).into(ivPerfil);

        txtUsuario = view.findViewById(R.id.txtUsuario);
        txtNombre = view.findViewById(R.id.txtNombre);
        txtDireccion = view.findViewById(R.id.txtDireccion);

        ivFacebook = view.findViewById(R.id.ivFacebook);
        ivTwitter = view.findViewById(R.id.ivTwitter);
        ivInstagram = view.findViewById(R.id.ivInstagram);

        etnombre = view.findViewById(R.id.etnombre);
        etdireccion = view.findViewById(R.id.etdireccion);
        etcif = view.findViewById(R.id.etcif);
        etempresa = view.findViewById(R.id.etempresa);
        etfacebook = view.findViewById(R.id.etfacebook);
        ettwitter = view.findViewById(R.id.ettwitter);
        etinstagram = view.findViewById(R.id.etinstagram);
        etcuenta = view.findViewById(R.id.etcuenta);
        ettel = view.findViewById(R.id.ettel);

        medalla1 = view.findViewById(R.id.medalla1);
        medalla2 = view.findViewById(R.id.medalla2);
        medalla3 = view.findViewById(R.id.medalla3);
        medalla4 = view.findViewById(R.id.medalla4);
        medalla5 = view.findViewById(R.id.medalla5);

        ivCambiarFoto = view.findViewById(R.id.ivcCambiarfoto);

        btnCambiarPassword = view.findViewById(R.id.btnCambiarPassword);
        btnCambiarPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CambiarPasswordFragment fragment = new CambiarPasswordFragment();
                // The replace is committed without adding to the back stack, so Back does not
                // return to this profile from the password screen; the photo button below works
                // the same way.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment,"findThisFragment").commit();
            }
        });

        ivCambiarFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CambiarFotoPerfilFragment fragment = new CambiarFotoPerfilFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment,"findThisFragment").commit();
            }
        });

        // Every icon and medal starts hidden, and the checks below reveal only those that apply.
        ivFacebook.setVisibility(View.GONE);
        ivTwitter.setVisibility(View.GONE);
        ivInstagram.setVisibility(View.GONE);
        medalla1.setVisibility(View.GONE);
        medalla2.setVisibility(View.GONE);
        medalla3.setVisibility(View.GONE);
        medalla4.setVisibility(View.GONE);
        medalla5.setVisibility(View.GONE);

        // For a missing key the literal "NO" is both stored in the field and shown in the edit
        // box.
        usuario = prefs.getString("USUARIO", "NO");
        nombre = prefs.getString("NOMBRE", "NO");
        etnombre.setText(nombre);
        direccion = prefs.getString("DIRECCION", "NO");
        etdireccion.setText(direccion);
        cif = prefs.getString("CIF", "NO");
        etcif.setText(cif);
        empresa = prefs.getString("EMPRESA", "NO");
        etempresa.setText(empresa);
        facebook = prefs.getString("FACEBOOK", "NO");
        etfacebook.setText(facebook);
        twitter = prefs.getString("TWITTER", "NO");
        ettwitter.setText(twitter);
        instagram = prefs.getString("INSTAGRAM", "NO");
        etinstagram.setText(instagram);
        cuenta = prefs.getString("CUENTA", "NO");
        etcuenta.setText(cuenta);
        tel = prefs.getString("TEL", "NO");
        ettel.setText(tel);
        estrellas = prefs.getString("ESTRELLAS", "NO");

        // Una medalla visible por cada estrella
        if(estrellas.equals("5")){
            medalla1.setVisibility(View.VISIBLE);
            medalla2.setVisibility(View.VISIBLE);
            medalla3.setVisibility(View.VISIBLE);
            medalla4.setVisibility(View.VISIBLE);
            medalla5.setVisibility(View.VISIBLE);

        }

        // Each branch sets all five medals, so the result depends only on the value: "3" shows
        // medalla1 to medalla3. Any value other than "1" to "5", including the default "NO",
        // matches no branch and leaves every medal hidden.
        if(estrellas.equals("4")){
            medalla1.setVisibility(View.VISIBLE);
            medalla2.setVisibility(View.VISIBLE);
            medalla3.setVisibility(View.VISIBLE);
            medalla4.setVisibility(View.VISIBLE);
            medalla5.setVisibility(View.GONE);
        }

        if(estrellas.equals("3")){
            medalla1.setVisibility(View.VISIBLE);
            medalla2.setVisibility(View.VISIBLE);
            medalla3.setVisibility(View.VISIBLE);
            medalla4.setVisibility(View.GONE);
            medalla5.setVisibility(View.GONE);
        }

        if(estrellas.equals("2")){
            medalla1.setVisibility(View.VISIBLE);
            medalla2.setVisibility(View.VISIBLE);
            medalla3.setVisibility(View.GONE);
            medalla4.setVisibility(View.GONE);
            medalla5.setVisibility(View.GONE);
        }

        if(estrellas.equals("1")){
            medalla1.setVisibility(View.VISIBLE);
            medalla2.setVisibility(View.GONE);
            medalla3.setVisibility(View.GONE);
            medalla4.setVisibility(View.GONE);
            medalla5.setVisibility(View.GONE);
        }

        // A value of "0" keeps the icon hidden. Any other value shows it, including the "NO"
        // default for a missing key.
        if(!facebook.equals("0")){
            ivFacebook.setVisibility(View.VISIBLE);
        }

        if(!twitter.equals("0")){
            ivTwitter.setVisibility(View.VISIBLE);
        }

        if(!instagram.equals("0")){
            ivInstagram.setVisibility(View.VISIBLE);
        }

        ivFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + facebook));
                    startActivity(intent);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/"+facebook)));
                }
            }
        });

        ivTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + twitter));
                    startActivity(intent);
                } catch (Exception e) {
                    // no Twitter app, revert to browser
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/"+twitter)));
                }
            }
        });

        ivInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://instagram.com/_u/"+instagram);
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                // setPackage pins the intent to the Instagram app. When that app is absent,
                // startActivity throws ActivityNotFoundException and the plain web profile opens
                // instead; only that exception is caught.
                likeIng.setPackage("com.instagram.android");

                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/"+instagram)));
                }
            }
        });

        // The header labels show the same preference values as the edit fields.
        txtUsuario.setText(usuario);
        txtNombre.setText(nombre);
        txtDireccion.setText(direccion);


        btnActualizar = view.findViewById(R.id.btnActualizar);
        btnActualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Comprobar si la ruta correcta de los campos no en blanco
                String nombre = etnombre.getText().toString().trim();
                String direccion = etdireccion.getText().toString().trim();
                String cif = etcif.getText().toString().trim();
                String empresa = etempresa.getText().toString().trim();
                String tel = ettel.getText().toString().trim();
                String cuenta = etcuenta.getText().toString().trim();
                String facebook_id = etfacebook.getText().toString().trim();
                String twitter_id = ettwitter.getText().toString().trim();
                String instagram_id = etinstagram.getText().toString().trim();

                // The name is trimmed before the check, so "  Al " becomes "Al" (2 characters) and
                // is rejected, while " Ana " passes as "Ana". The other fields may be empty and
                // are sent as they are.
                if (!TextUtils.isEmpty(nombre) && nombre.length() >= 3) {
                    update_user(nombre,direccion,cif,empresa,tel,cuenta,facebook_id,twitter_id,instagram_id);
                } else {
                    Toast.makeText(getActivity(),"Nombre es obligatorio!",Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }

    /**
     * Both helpers check isShowing, so repeated calls never show the dialog twice and never
     * dismiss one that is not showing.
     */
    private void showDialog() {
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    private void hideDialog() {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Sends the edited values to AppConfig.URL_UPDATE_USER as form parameters and reports the
     * outcome. The parameters are final so the anonymous listeners and getParams can capture them.
     */
    private void update_user(final String nombre, final String direccion, final String cif,final String empresa,final String tel, final String cuenta,final String facebook_id,final String twitter_id,final String instagram_id) {

        // Etiqueta utilizada para elg etiquetado la solicitud en cadena
        String tag_string_req = "req_register";

        pDialog.setMessage("Actualizando datos del usuario ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_UPDATE_USER, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("editar usuario", "Respuesta dispositivo: " + response.toString());
                // The dialog is hidden before parsing, so it closes even if the JSON below is
                // malformed.
                hideDialog();

                try {
                    // If the body lacks a "user" object, or "user" lacks "correo", the getters
                    // throw JSONException. That exception is only printed: no toast appears and
                    // the preferences stay unchanged.
                    JSONObject jObj = new JSONObject(response);
                    JSONObject jObjt = jObj.getJSONObject("user");
                    String exito = jObjt.getString("correo");
                    Log.d("editar usuario", "Update Response: exito:"+exito );

                    // On success only the two header labels are refreshed, since the edit fields
                    // already hold the new values. AppController.getInstance() serves as the
                    // Context here and below instead of getActivity(), which returns null if the
                    // fragment was detached before the response arrived.
                    if (exito.equals(correo)) {
                        Toast.makeText(AppController.getInstance(), "Usuario actualizado con \u00E9xito.", Toast.LENGTH_LONG).show();
                        txtNombre.setText(nombre);
                        txtDireccion.setText(direccion);
                        // All nine keys go into one editor and are committed together; apply()
                        // writes them asynchronously. onCreateView reads the same keys back the
                        // next time the view is built.
                        AppController.getInstance().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE).edit().putString("NOMBRE", nombre).putString("DIRECCION", direccion).putString("CIF", cif).putString("EMPRESA", empresa).putString("TEL", tel)
                                .putString("CUENTA", cuenta).putString("FACEBOOK", facebook_id).putString("TWITTER", twitter_id).putString("INSTAGRAM", instagram_id).apply();
                    } else {
                        // Reached when the server returns a user whose correo differs from the
                        // stored one. The body must then carry "error_msg", otherwise getString
                        // throws and the catch below swallows it.
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(AppController.getInstance(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Called by Volley on a timeout, a connection failure or an HTTP error status. The
                // dialog is hidden last, after the log and the toast.
                Log.e("editar usuario", "Registration Error: " + error.getMessage());
                Toast.makeText(AppController.getInstance(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            // Volley form-encodes this map as the POST body. correo comes from the fragment field
            // and identifies the account to update.
            @Override
            protected Map<String, String> getParams() {
                // Publicar parmas a la URL de registro
                Map<String, String> params = new HashMap<String, String>();
                params.put("nombre", nombre);
                params.put("direccion", direccion);
                params.put("cif", cif);
                params.put("empresa", empresa);
                params.put("tel", tel);
                params.put("cuenta", cuenta);
                params.put("facebook_id", facebook_id);
                params.put("twitter_id", twitter_id);
                params.put("instagram_id", instagram_id);
                params.put("correo", correo);
                return params;
            }
        };

        // The timeout is 500000 ms, that is 500 seconds per attempt, with Volley's default retry
        // count and backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Agregando la cadena peticiones a la cola de peticiones
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle("Mi cuenta");
        // The login check runs again on every resume, so coming back to this fragment after
        // logging out also redirects to LoginActivity.
        SharedPreferences prefs = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        String logeado = prefs.getString("LOGEADO", "NO");
        if(logeado.equals("NO")){
            Toast.makeText(getActivity(),"USUARIO NO HA INICIADO SESION",Toast.LENGTH_LONG).show();
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Together with setHasOptionsMenu(true), clearing removes any items the host or other
        // fragments added, for as long as this screen is shown.
        menu.clear();
    }

}
