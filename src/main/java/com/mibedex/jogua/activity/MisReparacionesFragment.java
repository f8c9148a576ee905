/*
 * Shows the signed-in user's profile header above a list of that user's repair tickets.
 * onCreateView reads the profile values and login flag saved in the "MisDatos" preferences and
 * fills the texts, photo, medals and social icons. It also wires the button that opens
 * NuevoTicket1Fragment, shows the progress dialog and starts getTicketsFromDB. That task fetches a
 * JSON array off the main thread, builds TicketReparacion objects into a side list, and then
 * onPostExecute copies them into the list shared with the adapter and toggles the empty-list text.
 * Both onCreateView and onResume open LoginActivity whenever the stored LOGEADO flag is "NO".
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
import androidx.fragment.app.FragmentManager;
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

public class MisReparacionesFragment extends Fragment {
    /**
     * Name of the SharedPreferences file that every profile value and the login flag in this
     * fragment are read from, always in private mode.
     */
    public static String MISDATOS = "MisDatos";
    public static String FACEBOOK_URL = "https://www.facebook.com/";
    /**
     * Created non-cancelable in onCreateView, so back cannot dismiss it; it is only closed through
     * hideDialog.
     */
    private ProgressDialog pDialog;
    private ProgressDialog pDialog2;


    private TextView txtUsuario;
    private TextView txtNombre;
    private TextView txtDireccion;

    private String usuario;
    private String nombre;
    private String direccion;
    private String cif;
    private String tel;
    private String empresa;
    private String facebook;
    private String twitter;
    private String instagram;
    /**
     * Kept as a string, so only the exact values "1" to "5" light medals; anything else, including
     * the default "NO", leaves all five hidden.
     */
    private String estrellas;
    /**
     * Read from the "ID" preference with default "NO" and appended as the id query parameter of
     * the tickets request.
     */
    private String id_usuario;
    private String token_firebase;
    private String foto;

    ImageView medalla1;
    ImageView medalla2;
    ImageView medalla3;
    ImageView medalla4;
    ImageView medalla5;

    ImageView ivFacebook;
    ImageView ivTwitter;
    ImageView ivInstagram;

    private String correo;
    private String cuenta;
    private Button btnMiPerfil;

    private Button btnMisReparaciones;

    ImageView ivPerfil;
    /**
     * The stored FOTO value is appended to this base, so with no stored photo the image URL ends
     * in "NO".
     */
    private String urlProfileImg = "https://profiles.example/administrar/application/admin/usuarios/";

    FloatingActionButton nuevoTicket;

    private TicketsReparacionAdapter adapter;
    /**
     * The same instance is handed to the adapter in onCreateView; onPostExecute refills this
     * instance in place before calling notifyDataSetChanged.
     */
    public List<TicketReparacion> tickets;
    private GridLayoutManager gridLayout;

    private TextView txtNohaytickets;

    RecyclerView recyclerView1;

    /**
     * Only calls super; all view setup happens in onCreateView.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.misreparaciones, container, false);
        // Needed so onPrepareOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);


        nuevoTicket = view.findViewById(R.id.nuevoTicket);
        pDialog = new ProgressDialog(getActivity());
        pDialog.setCancelable(false);
        nuevoTicket.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                NuevoTicket1Fragment fragment = new NuevoTicket1Fragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                // The back stack entry makes back return to this list; when it does, the view is
                // created again and the tickets are fetched anew.
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, "findThisFragment").addToBackStack(null).commit();
            }
        });

        tickets = new ArrayList<>();


        recyclerView1 = view.findViewById(R.id.recyclerView1);
        // A span count of 1 lays the tickets out as a single column.
        gridLayout = new GridLayoutManager(getActivity(), 1);
        recyclerView1.setLayoutManager(gridLayout);

        adapter = new TicketsReparacionAdapter(getActivity(), tickets);
        tickets.clear();


        recyclerView1.setAdapter(adapter);


        SharedPreferences prefs = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        String logeado = prefs.getString("LOGEADO", "NO");
        id_usuario = prefs.getString("ID", "NO");


        // Starting LoginActivity does not end this method: the rest of the view is still built and
        // the ticket load still runs with whatever ID is stored.
        if (logeado.equals("NO")){
            Toast.makeText(getActivity(), "USUARIO NO HA INICIADO SESION", Toast.LENGTH_LONG).show();
            Intent i = new Intent(getActivity(), LoginActivity.class);
            startActivity(i);
        }



        ivPerfil = view.findViewById(R.id.ivPerfil);

        foto = prefs.getString("FOTO", "NO");


        // Glide.with(this) ties the image request to this fragment's lifecycle, so it is dropped
        // if the fragment goes away.
        Glide.with(this)
                .load(urlProfileImg+foto)
                .into(ivPerfil);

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

        // Every icon and medal starts hidden, so only those switched on by the checks below end up
        // visible.
        ivFacebook.setVisibility(View.GONE);
        ivTwitter.setVisibility(View.GONE);
        ivInstagram.setVisibility(View.GONE);

        medalla1.setVisibility(View.GONE);
        medalla2.setVisibility(View.GONE);
        medalla3.setVisibility(View.GONE);
        medalla4.setVisibility(View.GONE);
        medalla5.setVisibility(View.GONE);

        usuario = prefs.getString("USUARIO", "NO");
        nombre = prefs.getString("NOMBRE", "NO");
        direccion = prefs.getString("DIRECCION", "NO");
        facebook = prefs.getString("FACEBOOK", "NO");
        twitter = prefs.getString("TWITTER", "NO");
        instagram = prefs.getString("INSTAGRAM", "NO");
        estrellas = prefs.getString("ESTRELLAS", "NO");

        // One medal shown per star of the user's rating
        if(estrellas.equals("5")){
            medalla1.setVisibility(View.VISIBLE);
            medalla2.setVisibility(View.VISIBLE);
            medalla3.setVisibility(View.VISIBLE);
            medalla4.setVisibility(View.VISIBLE);
            medalla5.setVisibility(View.VISIBLE);
        }
        // The five checks are separate ifs, but the values are mutually exclusive, so at most one
        // runs; for "4" this block shows medals one to four and hides the fifth.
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


        // A stored "0" hides the link; any other value, including the default "NO" when the key is
        // missing, shows the icon.
        if(!facebook.equals("0")) ivFacebook.setVisibility(View.VISIBLE);
        if(!twitter.equals("0")) ivTwitter.setVisibility(View.VISIBLE);
        if(!instagram.equals("0")) ivInstagram.setVisibility(View.VISIBLE);

        // Social links try the native app first and fall back to the web page
        ivFacebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/"+facebook));
                    startActivity(intent);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/"+facebook)));
                }
            }
        });
        ivTwitter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" +twitter)));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/"+twitter)));
                }
            }
        });
        ivInstagram.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Uri uri = Uri.parse("http://instagram.com/_u/"+instagram);
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                // Restricting the intent to this package makes startActivity throw
                // ActivityNotFoundException when that app is absent, which triggers the browser
                // fallback.
                likeIng.setPackage("com.instagram.android");
                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/"+instagram)));
                }
            }
        });


        txtUsuario.setText(usuario);
        txtNombre.setText(nombre);
        txtDireccion.setText(direccion);

        txtNohaytickets = view.findViewById(R.id.txtNohaytickets);




        // The dialog stays up until hideDialog runs, either on a failure in the background task or
        // in onPostExecute.
        pDialog.setMessage("Cargando tickets de reparación ...");
        showDialog();
        // The load is asynchronous, so the view is returned with an empty list and the rows appear
        // only once onPostExecute runs.
        getTicketsFromDB(0);




        return view;
    }

    /**
     * Starts one background request for the user's tickets and replaces the shared list with the
     * parsed result on the main thread.
     */
    private void getTicketsFromDB(int id) {

        Log.d("HOLA ADDRESSES", "DIRECCION LEIDA SIN BUSCAR: ");
        // Empties the shared list at once; the adapter is not notified of this until
        // onPostExecute.
        tickets.clear();
        // The answer is gathered apart and put in the list on the main thread.
        final List<TicketReparacion> leidos = new ArrayList<>();

        // doInBackground runs off the main thread and onPostExecute runs on the main thread
        // afterwards, so only onPostExecute touches the list and the views.
        final AsyncTask<Integer, Void, Void> loadFromDBTask = new AsyncTask<Integer, Void, Void>() {


            @Override
            protected Void doInBackground(Integer... params) {
                OkHttpClient client = new OkHttpClient();
                // The user id is concatenated as the id query parameter; for id_usuario "42" the
                // URL ends in mis_tickets.php?id=42.
                Request request = new Request.Builder()

                        .url("https://api.example/android_api/mis_tickets.php?id="+id_usuario)
                        .build();

                Response response = null;
                try {



                    // execute() blocks until the reply arrives, which is why it runs in
                    // doInBackground; the whole body is read as one JSON array of ticket objects.
                    response = client.newCall(request).execute();
                    JSONArray respuesta_json = new JSONArray(response.body().string());
                    TicketReparacion reparacion;
                    // getString throws JSONException when any listed key is missing, which ends
                    // the loop; tickets already added to leidos are kept and still shown.
                    for(int i=0; i<respuesta_json.length();i++){

                        JSONObject jsonObject = respuesta_json.getJSONObject(i);

                        reparacion = new TicketReparacion(
                                jsonObject.getString("id_ticket"),
                                jsonObject.getString("nombre_cliente"),
                                jsonObject.getString("direccion_cliente"),
                                jsonObject.getString("tel_contacto_cliente"),
                                jsonObject.getString("categoria"),
                                jsonObject.getString("marca"),
                                jsonObject.getString("modelo"),
                                jsonObject.getString("imei"),
                                jsonObject.getString("id_cliente"),
                                jsonObject.getString("cristal"),
                                jsonObject.getString("no_enciende"),
                                jsonObject.getString("boton_pantalla"),
                                jsonObject.getString("boton_encendido"),
                                jsonObject.getString("boton_volumen"),
                                jsonObject.getString("cobertura"),
                                jsonObject.getString("microfono"),
                                jsonObject.getString("no_carga"),
                                jsonObject.getString("pantalla_lcd"),
                                jsonObject.getString("formatear"),
                                jsonObject.getString("liberar"),
                                jsonObject.getString("wifi"),
                                jsonObject.getString("mojado"),
                                jsonObject.getString("tapa_trasera"),
                                jsonObject.getString("altavoz"),
                                jsonObject.getString("otros"),
                                jsonObject.getString("num_ticket"),
                                jsonObject.getString("fecha_ticket"),
                                jsonObject.getString("precio_estimado"),
                                jsonObject.getString("precio_final"),
                                jsonObject.getString("estado_ticket"),
                                jsonObject.getString("camara_del"),
                                jsonObject.getString("camara_tras"),
                                jsonObject.getString("fecha_recepcion_disp"),
                                jsonObject.getString("fecha_reparacion_disp"),
                                jsonObject.getString("fecha_devolucion_disp"),
                                jsonObject.getString("comentarios_cliente"),
                                jsonObject.getString("nombre_marca"),
                                jsonObject.getString("nombre_modelo"),
                                jsonObject.getString("nombre_categoria"));
                        leidos.add(reparacion);
                        // Called once per parsed ticket; the isShowing check in hideDialog makes
                        // the repeated calls after the first do nothing.
                        hideDialog();

                    }
                } catch (IOException e) {
                    // After a network or parse failure, onPostExecute still runs and shows
                    // whatever was parsed before the error, or the empty-list text.
                    e.printStackTrace();
                    hideDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                }





                // Nothing is returned; the result reaches onPostExecute through leidos.
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Clearing and refilling here keeps every change to the adapter's list on the main
                // thread, right before the adapter is notified.
                tickets.clear();
                tickets.addAll(leidos);
                adapter.notifyDataSetChanged();
                // An empty result, whether from an empty array or an early failure, shows the
                // no-tickets text; otherwise that text is hidden.
                if(tickets.size()==0){
                    txtNohaytickets.setVisibility(View.VISIBLE);
                    hideDialog();
                }else{
                    txtNohaytickets.setVisibility(View.GONE);
                    hideDialog();
                }

            }
        };

        loadFromDBTask.execute(id);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException here.
        String title="Mis Tickets de Reparación";
        ((MainActivity)getActivity()).setActionBarTitle(title);

        SharedPreferences prefs = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        String logeado = prefs.getString("LOGEADO", "NO");

        // Repeats the login check each time the fragment comes back to the foreground, not only
        // when its view is first created.
        if (logeado.equals("NO")){
            Toast.makeText(getActivity(), "USUARIO NO HA INICIADO SESION", Toast.LENGTH_LONG).show();
            Intent i = new Intent(getActivity(), LoginActivity.class);
            startActivity(i);
        }
    }

    private void showDialog() {
        // The isShowing guard lets showDialog be called more than once without showing the dialog
        // twice.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        // Dismissing only when showing makes extra calls harmless, since the load path can call
        // this several times.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }



    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Removes every item from the options menu, so no menu entries are shown while this
        // fragment is displayed.
        menu.clear();
    }
}
