/*
 * Builds the account screen from values cached in the "MisDatos" shared preferences. When the
 * LOGEADO flag reads "NO" it opens LoginActivity. It then loads the profile photo, shows the user
 * name, name and address, shows one medal per star, and shows each social icon whose stored handle
 * is not "0". Each of the five buttons swaps another fragment into content_frame of the host
 * activity. Nothing is fetched here: every shown value comes from preferences written elsewhere
 * and is read once in onCreateView, while the login check runs again in onResume.
 */
package com.mibedex.jogua.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.mibedex.jogua.R;

public class MiCuentaFragment extends Fragment {

    /**
     * Views bound in onCreateView; the social icons and medals start hidden and are only revealed
     * from preference values.
     */
    ImageView ivPerfil;
    ImageView ivFacebook;
    ImageView ivTwitter;
    ImageView ivInstagram;
    ImageView medalla1;
    ImageView medalla2;
    ImageView medalla3;
    ImageView medalla4;
    ImageView medalla5;

    private String usuario;
    private String nombre;
    private String cif;
    private String empresa;
    private String tel;
    private String correo;
    private String direccion;
    private String facebook;
    private String twitter;
    private String instagram;

    /**
     * Star rating as the string read from preferences, such as "3"; only "1" to "5" reveal any
     * medal.
     */
    private String estrellas;

    public static String FACEBOOK_URL = "https://www.facebook.com/";


    private String cuenta;

    private String token_firebase;


    private Button btnMiPerfil;
    private Button btnMisReparaciones;
    private Button btnMisCompras;
    private Button btnMisVentas;
    private Button btnIncidencias;

    /**
     * Name of the shared preferences file that holds the session flag and the cached profile
     * fields read below.
     */
    public static String MISDATOS = "MisDatos";

    private TextView txtUsuario;
    private TextView txtNombre;
    private TextView txtDireccion;

