/*
 * Loads the repair categories into a spinner and the brands into a horizontal list, both fetched
 * through the app-wide Volley queue in AppController. Selecting a category saves its name and id
 * and then reloads the full brand list. Typing in the search box replaces the list with the search
 * answer. Each response clears and refills the same list objects that the adapters were given.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.mibedex.jogua.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First step of a new repair ticket: the category spinner and the brand list with its search.
 * The category is stored in MisDatos here; a brand tap (MarcasAdapterNuevoTicket) stores the brand
 * and opens NuevoTicket2Fragment.
 */
public class NuevoTicket1Fragment extends Fragment {

    public static String MISDATOS = "MisDatos";
    public static final String url = "https://reparaciones.example/android_api/categorias.php";
    private static final String URL_PRODUCTS = "https://reparaciones.example/android_api/ApiNuevoDisp.php";
    private static final String URL_PRODUCTS_BUSQUEDA = "https://reparaciones.example/android_api/ApiNuevoDispBusqueda.php?id=";

    AdapterCategorias adapterCategoria;
    /**
     * Created once per instance and handed to AdapterCategorias, so callDataCategorias fills this
     * same object instead of replacing it.
     */
    List<DataCategorias> listCategorias = new ArrayList<DataCategorias>();
    List<Marca> marcaList;
    MarcasAdapterNuevoTicket adapter;
    RecyclerView recyclerView;
    EditText editTextEligeMarca;
    /**
     * Static, so each onCreateView overwrites the reference with the newest view.
     */
    public static TextView txtMarca;
    Spinner spinner_categoria;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nuevo_ticket_1, container, false);

        recyclerView = view.findViewById(R.id.recyclerMarcas);
        txtMarca = view.findViewById(R.id.txtMarca);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        marcaList = new ArrayList<>();
        // The adapter gets this fragment and the list object; loadProducts refills that object, so
        // it must not be reassigned after this point.
        adapter = new MarcasAdapterNuevoTicket(this, marcaList);
        recyclerView.setAdapter(adapter);

        editTextEligeMarca = view.findViewById(R.id.editTextEligeMarca);
        editTextEligeMarca.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence c, int start, int before, int count) {
                // Three or more characters search; an emptied field reloads every brand.
                if (c.length() > 2) {
                    // A query such as "sam sung" is sent as id=sam%20sung. One or two characters
                    // send nothing, and every keystroke from the third character on sends a new
                    // request.
                    loadProducts(URL_PRODUCTS_BUSQUEDA + Uri.encode(c.toString()));
                }
                if (c.length() == 0) {
                    loadProducts(URL_PRODUCTS);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        spinner_categoria = view.findViewById(R.id.spinner_categorias);
        adapterCategoria = new AdapterCategorias(getActivity(), listCategorias);
        spinner_categoria.setAdapter(adapterCategoria);
        spinner_categoria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View v, int i, long l) {
                // Steps 3 to 5 read these two keys as Strings (name sent as c39, id as c5).
                SharedPreferences.Editor editor = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE).edit();
                // Position i indexes listCategorias directly; this matches the spinner only
                // because the spinner's adapter shows that same list in the same order.
                editor.putString("categoriaNuevoTicket", listCategorias.get(i).getNombre());
                editor.putString("idCategoriaNuevoTicket", listCategorias.get(i).getId());
                editor.apply();

                // The brand request carries no category, so every selection reloads the same full
                // list and drops any search results; brands are loaded only here or from the
                // search box.
                loadProducts(URL_PRODUCTS);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        callDataCategorias();

        return view;
    }

    /**
     * Replaces marcaList with the brands answered by the given URL.
     */
    private void loadProducts(String urlMarcas) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlMarcas,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The list is cleared inside the response, so the old brands stay on
                        // screen until an answer arrives.
                        marcaList.clear();
                        try {
                            JSONArray array = new JSONArray(response);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject product = array.getJSONObject(i);
                                // Each row needs "id" as an int and "nombre" and "icono" as
                                // strings; a row missing any of them throws, and the loop ends
                                // there.
                                marcaList.add(new Marca(product.getInt("id"), product.getString("nombre"), product.getString("icono")));
                            }
                            // Setting the same adapter again makes the RecyclerView rebind every
                            // row from the refilled list; this step is skipped when parsing
                            // throws.
                            recyclerView.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    private void callDataCategorias() {
        // Emptying the list before the request stops a re-created view from appending a second
        // copy of the categories.
        listCategorias.clear();
        JsonArrayRequest jArr = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Each row is caught on its own, so a row without "icono" is skipped while the
                // rest still load.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        DataCategorias item = new DataCategorias();
                        item.setId(obj.getString("id"));
                        item.setNombre(obj.getString("nombre"));
                        item.setIcono(obj.getString("icono"));
                        listCategorias.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                adapterCategoria.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        AppController.getInstance().addToRequestQueue(jArr);
    }

    @Override
    public void onResume() {
        // The host must be MainActivity; any other activity throws ClassCastException here.
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle("Nuevo Ticket reparación 1");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Together with setHasOptionsMenu(true), this empties the toolbar menu while this step is
        // shown.
        menu.clear();
    }
}
