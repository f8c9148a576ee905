/*
 * Loads the categories into a spinner and the brands into a horizontal list from the backend, and
 * lets the user narrow the brands with a search. The chosen category is saved to MisDatos and also
 * shown in txtCat. Continue opens step 2 only once both txtCat and txtMarca hold text, so these
 * two views act as the record of what has been chosen. The full brand list is requested as soon as
 * the view is created, at the same time as the categories.
 */
package com.mibedex.jogua.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
 * First step of a direct sale: choose a category from the spinner and a brand from the list or a
 * search (MarcasAdapterNuevaVD stores the brand); Continue opens NuevoVentaDirecta2Fragment.
 */
public class NuevoVentaDirectaFragment extends Fragment {

    public static final String url = "https://backend.example/android_api/categorias.php";
    private static final String URL_PRODUCTS = "https://backend.example/android_api/ApiNuevoDisp.php";
    private static final String URL_PRODUCTS_BUSQUEDA = "https://backend.example/android_api/ApiNuevoDispBusqueda.php?id=";
    public static String MISDATOS = "MisDatos";

    /**
     * Must hold the chosen brand's text before Continue will proceed.
     */
    public TextView txtMarca;
    TextView txtCat;
    RecyclerView recyclerView;
    MarcasAdapterNuevaVD adapter;
    /**
     * Created with the fragment and shared with MarcasAdapterNuevaVD; loadMarcas clears and
     * refills this one object.
     */
    List<Marca> marcaList = new ArrayList<>();
    AdapterCategorias adapterCategoria;
    List<DataCategorias> listCategorias = new ArrayList<DataCategorias>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nuevo_vd_1, container, false);
        txtCat = view.findViewById(R.id.txtCat);
        txtMarca = view.findViewById(R.id.txtMarca);

        recyclerView = view.findViewById(R.id.recyclerMarcas);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        adapter = new MarcasAdapterNuevaVD(this, marcaList);
        recyclerView.setAdapter(adapter);

        ((EditText) view.findViewById(R.id.editTextEligeMarca)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Searching starts at 3 characters; an emptied box brings back every brand.
                if (s.length() > 2) loadMarcas(URL_PRODUCTS_BUSQUEDA + Uri.encode(s.toString()));
                // Typing "abc" sends ...Busqueda.php?id=abc. Deleting back to one or two
                // characters sends nothing and keeps the last answer; only an empty box asks for
                // every brand again.
                if (s.length() == 0) loadMarcas(URL_PRODUCTS);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Spinner spinner_categoria = view.findViewById(R.id.spinner_categorias);
        adapterCategoria = new AdapterCategorias(getActivity(), listCategorias);
        spinner_categoria.setAdapter(adapterCategoria);
        spinner_categoria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View v, int i, long l) {
                // Steps 2 to 4 read both values with getString.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE).edit();
                // Position i indexes listCategorias, the same list the spinner's adapter shows, in
                // the same order.
                editor.putString("categoriaNuevoVD", listCategorias.get(i).getNombre());
                editor.putString("idCategoriaNuevoVD", listCategorias.get(i).getId());
                editor.apply();
                // Showing the name is what lets the Continue check see that a category was chosen.
                txtCat.setText(listCategorias.get(i).getNombre());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        view.findViewById(R.id.btnContinuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty is true for null or zero-length text. The category is checked
                // before the brand, so only the first missing value is reported.
                if (TextUtils.isEmpty(txtCat.getText())) {
                    Toast.makeText(getActivity(), "Es necesaria la categoria del dispositivo!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(txtMarca.getText())) {
                    Toast.makeText(getActivity(), "Es necesaria la marca del dispositivo!", Toast.LENGTH_LONG).show();
                    return;
                }
                // Replaces this step without adding it to the back stack.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new NuevoVentaDirecta2Fragment(), "findThisFragment").commit();
            }
        });

        callDataCategorias();
        // Sent together with the categories request; the two answers can arrive in either order,
        // because each one fills its own list.
        loadMarcas(URL_PRODUCTS);
        return view;
    }

    /** Fills the brand list with the answer's rows {id, nombre, icono}. */
    private void loadMarcas(String urlMarcas) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlMarcas, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The list is cleared only when the answer arrives, so the previous brands stay
                // visible until then.
                marcaList.clear();
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject products = array.getJSONObject(i);
                        // Each row needs "id" as an int and "nombre" and "icono" as strings; a
                        // missing field throws and ends the loop.
                        marcaList.add(new Marca(products.getInt("id"), products.getString("nombre"), products.getString("icono")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs even after a JSONException, so the list shows the rows parsed before
                // the error, or none if the answer is not a JSON array.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    private void callDataCategorias() {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        DataCategorias dataCategorias = new DataCategorias();
                        dataCategorias.setId(obj.getString("id"));
                        dataCategorias.setNombre(obj.getString("nombre"));
                        // Only "id" and "nombre" are read; no icon is set on these items.
                        listCategorias.add(dataCategorias);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                adapterCategoria.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the brand request, a failure here is shown to the user as a toast with
                // Volley's error message.
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    @Override
    public void onResume() {
        // The host must be MainActivity; any other activity throws ClassCastException here.
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle("Nueva Venta Directa 1");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Together with setHasOptionsMenu(true), this empties the toolbar menu during this step.
        menu.clear();
    }
}
