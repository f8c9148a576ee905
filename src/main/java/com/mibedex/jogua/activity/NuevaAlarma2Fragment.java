/*
 * Second step of the new-alarm flow: it reads the category and brand chosen earlier from the
 * "MisDatos" shared preferences, shows them with the brand icon, and lists models from a server in
 * a RecyclerView. One modeloList is shared with ModelosAdapterNuevaAlarma. loadProducts asks for
 * every model of the stored brand and category, and loadProductsDB sends a term typed into
 * editTextEligeModelo. Both requests go through AppController's Volley queue, and Volley runs
 * their callbacks on the main thread, where they rebuild modeloList. The continue button opens
 * NuevaAlarma3Fragment only when txtModelo holds at least three characters.
 */
package com.mibedex.jogua.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.mibedex.jogua.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NuevaAlarma2Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    Button btnContinuar;
    /**
     * Log tag taken from MainActivity's class name, not from this fragment's.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Name of the preferences file that carries the choices from step to step;
     * NuevaAlarma3Fragment opens the same file under the same name.
     */
    public static String MISDATOS = "MisDatos";
    private String categoriaNuevaAlarma = "";
    private String idCategoriaNuevaAlarma = "";
    private String nombreMarcaNuevaAlarma = "";
    private String idMarcaNuevaAlarma = "";
    /**
     * Icon file name for the chosen brand, appended to the icon base path when ivMarca is loaded.
     */
    private String idIconoMarcaNuevaAlarma="";
    private static final String URL_PRODUCTS = "https://alarmas-api.example/android_api/ApiNuevoDispModelos.php";
    /**
     * Ends in "?id=", so the encoded search text is appended directly and the marca and cat
     * parameters follow it.
     */
    private static final String URL_PRODUCTS_BUSQUEDA = "https://alarmas-api.example/android_api/ApiNuevoDispModelosBusqueda.php?id=";

    //TAGS
    public static final String TAG_ID = "id";
    /**
     * JSON keys read from each model object in both responses; the "categoria" and "marca" keys
     * are written as literals at the call sites.
     */
    public static final String TAG_NOMBRE = "nombre";
    public static final String TAG_ICONO = "icono";

    //widgets
    private ImageView ivMarca;

    EditText editTextEligeModelo;

    RecyclerView recyclerView;
    List<Modelo> modeloList;
    /**
     * Public and static, so they can be reached without a fragment instance; each onCreateView
     * overwrites them with the newest view's widgets.
     */
    public static TextView txtModelo, txtCategoria, txtMarca;
    ModelosAdapterNuevaAlarma adapter;
    ProgressDialog pDialog;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu is called for this fragment; it clears the menu, so the
        // host's menu items are hidden while this step is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nuevo_disp_2, container, false);
        recyclerView = view.findViewById(R.id.recyclerModelos);
        // Tells the RecyclerView that adapter changes never alter its own size, so it can skip a
        // full relayout on each change.
        recyclerView.setHasFixedSize(true);

        txtModelo = view.findViewById(R.id.txtModelo);
        txtCategoria = view.findViewById(R.id.txtCategoria);
        txtMarca = view.findViewById(R.id.txtMarca);
        ivMarca = view.findViewById(R.id.ivMarca);
        btnContinuar = view.findViewById(R.id.btnContinuar);

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String categoria = txtCategoria.getText().toString();
                String marca = txtMarca.getText().toString();
                String modelo = txtModelo.getText().toString();
                //validaciones
                Log.d("SEARCH string","pulsado marca "+marca);
                // Only the model text is checked: "" and "ab" show the toast, while "abc"
                // continues.
                if (TextUtils.isEmpty(modelo) || modelo.length()<3){
                    Toast.makeText(getActivity(), "Es necesario el modelo del dispositivo!", Toast.LENGTH_LONG).show();
                }else{
                    NuevaAlarma3Fragment nuevadialog = new NuevaAlarma3Fragment();
                    // replace swaps out whatever content_frame holds and adds nothing to the back
                    // stack, so Back does not return to this step.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,nuevadialog, "findThisFragment")
                            .commit();
                }
            }
        });

        // Values saved by the previous step; a missing string key gives "". The brand id is stored
        // as an int, so an absent id becomes "0", not "".
        SharedPreferences preferences = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        categoriaNuevaAlarma = preferences.getString("categoriaNuevaAlarma","");
        idCategoriaNuevaAlarma = preferences.getString("idCategoriaNuevaAlarma","");
        nombreMarcaNuevaAlarma = preferences.getString("nombreMarcaNuevaAlarma","");
        idIconoMarcaNuevaAlarma = preferences.getString("idIconoMarcaNuevaAlarma","");
        idMarcaNuevaAlarma = String.valueOf(preferences.getInt("idMarcaNuevaAlarma",0));

        txtCategoria.setText(categoriaNuevaAlarma);
        txtMarca.setText(nombreMarcaNuevaAlarma);

        Log.d("nuevo alarma 2", " nuevo alarma 2 " + categoriaNuevaAlarma);
        Log.d("nuevo alarma 2", " nuevo alarma 2 " + idCategoriaNuevaAlarma);
        Log.d("nuevo alarma 2", " nuevo alarma 2 " + nombreMarcaNuevaAlarma);
        Log.d("nuevo alarma 2", " nuevo alarma 2 " + idMarcaNuevaAlarma);
        Log.d("nuevo alarma 2", " nuevo alarma 2 " + idIconoMarcaNuevaAlarma);

        // Glide ties the load to the activity's lifecycle and sets the image on ivMarca when it
        // arrives.
        Glide.with(getActivity())
                .load("https://alarmas-admin.example/administrar/application/admin/iconos/" + idIconoMarcaNuevaAlarma)
                .into(ivMarca);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        //initializing the producList
        modeloList = new ArrayList<>();

        // The adapter gets this fragment and the same list object, so every clear and add on
        // modeloList is what the rows show.
        adapter = new ModelosAdapterNuevaAlarma(NuevaAlarma2Fragment.this, modeloList);
        recyclerView.setAdapter(adapter);

        editTextEligeModelo = view.findViewById(R.id.editTextEligeModelo);

