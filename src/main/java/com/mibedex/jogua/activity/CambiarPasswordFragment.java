/*
 * Lets a logged-in user set a new password and shows their stored profile while doing so.
 * onCreateView reads the "MisDatos" preferences to fill the name, user and address texts, the
 * photo, up to five medals and the social icons, and wires the update button. The button checks
 * the two password fields and only then calls update_password, which posts the stored ID and the
 * new password. On success it replaces the content frame with MiPerfilFragment. Both onCreateView
 * and onResume start LoginActivity when the stored LOGEADO flag is "NO".
 */
package com.mibedex.jogua.activity;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.mibedex.jogua.R;

import java.util.HashMap;
import java.util.Map;

public class CambiarPasswordFragment extends Fragment {

    /**
     * Name of the preferences file that holds the session flag and the profile values read below.
     */
    public static String MISDATOS = "MisDatos";
    private TextView txtNombre,txtUsuario,txtDireccion;
    /**
     * Filled from preferences in onCreateView, except password and confirmarPassword, which the
     * click handler sets; getParams later reads ID and password when Volley builds the request
     * body.
     */
    private String usuario,nombre,direccion,facebook,instagram,twitter,estrellas,cif,tel,foto,empresa,correo,cuenta,ID,password,token_firebase,confirmarPassword;
    public static String FACEBOOK_URL = "https://www.facebook.com/";

    private Button btnActualizar;
    private EditText etPassword,etConfirmarPassword;

    /**
     * Base path; the stored FOTO file name is appended to it to form the image URL given to Glide.
     */
    private String urlProfileImg = "https://panel.example/administrar/application/admin/usuarios/";
    private static final String URL = "https://backend.example/android_api/update_password.php";

