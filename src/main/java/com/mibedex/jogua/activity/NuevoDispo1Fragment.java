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

/**
 * First step of publishing a device. The user picks a category from the spinner and a brand from a
 * searchable horizontal list. The chosen category is stored in shared preferences under MISDATOS
 * for the next step.
 */
public class NuevoDispo1Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG_ID = "id";
    public static final String TAG_NOMBRE = "nombre";
    public static final String TAG_ICONO = "icono";
    public static String MISDATOS = "MisDatos";
    public static final String url = "https://backend.example/android_api/categorias.php";
    public static final String url_marcas = "https://backend.example/android_api/marcas.php";
    public static final String url_modelos = "https://backend.example/android_api/modelos.php";
    private static final String URL_PRODUCTS = "https://backend.example/android_api/ApiNuevoDisp.php";
    private static final String URL_PRODUCTS_BUSQUEDA = "https://backend.example/android_api/ApiNuevoDispBusqueda.php?id=";
    private static final String TAG = MainActivity.class.getSimpleName();
    ProgressDialog pDialog;
    AdapterCategorias adapterCategoria;
    List<DataCategorias> listCategorias = new ArrayList<DataCategorias>();
    Button btnContinuar;
    List<Marca> marcaList;
    MarcasAdapterNuevoDisp adapter;
    RecyclerView recyclerView;
    EditText editTextEligeMarca;
    LinearLayout layout_categorias;
    ImageView ivCat;
    TextView txtCat;
    ImageView ivMar;
    public TextView txtMarca;
    TextView txt_categoria;
    Spinner spinner_categoria;
    private Integer idMarca;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onPrepareOptionsMenu to be called, which then empties the menu for this
        // screen.
        setHasOptionsMenu(true);


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {


        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedinstancestate) {
        View rootView = inflater.inflate(R.layout.nuevo_disp_1, container, false);

        recyclerView = rootView.findViewById(R.id.recyclerMarcas);
        recyclerView.setHasFixedSize(true);


        layout_categorias = rootView.findViewById(R.id.layout_categorias);
        txtCat = rootView.findViewById(R.id.txtCat);
        txtMarca = rootView.findViewById(R.id.txtMarca);

        btnContinuar = rootView.findViewById(R.id.btnContinuar);

        txtMarca.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

        });

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Poner nuevo fragment
                String categoria = txtCat.getText().toString();
                String nombreMarca;
                nombreMarca = txtMarca.getText().toString();

                Log.d("SEARCH string", "pulsado marca " + nombreMarca);

                // Checks the category name that the spinner writes into txtCat.
                if (!TextUtils.isEmpty(categoria)) {
                    // A brand text of 0 or 1 characters counts as missing. The category is checked
                    // first, so with both missing only the category message appears.
                    if (nombreMarca.length() < 2) {
                        Toast.makeText(getActivity(), "Es necesaria la marca del dispositivo!", Toast.LENGTH_LONG).show();
                    }
                    else {
                        Fragment fragment = null;
                        fragment = new NuevoDispo2Fragment();
                        // The transaction is not added to the back stack, so Back does not return
                        // to this step.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.content_frame, fragment, "findThisFragment")
                                .commit();
                    }
                } else {
                    Toast.makeText(getActivity(), "Es necesaria la categoria del dispositivo!", Toast.LENGTH_LONG).show();
                }

            }
        });


        // Horizontal orientation, so the brands scroll sideways in a single row.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(llm);

        // The adapter keeps this same list object. Each response replaces its rows in place and
        // never swaps in a new list.
        marcaList = new ArrayList<>();

        adapter = new MarcasAdapterNuevoDisp(NuevoDispo1Fragment.this, marcaList);
        recyclerView.setAdapter(adapter);

        editTextEligeMarca = rootView.findViewById(R.id.editTextEligeMarca);

        editTextEligeMarca.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int start, int before, int arg3) {
                Log.d("SEARCH string", "pulsado search ANTES DE ESCRIBIR CADENA C " + c);
            }

            @Override
            public void onTextChanged(CharSequence c, int start, int before, int arg3) {
                Log.d("SEARCH string", "pulsado search ESCRIBIENDO CADENA C " + c);
                Log.d("SEARCH string", "pulsado search submit N FFF CHANGE " + c);
                // Only three or more characters start a search. One or two characters send no
                // request and leave the list as afterTextChanged clears it.
                if (c.length() > 2) {
                    marcaList.clear();
                    NuevoDispo1Fragment.this.loadProductsDB(0, c.toString());
                }
                // Erasing the whole text reloads the unfiltered brand list.
                if (c.length() == 0) {
                    marcaList.clear();
                    NuevoDispo1Fragment.this.loadProducts();
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // For a single edit, afterTextChanged runs after onTextChanged. This clear
                // therefore happens after a request is queued but before its response; the list is
                // told at once, and the response replaces the rows later.
                marcaList.clear();
                adapter.notifyDataSetChanged();
                Log.d("SEARCH string", "pulsado search submit CCC FFF " + arg0);
                Log.d("SEARCH string", "pulsado search ENVIADA CADENA C " + arg0);
            }
        });

        spinner_categoria = rootView.findViewById(R.id.spinner_categorias);

        adapterCategoria = new AdapterCategorias(getActivity(), listCategorias);
        spinner_categoria.setAdapter(adapterCategoria);
        // A Spinner also reports its initial selection. Once the categories arrive, the first one
        // is stored and the brand list loads without a tap.
        spinner_categoria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                SharedPreferences preferences = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // These keys are read back by NuevoDispo2Fragment. The id is stored as a string.
                editor.putString("categoriaNuevoDisp", listCategorias.get(i).getNombre());
                editor.putString("idCategoriaNuevoDisp", listCategorias.get(i).getId());
                // apply() updates the in-memory preferences at once and writes to disk later, so
                // the next step sees the new values even before the write finishes.
                editor.apply();

                txtCat.setText(listCategorias.get(i).getNombre());
                marcaList.clear();
                adapter.notifyDataSetChanged();
                // The brand request carries no category. A new choice only empties and refetches
                // the list.
                NuevoDispo1Fragment.this.loadProducts();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Called after the spinner listener is set, so the initial selection of the loaded data
        // reaches that listener.
        callDataCategorias();

        return rootView;
    }

    /**
     * Fetches brands whose match depends on busqueda and puts them in marcaList in place of the
     * earlier rows. id is not read.
     */
    private void loadProductsDB(int id, String busqueda) {

        Log.d("SEARCH string", "pulsado search submit BUSQUEDA******  " + busqueda);
        /*
         * Creating a String Request
         * The request type is GET defined by first parameter
         * The URL is defined in the second parameter
         * Then we have a Response Listener and a Error Listener
         * In response listener we will get the JSON response as a String
         * */
        Log.d("SEARCH string", "pulsado search submit BUSQUEDA******  " + URL_PRODUCTS_BUSQUEDA + busqueda);
        // Uri.encode escapes characters such as spaces, & and #, so the search term stays a single
        // value of id.
        StringRequest stringRequestDB = new StringRequest(Request.Method.GET, URL_PRODUCTS_BUSQUEDA + Uri.encode(busqueda),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        marcaList.clear();
                        adapter.notifyDataSetChanged();
                        //converting the string to json array object
                        JSONArray array = null;

                        // A single try wraps the whole loop. An item missing id, nombre or icono
                        // stops the loop, keeps the earlier items and skips the setAdapter call.
                        try {
                            array = new JSONArray(response);
                            Log.d("HOLA PERFIL", "RESPONSE 2 valor=" + response);
                            //traversing through all the object
                            for (int i = 0; i < array.length(); i++) {
                                //getting product object from json array
                                JSONObject product = array.getJSONObject(i);

                                Log.d("HOLA PERFIL", "categorias imagenloop" + product.getString(TAG_ICONO));
                                //adding the product to product list
                                marcaList.add(new Marca(
                                        product.getInt(TAG_ID),
                                        product.getString(TAG_NOMBRE),
                                        product.getString(TAG_ICONO)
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
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        //adding our stringrequest to queue
        AppController.getInstance().addToRequestQueue(stringRequestDB);
    }

    /**
     * Loads the full brand list with no query parameters, in place of the rows in marcaList.
     */
    private void loadProducts() {
        /*
         * Creating a String Request
         * The request type is GET defined by first parameter
         * The URL is defined in the second parameter
         * Then we have a Response Listener and a Error Listener
         * In response listener we will get the JSON response as a String
         * */

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL_PRODUCTS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        marcaList.clear();
                        adapter.notifyDataSetChanged();
                        //converting the string to json array object
                        JSONArray array = null;

                        try {
                            array = new JSONArray(response);
                            Log.d("HOLA PERFIL", "RESPONSE 2 valor=" + response);
                            //traversing through all the object
                            for (int i = 0; i < array.length(); i++) {
                                //getting product object from json array
                                JSONObject product = array.getJSONObject(i);

                                //adding the product to product list
                                marcaList.add(new Marca(
                                        product.getInt(TAG_ID),
                                        product.getString(TAG_NOMBRE),
                                        product.getString(TAG_ICONO)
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
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        //adding our stringrequest to queue
        AppController.getInstance().addToRequestQueue(stringRequest);
    }



    /**
     * Fills the category spinner. listCategorias is created once per fragment instance, so the
     * clear keeps a repeated onCreateView from appending a second copy.
     */
    private void callDataCategorias() {
        listCategorias.clear();
        pDialog = new ProgressDialog(getActivity());
        // Showing progress dialog before making http request
        pDialog.setCancelable(false);
        pDialog.setMessage("Cargando categorías...");

        showDialog();

        // Creating volley request obj
        JsonArrayRequest jArr = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.e(TAG, response.toString());
                System.out.println(response.toString());


                Log.d("HOLA PERFIL", "categorias " + response.toString());

                // Parsing json
                for (int i = 0; i < response.length(); i++) {
                    // The try sits inside the loop, so a malformed category is skipped and the
                    // rest are still added.
                    try {

                        JSONObject obj = response.getJSONObject(i);

                        DataCategorias  item = new DataCategorias();

                        item.setId(obj.getString("id"));
                        item.setNombre(obj.getString("nombre"));
                        item.setIcono(obj.getString("icono"));


                        // menambah item ke array
                        listCategorias.add(item);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // notifikasi adanya perubahan data adapter untuk refresh lsit view
                adapterCategoria.notifyDataSetChanged();
                // Dismissed only after notifyDataSetChanged, so the spinner already holds the
                // loaded categories when the dialog closes.
                hideDialog();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e(TAG, "Error: " + error.getMessage());
                Toast.makeText(AppController.getInstance(), error.getMessage(), Toast.LENGTH_LONG).show();
                // hide the progress dialog
                hideDialog();
            }
        });


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jArr);
    }


    /**
     * The check keeps repeated calls from showing the dialog twice.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * The check lets this run from either listener without dismissing a dialog that is not
     * showing.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }


    @Override
    public void onResume() {

        super.onResume();

        ((MainActivity) getActivity()).setActionBarTitle("Publicar anuncio 1");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Removes every item already in the menu, so this step shows no options.
        menu.clear();
    }


    @Override
    public void onRefresh() {


    }


}