//**************************** SE ENVÍA LA BUSQUEDA AL SERVIDOR Y SE MUESTRAN LOS MODELOS COINCIDENTES ********************************

        editTextEligeModelo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("SEARCH string","pulsado search ANTES DE ESCRIBIR CADENA C "+s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("SEARCH string","pulsado search ESCRIBIENDO CADENA C "+s);
                Log.d("SEARCH string","pulsado search submit N FFF CHANGE "+s);
                // Three or more characters start a server search. With one or two characters no
                // request is sent, so the list stays as afterTextChanged leaves it: empty.
                // Deleting all the text reloads the full brand and category list.
                if (s.length()>2) {
                    modeloList.clear();
                    loadProductsDB(0, s.toString());
                }
                if (s.length()==0){
                    modeloList.clear();
                    loadProducts();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after onTextChanged on every edit, before any network response
                // arrives. The list is therefore emptied each time and the adapter told at once;
                // the answer of the request just sent replaces the rows later.
                modeloList.clear();
                adapter.notifyDataSetChanged();
                Log.d("SEARCH string","pulsado search submit CCC FFF "+s);
                Log.d("SEARCH string","pulsado search ENVIADA CADENA C "+s);
            }
        });

        // Initial fill with every model of the stored brand and category, before anything is
        // typed.
        loadProducts();

        return view;
    }
    /**
     * Builds a GET from the URL-encoded term, for example "mi alarma" becomes "mi%20alarma",
     * followed by the brand and category ids. The body must be a JSON array of objects with id,
     * nombre, icono, categoria and marca.
     */
    private void loadProductsDB(int id, final String busqueda) {
        Log.d("SEARCH string","pulsado search submit BUSQUEDA******  " + busqueda);
        // Logs the term before encoding, so this line can differ from the address that is actually
        // requested.
        Log.d("SEARCH string","pulsado search submit BUSQUEDA******  " + URL_PRODUCTS_BUSQUEDA + busqueda);
        //creating a string request to send request to the url
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL_PRODUCTS_BUSQUEDA + Uri.encode(busqueda) +"&marca="+idMarcaNuevaAlarma+"&cat="+idCategoriaNuevaAlarma,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared again because several searches can be in flight at once; each
                        // answer replaces the rows instead of adding to those of an earlier
                        // answer.
                        modeloList.clear();
                        // If the body is not a JSON array, the list stays empty. If an object
                        // lacks a key or has a non-integer id, JSONException ends the loop, and
                        // the rows added before it stay in the list.
                        try {
                            //converting response to json array
                            JSONArray array = new JSONArray(response);
                            Log.d("HOLA PERFIL", "RESPONSE 2 valor=" + response);

                            //traversing through all the object
                            for (int i = 0; i < array.length(); i++) {
                                //getting product object from json array
                                JSONObject product = array.getJSONObject(i);
                                Log.d("HOLA PERFIL", "categorias imagenloop" + product.getString(TAG_ICONO));
                                // Each object becomes one Modelo in array order. After the loop
                                // the same adapter is set again, which makes the RecyclerView
                                // rebind every row from modeloList.
                                modeloList.add(new Modelo(
                                        product.getInt(TAG_ID),
                                        product.getString(TAG_NOMBRE),
                                        product.getString(TAG_ICONO),
                                        product.getString("categoria"),
                                        product.getString("marca")
                                ));
                            }

                            //setting the adapter to recyclerview
                            recyclerView.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // A failed request changes nothing on screen; the list keeps whatever
                    // afterTextChanged or the last answer left in it.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );

        //adding the string request to the app's request queue
        AppController.getInstance().addToRequestQueue(stringRequest);
    }


    /**
     * Same parsing as loadProductsDB but with no search term; it is called once from onCreateView
     * and again whenever the search box is emptied.
     */
    private void loadProducts() {

        //creating a string request to send request to the url
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL_PRODUCTS+"?marca="+idMarcaNuevaAlarma+"&cat="+idCategoriaNuevaAlarma,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        modeloList.clear();
                        try {
                            //converting response to json array
                            JSONArray array = new JSONArray(response);
                            Log.d("HOLA PERFIL", "RESPONSE modelos 2 valor=" + response);

                            //traversing through all the object
                            for (int i = 0; i < array.length(); i++) {
                                //getting product object from json array
                                JSONObject product = array.getJSONObject(i);
                                Log.d("HOLA PERFIL", "RESPONSE modelos 2 modeolos=" + product.getString(TAG_NOMBRE));
                                modeloList.add(new Modelo(
                                        product.getInt(TAG_ID),
                                        product.getString(TAG_NOMBRE),
                                        product.getString(TAG_ICONO),
                                        product.getString("categoria"),
                                        product.getString("marca")
                                ));
                            }

                            //setting the adapter to recyclerview
                            recyclerView.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                });

        //adding the string request to the app's request queue
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Nothing is reloaded here; the list changes only through the text watcher and the initial
     * load.
     */
    @Override
    public void onRefresh() {
    }
    @Override
    public void onResume(){
        // Casts the host to MainActivity, so this fragment can only be shown inside that activity;
        // the title is set again every time the step returns to the foreground.
        super.onResume();
        ((MainActivity)getActivity())
                .setActionBarTitle("Crear alarma 2");
    }

    /**
     * The isShowing checks make a second show or dismiss do nothing.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

}