    ImageView ivPerfil,ivFacebook,ivTwitter,ivInstagram,ivCambiarFoto,medalla1,medalla2,medalla3,medalla4,medalla5;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Posts the fields "usuario" (the stored ID) and "password" to URL; the body comes from
     * getParams, so it carries whatever the two fields hold when Volley builds it.
     */
    public void update_password(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(response);
                Log.e("password ", response);
                // Uses the application instance as context, so the toast can be shown even if the
                // fragment has been detached by the time the response arrives.
                Toast.makeText(AppController.getInstance(), "Contraseña actualizada!", Toast.LENGTH_LONG).show();
                // The response can arrive after the user has left; without this check
                // getActivity() could be null and the transaction would throw.
                if (isAdded()) {
                    Fragment fragment = new MiPerfilFragment();
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "findThisFragment").commit();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or server error only shows a toast; the request is not retried here
                // and the screen stays as it is.
                Toast.makeText(AppController.getInstance(), "Contraseña no actualizada!", Toast.LENGTH_LONG).show();
            }
        }){protected Map<String,String> getParams() {
            Map<String,String> params = new HashMap<>();
            params.put("usuario",ID);
            params.put("password", password);
            return params;
        }
        };
        // A new queue is created for each update rather than using the shared AppController queue.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cambiar_password, container, false);
        setHasOptionsMenu(true);
        SharedPreferences misDatos = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        String logeado = misDatos.getString("LOGEADO", "NO");

        // Starts LoginActivity but does not return early, so the rest of the view is still built
        // and returned.
        if (logeado.equals("NO")){
            Toast.makeText(getActivity(), "USUARIO NO HA INICIADO SESION", Toast.LENGTH_LONG).show();
            Intent i = new Intent(getActivity(), LoginActivity.class);
            startActivity(i);
        }


        ivPerfil= rootView.findViewById(R.id.ivPerfil);
        foto = misDatos.getString("FOTO", "NO");
        // With no stored photo the default "NO" is appended, giving a URL that ends in "NO".
        Glide.with(this).load(urlProfileImg + foto).into(ivPerfil);

        txtUsuario = rootView.findViewById(R.id.txtUsuario);
        txtNombre = rootView.findViewById(R.id.txtNombre);
        txtDireccion = rootView.findViewById(R.id.txtDireccion);

        ivFacebook= rootView.findViewById(R.id.ivFacebook);
        ivTwitter= rootView.findViewById(R.id.ivTwitter);
        ivInstagram= rootView.findViewById(R.id.ivInstagram);

        medalla1 = rootView.findViewById(R.id.medalla1);
        medalla2 = rootView.findViewById(R.id.medalla2);
        medalla3 = rootView.findViewById(R.id.medalla3);
        medalla4 = rootView.findViewById(R.id.medalla4);
        medalla5 = rootView.findViewById(R.id.medalla5);

        btnActualizar = rootView.findViewById(R.id.btnActualizar);

        etConfirmarPassword = rootView.findViewById(R.id.etconfirmarpassword);
        etPassword = rootView.findViewById(R.id.etpassword);

        // Checks run in order: non-empty, then at least 6 characters, then equal to the
        // confirmation, all after trim. For example, "" and "abc" both give the too-short toast, "
        // abcdef " is accepted as "abcdef", and "secret1" against "secret2" gives the mismatch
        // toast.
        btnActualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = etPassword.getText().toString().trim();
                confirmarPassword = etConfirmarPassword.getText().toString().trim();
                if (!TextUtils.isEmpty(password)) {

                    if (password.length()>=6){

                        if (password.equals(confirmarPassword)){
                            update_password();
                        }else{
                            Toast.makeText(getActivity(), "Contraseñas no coinciden!", Toast.LENGTH_LONG).show();
                        }

                    }else{
                        Toast.makeText(getActivity(), "Contraseña muy corta, mínimo 6 caracteres!", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getActivity(), "Contraseña muy corta, mínimo 6 caracteres!", Toast.LENGTH_LONG).show();
                }


            }
        });

        // Everything starts hidden; the checks below show only the medals and icons the stored
        // data calls for.
        ivFacebook.setVisibility(View.GONE);
        ivTwitter.setVisibility(View.GONE);
        ivInstagram.setVisibility(View.GONE);
        medalla1.setVisibility(View.GONE);
        medalla2.setVisibility(View.GONE);
        medalla3.setVisibility(View.GONE);
        medalla4.setVisibility(View.GONE);
        medalla5.setVisibility(View.GONE);

        usuario = misDatos.getString("USUARIO", "NO");
        nombre = misDatos.getString("NOMBRE", "NO");
        direccion = misDatos.getString("DIRECCION", "NO");
        facebook = misDatos.getString("FACEBOOK", "NO");
        twitter = misDatos.getString("TWITTER", "NO");
        instagram = misDatos.getString("INSTAGRAM", "NO");
        estrellas = misDatos.getString("ESTRELLAS", "NO");
        // Defaults to an empty string, so without a stored ID the request sends an empty "usuario"
        // value.
        ID = misDatos.getString("ID", "");

        // Shows as many medals as the star string says, from medalla1 upward; "3" shows medalla1
        // to medalla3. Any value other than "1" to "5", such as "0" or the default "NO", leaves
        // all five hidden.
        if (estrellas.equals("5")){
            medalla1.setVisibility(View.VISIBLE);
            medalla2.setVisibility(View.VISIBLE);
            medalla3.setVisibility(View.VISIBLE);
            medalla4.setVisibility(View.VISIBLE);
            medalla5.setVisibility(View.VISIBLE);
        }
        if (estrellas.equals("4")){
            medalla1.setVisibility(View.VISIBLE);
            medalla2.setVisibility(View.VISIBLE);
            medalla3.setVisibility(View.VISIBLE);
            medalla4.setVisibility(View.VISIBLE);
            medalla5.setVisibility(View.GONE);
        }
        if (estrellas.equals("3")){
            medalla1.setVisibility(View.VISIBLE);
            medalla2.setVisibility(View.VISIBLE);
            medalla3.setVisibility(View.VISIBLE);
            medalla4.setVisibility(View.GONE);
            medalla5.setVisibility(View.GONE);
        }
        if (estrellas.equals("2")){
            medalla1.setVisibility(View.VISIBLE);
            medalla2.setVisibility(View.VISIBLE);
            medalla3.setVisibility(View.GONE);
            medalla4.setVisibility(View.GONE);
            medalla5.setVisibility(View.GONE);
        }
        if (estrellas.equals("1")){
            medalla1.setVisibility(View.VISIBLE);
            medalla2.setVisibility(View.GONE);
            medalla3.setVisibility(View.GONE);
            medalla4.setVisibility(View.GONE);
            medalla5.setVisibility(View.GONE);
        }
        // An icon is hidden only when the stored value is exactly "0"; a missing key gives "NO",
        // which shows the icon.
        if (!facebook.equals("0")){
            ivFacebook.setVisibility(View.VISIBLE);

        }
        if (!twitter.equals("0")){
            ivTwitter.setVisibility(View.VISIBLE);

        }
        if (!instagram.equals("0")){
            ivInstagram.setVisibility(View.VISIBLE);

        }

        ivFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + facebook ));
                    startActivity(facebookIntent);
                } catch (Exception e) {
                    //catches and opens a url to the desired page
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.facebook.com/" + facebook)));
                }
            }
        });

        ivTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("twitter://user?screen_name=" + twitter)));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://twitter.com/#!/" + twitter)));
                }
            }
        });

        // setPackage limits the intent to the Instagram app; when it is not installed
        // ActivityNotFoundException is thrown and the profile opens through any browser instead.
        ivInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://instagram.com/_u/" + instagram);
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                likeIng.setPackage("com.instagram.android");

                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/" + instagram)));
                }
            }
        });


        txtUsuario.setText(usuario);
        txtNombre.setText(nombre);
        txtDireccion.setText(direccion);

        return rootView;
    }

    @Override
    public void onResume() {
        // Runs on every return to this screen, so the title is reset and the login flag is checked
        // again even after the view was built.
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle("Mi cuenta");
        SharedPreferences misDatos = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        String logeado = misDatos.getString("LOGEADO", "NO");

        if (logeado.equals("NO")){
            Toast.makeText(getActivity(), "USUARIO NO HA INICIADO SESION", Toast.LENGTH_LONG).show();
            Intent i = new Intent(getActivity(), LoginActivity.class);
            startActivity(i);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clears the host's menu items while this fragment is shown; this callback is only reached
        // because setHasOptionsMenu(true) is called in onCreateView.
        menu.clear();

    }

}