    /**
     * Base address for the profile photo; the stored FOTO value is appended to it with no
     * separator added.
     */
    private String urlProfileImg = "https://profiles.example/administrar/application/admin/usuarios/";
    private String foto;


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.micuenta, container, false);
        // Needed so that onPrepareOptionsMenu is called for this fragment, where the menu is
        // cleared.
        setHasOptionsMenu(true);


        SharedPreferences sharedpreferences = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        // A missing key reads as "NO", so a user with no stored session is treated as logged out.
        String status = sharedpreferences.getString("LOGEADO", "NO");
        if (status.equals("NO")) {
            Toast.makeText(getActivity(), "USUARIO NO HA INICIADO SESION", Toast.LENGTH_LONG).show();
            // Starts LoginActivity without returning, so the rest of this method still builds and
            // returns the view.
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }


        ivPerfil = view.findViewById(R.id.ivPerfil);
        foto = sharedpreferences.getString("FOTO", "NO");
        // Glide loads the image asynchronously and ties the request to this fragment's lifecycle.
        Glide.with(this).load(urlProfileImg + foto).into(ivPerfil);


        txtUsuario = view.findViewById(R.id.txtUsuario);
        txtNombre = view.findViewById(R.id.txtNombre);
        txtDireccion = view.findViewById(R.id.txtDireccion);
        ivFacebook = view.findViewById(R.id.ivFacebook);
        ivTwitter = view.findViewById(R.id.ivTwitter);
        ivInstagram = view.findViewById(R.id.ivInstagram);

        medalla1 = view.findViewById(R.id.medalla1);
        medalla2 = view.findViewById(R.id.medalla2);
        medalla3 = view.findViewById(R.id.medalla3);
        medalla4 = view.findViewById(R.id.medalla4);
        medalla5 = view.findViewById(R.id.medalla5);

        btnMiPerfil = view.findViewById(R.id.btnMiPerfil);
        btnMisReparaciones = view.findViewById(R.id.btnMisReparaciones);
        btnMisCompras = view.findViewById(R.id.btnMisCompras);
        btnMisVentas = view.findViewById(R.id.btnMisVentas);
        btnIncidencias = view.findViewById(R.id.btnIncidencias);




        // Each button replaces whatever sits in content_frame with a new fragment under the same
        // tag, and no transaction is added to the back stack, so Back does not return to this
        // screen.
        btnMiPerfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiPerfilFragment fr = new MiPerfilFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.content_frame, fr, "findThisFragment");
                ft.commit();
            }
        });

        btnMisReparaciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MisReparacionesFragment fr = new MisReparacionesFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.content_frame, fr, "findThisFragment");
                ft.commit();
            }
        });

        btnIncidencias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MisIncidenciasFragment fr = new MisIncidenciasFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.content_frame, fr, "findThisFragment");
                ft.commit();
            }
        });


        btnMisCompras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MisComprasFragment fr = new MisComprasFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.content_frame, fr, "findThisFragment");
                ft.commit();
            }
        });

        btnMisVentas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MisVentasFragment fr = new MisVentasFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.content_frame, fr, "findThisFragment");
                ft.commit();
            }
        });








        // Every optional icon is hidden first, so the checks below only need to reveal. A star
        // value outside "1" to "5", including the "NO" default, leaves all medals hidden.
        ivFacebook.setVisibility(View.GONE);
        ivTwitter.setVisibility(View.GONE);
        ivInstagram.setVisibility(View.GONE);

        medalla1.setVisibility(View.GONE);
        medalla2.setVisibility(View.GONE);
        medalla3.setVisibility(View.GONE);
        medalla4.setVisibility(View.GONE);
        medalla5.setVisibility(View.GONE);




        usuario = sharedpreferences.getString("USUARIO", "NO");
        nombre = sharedpreferences.getString("NOMBRE", "NO");
        direccion = sharedpreferences.getString("DIRECCION", "NO");
        facebook = sharedpreferences.getString("FACEBOOK", "NO");
        twitter = sharedpreferences.getString("TWITTER", "NO");
        instagram = sharedpreferences.getString("INSTAGRAM", "NO");
        estrellas = sharedpreferences.getString("ESTRELLAS", "NO");



        // One medal is shown per star of the user's rating
        if (estrellas.equals("5")) {
            medalla1.setVisibility(View.VISIBLE);
            medalla2.setVisibility(View.VISIBLE);
            medalla3.setVisibility(View.VISIBLE);
            medalla4.setVisibility(View.VISIBLE);
            medalla5.setVisibility(View.VISIBLE);
        }
        // Only one branch can match, because estrellas equals one string at most; for example "3"
        // shows medalla1 to medalla3 and hides medalla4 and medalla5.
        if (estrellas.equals("4")) {
            medalla1.setVisibility(View.VISIBLE);
            medalla2.setVisibility(View.VISIBLE);
            medalla3.setVisibility(View.VISIBLE);
            medalla4.setVisibility(View.VISIBLE);
            medalla5.setVisibility(View.GONE);
        }
        if (estrellas.equals("3")) {
            medalla1.setVisibility(View.VISIBLE);
            medalla2.setVisibility(View.VISIBLE);
            medalla3.setVisibility(View.VISIBLE);
            medalla4.setVisibility(View.GONE);
            medalla5.setVisibility(View.GONE);
        }
        if (estrellas.equals("2")) {
            medalla1.setVisibility(View.VISIBLE);
            medalla2.setVisibility(View.VISIBLE);
            medalla3.setVisibility(View.GONE);
            medalla4.setVisibility(View.GONE);
            medalla5.setVisibility(View.GONE);
        }
        if (estrellas.equals("1")) {
            medalla1.setVisibility(View.VISIBLE);
            medalla2.setVisibility(View.GONE);
            medalla3.setVisibility(View.GONE);
            medalla4.setVisibility(View.GONE);
            medalla5.setVisibility(View.GONE);
        }



        // An icon appears for any stored handle other than "0". The handles are kept in fields, so
        // the click listeners below read them when the icon is tapped.
        if (!facebook.equals("0")) {
            ivFacebook.setVisibility(View.VISIBLE);
        }
        if (!twitter.equals("0")) {
            ivTwitter.setVisibility(View.VISIBLE);
        }
        if (!instagram.equals("0")) {
            ivInstagram.setVisibility(View.VISIBLE);
        }

        ivFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tries the Facebook app's fb scheme first. If starting it throws, for example
                    // ActivityNotFoundException when no app handles the scheme, the catch opens
                    // the same handle in a browser.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + facebook));
                    startActivity(intent);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/" + facebook)));
                }
            }
        });

        ivTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same app-first order as Facebook: the twitter scheme is tried first, and any
                    // exception falls back to the web profile for the same screen name.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + twitter)));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/" + twitter)));
                }
            }
        });

        ivInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://instagram.com/_u/" + instagram);
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                // Restricting the intent to the Instagram package makes startActivity throw
                // ActivityNotFoundException when that app is absent, and the catch then opens the
                // plain web profile.
                likeIng.setPackage("com.instagram.android");
                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/" + instagram)));
                }
            }
        });



        // Any of these may show the "NO" default when its key was never written.
        txtUsuario.setText(usuario);
        txtNombre.setText(nombre);
        txtDireccion.setText(direccion);


        return view;
    }


    @Override
    public void onResume() {
        // The title is set again on every resume, and the cast below requires the host activity to
        // be MainActivity or it throws ClassCastException. The login check repeats here, so a
        // session cleared while the user was away sends them to LoginActivity again.
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle("Mi cuenta");
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        String status = sharedpreferences.getString("LOGEADO", "NO");
        if (status.equals("NO")) {
            Toast.makeText(getActivity(), "USUARIO NO HA INICIADO SESION", Toast.LENGTH_LONG).show();
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing removes any items added by the activity or other fragments, so this screen
        // shows an empty options menu.
        menu.clear();
    }

}
