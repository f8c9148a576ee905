/*
 * Shows the signed-in user's profile header and list of purchases. onCreateView reads session and
 * profile values from the "MisDatos" shared preferences and fills the header: photo, name,
 * address, a medal row set by the star count, and social icons that open the matching app or fall
 * back to the web. It then calls getComprasFromDB, which downloads the purchases in the background
 * and swaps them into the compras list that ComprasAdapter displays. onResume checks the login
 * again and sets the title, and onPrepareOptionsMenu empties the menu.
 */
package com.mibedex.jogua.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mibedex.jogua.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MisComprasFragment extends Fragment {
RecyclerView recyclerView1;
    ImageView medalla1, medalla2, medalla3, medalla4, medalla5, ivPerfil, ivFacebook, ivTwitter, ivInstagram;
private TextView txtUsuario,txtNombre,txtDireccion,txtNohaytickets;
/**
 * This same list instance is handed to ComprasAdapter, so whatever it holds is exactly what the
 * RecyclerView shows once the adapter is notified.
 */
public List<Compras> compras;
public static String FACEBOOK_URL = "https://www.facebook.com/";
/**
 * Name of the shared preferences file that holds the login flag, user id and profile fields read
 * here and in onResume.
 */
public static String MISDATOS = "MisDatos";
private String id_usuario,estrellas,nombre,direccion,tel,usuario,foto,correo,facebook,twitter,instagram,cuenta,cif,empresa,token_firebase;
private GridLayoutManager gridLayout;
private ComprasAdapter adapter;
/**
 * The stored FOTO value is appended to this base to form the profile picture address.
 */
private String urlProfileImg = "https://market-app.example/administrar/application/admin/usuarios/";
private Button btnMiPerfil, btnMisReparaciones;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
     }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.miscompras, container, false);
        // Needed so the framework calls onPrepareOptionsMenu, which clears the menu for this
        // screen.
        setHasOptionsMenu(true);
        compras = new ArrayList<>();
        recyclerView1 = view.findViewById(R.id.recyclerView1);
        // A span count of 1 makes the grid behave as a single-column list.
        gridLayout= new GridLayoutManager(getActivity(), 1);
        recyclerView1.setLayoutManager(gridLayout);
        adapter=new ComprasAdapter(getActivity(),compras);
        compras.clear();
        recyclerView1.setAdapter(adapter);
        SharedPreferences misDatos = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        // A missing flag defaults to "NO", so absent session data counts as signed out.
        String logeado = misDatos.getString("LOGEADO", "NO");
        id_usuario= misDatos.getString("ID", "NO");
        // startActivity does not end this method; the rest of the view setup, including the
        // purchase fetch, still runs after the login screen is launched.
        if (logeado.equals("NO")) {
            Toast.makeText(getActivity(), "USUARIO NO HA INICIADO SESION", Toast.LENGTH_LONG).show();
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
        ivPerfil = view.findViewById(R.id.ivPerfil);
         foto=misDatos.getString("FOTO","NO");
         Glide.with(this).load(urlProfileImg+foto).into(ivPerfil);
        txtUsuario=view.findViewById(R.id.txtUsuario);
        txtNombre=view.findViewById(R.id.txtNombre);
        txtDireccion=view.findViewById(R.id.txtDireccion);
        ivFacebook=view.findViewById(R.id.ivFacebook);
        ivTwitter=view.findViewById(R.id.ivTwitter);
        ivInstagram=view.findViewById(R.id.ivInstagram);
        medalla1=view.findViewById(R.id.medalla1);
        medalla2=view.findViewById(R.id.medalla2);
        medalla3=view.findViewById(R.id.medalla3);
        medalla4=view.findViewById(R.id.medalla4);
        medalla5=view.findViewById(R.id.medalla5);
        // Every icon and medal starts hidden, and the checks below re-show only the ones the
        // stored values call for.
        ivFacebook.setVisibility(View.GONE);
        ivTwitter.setVisibility(View.GONE);
        ivInstagram.setVisibility(View.GONE);
        medalla1.setVisibility(View.GONE);
        medalla2.setVisibility(View.GONE);
        medalla3.setVisibility(View.GONE);
        medalla4.setVisibility(View.GONE);
        medalla5.setVisibility(View.GONE);
        usuario=misDatos.getString("USUARIO","NO");
        nombre=misDatos.getString("NOMBRE","NO");
        direccion= misDatos.getString("DIRECCION","NO");
        facebook=misDatos.getString("FACEBOOK","NO");
        twitter=misDatos.getString("TWITTER","NO");
        instagram=misDatos.getString("INSTAGRAM","NO");
        estrellas=misDatos.getString("ESTRELLAS","NO");
        // A star value from "1" to "5" shows that many medals counted from medalla1, e.g. "3"
        // shows medalla1 to medalla3 and hides the other two. Any other value, including the "NO"
        // default, leaves all five hidden.
        if(estrellas.equals("5")){
            medalla1.setVisibility(View.VISIBLE);
            medalla2.setVisibility(View.VISIBLE);
            medalla3.setVisibility(View.VISIBLE);
            medalla4.setVisibility(View.VISIBLE);
            medalla5.setVisibility(View.VISIBLE);
        }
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
        // A stored "0" keeps the icon hidden. Any other value, including the "NO" default, shows
        // it and is used as the handle in that icon's link.
        if(!facebook.equals("0"))
            ivFacebook.setVisibility(View.VISIBLE);
        if(!twitter.equals("0"))
            ivTwitter.setVisibility(View.VISIBLE);
        if(!instagram.equals("0"))
            ivInstagram.setVisibility(View.VISIBLE);
        ivFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Try the Facebook app first.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + facebook));
                    startActivity(intent);
                } catch (Exception e) {
                    // Open normal Facebook URL.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/" + facebook)));
                }
            }
        });
        ivTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + twitter)));
                    } catch (Exception e) {
                    // no Twitter app, revert to browser
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/" + twitter)));
                }
            }
        });
        ivInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://instagram.com/_u/"+instagram);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Pinning the package makes startActivity throw ActivityNotFoundException when
                // that app is not installed, which the catch turns into a plain web link.
                intent.setPackage("com.instagram.android");

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/"+instagram)));
                }

            }
        });
        txtUsuario.setText(usuario);
        txtNombre.setText(nombre);
        txtDireccion.setText(direccion);
        txtNohaytickets=view.findViewById(R.id.txtNohaytickets);
        // The argument only reaches execute; doInBackground never reads it.
        getComprasFromDB(0);
		return view;
    }
    /**
     * Clears compras, then runs the request on a background thread into a local list and, back on
     * the main thread, copies it into compras and shows or hides the empty-list message.
     */
    private void getComprasFromDB(int i) {

        Log.d("HOLA ADDRESSES", "DIRECCION LEIDA SIN BUSCAR: ");
        compras.clear();
        // Filled only in doInBackground and read in onPostExecute, so compras is not modified off
        // the main thread.
        final List<Compras> encontradas = new ArrayList<>();
        new AsyncTask<Integer, Void, Void>() {
            @Override
            protected Void doInBackground(Integer... addressesIds) {
                Log.d("HOLA ADDRESSES", "DIRECCION LEIDA SIN BUSCAR: " + id_usuario);
                // execute() blocks until the response arrives; that is acceptable here only
                // because doInBackground runs off the main thread.
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url("https://market-api.example/android_api/mis_compras.php?id=" + id_usuario)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    // The body must be a JSON array of purchase objects; getString throws
                    // JSONException if any of the keys read below is missing.
                    JSONArray array = new JSONArray(response.body().string());
                    for (int k = 0; k < array.length(); k++) {
                        JSONObject jsonObject = array.getJSONObject(k);
                        Log.d("HOLA PERFIL", "mis compras response: " + jsonObject.toString());
                        // id_ventas is passed as both the first and the last constructor argument.
                        Compras compra = new Compras(jsonObject.getString("id_ventas"), jsonObject.getString("comprador"),jsonObject.getString("vendedor"),jsonObject.getString("fecha_compra"),jsonObject.getString("estado_venta"),jsonObject.getString("transaccion"),jsonObject.getString("dispositivo"),jsonObject.getString("marca"),jsonObject.getString("modelo"),jsonObject.getString("username"),jsonObject.getString("precio"),jsonObject.getString("id_ventas"));
                        encontradas.add(compra);
                    }
                } catch (IOException e) {
                    Log.d("HOLA ADDRESSES", "DIRECCION LEIDA SIN BUSCAR:IO " + e);
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.d("HOLA ADDRESSES", "DIRECCION LEIDA SIN BUSCAR:json " + e);
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // clear followed by addAll changes the list in place, so the reference held by the
                // adapter stays valid.
                compras.clear();
                compras.addAll(encontradas);
                adapter.notifyDataSetChanged();
                // An empty result, including one left by a failed request, shows the no-tickets
                // text.
                if (compras.size() == 0) {
                    txtNohaytickets.setVisibility(View.VISIBLE);
                    } else {
                    txtNohaytickets.setVisibility(View.GONE);
                    }
            }
        }.execute(i);
    }
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle("Mis compras");
        SharedPreferences misDatos = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        String logeado = misDatos.getString("LOGEADO", "NO");
        // Repeating the check here means it also runs each time the fragment returns to the
        // foreground, not only when its view is first built.
        if (logeado.equals("NO")) {
            Toast.makeText(getActivity(), "USUARIO NO HA INICIADO SESION", Toast.LENGTH_LONG).show();
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Removes every item each time the menu is prepared, so the host's options do not appear
        // on this screen.
        menu.clear();
    }

}
