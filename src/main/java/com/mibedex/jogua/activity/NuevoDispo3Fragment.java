/*
 * First part of step 3 of publishing an ad: it shows the stored category, brand and model and asks
 * for the device color. onCreateView reads the preferences, blanks five stored photo values, loads
 * the brand icon and starts callDataColores, which fills the color spinner for the stored model.
 * Picking a color copies its name into the editable txtColor field, and the user can also type
 * there directly. Continuing requires non-empty text, which is saved as colorNuevoDisp before
 * switching to NuevoDispo32Fragment, the step that reads that key.
 */
package com.mibedex.jogua.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.mibedex.jogua.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NuevoDispo3Fragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "MainActivity";

    /**
     * The same preferences file name that NuevoDispo32Fragment uses; both steps read and write
     * through it.
     */
    public static String MISDATOS = "MisDatos";

    private static final String URL_PRODUCTS = "https://api.marketplace.example/android_api/ApiNuevoDispModelos.php";
    private static final String URL_PRODUCTS_BUSQUEDA = "https://api.marketplace.example/android_api/ApiNuevoDispModelosBusqueda.php?id=";
    // JSON Node names
    public static final String TAG_ID = "id";
    public static final String TAG_NOMBRE = "nombre";
    public static final String TAG_ICONO = "icono";


    ProgressDialog pDialog;

    /**
     * Values copied from preferences in onCreateView. idModeloNuevoDisp goes into the color
     * request; the rest are shown, logged or used in the icon URL.
     */
    private String categoriaNuevoDisp = "";
    private String idCategoriaNuevoDisp = "";
    private String nombreMarcaNuevoDisp = "";
    private String idMarcaNuevoDisp = "";
    private String idIconoMarcaNuevoDisp = "";
    private String nombreModeloNuevoDisp = "";
    private String idModeloNuevoDisp = "";

    private ImageView ivMarca;
    Button btnContinuar;
    EditText editTextEligeModelo;

    public TextView txtModelo;
    public TextView txtCategoria;
    public TextView txtMarca;
    /**
     * An editable field, not a label. The spinner fills it, but the button reads whatever text it
     * holds at that moment.
     */
    EditText txtColor;

    Spinner spinner_colores;

    AdapterColores adapterColores;

    /**
     * Created once per view in onCreateView and reused by the button handler. Each apply writes
     * everything put into it so far.
     */
    SharedPreferences.Editor editor3;

    List<DataColores> listColores = new ArrayList<>();

    public static final String url =  "https://api.marketplace.example/android_api/colores.php";

    public NuevoDispo3Fragment() {

        // Required empty public constructor
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

    }

    private void callDataColores() {
        // Cleared so that a rebuilt view does not keep the earlier colors next to the new ones.
        listColores.clear();
        pDialog = new ProgressDialog(getActivity());
        // Showing progress dialog before making http request
        pDialog.setCancelable(false);
        pDialog.setMessage("Cargando colores disponibles...");
        showDialog();
        // Example: a stored model id of 57 requests colores.php?modelo=57, and a missing id gives
        // modelo=0.
        JsonArrayRequest coloresReq = new JsonArrayRequest(url+"?modelo="+idModeloNuevoDisp,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e(TAG, response.toString());
                        System.out.println(response.toString());
                        Log.d("HOLA PERFIL", "categorias " + response.toString());
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject event = response.getJSONObject(i);

                                DataColores colores = new DataColores();
                                colores.setId(event.getString("id"));
                                colores.setNombre(event.getString("nombre"));
                                // Here icono is read from its own key. An item missing id, nombre
                                // or icono throws, and the catch leaves that item out.
                                colores.setIcono(event.getString("icono"));


                                listColores.add(colores);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // listColores keeps the same object, so this refresh is what makes the
                        // spinner show the parsed colors.
                        adapterColores.notifyDataSetChanged();
                        hideDialog();


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // After an error the spinner stays empty, but the user can still type a color and
                // continue.
                VolleyLog.e(TAG, "Error: " + error.getMessage());
                // hide the progress dialog
                hideDialog();
            }
        });


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(coloresReq);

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.nuevo_disp_3, container,
                false);

        // Opened before the views are bound because both editor3 and the reads further down use
        // it.
        SharedPreferences pref = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        editor3 = pref.edit();

        txtModelo = rootView.findViewById(R.id.txtModelo);
        txtCategoria = rootView.findViewById(R.id.txtCategoria);
        txtMarca = rootView.findViewById(R.id.txtMarca);
        ivMarca = rootView.findViewById(R.id.ivMarca);
        btnContinuar = rootView.findViewById(R.id.btnContinuar);
        txtColor = rootView.findViewById(R.id.txtColor);

        spinner_colores = rootView.findViewById(R.id.spinner_colores);




        adapterColores = new AdapterColores(getActivity(), listColores);
        spinner_colores.setAdapter(adapterColores);
        spinner_colores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
                // Only the color name is used; the color id is not stored. Choosing an item
                // replaces anything typed into txtColor.
                txtColor.setText(listColores.get(i).getNombre());

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This is the current text, whether typed or copied from the spinner. Text made
                // only of spaces passes the check below.
                String color = txtColor.getText().toString();

                if (TextUtils.isEmpty(color) || color.length()<1) {
                    Toast.makeText(getActivity(), "Es necesario el color del dispositivo!", Toast.LENGTH_LONG).show();
                } else {
                    // apply updates the in-memory preferences right away, so NuevoDispo32Fragment
                    // can read colorNuevoDisp as soon as it builds its view.
                    editor3.putString("colorNuevoDisp", color);
                    editor3.apply();
                    // Replaces content_frame without adding to the back stack.
                    Fragment fragment = new NuevoDispo32Fragment();
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, fragment, "findThisFragment")
                            .commit();
                }
            }
        });

        categoriaNuevoDisp = pref.getString("categoriaNuevoDisp", "");
        idCategoriaNuevoDisp = pref.getString("idCategoriaNuevoDisp", "");
        nombreMarcaNuevoDisp = pref.getString("nombreMarcaNuevoDisp", "");
        idIconoMarcaNuevoDisp = pref.getString("idIconoMarcaNuevoDisp", "");
        idMarcaNuevoDisp = String.valueOf(pref.getInt("idMarcaNuevoDisp", 0));
        nombreModeloNuevoDisp = pref.getString("nombreModeloNuevoDisp", "");
        // The model id is stored as an int, so a missing key becomes "0" and the color request
        // asks for modelo=0.
        idModeloNuevoDisp = String.valueOf(pref.getInt("idModeloNuevoDisp", 0));

        txtCategoria.setText("Categoría: " + categoriaNuevoDisp);
        txtMarca.setText("Marca: " + nombreMarcaNuevoDisp);
        txtModelo.setText("Modelo: " + nombreModeloNuevoDisp);

        Log.d("nuevo disp 2", " nuevo disp 2 " + categoriaNuevoDisp);
        Log.d("nuevo disp 2", " nuevo disp 2 " + idCategoriaNuevoDisp);
        Log.d("nuevo disp 2", " nuevo disp 2 " + nombreMarcaNuevoDisp);
        Log.d("nuevo disp 2", " nuevo disp 2 " + idMarcaNuevoDisp);
        Log.d("nuevo disp 2", " nuevo disp 2 modelo" + idModeloNuevoDisp);


        // Runs each time this view is created, so building this step again blanks any values
        // stored under these five photo keys.
        editor3.putString("foto1NuevoDisp", "");
        editor3.putString("foto2NuevoDisp", "");
        editor3.putString("foto3NuevoDisp", "");
        editor3.putString("foto4NuevoDisp", "");
        editor3.putString("foto5NuevoDisp", "");
        editor3.apply();


        Glide.with(getActivity())
                .load("https://admin.marketplace.example/administrar/application/admin/iconos/" + idIconoMarcaNuevoDisp)
                .into(ivMarca);

        // Started last, after idModeloNuevoDisp has been read, because the request URL is built
        // from it.
        callDataColores();


         return rootView;
    }

    @Override
    public void onRefresh() {


    }

    private void showDialog() {
        // Acts on the dialog that callDataColores assigned, so it must not run before that method
        // sets pDialog.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }


    @Override
    public void onResume() {
        // The host must be MainActivity, or the cast below throws ClassCastException.
        super.onResume();
        ((MainActivity) getActivity())
                .setActionBarTitle("Publicar anuncio 3");
    }




}
