/*
 * First step of creating an alarm: the user picks a category from a spinner and a brand from a
 * horizontal list, then continues to NuevaAlarma2Fragment. When the view is built,
 * callDataCategorias fetches the categories behind a progress dialog. Choosing a category saves
 * its name and id in the "MisDatos" preferences, shows the name and reloads every brand. Typing in
 * the search box swaps the brands for a filtered search or for the full list. Every request goes
 * through AppController's queue, and each answer rewrites the shared marcaList that the brand
 * adapter shows.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.mibedex.jogua.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NuevaAlarma1Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    private static final String TAG = "MainActivity";
    ImageView ivCat, ivMar;
    TextView txtCat;
    /**
     * Static, so code outside this fragment can reach it without an instance; each onCreateView
     * points it at the newest view.
     */
    public static TextView txtMarca;
    EditText editTextEligeMarca;
    AdapterCategorias adapterCategoria;
    /**
     * Shared with AdapterCategorias, which reads it for the spinner rows; the spinner listener
     * indexes it by the selected position.
     */
    List<DataCategorias> listCategorias = new ArrayList<DataCategorias>();
    public static final String url = "https://api-server.example/android_api/categorias.php";
    public static final String url_marcas = "https://api-server.example/android_api/marcas.php";
    public static final String url_modelos = "https://api-server.example/android_api/modelos.php";
    public static final String TAG_ID = "id";
    public static final String TAG_NOMBRE = "nombre";
    public static final String TAG_ICONO = "icono";
    ProgressDialog pDialog;
    Spinner spinner_categoria;
    TextView txt_categoria;
    public static String MISDATOS = "MisDatos";
    RecyclerView recyclerView;
    MarcasAdapterNuevaAlarma adapter;
    List<Marca> marcaList;
    Button btnContinuar;
    LinearLayout layout_categorias;

    private static final String URL_PRODUCTS = "https://api-server.example/android_api/ApiNuevoDisp.php";
    private static final String URL_PRODUCTS_BUSQUEDA =
            "https://api-server.example/android_api/ApiNuevoDispBusqueda.php?id=";




    private Integer idMarca;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onPrepareOptionsMenu to be called, which clears the menu while this screen is
        // shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nuevo_disp_1, container, false);
        recyclerView = view.findViewById(R.id.recyclerMarcas);
        recyclerView.setHasFixedSize(true);
        layout_categorias = view.findViewById(R.id.layout_categorias);
        txtCat = view.findViewById(R.id.txtCat);
        txtMarca = view.findViewById(R.id.txtMarca);
        btnContinuar = view.findViewById(R.id.btnContinuar);

        txtMarca.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String string_txt_catergoria = txtCat.getText().toString();
                String string_txt_Marca = txtMarca.getText().toString();
                Log.d("SEARCH string", "pulsado marca " + string_txt_Marca);

                // Rejects an empty category or one shorter than six characters, so a five-letter
                // name is stopped in the same way as no choice at all.
                if(TextUtils.isEmpty(string_txt_catergoria) || string_txt_catergoria.length() < 6) {
                    Toast.makeText(getActivity(), "Es necesaria la categoria del dispositivo!", Toast.LENGTH_LONG).show();
                    return;
                }

                // The brand text needs at least two characters; empty or one-character text stops
                // here.
                if(string_txt_Marca.length() < 2) {
                    Toast.makeText(getActivity(), "Es necesaria la marca del dispositivo!", Toast.LENGTH_LONG).show();
                    return;
                }

                // The new screen replaces this one in content_frame, and no back-stack entry is
                // added, so Back does not pop the transaction to return here.
                Fragment fragment = new NuevaAlarma2Fragment();
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, fragment, "findThisFragment")
                        .commit();

            }
        });


        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        marcaList = new ArrayList<>();
        // The adapter gets the same marcaList that the request callbacks clear and refill, so new
        // rows show once the adapter is reset or notified.
        adapter = new MarcasAdapterNuevaAlarma(this, marcaList);
        recyclerView.setAdapter(adapter);

        editTextEligeMarca = view.findViewById(R.id.editTextEligeMarca);

        editTextEligeMarca.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d("SEARCH string", "pulsado search ANTES DE ESCRIBIR CADENA C " + charSequence);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d("SEARCH string", "pulsado search ESCRIBIENDO CADENA C " + charSequence);
                Log.d("SEARCH string", "pulsado search submit N FFF CHANGE " + charSequence);

                // Only texts longer than two characters start a search: "ab" starts nothing, "abc"
                // sends a query. For one or two characters the list stays empty because
                // afterTextChanged clears it.
                if(charSequence.length() > 2) {
                    marcaList.clear();
                    loadProductsDB(0, charSequence.toString());
                }

                // Deleting all the text brings back the full unfiltered list.
                if(charSequence.length() == 0) {
                    marcaList.clear();
                    loadProducts();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs right after onTextChanged on every edit. The list is told at once, and the
                // answer of the request started there replaces the rows later.
                marcaList.clear();
                adapter.notifyDataSetChanged();
                Log.d("SEARCH string", "pulsado search submit CCC FFF " + editable);
                Log.d("SEARCH string", "pulsado search ENVIADA CADENA C " + editable);

            }
        });

        spinner_categoria = view.findViewById(R.id.spinner_categorias);

        adapterCategoria = new AdapterCategorias(getActivity(), listCategorias);

        spinner_categoria.setAdapter(adapterCategoria);


            spinner_categoria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    // The id is stored as text because DataCategorias keeps ids as strings, read
                    // with getString when the categories were parsed.
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE).edit();
                    editor.putString("categoriaNuevaAlarma", listCategorias.get(i).getNombre());
                    editor.putString("idCategoriaNuevaAlarma", listCategorias.get(i).getId());
                    editor.apply();

                    txtCat.setText(listCategorias.get(i).getNombre());

                    // Old brands vanish at once; the loadProducts answer fills the list again
                    // later.
                    marcaList.clear();
                    adapter.notifyDataSetChanged();

                    loadProducts();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });


        // Called last, after the spinner's adapter and listener are set, so the answer lands in a
        // spinner that is ready to show it.
        callDataCategorias();

        return view;

    }

    /**
     * Sent through the app's one request queue. Several searches can be in flight at once, and
     * each answer replaces the rows.
     */
    private void loadProductsDB(int id, String busqueda) {

        Log.d("SEARCH string", "pulsado search submit BUSQUEDA******  " + busqueda);
        Log.d("SEARCH string", "pulsado search submit BUSQUEDA******  https://api-server.example/android_api/ApiNuevoDispBusqueda.php?id=" + busqueda);

        // the search text is user input, so it is encoded before going into the query string
        String url = URL_PRODUCTS_BUSQUEDA + Uri.encode(busqueda);


        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Clearing when the answer arrives, rather than when the request is sent, keeps
                // only this answer's rows even if another load filled the list in between.
                marcaList.clear();
                try {
                    // A reply that is not a JSON array, or an item without id, nombre or icono,
                    // jumps to the catch. Rows added before the failing item stay in marcaList,
                    // and the setAdapter call is skipped.
                    JSONArray array = new JSONArray(response);
                    Log.d("HOLA PERFIL", "RESPONSE 2 valor=" + response);

                    for (int i = 0; i < array.length(); i++) {

                        JSONObject products = array.getJSONObject(i);


                        Log.d("HOLA PERFIL", "categorias imagenloop" + products.getString("icono"));

                        marcaList.add(
                                new Marca(
                                        products.getInt("id"),
                                        products.getString("nombre"),
                                        products.getString("icono")


                                )
                        );

                    }

                    // Setting the same adapter again makes the RecyclerView drop its current rows
                    // and bind all rows anew from marcaList.
                    recyclerView.setAdapter(adapter);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        //adding our stringrequest to queue
        AppController.getInstance().addToRequestQueue(stringRequest);
    }



    /**
     * Loads every brand with no filter. The answer replaces the rows.
     */
    private void loadProducts() {
        // Same parsing and refresh path as loadProductsDB, but it sends a fixed URL with no search
        // text.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL_PRODUCTS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                marcaList.clear();
                try {
                    JSONArray array = new JSONArray(response);
                    Log.d("HOLA PERFIL", "RESPONSE 2 valor=" + response);

                    for (int i = 0; i < array.length(); i++) {

                        JSONObject products = array.getJSONObject(i);

                        //adding the product to product list
                        marcaList.add(
                                new Marca(
                                        products.getInt("id"),
                                        products.getString("nombre"),
                                        products.getString("icono")
                                )
                        );

                    }

                    recyclerView.setAdapter(adapter);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        //adding our stringrequest to queue
        AppController.getInstance().addToRequestQueue(stringRequest);
    }



    /**
     * Clearing first keeps repeated calls from adding the categories twice. The dialog cannot be
     * cancelled, so the user waits until the answer or the error listener hides it.
     */
    private void callDataCategorias() {
        listCategorias.clear();
        pDialog = new ProgressDialog(getActivity());
        pDialog.setCancelable(false);
        pDialog.setMessage("Cargando categorías...");
        showDialog();


        // Creating volley request obj
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e(TAG, response.toString());
                        System.out.println(response.toString());

                        Log.d("HOLA PERFIL", "categorias " + response.toString());


                        for (int i = 0; i < response.length(); i++) {
                            // The try sits inside the loop, so one bad item is skipped and the
                            // rest are still added; the brand loaders instead stop at the first
                            // bad item.
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                DataCategorias dataCategorias = new DataCategorias();
                                dataCategorias.setId(obj.getString(TAG_ID));
                                dataCategorias.setNombre(obj.getString(TAG_NOMBRE));
                                dataCategorias.setIcono(obj.getString(TAG_ICONO));

                                listCategorias.add(dataCategorias);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // The spinner is notified once, after every item is parsed, and not for
                        // each row.
                        adapterCategoria.notifyDataSetChanged();

                        hideDialog();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.e(TAG, "Error: " + error.getMessage());
                        // The application context is used for the toast, so it can still be shown
                        // if the fragment is no longer attached.
                        Toast.makeText(AppController.getInstance(),
                                error.getMessage(), Toast.LENGTH_LONG).show();
                        // hide the progress dialog
                        hideDialog();
                    }
                });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
    }



    private void showDialog() {
        // The isShowing checks keep show and dismiss from running twice on the same dialog.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
       ((MainActivity)getActivity()).setActionBarTitle("Crear Alarma 1");
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Removes every item, including those added by the activity, each time the menu is
        // prepared while this fragment is shown.
        menu.clear();
    }

    @Override
    public void onRefresh() {

    }
}
