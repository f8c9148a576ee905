/*
 * Fourth step of a multi-step ad-publishing flow. It shows choices already saved in the "MisDatos"
 * preferences (category, brand, model, color, plus the brand icon) and lets the user pick a
 * warranty length and a device condition from two spinners. onCreateView binds the views and wires
 * the spinners so that each selection writes its name and id back into the same preferences. It
 * then reads the stored values, loads the icon with Glide and starts callDataGarantia. A
 * successful warranty response chains into callDataEstado, so the two lists load one after the
 * other through the app's Volley queue. The continue button swaps in the next step fragment.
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

public class NuevoDispo4Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Endpoint returning a JSON array of warranty options; each element must carry "id" and
     * "nombre" string fields to be kept.
     */
    public static final String url = "https://api-server.example/android_api/garantia.php";
    /**
     * Shared by both loaders: each call assigns a new dialog here, so showDialog and hideDialog
     * act on whichever dialog was created last.
     */
    ProgressDialog pDialog;
    public static final String TAG_ID = "id";
    public static final String TAG_NOMBRE = "nombre";
    public static final String TAG_ICONO = "icono";

    private static final String TAG = MainActivity.class.getSimpleName();
    private static final String URL_PRODUCTS = "https://api-server.example/android_api/ApiNuevoDispModelos.php";
    private static final String URL_PRODUCTS_BUSQUEDA = "https://api-server.example/android_api/ApiNuevoDispModelosBusqueda.php?id=";
    Spinner spinner_garantia, spinner_estado;
    AdapterGarantia adapterGarantia;
    AdapterEstado adapterEstado;
    EditText editTextEligeModelo;

    private ImageView ivMarca; //declara los objetos contenidos en XML
    public TextView txtCategoria;
    public TextView txtModelo;
    public TextView txtMarca;
    public TextView txtColor;
    /**
     * Copies of earlier selections, refilled from preferences each time the view is created; only
     * some are shown on screen, and the rest are just logged.
     */
    private String categoriaNuevoDisp = "";
    private String idCategoriaNuevoDisp = "";
    private String nombreMarcaNuevoDisp = "";
    private String idMarcaNuevoDisp = "";
    private String idIconoMarcaNuevoDisp = "";
    private String nombreModeloNuevoDisp = "";
    private String idModeloNuevoDisp = "";
    private String colorNuevoDisp = "";

    private String capacidadNuevoDisp = "";
    private String idCapacidadNuevoDisp = "";

    private String ramNuevoDisp = "";
    private String idRamNuevoDisp = "";

    Button btnContinuar;

    /**
     * These exact list instances are handed to the adapters, so they are cleared and refilled in
     * place rather than reassigned; replacing them would leave the adapters showing the old lists.
     */
    List<DataGarantia> listGarantia = new ArrayList<>();
    List<DataEstado> listEstado = new ArrayList<>();
    /**
     * Preferences file the earlier selections are read from, and that the spinners write the
     * warranty and condition choices into.
     */
    public static String MISDATOS = "MisDatos"; //SharedPreferences

    public static final String url_estado = "https://api-server.example/android_api/estado.php";

    public NuevoDispo4Fragment() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this flag onPrepareOptionsMenu below would not be called for this fragment.
        super.onCreate(savedInstanceState);
        //sets the fragment's menu handling to true, since the fragment has its own options to add to the overall menu
        setHasOptionsMenu(true);
    }

    /**
     * Clears the list, shows a blocking dialog and queues a GET. On success each array element is
     * parsed into the list and the spinner is refreshed. The state load then starts only if the
     * fragment is still attached. On failure the error is only logged and the dialog hidden, so
     * the state spinner stays empty.
     */
    private void callDataGarantia() {
        // Cleared before the request so a reload does not append duplicates; the spinner is empty
        // until the response arrives.
        listGarantia.clear();
        pDialog = new ProgressDialog(getActivity());
        // Showing progress dialog before making http request
        pDialog.setCancelable(false);
        // Non-cancelable, so the user cannot dismiss it; only hideDialog in either callback closes
        // it.
        pDialog.setMessage("Cargando duración de la garantía...");
        showDialog();
        // Creating volley request obj
        JsonArrayRequest jArr = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.e(TAG, response.toString());
                System.out.println(response.toString());
                Log.d("HOLA PERFIL", "categorias " + response.toString());


                // Elements that fail to parse are skipped individually, e.g.
                // [{"id":"1","nombre":"6 meses"},{"id":"2"}] yields one entry, because getString
                // throws JSONException for the missing "nombre" and the loop continues.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject obj = response.getJSONObject(i);

                        DataGarantia data = new DataGarantia();

                        data.setId(obj.getString(TAG_ID));
                        data.setNombre(obj.getString(TAG_NOMBRE));
                        data.setIcono(obj.getString(TAG_NOMBRE));

                        listGarantia.add(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Required because the list was mutated directly, not through the adapter.
                adapterGarantia.notifyDataSetChanged();
                hideDialog();


                //Tras cargar la garantía se carga el estado del dispositivo
                // The user may have gone on already; a detached step has no activity.
                if (!isAdded()) return;
                // Started only here, after the warranty dialog is dismissed, so the two progress
                // dialogs never overlap.
                callDataEstado();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e(TAG, "Error: " + error.getMessage());
                hideDialog();
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jArr);
    }


    /**
     * Same pattern as callDataGarantia against the state endpoint. It ends the chain, and unlike
     * the warranty loader it also shows the error message to the user.
     */
    private void callDataEstado() {
        listEstado.clear();
        pDialog = new ProgressDialog(getActivity());
        // Showing progress dialog before making http request
        pDialog.setCancelable(false);
        pDialog.setMessage("Cargando estados del dispositivo...");
        showDialog();
        // Creating volley request obj
        JsonArrayRequest jArr = new JsonArrayRequest(url_estado, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.e(TAG, response.toString());
                System.out.println(response.toString());
                Log.d("HOLA PERFIL", "categorias " + response.toString());


                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject obj = response.getJSONObject(i);

                        DataEstado data = new DataEstado();

                        data.setId(obj.getString(TAG_ID));
                        data.setNombre(obj.getString(TAG_NOMBRE));
                        data.setIcono(obj.getString(TAG_NOMBRE));

                        listEstado.add(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // The spinner only picks up the refilled list after this notification.
                adapterEstado.notifyDataSetChanged();
                hideDialog();


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e(TAG, "Error: " + error.getMessage());
                // Uses the application context, so the toast can be shown even if the fragment is
                // no longer attached.
                Toast.makeText(AppController.getInstance(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jArr);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Cleared every time the menu is prepared so this step shows no option items.
        menu.clear(); //prevent duplication
    }

    /**
     * Required by OnRefreshListener; nothing is reloaded here.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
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
        // The Spinner normally reports its first item as selected once the list fills, so item 0
        // gets saved even if the user never touches it. Index i reads listGarantia directly, which
        // relies on the adapter showing that list in the same order.
        spinner_garantia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SharedPreferences.Editor editor = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE).edit();
                editor.putString("garantiaNuevoDisp", listGarantia.get(i).getNombre());
                editor.putString("idGarantiaNuevoDisp", listGarantia.get(i).getId());
                // apply writes asynchronously, so a value read immediately afterwards in another
                // step still sees the in-memory change.
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        spinner_estado = rootView.findViewById(R.id.spinner_estado);
        adapterEstado = new AdapterEstado(getActivity(), listEstado);
        spinner_estado.setAdapter(adapterEstado);
        // Same handling as the warranty spinner, storing the condition name and id under their own
        // keys.
        spinner_estado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                SharedPreferences.Editor editor = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE).edit();
                editor.putString("estadoNuevoDisp", listEstado.get(i).getNombre());
                editor.putString("idEstadoNuevoDisp", listEstado.get(i).getId());
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Replaces this fragment in content_frame without adding a back-stack entry, so Back does
        // not return to this step through the fragment manager.
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment win = null;
                win = new NuevoDispo5Fragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, win, "findThisFragment").commit();
            }
        });


        SharedPreferences pref = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE); // 0 - for private mode

        categoriaNuevoDisp = pref.getString("categoriaNuevoDisp", ""); // getting String
        idCategoriaNuevoDisp = pref.getString("idCategoriaNuevoDisp", ""); // getting String
        nombreMarcaNuevoDisp = pref.getString("nombreMarcaNuevoDisp", ""); // getting String
        idIconoMarcaNuevoDisp = pref.getString("idIconoMarcaNuevoDisp", ""); // getting String
        // Brand and model ids are stored as ints and converted here; a missing key gives "0".
        // Reading a key stored with another type makes getInt throw ClassCastException.
        idMarcaNuevoDisp = String.valueOf(pref.getInt("idMarcaNuevoDisp", 0)); // getting int
        nombreModeloNuevoDisp = pref.getString("nombreModeloNuevoDisp", ""); // getting string
        idModeloNuevoDisp = String.valueOf(pref.getInt("idModeloNuevoDisp", 0)); // getting int
        // A missing color yields an empty string, so the label below shows "Color: " with nothing
        // after it.
        colorNuevoDisp = String.valueOf(pref.getString("colorNuevoDisp", "")); // getting string

        capacidadNuevoDisp = pref.getString("capacidadNuevoDisp", ""); // getting string
        idCapacidadNuevoDisp = pref.getString("idCapacidadNuevoDisp", ""); // getting string

        ramNuevoDisp = pref.getString("ramNuevoDisp", ""); // getting string
        idRamNuevoDisp = pref.getString("idRamNuevoDisp", ""); // getting string


        // Labels show an empty value when the earlier step saved nothing, since every string
        // default is "".
        txtCategoria.setText("Categoría: " + categoriaNuevoDisp);
        txtMarca.setText("Marca: " + nombreMarcaNuevoDisp);
        txtModelo.setText("Modelo: " + nombreModeloNuevoDisp);
        txtColor.setText("Color: " + colorNuevoDisp);


        Log.d("nuevo disp 2", " nuevo disp 2 " + categoriaNuevoDisp);
        Log.d("nuevo disp 2", " nuevo disp 2 " + idCategoriaNuevoDisp);
        Log.d("nuevo disp 2", " nuevo disp 2 " + nombreMarcaNuevoDisp);
        Log.d("nuevo disp 2", " nuevo disp 2 " + idMarcaNuevoDisp);
        Log.d("nuevo disp 2", " nuevo disp 2 modelo" + idModeloNuevoDisp);
        Log.d("nuevo disp 2", " nuevo disp 2 color " + colorNuevoDisp);

        Log.d("nuevo disp 2", " nuevo disp 32 " + capacidadNuevoDisp);
        Log.d("nuevo disp 2", " nuevo disp 32 " + idCapacidadNuevoDisp);

        Log.d("nuevo disp 2", " nuevo disp 32 " + ramNuevoDisp);
        Log.d("nuevo disp 2", " nuevo disp 32 " + idRamNuevoDisp);

        // The icon id is appended directly to the base path; with no stored id this requests the
        // bare directory.
        String url = "https://admin-panel.example/administrar/application/admin/iconos/" + idIconoMarcaNuevoDisp;

        // Glide ties the load to the activity's lifecycle and fills ivMarca asynchronously once
        // the image arrives.
        Glide.with(getActivity())
                .load(url)
                .into(ivMarca);


        // CARGAR DATOS GARANTÍA
        callDataGarantia();


        // Returned immediately; both spinners stay empty until the chained requests complete.
        return rootView;
    }

    /**
     * Guards prevent showing or dismissing the current dialog twice.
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
     * The cast assumes the host activity is MainActivity; any other host throws ClassCastException
     * when the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle("Publicar anuncio 4");
    }

}
