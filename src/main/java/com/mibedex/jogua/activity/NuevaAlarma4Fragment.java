/*
 * Shows the fourth step of creating an alarm. It reads the category, brand, model and color stored
 * under the MisDatos preferences, displays them with the brand icon, and lets the user pick a
 * warranty and a device state from two spinners. The option lists come from two JSON endpoints
 * fetched one after the other: callDataGarantia starts from onCreateView and, on success, calls
 * callDataEstado. Each fetch fills the list that backs its spinner's adapter. Each spinner
 * selection writes its name and id back to the same preferences, and the continue button replaces
 * this fragment with the fifth step in content_frame, where those values are read again.
 */
package com.mibedex.jogua.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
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

public class NuevaAlarma4Fragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG_ID = "id";
    public static final String TAG_NOMBRE = "nombre";
    public static final String TAG_ICONO = "icono";
    Button btnContinuar;
    public static final String url = "https://backend.example/android_api/garantia.php";
    public static final String url_estado = "https://backend.example/android_api/estado.php";
    /**
     * Name of the preferences file that carries the alarm being built from screen to screen; the
     * spinners, onCreateView and the fifth step all use it, so both classes must keep the same
     * value.
     */
    public static String MISDATOS = "MisDatos";
    /**
     * Reassigned by each fetch, and showDialog and hideDialog act on whichever dialog was created
     * last, so callDataGarantia must hide its own dialog before callDataEstado replaces it.
     */
    ProgressDialog pDialog;
    /**
     * These fields hold a snapshot of what onCreateView reads from preferences; they feed only the
     * labels, the icon URL and the log, and are never written back.
     */
    private String categoriaNuevaAlarma = "";
    private String idCategoriaNuevaAlarma = "";
    private String nombreMarcaNuevaAlarma = "";
    private String idMarcaNuevaAlarma = "";
    private String idIconoMarcaNuevaAlarma = "";
    private String nombreModeloNuevaAlarma = "";
    private String idModeloNuevaAlarma = "";
    private String colorNuevaAlarma = "";
    Spinner spinner_garantia, spinner_estado;

    private static final String URL_PRODUCTS = "https://backend.example/android_api/ApiNuevoDispModelos.php";
    private static final String URL_PRODUCTS_BUSQUEDA = "https://backend.example/android_api/ApiNuevoDispModelosBusqueda.php?id=";
    private static final String TAG = "MainActivity";
    EditText editTextEligeModelo;
    private ImageView ivMarca;
    public static TextView txtModelo, txtCategoria, txtMarca, txtColor;


    AdapterGarantia adapterGarantia;
    /**
     * Shared by reference with adapterGarantia, so it is cleared and refilled in place and the
     * adapter sees the new rows after notifyDataSetChanged.
     */
    List<DataGarantia> listGarantia = new ArrayList<DataGarantia>();

    AdapterEstado adapterEstado;
    /**
     * Shared by reference with adapterEstado in the same way as listGarantia.
     */
    List<DataEstado> listEstado = new ArrayList<DataEstado>();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    public NuevaAlarma4Fragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables onPrepareOptionsMenu for this fragment, which is where the menu is cleared.
        setHasOptionsMenu(true);
    }


    /**
     * Fetches the warranty options as a JSON array, one object per option with id and nombre, and
     * rebuilds listGarantia from them through the app-wide Volley queue. The dialog cannot be
     * cancelled, so it stays up until the response or the error arrives.
     */
    private void callDataGarantia() {
        // Clearing first keeps a repeated call from appending a second copy of the options.
        listGarantia.clear();
        pDialog = new ProgressDialog(getActivity());
        // Showing progress dialog before making http request
        pDialog.setCancelable(false);
        pDialog.setMessage("Cargando duraci\u00f3n de la garant\u00eda...");
        showDialog();

        JsonArrayRequest movieReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e(TAG, response.toString());
                        System.out.println(response.toString());
                        Log.d("HOLA PERFIL", "categorias " + response.toString());
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                // A malformed element is logged and skipped, so the loop still
                                // adds every valid entry; for example, three objects where the
                                // middle one lacks id give a two-item list.
                                JSONObject obj = response.getJSONObject(i);

                                DataGarantia dataGarantia = new DataGarantia();
                                dataGarantia.setId(obj.getString("id"));
                                dataGarantia.setNombre(obj.getString("nombre"));
                                dataGarantia.setIcono(obj.getString("nombre"));

                                listGarantia.add(dataGarantia);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Volley delivers responses on the main thread, so the spinner adapter can
                        // be told to redraw right here.
                        adapterGarantia.notifyDataSetChanged();
                        hideDialog();
                        // The state list is requested only after the warranty list has loaded; if
                        // this request fails, callDataEstado is never called and the state spinner
                        // stays empty.
                        callDataEstado();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e(TAG, "Error: " + error.getMessage());
                // Shows the Volley error message to the user; the request chain stops at this
                // point.
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                // hide the progress dialog
                hideDialog();
            }
        });

        AppController.getInstance().addToRequestQueue(movieReq);

    }

    /**
     * Follows the same flow as callDataGarantia against url_estado and fills listEstado for the
     * state spinner; it is the last request in the chain and starts nothing afterwards.
     */
    private void callDataEstado() {
        listEstado.clear();
        pDialog = new ProgressDialog(getActivity());
        // Showing progress dialog before making http request
        pDialog.setCancelable(false);
        pDialog.setMessage("Cargando estados del dispositivo...");
        showDialog();

        JsonArrayRequest movieReq = new JsonArrayRequest(url_estado,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e(TAG, response.toString());
                        System.out.println(response.toString());
                        Log.d("HOLA PERFIL", "categorias " + response.toString());
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject obj = response.getJSONObject(i);

                                DataEstado dataEstado = new DataEstado();
                                dataEstado.setId(obj.getString("id"));
                                dataEstado.setNombre(obj.getString("nombre"));
                                dataEstado.setIcono(obj.getString("nombre"));

                                listEstado.add(dataEstado);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        adapterEstado.notifyDataSetChanged();
                        hideDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e(TAG, "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                // hide the progress dialog
                hideDialog();
            }
        });

        AppController.getInstance().addToRequestQueue(movieReq);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Removes every item before each display, including any the host activity added, so this
        // step shows an empty options menu.
        menu.clear();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views are bound and the adapters attached before callDataGarantia runs at the end,
        // because its response handler calls notifyDataSetChanged on adapterGarantia.
        View rootView = inflater.inflate(R.layout.nuevo_disp_4, container, false);

        txtModelo = rootView.findViewById(R.id.txtModelo);
        txtCategoria = rootView.findViewById(R.id.txtCategoria);
        txtMarca = rootView.findViewById(R.id.txtMarca);
        ivMarca = rootView.findViewById(R.id.ivMarca);
        btnContinuar = rootView.findViewById(R.id.btnContinuar);
        txtColor = rootView.findViewById(R.id.txtColor);

        spinner_garantia = rootView.findViewById(R.id.spinner_garantia);
        adapterGarantia = new AdapterGarantia(getActivity(), listGarantia);
        spinner_garantia.setAdapter(adapterGarantia);
        spinner_garantia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Each selection overwrites the stored warranty name and id. The position indexes
                // listGarantia directly, which matches the adapter because both share that list.
                SharedPreferences prefs2 = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs2.edit();
                editor.putString("garantiaNuevaAlarma", listGarantia.get(position).getNombre());
                editor.putString("idGarantiaNuevaAlarma", listGarantia.get(position).getId());
                editor.apply();
            }
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        spinner_estado = rootView.findViewById(R.id.spinner_estado);
        adapterEstado = new AdapterEstado(getActivity(), listEstado);
        spinner_estado.setAdapter(adapterEstado);
        spinner_estado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Same as the warranty spinner: each selection overwrites the stored state name
                // and id, indexed in listEstado.
                SharedPreferences prefs2 = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs2.edit();
                editor.putString("estadoNuevaAlarma", listEstado.get(position).getNombre());
                editor.putString("idEstadoNuevaAlarma", listEstado.get(position).getId());
                editor.apply();
            }
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                Nos pasamos a crear una alarma 5
                NuevaAlarma5Fragment nuevaAlarma5 = new NuevaAlarma5Fragment();
                // Replaces whatever fragment sits in content_frame with step five. The transaction
                // is not added to the back stack, so Back does not return here through it.
                FragmentManager fragmentManager1 = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager1
                        .beginTransaction();
                transaction.replace(R.id.content_frame, nuevaAlarma5, "findThisFragment").commit();
            }
        });


        // Reads what was stored before this screen opened. A missing key gives an empty string,
        // and the two ids read with getInt give "0"; for example, no stored model id yields
        // idModeloNuevaAlarma = "0".
        SharedPreferences prefs4 = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        categoriaNuevaAlarma = prefs4.getString("categoriaNuevaAlarma", "");
        idCategoriaNuevaAlarma = prefs4.getString("idCategoriaNuevaAlarma", "");
        nombreMarcaNuevaAlarma = prefs4.getString("nombreMarcaNuevaAlarma", "");
        idIconoMarcaNuevaAlarma = prefs4.getString("idIconoMarcaNuevaAlarma", "");

        // The brand id is kept as an int in the preferences, so it is read with getInt and turned
        // into text; reading it with getString would throw ClassCastException.
        idMarcaNuevaAlarma = String.valueOf(prefs4.getInt("idMarcaNuevaAlarma", 0));
        nombreModeloNuevaAlarma = prefs4.getString("nombreModeloNuevaAlarma", "");
        idModeloNuevaAlarma = String.valueOf(prefs4.getInt("idModeloNuevaAlarma", 0));
        colorNuevaAlarma = String.valueOf(prefs4.getString("colorNuevaAlarma", ""));

        txtCategoria.setText("Categor\u00eda: " + categoriaNuevaAlarma);
        txtMarca.setText("Marca: " + nombreMarcaNuevaAlarma);
        txtModelo.setText("Modelo: " + nombreModeloNuevaAlarma);
        txtColor.setText("Color: " + colorNuevaAlarma);

        Log.d("nuevo alarma 4 2", " nuevo alarma 4 2 " + categoriaNuevaAlarma);
        Log.d("nuevo alarma 4 2", " nuevo alarma 4 2 " + idCategoriaNuevaAlarma);
        Log.d("nuevo alarma 4 2", " nuevo alarma 4 2 " + nombreMarcaNuevaAlarma);
        Log.d("nuevo alarma 4 2", " nuevo alarma 4 2 " + idMarcaNuevaAlarma);
        Log.d("nuevo alarma 4 2", " nuevo alarma 4 2 modelo" + idModeloNuevaAlarma);
        Log.d("nuevo alarma 4 2", " nuevo alarma 4 2 color " + colorNuevaAlarma);

        // Loads the brand icon by appending the stored icon id to a fixed base URL.
        Glide.with(getActivity()).load("https://admin-panel.example/administrar/application/admin/iconos/" + idIconoMarcaNuevaAlarma).into(ivMarca);

        // Starts the warranty-then-state request chain each time the view is created, so returning
        // to this screen fetches both lists again.
        callDataGarantia();

        return rootView;
    }

    /**
     * The guard keeps show from being called on a dialog that is already showing; hideDialog
     * likewise dismisses only a dialog that is showing.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }


    /**
     * The body is empty, so a refresh callback that reaches this fragment reloads nothing.
     */
    @Override
    public void onRefresh() {
    }


    @Override
    public void onResume() {
        // The cast requires the host to be MainActivity, and any other host throws
        // ClassCastException here. Setting the title on every resume restores it when the user
        // comes back to this screen.
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle("Crear alarma 4");
    }
}
