/*
 * Second step of a direct-sale flow. It reads the category and brand from the "MisDatos" shared
 * preferences and shows them with the brand icon. It then lists device models fetched from a
 * server for that brand and category. Typing three or more characters in the search field requests
 * a filtered list, and clearing the field reloads the full list; both requests fill the single
 * modeloList that the adapter shows through the RecyclerView. The continue button opens step 3 in
 * content_frame once txtModelo holds at least three characters.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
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

public class NuevoVentaDirecta2Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String URL_PRODUCTS = "https://servicio.example/android_api/ApiNuevoDispModelos.php";
    /**
     * The search text is appended right after "id=", so it becomes the id parameter; marca and cat
     * are then added with "&". URL_PRODUCTS has no query string, so loadProducts starts its own
     * with "?marca=".
     */
    private static final String URL_PRODUCTS_BUSQUEDA = "https://servicio.example/android_api/ApiNuevoDispModelosBusqueda.php?id=";
    private static final String TAG = "MainActivity";

    /**
     * Assigned once in onCreateView; the requests clear and refill this same instance instead of
     * assigning a new list, so the adapter built on it keeps seeing current rows.
     */
    List<Modelo> modeloList;
    RecyclerView recyclerView;

    ProgressDialog pDialog;
    Button btnContinuar;
    /**
     * The views of this instance. ModelosAdapterVD writes the chosen model in txtModelo; the continue
     * check only reads it.
     */
    public TextView txtCategoria, txtMarca, txtModelo;
    EditText editTextEligeModelo;
    ModelosAdapterVD adapter;
    /**
     * Same value as step 3's own MISDATOS, which is how both steps read one shared set of stored
     * selections.
     */
    public static String MISDATOS = "MisDatos";

    /**
     * Ids are kept as strings because they are only concatenated into request URLs.
     */
    private String categoriaNuevoVD = "";
    private String idCategoriaNuevoVD = "";
    private String nombreMarcaNuevoVD = "";
    private String idMarcaNuevoVD = "";
    private String idIconoMarcaNuevoVD = "";
    private ImageView ivMarca;

    /**
     * Keys each model object in a response must carry; getInt and getString throw JSONException
     * when one is missing.
     */
    public static final String TAG_ID = "id";
    public static final String TAG_NOMBRE = "nombre";
    public static final String TAG_ICONO = "icono";

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onPrepareOptionsMenu to be called at all; that method then clears the menu so
        // no items show while this step is visible.
        setHasOptionsMenu(true);

    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // inflate the resource layout
        View v = inflater.inflate(R.layout.nuevo_ticket_2, container, false);
        recyclerView = v.findViewById(R.id.recyclerModelos);
        recyclerView.setHasFixedSize(true);

        txtModelo = v.findViewById(R.id.txtModelo);
        txtCategoria = v.findViewById(R.id.txtCategoria);
        txtMarca = v.findViewById(R.id.txtMarca);
        ivMarca = v.findViewById(R.id.ivMarca);

        btnContinuar = v.findViewById(R.id.btnContinuar);

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String categoria, marca, modelo;


                categoria = txtCategoria.getText().toString();
                marca = txtMarca.getText().toString();
                modelo = txtModelo.getText().toString();
                Log.d("SEARCH string", "pulsado marca " + marca);

                // Both checks show the same toast: "" fails the first, "ab" fails the second, and
                // "A52" passes to step 3.
                if (!TextUtils.isEmpty(modelo)) {

                    if (modelo.length() >= 3) {


                        Fragment fragment = new NuevoVentaDirecta3Fragment();
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        // The transaction is not added to the back stack, so this step is removed
                        // rather than kept under step 3.
                        ft.replace(R.id.content_frame, fragment, "findThisFragment").commit();


                    } else {
                        Toast.makeText(getActivity(), "Es necesario el modelo del dispositivo!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Es necesario el modelo del dispositivo!", Toast.LENGTH_LONG).show();
                }


            }
        });


        // Missing keys fall back to "" and 0, so with no stored brand idMarcaNuevoVD becomes "0"
        // and is sent as marca=0.
        SharedPreferences settings = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        categoriaNuevoVD = settings.getString("categoriaNuevoVD", "");
        idCategoriaNuevoVD = settings.getString("idCategoriaNuevoVD", "");
        nombreMarcaNuevoVD = settings.getString("nombreMarcaNuevoVD", "");
        idIconoMarcaNuevoVD = settings.getString("idIconoMarcaNuevoVD", "");
        // The brand id must have been stored as an int; SharedPreferences throws
        // ClassCastException if a string sits under this key.
        idMarcaNuevoVD = String.valueOf(settings.getInt("idMarcaNuevoVD", 0));
        txtCategoria.setText(categoriaNuevoVD);
        txtMarca.setText(nombreMarcaNuevoVD);
        Log.d("nuevo disp 2", " nuevo disp 2 " + categoriaNuevoVD);
        Log.d("nuevo disp 2", " nuevo disp 2 " + idCategoriaNuevoVD);
        Log.d("nuevo disp 2", " nuevo disp 2 " + nombreMarcaNuevoVD);
        Log.d("nuevo disp 2", " nuevo disp 2 " + idMarcaNuevoVD);

        // The stored icon name is appended to the icon base path; an empty name makes Glide load
        // the bare base path.
        Glide.with(getActivity()).load("https://panel.example/administrar/application/admin/iconos/" + idIconoMarcaNuevoVD).into(ivMarca);

        // Vertical, non-reversed list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

        modeloList = new ArrayList<>();


        adapter = new ModelosAdapterVD(this, modeloList);
        recyclerView.setAdapter(adapter);

        editTextEligeModelo = v.findViewById(R.id.editTextEligeModelo);
        editTextEligeModelo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence chars, int start, int before, int count) {
                Log.d("SEARCH string", "pulsado search ANTES DE ESCRIBIR CADENA C " + chars);
            }

            @Override
            public void onTextChanged(CharSequence chars, int start, int before, int count) {

                Log.d("SEARCH string", "pulsado search ESCRIBIENDO CADENA C " + chars);

                Log.d("SEARCH string", "pulsado search submit N FFF CHANGE " + chars);

                // Length decides the request: "gal" sends a filtered search, "" reloads
                // everything, and "g" or "ga" send nothing. Each qualifying keystroke sends its
                // own request.
                if (chars.length() > 2) {
                    modeloList.clear();
                    // The 0 is passed only because loadProductsDB takes an id; it does not reach
                    // the URL.
                    loadProductsDB(0, chars.toString());
                }
                if (chars.length() == 0) {
                    modeloList.clear();
                    loadProducts();

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // This runs after onTextChanged on every edit and empties the list again.
                // Responses arrive later and replace its rows. With 1 or 2 characters no request
                // is sent, and the list stays empty.
                modeloList.clear();
                adapter.notifyDataSetChanged();

                Log.d("SEARCH string", "pulsado search submit CCC FFF " + s);
                Log.d("SEARCH string", "pulsado search ENVIADA CADENA C " + s);
            }
        });


        // Initial fill with the unfiltered list, before any text is typed.
        loadProducts();

        return v;
    }

    /**
     * Search request filtered by text, brand and category. Each answer replaces modeloList's rows.
     * The id argument is not part of the URL. Network errors are ignored.
     * A JSON error stops the loop, but rows added before it are kept.
     */
    private void loadProductsDB(int id, final String s) {

        Log.d("SEARCH string", "pulsado search submit BUSQUEDA******  " + s);

        Log.d("SEARCH string", "pulsado search submit BUSQUEDA******  " + URL_PRODUCTS_BUSQUEDA  + s);

        // the search text is encoded so it cannot break or extend the query string
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL_PRODUCTS_BUSQUEDA + Uri.encode(s)  + "&marca=" + idMarcaNuevoVD + "&cat=" + idCategoriaNuevoVD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Clearing comes before parsing, so a body that is not a JSON array leaves
                        // the list empty instead of showing the previous rows.
                        modeloList.clear();
                        adapter.notifyDataSetChanged();
                        try {
                            JSONArray array = new JSONArray(response);

                            Log.d("HOLA PERFIL", "RESPONSE 2 valor=" + response);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject product = array.getJSONObject(i);
                                Log.d("HOLA PERFIL", "categorias imagenloop" + product.getString(TAG_ICONO));
                                // Each object needs an int id plus nombre, icono, categoria and
                                // marca strings; the first missing key throws and ends the loop
                                // with the rows added so far.
                                modeloList.add(new Modelo(product.getInt(TAG_ID), product.getString(TAG_NOMBRE), product.getString(TAG_ICONO), product.getString("categoria"), product.getString("marca")));
                            }
                            // Setting the same adapter again makes the RecyclerView rebind every
                            // row, which is what shows the rows added in the loop.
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

        // The request runs asynchronously through the app-wide queue; Volley delivers both
        // listeners on the main thread, so modeloList is only touched there.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Loads all models for the stored brand and category ids; the answer replaces modeloList's
     * rows. Failures are handled as in loadProductsDB.
     */
    private void loadProducts() {

        // With brand 5 and category 2 stored, the query part is "?marca=5&cat=2".
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL_PRODUCTS + "?marca=" + idMarcaNuevoVD + "&cat=" + idCategoriaNuevoVD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // As in loadProductsDB, the list is emptied before parsing, so a malformed
                        // body leaves it empty.
                        modeloList.clear();
                        adapter.notifyDataSetChanged();
                        try {
                            JSONArray array = new JSONArray(response);
                            Log.d("HOLA PERFIL", "RESPONSE modelos 2 valor=" + response);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject product = array.getJSONObject(i);

                                Log.d("HOLA PERFIL", "RESPONSE modelos 2 modeolos=" + product.getString(TAG_NOMBRE));

                                modeloList.add(new Modelo(product.getInt(TAG_ID), product.getString(TAG_NOMBRE), product.getString(TAG_ICONO), product.getString("categoria"), product.getString("marca")));
                            }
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

        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public void onRefresh() {

    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onResume() {
        // Este método se llama cuando el fragmento vuelve a mostrarse al usuario
        super.onResume();

        ((MainActivity) getActivity()).setActionBarTitle("Nueva Venta Directa 2");
    }


}
