/*
 * Shows the signed-in user's repair incidents in a one-column list, under a profile header built
 * from the values saved in the "MisDatos" preferences. onCreateView wires the views, reads the
 * stored profile, fills the header and then calls getTicketsFromDB. That method fetches the user's
 * incidents as a JSON array on a background thread, then swaps them into the list that
 * IncidenciasAdapter also holds, on the main thread. One progress dialog is shown before the fetch
 * and dismissed when it ends, and both onCreateView and onResume open LoginActivity when the
 * stored LOGEADO flag is "NO".
 */
package com.mibedex.jogua.activity;

import android.app.ProgressDialog;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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

/**
 * onResume casts the host activity to MainActivity to set the title, so attaching this fragment to
 * any other activity fails there with a ClassCastException.
 */
public class MisIncidenciasFragment extends Fragment {
    private Button btnMisReparaciones, btnMiPerfil;
    private IncidenciasAdapter adapter;
    FloatingActionButton nuevoTicket;
    private GridLayoutManager gridLayout;
    RecyclerView recyclerView1;
    private ProgressDialog pDialog, pDialog2;
    /**
     * This is the same list object handed to the adapter; once the adapter exists it is only
     * cleared and refilled, never reassigned, so notifyDataSetChanged shows the new rows.
     */
    public List<Incidencias> incidencias;
    /**
     * Profile values copied from the preferences; each one read in onCreateView falls back to "NO"
     * when its key is absent.
     */
    private String usuario,id_usuario,estrellas,nombre,foto,direccion,tel,correo,cuenta,empresa,cif,facebook,twitter,instagram,token_firebase;
    private TextView txtNohayincidencias,txtUsuario,txtNombre,txtDireccion;
    public static String MISDATOS = "MisDatos";
    public static String FACEBOOK_URL = "https://www.facebook.com/";
    ImageView medalla1,medalla2,medalla3,medalla4,medalla5,ivPerfil,ivFacebook,ivTwitter,ivInstagram;
    /**
     * The stored FOTO file name is appended to this base path to load the header picture.
     */
    private String urlProfileImg = "https://app-portal.example/administrar/application/admin/usuarios/";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.misincidencias, container, false);

        // Needed so onPrepareOptionsMenu is called for this fragment, which empties the menu.
        setHasOptionsMenu(true);

        nuevoTicket = view.findViewById(R.id.nuevoTicket);
        // A single dialog covers the whole fetch; because it can't be cancelled, it stays up until
        // hideDialog runs.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setCancelable(false);


        nuevoTicket.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Fragment fragment = new NuevaIncidencia1Fragment();
                // Replaces this screen in content_frame with the first step of a new incident and
                // adds the transaction to the back stack, so Back returns here; onCreateView then
                // runs again and the list is fetched again.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "findThisFragment")
                        .addToBackStack(null).commit();
            }
        });

        incidencias = new ArrayList<Incidencias>();

        recyclerView1 = view.findViewById(R.id.recyclerView1);

        // A span count of 1 makes the grid a single vertical column.
        gridLayout = new GridLayoutManager(getActivity(),1);
        recyclerView1.setLayoutManager(gridLayout);

        adapter = new IncidenciasAdapter(getActivity(), incidencias);
        incidencias.clear();
        recyclerView1.setAdapter(adapter);


        SharedPreferences prefs = this.getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        String logeado = prefs.getString("LOGEADO", "NO");
        id_usuario = prefs.getString("ID", "NO");
        // When no session is stored, LoginActivity is started on top, and the rest of onCreateView
        // still runs with the stored values.
        if(logeado.equals("NO")){
            Toast.makeText(getActivity(),"USUARIO NO HA INICIADO SESION",Toast.LENGTH_LONG).show();
            Intent i  = new Intent(getActivity(),LoginActivity.class);
            startActivity(i);
        }

        ivPerfil = view.findViewById(R.id.ivPerfil);
        foto = prefs.getString("FOTO","NO");
        // Example: a FOTO of "a.jpg" loads urlProfileImg followed by "a.jpg"; when no FOTO is
        // stored, "NO" is appended instead.
        Glide.with(this).load(urlProfileImg+foto).into(ivPerfil);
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
        // Every icon starts hidden, and the rating and handle checks below reveal only the ones
        // the profile calls for.
        ivFacebook.setVisibility(View.GONE);
        ivTwitter.setVisibility(View.GONE);
        ivInstagram.setVisibility(View.GONE);
        medalla1.setVisibility(View.GONE);
        medalla2.setVisibility(View.GONE);
        medalla3.setVisibility(View.GONE);
        medalla4.setVisibility(View.GONE);
        medalla5.setVisibility(View.GONE);

        usuario = prefs.getString("USUARIO","NO");
        nombre = prefs.getString("NOMBRE","NO");
        direccion = prefs.getString("DIRECCION","NO");
        facebook = prefs.getString("FACEBOOK","NO");
        twitter = prefs.getString("TWITTER","NO");
        instagram = prefs.getString("INSTAGRAM","NO");
        estrellas = prefs.getString("ESTRELLAS","NO");

        // Each block sets all five medals, so the rating string turns on the first N of them: "3"
        // shows medalla1 to medalla3 and hides 4 and 5. Any other value, such as "0" or the "NO"
        // default, matches no block and leaves all five hidden from the reset above.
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

        // Only the exact string "0" hides an icon, so an empty handle or the "NO" default still
        // shows it.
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
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("fb://profile/" + facebook));
                    startActivity(intent);
                } catch(Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.facebook.com/" + facebook)));
                }
            }
        });

        ivTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name="+ twitter)));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/"+ twitter)));
                }

            }
        });
        ivInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://instagram.com/_u/"+instagram);
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                // Pinning the package lets this http URI open only in the Instagram app; without
                // that app installed, startActivity throws ActivityNotFoundException and the plain
                // profile page opens instead.
                likeIng.setPackage("com.instagram.android");

                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/"+instagram)));
                }
            }
        });


        txtUsuario.setText(usuario);
        txtNombre.setText(nombre);
        txtDireccion.setText(direccion);

        txtNohayincidencias = view.findViewById(R.id.txtNohaytickets);
        // The dialog is shown before the fetch starts and is dismissed once onPostExecute has
        // filled the list.
        pDialog.setMessage("Cargando incidencias de reparación ...");
        showDialog();
        getTicketsFromDB(0);


        return view;
    }

    /**
     * Requests mis_incidencias.php with id_usuario as the id query parameter and shows the answer,
     * so it has to run after onCreateView has read id_usuario from the preferences.
     */
    private void getTicketsFromDB(int i){
        Log.d("HOLA ADDRESSES","DIRECCION LEIDA SIN BUSCAR: " );
        incidencias.clear();
        // The answer is gathered apart and put in the list on the main thread.
        final List<Incidencias> leidas = new ArrayList<>();
        new AsyncTask<Integer, Void, Void>(){
            @Override
            protected Void doInBackground(Integer... addressesIds) {
                // Each fetch builds its own client, and execute() blocks this background thread
                // until the response arrives.
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url("https://api-portal.example/android_api/mis_incidencias.php?id="+id_usuario).build();
                try {
                    Response responses = client.newCall(request).execute();
                    // The body has to be a JSON array of objects, and each object needs all twelve
                    // keys read below, because getString throws JSONException for a missing key.
                    JSONArray array = new JSONArray(responses.body().string());
                    for(int i=0;i<array.length();i++){
                        JSONObject object = array.getJSONObject(i);

                        Incidencias incidencia = new Incidencias(object.getString("id_incidencia"),
                                object.getString("nombre"),
                                object.getString("email_contacto"),
                                object.getString("tel_contacto"),
                                object.getString("tipo"),
                                object.getString("objeciones"),
                                object.getString("foto"),
                                object.getString("codigo"),
                                object.getString("usuario"),
                                object.getString("estado"),
                                object.getString("fecha"),
                                object.getString("tipo_inc")
                                );
                        leidas.add(incidencia);
                        hideDialog();
                    }

                } catch (IOException e) {
                    // A network or parsing failure ends the loop early, and any objects parsed
                    // before it stay in leidas and are still shown by onPostExecute.
                    e.printStackTrace();
                    hideDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The contents are replaced rather than the list itself, so the adapter keeps
                // pointing at the same object. An empty result, from no rows or from a failure
                // before the first row, shows the no-incidents text instead.
                incidencias.clear();
                incidencias.addAll(leidas);
                adapter.notifyDataSetChanged();
                if (incidencias.size() == 0) {
                    txtNohayincidencias.setVisibility(View.VISIBLE);
                    hideDialog();
                } else {
                    txtNohayincidencias.setVisibility(View.GONE);
                    hideDialog();
                }

            }
        }.execute(i);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Runs on every return to this screen: sets the title through MainActivity and repeats the
     * login check, but doesn't fetch again, since only onCreateView starts a fetch.
     */
    @Override
    public void onResume(){

        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle("Mis Incidencias");
        SharedPreferences prefs = this.getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        String logeado = prefs.getString("LOGEADO", "NO");
        if(logeado.equals("NO")){
            Toast.makeText(getActivity(),"USUARIO NO HA INICIADO SESION",Toast.LENGTH_LONG).show();
            Intent i  = new Intent(getActivity(),LoginActivity.class);
            startActivity(i);
        }

    }

    /**
     * The checks stop show or dismiss from acting on a dialog already in that state; hideDialog
     * runs once per parsed row and again in onPostExecute.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing removes any items the host activity added, so this screen shows an empty
        // options menu.
        menu.clear();
    }


}
