/*
 * Reads the category and brand chosen in step 1 from MisDatos and shows them with the brand icon.
 * It then loads the models of that brand and category into a vertical list, and the search box
 * narrows the list by name within the same brand and category. The two stored ids are copied into
 * fields once per onCreateView and reused in every models URL. Continue requires txtModelo to hold
 * at least three characters before it moves to step 3.
 */
package com.mibedex.jogua.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

/**
 * Second step of a new repair ticket. It lists the models of the brand and category stored by step
 * 1, with a search. A model tap (ModelosAdapterNuevoTicket) stores it and fills txtModelo; Continue
 * moves on to NuevoTicket3Fragment.
 */
public class NuevoTicket2Fragment extends Fragment {

    private static final String URL_PRODUCTS = "https://reparaciones.example/android_api/ApiNuevoDispModelos.php";
    private static final String URL_PRODUCTS_BUSQUEDA = "https://reparaciones.example/android_api/ApiNuevoDispModelosBusqueda.php?id=";
    public static String MISDATOS = "MisDatos";

    List<Modelo> modeloList;
    RecyclerView recyclerView;
    Button btnContinuar;
    /**
     * Static, so each onCreateView overwrites these with the newest views.
     */
    public static TextView txtCategoria, txtMarca, txtModelo;
    EditText editTextEligeModelo;
    ModelosAdapterNuevoTicket adapter;
    private ImageView ivMarca;

    /**
     * Copied from MisDatos in onCreateView and inserted unchanged into every models URL, with no
     * encoding.
     */
    private String idCategoriaNuevoTicket = "";
    private String idMarcaNuevoTicket = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.nuevo_ticket_2, container, false);
        recyclerView = v.findViewById(R.id.recyclerModelos);
        txtModelo = v.findViewById(R.id.txtModelo);
        txtCategoria = v.findViewById(R.id.txtCategoria);
        txtMarca = v.findViewById(R.id.txtMarca);
        ivMarca = v.findViewById(R.id.ivMarca);
        btnContinuar = v.findViewById(R.id.btnContinuar);

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A model name shorter than three characters, such as "P9", blocks Continue, just
                // as an empty txtModelo does.
                if (txtModelo.getText().toString().length() >= 3) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, new NuevoTicket3Fragment(), "findThisFragment").commit();
                } else {
                    Toast.makeText(getActivity(), "Es necesario el modelo del dispositivo!", Toast.LENGTH_LONG).show();
                }
            }
        });

        SharedPreferences settings = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        idCategoriaNuevoTicket = settings.getString("idCategoriaNuevoTicket", "");
        // The brand id is stored as an int by MarcasAdapterNuevoTicket.
        idMarcaNuevoTicket = String.valueOf(settings.getInt("idMarcaNuevoTicket", 0));
        txtCategoria.setText(settings.getString("categoriaNuevoTicket", ""));
        txtMarca.setText(settings.getString("nombreMarcaNuevoTicket", ""));

        // The stored icon file name is added to the end of the icons folder URL.
        Glide.with(getActivity()).load("https://reparaciones-app.example/administrar/application/admin/iconos/" + settings.getString("idIconoMarcaNuevoTicket", "")).into(ivMarca);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        modeloList = new ArrayList<>();
        adapter = new ModelosAdapterNuevoTicket(this, modeloList);
        recyclerView.setAdapter(adapter);

        editTextEligeModelo = v.findViewById(R.id.editTextEligeModelo);
        editTextEligeModelo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence chars, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence chars, int start, int before, int count) {
                // Three or more characters search; an emptied field reloads the brand's models.
                if (chars.length() > 2) {
                    // For brand 7, category "3" and the typed text "gal", this requests
                    // ...Busqueda.php?id=gal&marca=7&cat=3; only the typed text is encoded.
                    loadProducts(URL_PRODUCTS_BUSQUEDA + Uri.encode(chars.toString()) + "&marca=" + idMarcaNuevoTicket + "&cat=" + idCategoriaNuevoTicket);
                }
                if (chars.length() == 0) {
                    // Emptying the box brings back the same unfiltered list that is loaded when
                    // the view is created.
                    loadProducts(URL_PRODUCTS + "?marca=" + idMarcaNuevoTicket + "&cat=" + idCategoriaNuevoTicket);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // This initial load runs on every view creation, so coming back to this step always shows
        // the brand's full list of models.
        loadProducts(URL_PRODUCTS + "?marca=" + idMarcaNuevoTicket + "&cat=" + idCategoriaNuevoTicket);

        return v;
    }

    /**
     * Replaces modeloList with the models answered by the given URL.
     */
    private void loadProducts(String urlModelos) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlModelos,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        modeloList.clear();
                        try {
                            JSONArray array = new JSONArray(response);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject product = array.getJSONObject(i);
                                // Each row needs "id" as an int and "nombre", "icono", "categoria"
                                // and "marca" as strings; the first row missing one throws and
                                // ends the loop.
                                modeloList.add(new Modelo(product.getInt("id"), product.getString("nombre"), product.getString("icono"), product.getString("categoria"), product.getString("marca")));
                            }
                            // Setting the same adapter again forces a full rebind. When parsing
                            // throws, this is skipped, so rows parsed before the error are in
                            // modeloList but are not redrawn.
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
        // The error listener ignores failures, so the last list shown stays in place.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public void onResume() {
        // The host must be MainActivity; any other activity throws ClassCastException here.
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle("Nuevo Ticket reparación 2");
    }
}
