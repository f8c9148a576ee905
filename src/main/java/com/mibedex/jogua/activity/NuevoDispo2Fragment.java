/*
 * Second step of an ad-publishing flow, where the user picks a device model. When the view is
 * built, it reads the chosen category and brand from the "MisDatos" preferences, shows their names
 * and the brand icon, and requests every model for that brand and category. A search box swaps
 * that list for server-side matches once three or more characters are typed, and restores the full
 * list when it is cleared. The continue button moves to the third step only when the model text
 * has at least three characters.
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

public class NuevoDispo2Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * JSON keys read from each object in a model response; the parsers also read "categoria" and
     * "marca", so an object lacking any of the five stops parsing.
     */
    public static final String TAG_ID = "id";
    public static final String TAG_NOMBRE = "nombre";
    public static final String TAG_ICONO = "icono";
    /**
     * Preferences file shared with the first step, whose category spinner writes
     * "categoriaNuevoDisp" and "idCategoriaNuevoDisp" into it.
     */
    public static String MISDATOS = "MisDatos";
    /**
     * Full-list endpoint; loadProducts appends "?marca=" and "&cat=" to it.
     */
    private static final String URL_PRODUCTS = "https://backend.example/android_api/ApiNuevoDispModelos.php";
    /**
     * Ends in "?id=", so the search text is appended straight after it and the brand and category
     * follow with "&".
     */
    private static final String URL_PRODUCTS_BUSQUEDA = "https://backend.example/android_api/ApiNuevoDispModelosBusqueda.php?id=";
    private static final String TAG = MainActivity.class.getSimpleName();
    public TextView txtMarca;
    public TextView txtCategoria;
    Button btnContinuar;
    List<Modelo> modeloList;
    ModelosAdapterNuevoDisp adapter;
    RecyclerView recyclerView;
    EditText editTextEligeModelo;
    ProgressDialog pDialog;
    /**
     * Its text is the only field the continue button checks before moving on.
     */
    public TextView txtModelo;
    private ImageView ivMarca;
    /**
     * These hold "" until onCreateView reads the preferences, and each URL builder uses them as
     * they stand.
     */
    private String categoriaNuevoDisp = "";
    private String idCategoriaNuevoDisp = "";
    private String nombreMarcaNuevoDisp = "";
    private String idMarcaNuevoDisp = "";
    private String idIconoMarcaNuevoDisp = "";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {


        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Removes every item, including any the host activity inflated, so this screen shows no
        // menu actions.
        menu.clear();
    }

    /**
     * Does nothing; no refresh layout is registered with this fragment anywhere in this class.
     */
    @Override
    public void onRefresh() {


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedinstancestate) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.nuevo_disp_2, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerModelos);
        recyclerView.setHasFixedSize(true);

        txtModelo = rootView.findViewById(R.id.txtModelo);
        txtCategoria = rootView.findViewById(R.id.txtCategoria);
        txtMarca = rootView.findViewById(R.id.txtMarca);

        ivMarca = rootView.findViewById(R.id.ivMarca);

        btnContinuar = rootView.findViewById(R.id.btnContinuar);

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Poner nuevo fragment
                String categoria = txtCategoria.getText().toString();

                String nombreMarca;
                nombreMarca = txtMarca.getText().toString();

                String nombreModelo = txtModelo.getText().toString();

                Log.d("SEARCH string", "pulsado marca " + nombreMarca);

                // The length test decides the outcome: "A5" (2 characters) shows the toast, while
                // "S21" (3) opens the next step.
                if (!TextUtils.isEmpty(nombreModelo) && nombreModelo.length() >= 3) {
                    Fragment fragment = null;
                    fragment = new NuevoDispo3Fragment();
                    // Without addToBackStack, the back button does not undo this replacement and
                    // return here.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, fragment, "findThisFragment")
                            .commit();
                } else {
                    Toast.makeText(getActivity(), "Es necesario el modelo del dispositivo!", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Same file the first step writes to, so the category values chosen there are visible
        // here.
        SharedPreferences preferencesCatMarcas = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);


        categoriaNuevoDisp = preferencesCatMarcas.getString("categoriaNuevoDisp", "");
        idCategoriaNuevoDisp = preferencesCatMarcas.getString("idCategoriaNuevoDisp", "");
        nombreMarcaNuevoDisp = preferencesCatMarcas.getString("nombreMarcaNuevoDisp", "");
        idIconoMarcaNuevoDisp = preferencesCatMarcas.getString("idIconoMarcaNuevoDisp", "");
        // The brand id is stored as an int; getInt throws ClassCastException if the key holds
        // another type, and a missing key gives "0", so the requests then send marca=0.
        idMarcaNuevoDisp = String.valueOf(preferencesCatMarcas.getInt("idMarcaNuevoDisp", 0));

        txtCategoria.setText(categoriaNuevoDisp);
        txtMarca.setText(nombreMarcaNuevoDisp);

        Log.d("nuevo disp 2", " nuevo disp 2 " + categoriaNuevoDisp);
        Log.d("nuevo disp 2", " nuevo disp 2 " + idCategoriaNuevoDisp);
        Log.d("nuevo disp 2", " nuevo disp 2 " + nombreMarcaNuevoDisp);
        Log.d("nuevo disp 2", " nuevo disp 2 " + idMarcaNuevoDisp);

        // The stored icon name is appended to a fixed folder; with no stored name the URL ends at
        // the folder.
        String ruta_imagen_load = "https://media.example/administrar/application/admin/iconos/" + idIconoMarcaNuevoDisp;

        // Glide loads asynchronously and tied to the activity's lifecycle, so the icon may appear
        // after the view is returned.
        Glide.with(getActivity())
                .load(ruta_imagen_load)
                .into(ivMarca);


        // Vertical list, unlike the horizontal brand list in the first step.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);

        // The adapter keeps this list object, and each response replaces its rows in place.
        modeloList = new ArrayList<>();

        // The adapter receives the fragment itself as well as the list it will render.
        adapter = new ModelosAdapterNuevoDisp(NuevoDispo2Fragment.this, modeloList);
        recyclerView.setAdapter(adapter);

        editTextEligeModelo = rootView.findViewById(R.id.editTextEligeModelo);

        // Typing "gal" one letter at a time sends no request at "g" or "ga" and searches at "gal";
        // deleting back to "" reloads the full list, while stopping at one or two characters
        // leaves the list empty after afterTextChanged.
        editTextEligeModelo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int start, int before, int arg3) {
                Log.d("SEARCH string", "pulsado search ANTES DE ESCRIBIR CADENA C " + c);
            }

            @Override
            public void onTextChanged(CharSequence c, int start, int before, int arg3) {
                Log.d("SEARCH string", "pulsado search ESCRIBIENDO CADENA C " + c);
                Log.d("SEARCH string", "pulsado search submit N FFF CHANGE " + c);
                if (c.length() > 2) {
                    modeloList.clear();
                    NuevoDispo2Fragment.this.loadProductsDB(0, c.toString());
                }
                if (c.length() == 0) {
                    modeloList.clear();
                    NuevoDispo2Fragment.this.loadProducts();
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Runs after onTextChanged for the same edit, so the list is emptied after the
                // request is queued and before its response fills it; the list is told at once.
                modeloList.clear();
                adapter.notifyDataSetChanged();
                Log.d("SEARCH string", "pulsado search submit CCC FFF " + arg0);
                Log.d("SEARCH string", "pulsado search ENVIADA CADENA C " + arg0);
            }
        });
        // Initial unfiltered load; it runs after the adapter is attached so the response has a
        // list to fill.
        loadProducts();

        return rootView;
    }

    /**
     * Fetches models matching busqueda within the stored brand and category and puts them in
     * modeloList in place of the earlier rows. id is not read.
     */
    private void loadProductsDB(int id, String busqueda) {

        // Logs the raw text, while the request below uses the encoded form.
        Log.d("SEARCH string", "pulsado search submit BUSQUEDA******  " + busqueda);
        /*
         * Creating a String Request
         * The request type is GET defined by first parameter
         * The URL is defined in the second parameter
         * Then we have a Response Listener and a Error Listener
         * In response listener we will get the JSON response as a String
         * */
        Log.d("SEARCH string", "pulsado search submit BUSQUEDA******  " + URL_PRODUCTS_BUSQUEDA + busqueda);
        // For "galaxy s", brand 17 and category 3, the URL ends "?id=galaxy%20s&marca=17&cat=3";
        // Uri.encode stops spaces or "&" in the text from breaking the query.
        StringRequest stringRequestDB = new StringRequest(Request.Method.GET, URL_PRODUCTS_BUSQUEDA + Uri.encode(busqueda) + "&marca=" + idMarcaNuevoDisp + "&cat=" + idCategoriaNuevoDisp,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Clearing on arrival means each response replaces, rather than adds to,
                        // whatever an earlier response left.
                        modeloList.clear();
                        adapter.notifyDataSetChanged();
                        //converting the string to json array object
                        JSONArray array = null;

                        // A malformed body or an object missing a key stops the loop; rows added
                        // before it stay in modeloList, and the setAdapter call below is skipped.
                        try {
                            array = new JSONArray(response);
                            Log.d("HOLA PERFIL", "RESPONSE 2 valor=" + response);
                            //traversing through all the object
                            for (int i = 0; i < array.length(); i++) {
                                //getting product object from json array
                                JSONObject product = array.getJSONObject(i);

                                Log.d("HOLA PERFIL", "categorias imagenloop" + product.getString(TAG_ICONO));
                                //adding the product to product list
                                modeloList.add(new Modelo(
                                        product.getInt(TAG_ID),
                                        product.getString(TAG_NOMBRE),
                                        product.getString(TAG_ICONO),
                                        product.getString("categoria"),
                                        product.getString("marca")
                                ));
                            }

                            //propagamos a la recyclerview como hemos visto al inicio
                            recyclerView.setAdapter(adapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // On failure nothing happens, so the list stays as the text watcher left it,
                    // usually empty.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        //adding our stringrequest to queue
        AppController.getInstance().addToRequestQueue(stringRequestDB);
    }

    /**
     * Loads all models for the stored brand and category in place of the rows in modeloList.
     */
    private void loadProducts() {
        /*
         * Creating a String Request
         * The request type is GET defined by first parameter
         * The URL is defined in the second parameter
         * Then we have a Response Listener and a Error Listener
         * In response listener we will get the JSON response as a String
         * */

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL_PRODUCTS + "?marca=" + idMarcaNuevoDisp + "&cat=" + idCategoriaNuevoDisp,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        modeloList.clear();
                        adapter.notifyDataSetChanged();
                        //converting the string to json array object
                        JSONArray array = null;

                        try {
                            array = new JSONArray(response);
                            Log.d("HOLA PERFIL", "RESPONSE modelos 2 valor=" + response);
                            //traversing through all the object
                            for (int i = 0; i < array.length(); i++) {
                                //getting product object from json array
                                JSONObject product = array.getJSONObject(i);
                                // Logs each model name as it is parsed, before the row is built.
                                Log.d("HOLA PERFIL", "RESPONSE modelos 2 modeolos=" + product.getString(TAG_NOMBRE));
                                //adding the product to product list
                                modeloList.add(new Modelo(
                                        product.getInt(TAG_ID),
                                        product.getString(TAG_NOMBRE),
                                        product.getString(TAG_ICONO),
                                        product.getString("categoria"),
                                        product.getString("marca")
                                ));
                            }

                            //propagamos a la recyclerview como hemos visto al inicio
                            recyclerView.setAdapter(adapter);

                        } catch (JSONException e) {
                            // Same partial-fill behaviour as the search parser when a key is
                            // missing or the body is not a JSON array.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        //adding our stringrequest to queue
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * The isShowing guard keeps a second call from showing the same dialog twice.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * The guard makes dismissing a dialog that is not showing a no-op.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Runs each time the fragment becomes visible; the cast means the host activity must be a
     * MainActivity, or a ClassCastException follows.
     */
    @Override
    public void onResume() {

        super.onResume();

        ((MainActivity) getActivity()).setActionBarTitle("Publicar anuncio 2");
    }
}
